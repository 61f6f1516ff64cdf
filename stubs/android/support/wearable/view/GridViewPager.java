// Stand-in for the Wear support library's GridViewPager: shows one page of its adapter at a time;
// a horizontal fling turns to the next or previous column, a vertical one to the next or previous row.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private final GestureDetector mGestureDetector;
    private GridPagerAdapter mAdapter;
    private Object mPage;
    private int mRow;
    private int mCol;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(mRow, mCol + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(mRow + (velocityY < 0 ? 1 : -1), 0);
                }
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter adapter) {
        removePage();
        mAdapter = adapter;
        setCurrentItem(0, 0);
    }

    /** Shows the page at (row, col); a place outside the adapter's grid changes nothing. */
    public void setCurrentItem(int row, int col) {
        if (mAdapter == null || row < 0 || row >= mAdapter.getRowCount()
                || col < 0 || col >= mAdapter.getColumnCount(row)) {
            return;
        }
        removePage();
        mRow = row;
        mCol = col;
        mPage = mAdapter.instantiateItem(this, row, col);
    }

    private void removePage() {
        if (mPage != null) {
            mAdapter.destroyItem(this, mRow, mCol, mPage);
            mPage = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
