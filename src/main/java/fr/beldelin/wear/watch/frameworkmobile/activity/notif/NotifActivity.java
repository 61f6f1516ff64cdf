/*
 * Full-screen promotion screen built from notification extras: a display name, a package
 * namespace, an optional image path, an "isbis" flag and an id used for logging. It logs an "open"
 * analytics event and picks one of two description texts. When an image path is given, it shows a
 * preview loaded from Firebase Storage through Glide. Skip just closes the screen. Next and
 * Discover share one listener that logs a "click" event, opens the namespace's store page with a
 * referrer, and then closes the screen.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.notif;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseAnalytics;

import java.util.regex.Pattern;

public class NotifActivity extends AppCompatActivity {

    private static final String TAG = "NotifActivity";
    /**
     * Created in onCreate and used for both the open event and the click event.
     */
    MyFirebaseAnalytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Chooses between the two description strings; it defaults to false when the extra is
        // absent.
        boolean isBis = intent.getBooleanExtra("isbis", false);
        String name = intent.getStringExtra("name");
        final String notifIdForLog = intent.getStringExtra("notifIdForLog");
        final String namespace = intent.getStringExtra("namespace");
        final String image = intent.getStringExtra("image");
        // The namespace extra must be present, since split is called on it directly. Pattern.quote
        // is needed because split takes a regex, in which "." matches any character.
        // "com.example.watch" gives a suffix of "watch", and a namespace with no dot becomes the
        // suffix whole.
        String[] split = namespace.split(Pattern.quote("."));
        final String notifSuffix = split[split.length-1];

        Logger.d(TAG, "onCreate: notifIdForLog = " + notifIdForLog);
        Logger.d(TAG, "onCreate: isbis = " + isBis);
        Logger.d(TAG, "onCreate: image = " + image);
        Logger.d(TAG, "onCreate: name = " + name);
        Logger.d(TAG, "onCreate: namespace = " + namespace);

        mAnalytics = new MyFirebaseAnalytics(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the layout extend behind the system bars
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_notif);
        // The event name joins "notifact" and the log id: an id of "12" with suffix "watch" logs
        // "notifact12" with "open watch". A missing id gives "notifactnull".
        mAnalytics.logEvent("notifact"+notifIdForLog, "open "+notifSuffix);

        final ImageView previewView = (ImageView) findViewById(R.id.preview);
        final Button btnSkip = (Button) findViewById(R.id.btn_skip);
        final Button btnNext = (Button) findViewById(R.id.btn_next);
        final Button btnDiscover = (Button) findViewById(R.id.btn_discover);
        final TextView textDesc = (TextView) findViewById(R.id.desc);
        if (isBis) {
            // The name is substituted into the chosen format string.
            textDesc.setText(getResources().getString(R.string.slide_notif_descbis, name));
        } else {
            textDesc.setText(getResources().getString(R.string.slide_notif_desc, name));
        }

        // Load image from Firebase Storage
        if (image != null && image.length() > 0) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            // The path is resolved from the root of the default storage bucket.
            StorageReference imageStorageRef = storageRef.child(image);
            // Load the image using Glide
            GlideApp.with(this)
                    .load(imageStorageRef)
                    .into(previewView);
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.GONE);
        }

        // Update status bar color
        changeStatusBarColor();

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without logging a click event.
                finish();
            }
        });

        // A single shared listener, so Next and Discover log the same event and open the same
        // link.
        View.OnClickListener onDiscoverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storeUri = "market://details?id="+namespace;
                mAnalytics.logEvent("notifact"+notifIdForLog, "click "+notifSuffix);
                // %3D and %26 are the encoded "=" and "&", so the whole referrer stays one
                // parameter value that decodes to utm_source=notif&utm_medium=app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        storeUri+"&referrer=utm_source%3Dnotif%26utm_medium%3Dapp"));
                startActivity(intent);
                finish();
            }
        };

        btnNext.setOnClickListener(onDiscoverClickListener);
        btnDiscover.setOnClickListener(onDiscoverClickListener);
    }

    /**
     * Takes effect only on Lollipop and later. The background flag is needed for setStatusBarColor
     * to apply, and with the layout flags set in onCreate, the transparent bar shows content
     * beneath it.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // set new color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
