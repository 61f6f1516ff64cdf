package fr.beldelin.wear.watch.framework.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import fr.beldelin.wear.watch.framework.R;

/**
 * A dialog offering a palette of colours in a grid, the current one checked. A pick is handed to
 * the listener and closes the dialog. Its settings live in the fragment's arguments, so a
 * recreated dialog shows the same palette; the listener is not kept, so a pick there only closes it.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {
    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_LARGE = "large";

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * @param titleResId    the title's string resource
     * @param colors        the palette
     * @param selectedColor the colour shown as selected
     * @param columns       the number of swatches in a row
     * @param large         true for large swatches (phone), false for small ones (watch)
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, boolean large) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putBoolean(KEY_LARGE, large);
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.color_picker_dialog, null);
        GridLayout palette = (GridLayout) view.findViewById(R.id.color_picker_palette);
        palette.setColumnCount(args.getInt(KEY_COLUMNS));
        int size = getResources().getDimensionPixelSize(args.getBoolean(KEY_LARGE)
                ? R.dimen.color_picker_swatch_large : R.dimen.color_picker_swatch_small);
        int margin = getResources().getDimensionPixelSize(R.dimen.color_picker_swatch_margin);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        for (int color : args.getIntArray(KEY_COLORS)) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            palette.addView(new ColorPickerSwatch(getActivity(), color, color == selectedColor, this), params);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(view)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        dismiss();
    }
}
