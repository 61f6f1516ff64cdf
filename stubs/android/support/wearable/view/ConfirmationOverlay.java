// Stand-in for the Wear support library's ConfirmationOverlay: covers an activity's content for a
// moment with a mark for the outcome (tick, cross or arrow to the phone) and its message, if any.
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmationOverlay {

    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private static final String[] MARKS = {"\u2713", "\u2717", "\u2197"};
    private static final long DURATION_MS = 1000;

    private int mType = SUCCESS_ANIMATION;
    private String mMessage;

    public ConfirmationOverlay setType(int type) {
        mType = type;
        return this;
    }

    public ConfirmationOverlay setMessage(String message) {
        mMessage = message;
        return this;
    }

    public void showOn(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView view = new TextView(activity);
        view.setText(mMessage == null ? MARKS[mType] : MARKS[mType] + "\n" + mMessage);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xE0000000);
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.postDelayed(() -> content.removeView(view), DURATION_MS);
    }
}
