package fr.beldelin.wear.watch.framework.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards only real selection changes to its listener: the call that repeats the known position,
 * such as the one a spinner makes after setSelection or its first layout, is swallowed.
 */
public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {
    private final AdapterView.OnItemSelectedListener mListener;
    private int mPosition;

    /**
     * @param initialPosition the position the spinner shows when the wrapper is set
     * @param listener        the listener told of real changes
     */
    public OnItemSelectedListenerWrapper(int initialPosition, AdapterView.OnItemSelectedListener listener) {
        mPosition = initialPosition;
        mListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == mPosition) {
            return;
        }
        mPosition = position;
        mListener.onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        mListener.onNothingSelected(parent);
    }
}
