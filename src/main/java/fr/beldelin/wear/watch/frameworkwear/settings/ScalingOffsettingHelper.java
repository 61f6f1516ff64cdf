package fr.beldelin.wear.watch.frameworkwear.settings;

import android.support.wearable.view.DefaultOffsettingHelper;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;

/**
 * {@link WearableRecyclerView.OffsettingHelper} that scales children down as they move away
 * from the center of the parent, to no less than 35% of their size.
 */
public class ScalingOffsettingHelper extends DefaultOffsettingHelper {

    /**
     * Largest distance from the center that still shrinks the child, so the scale never goes below
     * 1 - 0.65 = 0.35.
     */
    private static final float MAX_PROGRESS_TO_CENTER = 0.65f;

    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
        // The default offsetting runs first, and its scale is then overwritten below.
        super.updateChild(child, parent);

        float centerOffset = ((float) child.getHeight() / 2.0f) / (float) parent.getHeight();
        // Child center as a fraction of parent height. For example, with a 400 parent and a 100
        // child at y 0: 0/400 + 50/400 = 0.125, the distance from center is 0.375 and the scale is
        // 0.625. At y 150 the value is 0.5 and the scale is 1.
        float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;

        // Distance of the child's center from the parent's center, as a fraction of its height.
        float progressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);

        // Caps how much the child can shrink.
        progressToCenter = Math.min(progressToCenter, MAX_PROGRESS_TO_CENTER);

        // Adjust the child's scale.
        child.setScaleX(1.0f - progressToCenter);
        child.setScaleY(1.0f - progressToCenter);
    }
}
