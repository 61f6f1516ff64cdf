// Stand-in for the Wear support library's WearableRecyclerView (no registry serves that library): a
// vertical RecyclerView that can pad its ends so the first and last items reach the centre, and hands
// each child to its OffsettingHelper after every layout and scroll.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableRecyclerView extends RecyclerView {

    /** Moves or transforms one child from where it sits in the parent. */
    public abstract static class OffsettingHelper {
        public abstract void updateChild(View child, WearableRecyclerView parent);
    }

    private OffsettingHelper mOffsettingHelper;
    private boolean mCenterEdgeItems;

    public WearableRecyclerView(Context context) {
        this(context, null);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setCenterEdgeItems(boolean centerEdgeItems) {
        mCenterEdgeItems = centerEdgeItems;
        setClipToPadding(!centerEdgeItems);
        requestLayout();
    }

    public void setOffsettingHelper(OffsettingHelper offsettingHelper) {
        mOffsettingHelper = offsettingHelper;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        if (mCenterEdgeItems && count > 0) {
            int top = (getHeight() - getChildAt(0).getHeight()) / 2;
            int bottom = (getHeight() - getChildAt(count - 1).getHeight()) / 2;
            if (top != getPaddingTop() || bottom != getPaddingBottom()) {
                // The children move with the new padding; a layout asked for from within onLayout is
                // dropped, so lay out again at once.
                offsetChildrenVertical(top - getPaddingTop());
                setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
                super.onLayout(changed, l, t, r, b);
            }
        }
        updateChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateChildren();
    }

    private void updateChildren() {
        if (mOffsettingHelper != null) {
            for (int i = 0; i < getChildCount(); i++) {
                mOffsettingHelper.updateChild(getChildAt(i), this);
            }
        }
    }
}
