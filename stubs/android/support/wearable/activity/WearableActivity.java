// Stand-in for the Wear support library's WearableActivity: a plain Activity. This host has no
// ambient mode to keep an activity on screen in, so enabling it changes nothing.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }
}
