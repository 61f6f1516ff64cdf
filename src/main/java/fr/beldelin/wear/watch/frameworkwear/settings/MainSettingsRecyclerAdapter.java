/*
 * Shows the entries of the main settings menu as rows. onCreateViewHolder inflates a row and
 * attaches a click listener that reports the tapped row's adapter position to the Controller, and
 * onBindViewHolder fills the row with the entry's text and drawable. The row count is the size of
 * the element list.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.ArrayList;

public class MainSettingsRecyclerAdapter extends RecyclerView.Adapter<MainSettingsRecyclerAdapter.ViewHolder> {

    private static final String TAG = "MainSettingsRecyclerAda";

    /**
     * Custom RecyclerView item ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final ImageView mImageView;
        private final LinearLayout mLayout;

        public ViewHolder(View view) {
            super(view);

            mTextView = (TextView) view.findViewById(R.id.label);
            mImageView = (ImageView) view.findViewById(R.id.color);
            mLayout = (LinearLayout) view.findViewById(R.id.layout);
        }

        @Override
        public String toString() {
            return (String) mTextView.getText();
        }
    }

    /**
     * Kept by reference, without a copy; getItemCount and onBindViewHolder read the current list.
     */
    private ArrayList<AbstractMainSettingsActivity.MainSettingsElement> mElements;
    private Controller mController;

    public MainSettingsRecyclerAdapter(ArrayList<AbstractMainSettingsActivity.MainSettingsElement> elements,
                                       Controller controller) {
        mElements = elements;
        mController  = controller;
    }

    // Create new views (invoked by the layout manager).
    @Override
    public MainSettingsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.w_recycler_row_item, viewGroup, false);

        final ViewHolder holder = new ViewHolder(view);

        // Attached once for each holder when it is created; getAdapterPosition is read at click
        // time, so a recycled holder reports the row it currently shows, or
        // RecyclerView.NO_POSITION (-1) when it shows none.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: position = " + holder.getAdapterPosition());
                mController.itemSelected(holder.getAdapterPosition());
            }
        });

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(MainSettingsRecyclerAdapter.ViewHolder viewHolder, final int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");

        // Get element from your dataset at this position and replace the contents of the view
        // with that element.
        AbstractMainSettingsActivity.MainSettingsElement element = mElements.get(position);

        viewHolder.mTextView.setText(element.getText());
        // getDrawable must return a drawable resource id, since it is passed to setImageResource.
        viewHolder.mImageView.setImageResource(element.getDrawable());
    }

    // Return the size of your dataset (invoked by the layout manager).
    @Override
    public int getItemCount() {
        // The size of the list passed to the constructor, read again on each call.
        return mElements.size();
    }
}
