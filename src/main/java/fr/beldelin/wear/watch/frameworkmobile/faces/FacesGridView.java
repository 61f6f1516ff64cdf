package fr.beldelin.wear.watch.frameworkmobile.faces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside a ScrollView: it never scrolls by itself.
 */
public class FacesGridView extends GridView {

    public FacesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the height against the largest size a view may have, so the grid takes the height
     * of all its rows whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
    }
}
