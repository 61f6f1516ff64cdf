/*
 * Checks the watch's companion screens: the companion check, the rate and other-faces links, and
 * the version screen with its hidden debug switch and log list. Two JVM system properties steer
 * the stubbed wearable layer: the capabilities the phone reports and the nodes that are connected.
 * The tests set them before a screen starts and clear them afterwards. The main looper is idled
 * after setup or taps because the screens post their results there. The debug flag lives in the
 * default shared preferences, and the log lines live in the Logger's stack.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanionScreensTest {

    /**
     * System properties are JVM-wide and the debug test turns the log stack on; without this
     * reset, later tests would see a phone, a node list or logging they never set up.
     */
    @After
    public void tearDown() {
        System.clearProperty("stub.wearable.capabilities");
        System.clearProperty("stub.wearable.nodes");
        Logger.deactivateStack();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** @return the text of the last view on the screen: the confirmation overlay once one shows */
    private static String overlay(Activity activity) {
        // Idling first lets a posted overlay be added before the content's children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The last child of the content view: the overlay if one was added, otherwise the screen's
        // own last view.
        return text(content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void checkSaysInstalledOrMissingAndOpensTheStoreOnThePhone() {
        // The phone reports the companion capability, so the check finds it installed.
        System.setProperty("stub.wearable.capabilities", "watch_face_companion");
        Activity installed = Robolectric.setupActivity(CompagnionCheckActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the ending is compared because the status string follows other text in the view.
        assertTrue(text(installed.findViewById(R.id.information_text_view)).endsWith(installed.getString(R.string.config_settings_installed)));
        // Nothing to open: the button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, installed.findViewById(R.id.remote_open_button).getVisibility());

        System.clearProperty("stub.wearable.capabilities");
        // No capability, so the same screen reports the companion as missing and offers the
        // button.
        Activity missing = Robolectric.setupActivity(CompagnionCheckActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(missing.findViewById(R.id.information_text_view)).endsWith(missing.getString(R.string.config_settings_missing)));
        View open = missing.findViewById(R.id.remote_open_button);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // The first tap reaches the phone and shows a check mark.
        assertEquals("\u2713", overlay(missing));
        // The phone is gone by the second tap: the store cannot open there.
        System.setProperty("stub.wearable.nodes", "");
        open.performClick();
        assertEquals("\u2717", overlay(missing));
    }

    @Test
    public void rateAndOtherFacesOpenTheStoreOnTheWatchAndBearAWatchWithoutOne() {
        // With activity checking on, starting an intent that no activity resolves throws, so each
        // tap below must handle that itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<Class<? extends Activity>> screens = Arrays.asList(CompagnionRateActivity.class, CompagnionWFActivity.class);
        // A watch without a store: the tap opens nothing and breaks nothing.
        for (Class<? extends Activity> screen : screens) {
            // Each screen is tapped once with no store installed; the test passes only if nothing
            // starts and no exception escapes.
            Activity activity = Robolectric.setupActivity(screen);
            activity.findViewById(R.id.remote_open_button).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // A store activity that handles VIEW intents with the market scheme in the default
        // category, so the screens' intents now resolve.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
        // Indexed in step with screens: the rate screen opens the app's details page and the
        // other-faces screen opens a search.
        String[] uris = {"market://details?id=fr.beldelin.wear.watch.venom", "market://search?q=sampledevstudio"};
        for (int i = 0; i < uris.length; i++) {
            Activity activity = Robolectric.setupActivity(screens.get(i));
            activity.findViewById(R.id.remote_open_button).performClick();
            assertEquals(uris[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void elevenTapsOnTheVersionTurnDebugOnAndTheDebugScreenListsTheLogAndTurnsItOff() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Activity version = Robolectric.setupActivity(CompagnionVersionActivity.class);
        assertEquals(version.getString(R.string.app_name), text(version.findViewById(R.id.information_text_view)));
        assertEquals("1.0", text(version.findViewById(R.id.information_text_version)));
        View button = version.findViewById(R.id.remote_open_button);
        // Ten taps stay short of the threshold: the toast counts the one remaining and DEBUG is
        // still off.
        for (int i = 0; i < 10; i++) {
            button.performClick();
        }
        assertEquals("1 steps to go... for debug", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("DEBUG", false));
        // The eleventh tap turns debug on.
        button.performClick();
        assertTrue(prefs.getBoolean("DEBUG", false));

        // Logged after debug is on, so both lines go into the Logger's stack and the debug screen
        // can list them.
        Logger.w("Sync", "phone unreachable");
        Logger.e("Sync", "no config", null);
        Activity debug = Robolectric.setupActivity(SettingsDebugActivity.class);
        RecyclerView list = (RecyclerView) debug.findViewById(R.id.wearable_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does no layout pass of its own; a fixed 454-wide, very tall measure and
        // layout makes every row a child of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 454, 5000);
        List<String> rows = new ArrayList<>();
        // Starts at 1 because child 0 is the header holding the deactivate button, not a log row.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i).findViewById(R.id.text_picker_button)));
        }
        // Rows read as level letter, tag, colon and message; the row list is the failure message
        // so a mismatch shows what was listed.
        assertTrue(rows.toString(), rows.contains("W/Sync: phone unreachable") && rows.contains("E/Sync: no config"));
        // The deactivate button clears the flag, drops the log stack to null and closes the
        // screen.
        View off = list.getChildAt(0).findViewById(R.id.button_picker_button);
        assertEquals(debug.getString(R.string.deactivateDebug), text(off));
        off.performClick();
        assertFalse(prefs.getBoolean("DEBUG", true));
        assertNull(Logger.logStack);
        assertTrue(debug.isFinishing());
    }
}
