package fr.beldelin.wear.watch.frameworkwear.settings;

import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * Lists colors with their labels. dataSet and imageSet are parallel arrays, and imageSet needs at
 * least as many entries as dataSet.
 */
public class CustomColorRecyclerAdapter extends RecyclerView.Adapter<CustomColorRecyclerAdapter.ViewHolder> {

    private static final String TAG = "CustomColorRecyclerAdap";

    /**
     * Custom RecyclerView item ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final CircledImageView mImageView;

        public ViewHolder(View view) {
            super(view);

            mImageView = (CircledImageView) view.findViewById(R.id.color);
            mTextView = (TextView) view.findViewById(R.id.label);
        }

        @Override
        public String toString() {
            return (String) mTextView.getText();
        }
    }

    private String[] mDataSet;
    private int[] mImageSet;
    private Controller mController;

    public CustomColorRecyclerAdapter(String[] dataSet, int[] imageSet, Controller controller) {
        mDataSet = dataSet;
        mImageSet = imageSet;
        mController  = controller;
    }

    // Create new views (invoked by the layout manager).
    @Override
    public CustomColorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.w_recycler_color_item, viewGroup, false);

        final ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: position = " + holder.getAdapterPosition());
                // Passes the color value at that position, not the position itself.
                mController.itemSelected(mImageSet[holder.getAdapterPosition()]);
            }
        });

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(CustomColorRecyclerAdapter.ViewHolder viewHolder, final int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");
        // Get element from your dataset at this position and replace the contents of the view with that element.
        viewHolder.mTextView.setText(mDataSet[position]);
        // Element i of imageSet is used as the circle color for label i.
        viewHolder.mImageView.setCircleColor(mImageSet[position]);
    }

    // Return the size of your dataset (invoked by the layout manager).
    @Override
    public int getItemCount() {
        // The row count follows dataSet only.
        return mDataSet.length;
    }
}
