/*
 * Decides whether to show a promotional notification for another app package, shows it, and keeps
 * the decision state in a Base64 text file on external storage. The constructor takes the Firebase
 * Storage root and loads the saved state. notify() works out whether this is a "bis" repeat and
 * which analytics id to use, then asks shouldNotify for a go-ahead. On success it updates and
 * saves mNotifId and mIsBisUsed, builds a custom notification that opens NotifActivity, and either
 * posts it at once or hands it to Glide to post once its image has loaded. Loading and saving only
 * happen when external storage write permission is granted; otherwise the in-memory defaults are
 * used.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.notif.NotifActivity;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Random;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    private static final String FOLDER_NAME = "Thema";
    private static final String FILE_NAME = "settings.bin";

    /**
     * Id of the last notification displayed. It stays "0" until load() or a display replaces it,
     * and incoming ids are compared with it to skip repeats.
     */
    private String mNotifId = "0";
    /**
     * Switch checked last in shouldNotify: a promo that passes the id and package checks is still
     * skipped while this is false.
     */
    private boolean mActivated = true;
    /**
     * Whether the single "bis" repeat allowed for mNotifId has already been shown.
     */
    private boolean mIsBisUsed = false;

    /**
     * Root reference; imageUri is resolved as a child path below it when the image is loaded.
     */
    private final StorageReference mStorageRef;

    /**
     * load() runs here, so the permission must already be granted when the helper is built for
     * saved state to take effect.
     */
    public NotificationHelper() {
        mStorageRef = FirebaseStorage.getInstance().getReference();
        load();
    }

    /**
     * Any exception from the lookup, such as an unknown package, is reported as not installed.
     */
    public boolean isPackageExisting(Context c, String targetPackage){
        PackageManager pm=c.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Gives no state changes, only a yes or no, and logs the skip reason as event "notif" +
     * notifIdFirebase. Checks run in order: repeated id (one bis allowed), own package, installed
     * package, deactivated. Example: mNotifId "12", notifId "12", isBis true, mIsBisUsed false
     * passes the first stage and goes on to the package checks.
     */
    private boolean shouldNotify(Context c, MyFirebaseAnalytics myFirebaseAnalytics, String notifId, String packageId, boolean isBis, String notifIdFirebase){
        boolean shouldNotif = true;

        // Check if notifId has changed. If not, don't display
        if(mNotifId.equals(notifId)){
            // same id.
            if(isBis){
                Logger.d(TAG, "shouldNotify: Same notif Id, but it's a bis...");
                // this is bis
                if(!mIsBisUsed){
                    Logger.d(TAG, "shouldNotify: Use the bis!");
                }
                else{
                    Logger.d(TAG, "shouldNotify: ...which is already used!");
                    myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "skip_idbis");
                    return false;
                }
            }
            else{
                Logger.d(TAG, "shouldNotify: Skip notif same notifId...");
                myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "skip_id");
                return false;
            }
        }

        Context context = c.getApplicationContext();
        String currentAppId = context.getPackageName();

        // A promo pointing at this very app is never shown.
        if(currentAppId.equals(packageId)){
            // Same app id. Skip
            Logger.d(TAG, "shouldNotify: Skip notif same namespace...");
            shouldNotif = false;
            myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "skip_namespace");
        }
        else if(isPackageExisting(context, packageId)){
            Logger.d(TAG, "shouldNotify: Skip notif already installed...");
            shouldNotif = false;
            myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "skip_installed");
        }
        else if(!mActivated){
            shouldNotif = false;
            Logger.d(TAG, "shouldNotify: Skip notif not activated...");
            myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "skip_deactivated");
        }

        return shouldNotif;
    }

    /**
     * Splits on "_" and reads fixed positions 1 to 3, so the saved id must not contain "_".
     * Example: "THEMASETTINGS_1_12_0_THEMASETTINGS" gives activated true, id "12", bis false.
     */
    private void load(){

        if (!hasPermission()) {
            Logger.w(TAG, "load: Permission not granted");
        }
        else {

            String settingsString = readFile();

            // Format in settingsString should be: THEMASETTINGS_<activated>_<notifId>_<bisUsed>_THEMASETTINGS
            String[] arr = settingsString.split("_");
            // A missing or unreadable file makes readFile return "", which splits into one
            // element, so the defaults stay in place.
            if(arr.length >= 4){
                mActivated = "1".equals(arr[1]);
                mNotifId = arr[2];
                mIsBisUsed = "1".equals(arr[3]);
                Logger.d(TAG, "load: mIsBisUsed = " + mIsBisUsed);
                Logger.d(TAG, "load: mActivated = " + mActivated);
                Logger.d(TAG, "load: mNotifId = " + mNotifId);
            }

        }
    }

    /**
     * Writes the same underscore format that load() parses; without permission nothing persists
     * beyond this instance.
     */
    private void save(){

        if (!hasPermission()) {
            Logger.w(TAG, "save: Permission not granted");
        }
        else {

            String data = "THEMASETTINGS";

            data += "_" + (mActivated ? "1" : "0");
            data += "_" + mNotifId;
            data += "_" + (mIsBisUsed ? "1" : "0");

            data += "_THEMASETTINGS";

            Logger.d(TAG, "save: data = " + data);
            writeFile(data);
        }
    }

    /**
     * Persists at once so the switch survives a new helper being built.
     */
    public void activate( boolean activated){
        mActivated = activated;
        save();
    }

    public boolean isActivated(){
        return mActivated;
    }

    public void notify(final Context c, String notifId, final String name, final String packageId, boolean isBis, final String imageUri){
        final MyFirebaseAnalytics myFirebaseAnalytics = new MyFirebaseAnalytics(c);

        // A bis only counts when it repeats the current id; the analytics id then gets a "b"
        // suffix, e.g. "12" becomes "12b".
        Boolean usedBis = false;
        String notifIdFirebase = notifId;
        if(mNotifId.equals(notifId) && isBis){
            usedBis = true;
            notifIdFirebase = notifIdFirebase + "b";
        }

        // Check if we should notify or not
        if(shouldNotify(c, myFirebaseAnalytics, notifId, packageId, isBis, notifIdFirebase)){
            Logger.d(TAG, "notify: Display!");
            myFirebaseAnalytics.logEvent("notif" + notifIdFirebase, "display");
            // State is saved before the notification is built, so a later call with the same id is
            // skipped even if this display never appears.
            mIsBisUsed = usedBis;
            mNotifId = notifId;
            save();

            // Extras read by NotifActivity; "isbis" carries the state just saved.
            Intent intent = new Intent(c, NotifActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("namespace", packageId);
            intent.putExtra("isbis", mIsBisUsed);
            intent.putExtra("image", imageUri);
            intent.putExtra("notifIdForLog", notifIdFirebase);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Random id, so each notification gets its own entry in the notification bar, and its
            // own pending intent with its promo's extras
            final int NOTIFICATION_ID = new Random().nextInt();
            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            long[] pattern = {500, 500, 500};

            // Below API 26 the channel id stays null, which the compat builder accepts on those
            // versions; from API 26 the channel is created, and recreating an existing one has no
            // effect.
            String channelId = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Create the channel for O and higher
                channelId = "my_channel_02";
                CharSequence channelName = c.getString(R.string.bg_new_notif_channel_title);
                String description = c.getString(R.string.bg_new_notif_channel_text);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setDescription(description);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

                // Create channel
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Custom layout with the app icon, the bis or normal headline, and the message with
            // the promoted name formatted in.
            RemoteViews remoteView = new RemoteViews(c.getPackageName(), R.layout.notif_custom);
            remoteView.setImageViewResource(R.id.remoteview_notification_icon, R.drawable.ic_notif);
            remoteView.setTextViewText(R.id.remoteview_notification_headline, c.getResources().getString(mIsBisUsed ?  R.string.notif_title_bis : R.string.notif_title));
            remoteView.setTextViewText(R.id.remoteview_notification_short_message, String.format(c.getResources().getString(R.string.notif_text), name));

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(c, channelId)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle(c.getResources().getString(mIsBisUsed ?  R.string.notif_title_bis : R.string.notif_title))
                    .setContentText(String.format(c.getResources().getString(R.string.notif_text), name))
                    .setContent(remoteView)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 500, 2000)
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationCompat.build();
            // Sets the expanded layout to the same remote view as the collapsed one.
            notification.bigContentView = remoteView;

            final NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // With an image, Glide's NotificationTarget puts the loaded bitmap into the icon view
            // and posts the notification under NOTIFICATION_ID; an empty or null imageUri posts it
            // straight away.
            if(imageUri != null && imageUri.length() > 0) {
                final NotificationTarget notificationTarget = new NotificationTarget(
                        c,
                        R.id.remoteview_notification_icon,
                        remoteView,
                        notification,
                        NOTIFICATION_ID);

                // Glide's into() has to be called on the main thread, so the load is posted to the
                // main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StorageReference imageStorageRef = mStorageRef.child(imageUri);
                        GlideApp.with(c)
                                .asBitmap()
                                .load(imageStorageRef)
                                .into(notificationTarget);
                    }
                });
            }

            else {
                // Builds a new notification from the builder for posting.
                manager.notify(NOTIFICATION_ID, notificationCompat.build());
            }
        }

    }

    /**
     * Checked against the application's base context, not the context passed to notify().
     */
    private boolean hasPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        return ContextCompat.checkSelfPermission(AbstractApplication.getInstance().getBaseContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates the Thema folder under the external storage root if needed, then overwrites
     * settings.bin with the Base64 form of data. Errors are logged and swallowed, so a failed save
     * leaves only the in-memory state.
     */
    private void writeFile(String data){

        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);

            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }

            File myFile = new File(myDirectory, FILE_NAME);
            try (FileOutputStream fOut = new FileOutputStream(myFile)) {
                String toSave = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
                fOut.write(toSave.getBytes());
            }

        } catch (IOException e) {
            Logger.e(TAG, "writeFile: IOException", e);
        } catch (Exception e) {
            Logger.e(TAG, "writeFile: Basic exception", e);
        }

    }

    /**
     * Returns the decoded text, or "" when the file is missing or any error occurs. The whole file
     * is read into one buffer sized by available(), then decoded as UTF-8 Base64.
     */
    private String readFile() {
        String toReturn = "";
        try {
            File myFile = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME + "/" + FILE_NAME);
            if (!myFile.exists()) {
                // File does not exist
            } else {

                byte[] buffer;
                try (InputStream is = new FileInputStream(myFile)) {
                    int size = is.available();
                    buffer = new byte[size];
                    is.read(buffer);
                }
                String encodedString = new String(buffer, Charset.forName("UTF-8"));

                toReturn = new String(Base64.decode(encodedString, Base64.DEFAULT));
                Logger.d(TAG, "readFile: decoded = " + toReturn );

            }
        } catch (IOException e) {
            Logger.e(TAG, "readFile: IOException", e);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "readFile: Illegal Base64 import preset", e);
        } catch (Exception e) {
            Logger.e(TAG, "readFile: Basic exception", e);
        }

        return toReturn;
    }
}
