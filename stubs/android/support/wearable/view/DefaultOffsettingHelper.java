// Stand-in for the Wear support library's DefaultOffsettingHelper: on a round screen, moves each
// child right by how far the screen's edge is inset at the child's centre, so a list follows the
// circle; on a square screen it leaves children where they are.
package android.support.wearable.view;

import android.view.View;

public class DefaultOffsettingHelper extends WearableRecyclerView.OffsettingHelper {

    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
        if (!parent.getResources().getConfiguration().isScreenRound()) {
            return;
        }
        float radius = parent.getHeight() / 2f;
        float dy = child.getY() + child.getHeight() / 2f - radius;
        child.setTranslationX(radius - (float) Math.sqrt(Math.max(0f, radius * radius - dy * dy)));
    }
}
