package fr.beldelin.wear.watch.frameworkmobile.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the chosen thumbnail of an array resource of drawables.
 */
public class ImagePanelView extends ImageView {

    private int[] mThumbIds;

    public ImagePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param arrayRes an array resource whose items are drawables.
     */
    public void setThumbIds(int arrayRes) {
        mThumbIds = ImageAdapter.getDrawableIds(getResources(), arrayRes);
    }

    public void setThumb(int position) {
        setImageResource(mThumbIds[position]);
    }
}
