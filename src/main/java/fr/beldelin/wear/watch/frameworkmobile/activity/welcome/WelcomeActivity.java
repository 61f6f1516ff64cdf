package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Shown on the first launch instead of the configuration screen. Its button marks the welcome as
 * done and opens the configuration screen; leaving by back shows it again on the next launch.
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting fullscreen with a transparent status bar (API 21 or later)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.welcome_activity);

        TextView textViewTitle = (TextView) findViewById(R.id.title);
        textViewTitle.setText(getString(R.string.welcome_title, AbstractMobileApplication.getInstance().getAppName()));

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: welcome done");
                new WelcomeSession(getApplicationContext()).setFirstTimeLaunch(false);
                startActivity(new Intent(WelcomeActivity.this, AbstractMobileApplication.getInstance().getConfigClass()));
                finish();
            }
        });
    }
}
