package fr.beldelin.wear.watch.venom.mobile.start;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.sun.net.httpserver.HttpServer;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeActivity;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import fr.beldelin.wear.watch.venom.R;
import fr.beldelin.wear.watch.venom.mobile.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import servers.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app's start, with Robolectric as the host: boots the phone app with a watch on the
 * data layer and the faces catalogue on a local server, opens the launcher (the welcome screen
 * on the first launch, whose button leads to the configuration screen), places one home-screen
 * widget and saves the welcome and configuration screens and the widget's bitmap as PNG files
 * under target/start/.
 * Run: mvn -B test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false -DskipWearTests
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    private final File mDir = new File("target/start");

    @Test
    public void start() throws Exception {
        mDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        HttpServer server = StandInServer.start(0, new File("stubs/data"));
        String host = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("faces.host", host);
        System.setProperty("weather.host", host);

        // The watch's config, as its settings put it on the data layer.
        DataLayer.reset();
        DataMap config = new DataMap();
        config.putInt("BG_COLOR", 0xFFE53935);
        config.putInt("WIDGET_LEFT", 1);
        config.putInt("WIDGET_CENTER", 7);
        config.putInt("WIDGET_RIGHT", 0);
        config.putInt("TWELVE_MODE", 1);
        DataLayer.putDataItem("peer", AbstractMobileApplication.getInstance().getFeaturePath(), config.toByteArray());

        // The launcher: on the first launch it hands over to the welcome screen and finishes in
        // onCreate, so the host destroys it at once; the welcome button opens it again.
        Robolectric.buildActivity(ConfigActivity.class).create().destroy();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        save("welcome.png", screen(welcome, 960));
        welcome.findViewById(R.id.btn_next).performClick();
        Activity activity = Robolectric.buildActivity(ConfigActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.cardsContainer).getVisibility() != View.VISIBLE; i++) {
            idle(100);
        }
        idle(1000);
        // High enough for all the cards, down to the faces from the catalogue.
        save("config.png", screen(activity, 3600));

        // One home-screen widget, 180 dp square: the host binds it, sends its size and runs the
        // update service for the started commands.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        int widgetId = shadowManager.createWidget(WatchFaceWidget.class, R.layout.widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180);
        manager.updateAppWidgetOptions(widgetId, options);
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
        Intent command;
        for (int startId = 1; (command = shadowOf(app).getNextStartedService()) != null; startId++) {
            if (UpdateWidgetService.class.getName().equals(command.getComponent().getClassName())) {
                service.onStartCommand(command, 0, startId);
            }
        }
        // The service draws on a thread of its own and hands the widget the face's bitmap (at
        // 160 dpi, 180 pixels wide) after the preview icon.
        ImageView clock = (ImageView) shadowManager.getViewFor(widgetId).findViewById(R.id.clock);
        Bitmap face = null;
        for (int i = 0; i < 100 && (face == null || face.getWidth() != 180); i++) {
            idle(100);
            Drawable drawable = clock.getDrawable();
            face = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }
        save("widget.png", face);
        server.stop(0);
    }

    /** Lets background work finish and runs what the main looper has due in that time. */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity's window, laid out 480 pixels wide and as high as given. */
    private static Bitmap screen(Activity activity, int height) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, height);
        Bitmap bitmap = Bitmap.createBitmap(480, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void save(String name, Bitmap bitmap) throws IOException {
        File file = new File(mDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PhoneStart: " + file.getAbsolutePath());
    }
}
