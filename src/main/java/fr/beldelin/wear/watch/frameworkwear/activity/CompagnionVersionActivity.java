/*
 * Shows the app name and installed version, and turns the button into a hidden switch. Eleven taps
 * set the DEBUG flag in default shared preferences and call Logger.activateStack. The tap count
 * lives only in this activity instance, so it starts over whenever the activity is created again.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompagnionVersionActivity extends WearableActivity {

    private static final String TAG = "CompagnionVersionActivi";

    // Data
    private Toast mToast;
    /**
     * Taps counted so far, from 0 up to 11. At 11 neither branch of the click handler matches, so
     * further taps do nothing.
     */
    private int mStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_version);
        setAmbientEnabled();

        // Fallback text, kept when the package lookup fails.
        String version = "?.??";
        PackageManager pm = getBaseContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textName = (TextView) findViewById(R.id.information_text_view);
        textName.setText(AbstractWearApplication.getInstance().getAppName());
        TextView textVersion = (TextView) findViewById(R.id.information_text_version);
        textVersion.setText(version);

        ImageButton mRemoteOpenButton = (ImageButton) findViewById(R.id.remote_open_button);
        // Tapping the button repeatedly enables debug mode
        mRemoteOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "onClick: mStep = " + mStep);
                // The eleventh tap: mStep is 10 after the ten before it, and incrementing it to 11
                // makes this branch run only once.
                if (mStep == 10) {
                    mStep++;
                    // The previous toast is cancelled so a fast run of taps shows only the latest
                    // message.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(CompagnionVersionActivity.this, "Debug mode activated", Toast.LENGTH_SHORT);
                    mToast.show();
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("DEBUG", true);
                    // apply writes the flag asynchronously, while readers of the same preferences
                    // see it at once.
                    editor.apply();
                    Logger.activateStack(getApplicationContext());
                }else if (mStep < 10) {
                    mStep++;
                    // Taps 1 to 5 are silent. Taps 6 to 10 show the count left, from "5 steps to
                    // go" (11 - 6) down to "1 steps to go".
                    if (mStep > 5) {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(CompagnionVersionActivity.this, (11 - mStep) + " steps to go... for debug", Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
            }
        });
    }
}
