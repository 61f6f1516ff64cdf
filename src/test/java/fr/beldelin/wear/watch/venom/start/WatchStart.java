package fr.beldelin.wear.watch.venom.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;

import fr.beldelin.wear.watch.venom.WatchFaceHost;
import fr.beldelin.wear.watch.venom.settings.MainSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The watch app's start, with Robolectric as the host: boots the watch app, runs the face on a
 * round 454x454 surface and saves an interactive and an ambient frame, then opens the face's
 * settings and saves their screen, all as PNG files under target/start/.
 * Run: mvn -B test -Dtest=WatchStart -Dsurefire.failIfNoSpecifiedTests=false -DskipMobileTests
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WatchStart {

    private final File mDir = new File("target/start");

    @Test
    public void start() throws IOException {
        mDir.mkdirs();
        // The host's clock and battery, as the watch's system gives them.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));

        WatchFaceHost host = new WatchFaceHost(454);
        save("face-interactive.png", host.frame(false));
        save("face-ambient.png", host.frame(true));

        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        WatchFaceHost.idle();
        View screen = settings.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        save("settings.png", bitmap);
    }

    private void save(String name, Bitmap bitmap) throws IOException {
        File file = new File(mDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("WatchStart: " + file.getAbsolutePath());
    }
}
