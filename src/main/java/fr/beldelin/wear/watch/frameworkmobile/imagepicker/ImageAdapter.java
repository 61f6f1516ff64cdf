/*
 * Turns an array resource of drawables into grid thumbnails. The constructor reads the resource
 * ids once through getDrawableIds, which ImagePanelView also uses, so both read the array the same
 * way. getView builds or reuses one ImageView per position and colours the background of the
 * selected position only.
 */
package fr.beldelin.wear.watch.frameworkmobile.imagepicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Adapter showing the thumbnails of an array resource of drawables, the selected one framed.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mThumbIds;
    private final int mSelected;

    public ImageAdapter(Context context, int arrayRes, Integer selected) {
        mContext = context;
        mThumbIds = getDrawableIds(context.getResources(), arrayRes);
        // A selected index outside 0..count-1 frames no thumbnail.
        mSelected = selected;
    }

    /**
     * @return the drawable resource id of each item of the array.
     */
    static int[] getDrawableIds(Resources res, int arrayRes) {
        TypedArray array = res.obtainTypedArray(arrayRes);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // An item that is no resource reference gets 0.
            ids[i] = array.getResourceId(i, 0);
        }
        // The TypedArray goes back to the resources here and must not be read after this.
        array.recycle();
        return ids;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the list of drawables is fixed.
        return position;
    }

    /**
     * Every thumbnail gets the same padding, so the selected one's background shows as a frame.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new views get the layout, scale type and padding; reused views already have them,
        // so only the image and background are set for every position.
        if (convertView == null) {
            Resources r = mContext.getResources();
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, r.getDimensionPixelSize(R.dimen.thumb_size)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int frame = r.getDimensionPixelSize(R.dimen.thumb_frame);
            imageView.setPadding(frame, frame, frame, frame);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(mThumbIds[position]);
        // The background is set on every call, or a reused view that once showed the selected
        // thumbnail would keep its frame.
        imageView.setBackgroundColor(position == mSelected
                ? mContext.getResources().getColor(R.color.thumb_selected) : Color.TRANSPARENT);
        return imageView;
    }
}
