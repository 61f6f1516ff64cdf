/*
 * Feeds promo data messages directly to MyFirebaseMessagingService.onMessageReceived, checks the
 * notifications that result, and opens NotifActivity from one of them. Only the first promo names
 * an image, and its notification appears asynchronously, so the test polls the main looper until
 * something is posted. Each notification's content intent is keyed by its namespace extra to see
 * which promos got through. The activity is then checked for the promo's name, for one pixel of
 * the image, and for sending the user to the store before finishing.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.RemoteMessage;

import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.notif.NotifActivity;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Promo messages as the cloud hands them to the phone app: a notification for an app not
 * installed, once, and its screen that shows the promo's image and sends to the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {

    /**
     * Address passed to RemoteMessage.Builder for every message built here.
     */
    private static final String TO = "promo@gcm.googleapis.com";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets Glide's global instance after the test, so image loading set up here does not
        // carry into other tests.
        Glide.tearDown();
    }

    @Test
    public void promoIsShownOnceForAnAppNotInstalledAndLeadsToTheStore() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A package installed under this name makes the promo for com.example.installed one that
        // must be skipped.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(mApp.getPackageManager()).installPackage(installed);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

        // Shown once the image has come from storage.
        service.onMessageReceived(promo("7", "com.example.promo", "notif.png"));
        // Polls for up to 100 × 50 ms = 5 s, draining the main looper each time, until the first
        // notification is posted.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Skipped: the same promo again, an installed app, a message naming no app, and any promo
        // once they are switched off.
        service.onMessageReceived(promo("7", "com.example.promo", null));
        service.onMessageReceived(promo("8", "com.example.installed", null));
        // Built without a namespace entry, unlike the messages from promo().
        service.onMessageReceived(new RemoteMessage.Builder(TO).addData("id", "9").addData("name", "Promo").build());
        // Another promo gets its own notification, which opens that promo.
        service.onMessageReceived(promo("11", "com.example.second", null));
        // Every message after this call is expected to post nothing, which is why promo 10 is sent
        // after promo 11.
        new NotificationHelper().activate(false);
        service.onMessageReceived(promo("10", "com.example.other", null));
        // Runs pending main-looper work before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Intent> opened = new HashMap<>();
        // Notifications are keyed by the namespace extra of the intent each would open, so a
        // repeated namespace would collapse into one map entry.
        for (Notification notification : notifications.getAllNotifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            opened.put(intent.getStringExtra("namespace"), intent);
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.promo", "com.example.second")), opened.keySet());

        // The screen is opened with that promo's own notification intent, so it receives the
        // extras the service put.
        Activity activity = Robolectric.buildActivity(NotifActivity.class, opened.get("com.example.promo")).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.desc)).getText().toString().contains("Promo"));
        ImageView preview = (ImageView) activity.findViewById(R.id.preview);
        // The reference pixels come from decoding the same file that the first message named.
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/storage/notif.png"));
        Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length);
        for (int i = 0; i < 100 && !(preview.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap image = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Compares the reference's pixel at (16, 16) with the centre of the displayed bitmap,
        // whose size may differ from the file's.
        assertEquals(expected.getPixel(16, 16), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

        activity.findViewById(R.id.btn_discover).performClick();
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link must start with the promo's package followed by "&", so more query parameters
        // come after the id.
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.promo&"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Every promo gets name "Promo" plus the given id and namespace; the image entry is added only
     * when one is given.
     */
    private static RemoteMessage promo(String id, String namespace, String image) {
        RemoteMessage.Builder message = new RemoteMessage.Builder(TO)
                .addData("id", id).addData("name", "Promo").addData("namespace", namespace);
        return (image == null ? message : message.addData("image", image)).build();
    }
}
