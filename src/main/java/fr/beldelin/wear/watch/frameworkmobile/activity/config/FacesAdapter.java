package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;

/**
 * Adapter showing one square image per face.
 */

public class FacesAdapter extends BaseAdapter {

    private static final String TAG = "FacesAdapter";

    /** The parent context. */
    private Context mContext;

    private final FaceData[] mFaces;

    // Layout parameters for our image views.
    private AbsListView.LayoutParams mImageViewLayoutParams;

    /**
     * Width and height both come from face_height, so every cell is square. The array is kept as
     * given, not copied.
     */
    public FacesAdapter(Context context, FaceData[] faces) {
        mContext = context;
        mFaces = faces;
        Resources r = context.getResources();
        mImageViewLayoutParams = new AbsListView.LayoutParams(r.getDimensionPixelSize(
                R.dimen.face_height),
                r.getDimensionPixelSize(R.dimen.face_height));
    }

    @Override
    public int getCount() {
        return mFaces.length;
    }

    @Override
    public Object getItem(int position) {
        return mFaces[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the array keeps its order.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        String imageStr = mFaces[position].getImage();
        Logger.d(TAG, "getView: Initialize "+position+" "+imageStr);
        // Recycle ImageViews
        ImageView imageView;
        // Recycled views can be cast because this adapter only ever returns ImageViews. New ones
        // get the fixed square size.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(mImageViewLayoutParams);
        } else
            imageView = (ImageView) convertView;
        // Loading into a recycled view replaces that view's earlier Glide request. The placeholder
        // shows until the new image arrives.
        GlideApp.with(container.getContext())
                .load(System.getProperty("faces.host", "http://www.watchfaces.example") + "/faces/"+imageStr)
                .placeholder(R.drawable.empty_photo)
                .into(imageView);
        return imageView;
    }
}
