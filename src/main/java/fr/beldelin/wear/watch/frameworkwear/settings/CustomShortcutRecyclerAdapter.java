package fr.beldelin.wear.watch.frameworkwear.settings;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.List;

/**
 * Shows the given ResolveInfo entries with the label and icon loaded from the PackageManager. A
 * click passes the entry's package name and activity name to the controller.
 */
public class CustomShortcutRecyclerAdapter extends RecyclerView.Adapter<CustomShortcutRecyclerAdapter.ViewHolder> {

    private static final String TAG = "CustomShortcutRecyclerA";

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

    /** Applications on the watch that can be chosen as a shortcut **/
    private List<ResolveInfo> mAppInfoList;
    private ControllerShortcut mController;

    public CustomShortcutRecyclerAdapter(List<ResolveInfo> dataSet, ControllerShortcut controller) {
        mAppInfoList = dataSet;
        mController = controller;
    }

    // Create new views (invoked by the layout manager).
    @Override
    public CustomShortcutRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.w_recycler_row_item, viewGroup, false);

        final ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: position = " + holder.getAdapterPosition());

                // The position is read at click time, so it matches the row as it is shown then.
                ResolveInfo applicationInfo = mAppInfoList.get(holder.getAdapterPosition());

                // activityInfo.name is the activity's class name.
                mController.itemSelected(applicationInfo.activityInfo.packageName,
                        applicationInfo.activityInfo.name);
            }
        });

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(CustomShortcutRecyclerAdapter.ViewHolder viewHolder, final int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");

        // Get element from your dataset at this position and replace the contents of the view
        // with that element.
        ResolveInfo applicationInfo = mAppInfoList.get(position);

        // The PackageManager comes from the controller's activity because the adapter keeps no
        // context of its own.
        PackageManager pm = mController.getView().getPackageManager();

        // Label and icon are loaded again on every bind.
        viewHolder.mTextView.setText(applicationInfo.loadLabel(pm).toString());
        viewHolder.mImageView.setImageDrawable(applicationInfo.activityInfo.loadIcon(pm));
    }

    // Return the size of your dataset (invoked by the layout manager).
    @Override
    public int getItemCount() {
        return mAppInfoList.size();
    }
}
