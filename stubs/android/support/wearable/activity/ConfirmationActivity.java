// Stand-in for the Wear support library's ConfirmationActivity: shows the mark for its animation type
// (success, failure or open on phone) and its message for a moment, then finishes.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.ConfirmationOverlay;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    private static final long DURATION_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        new ConfirmationOverlay()
                .setType(type == FAILURE_ANIMATION ? ConfirmationOverlay.FAILURE_ANIMATION
                        : type == OPEN_ON_PHONE_ANIMATION ? ConfirmationOverlay.OPEN_ON_PHONE_ANIMATION
                        : ConfirmationOverlay.SUCCESS_ANIMATION)
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .showOn(this);
        getWindow().getDecorView().postDelayed(this::finish, DURATION_MS);
    }
}
