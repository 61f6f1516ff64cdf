/*
 * Tests the screens a face widget tap opens. Each screen gets a type and a detail string of
 * "__"-separated fields, read in groups, one group per page. Battery, message, call and email
 * screens are checked by their text views. The liquid counter is checked through the local
 * broadcasts it sends, the permission request through the stubbed data layer's outbox, and the
 * complication trampoline through the chooser it starts and the result it gets back. A test that
 * sets the capability property relies on the tearDown to clear it.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.view.GridViewPager;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import fr.beldelin.wear.watch.frameworkwear.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    @After
    public void tearDown() {
        // Cleared so that the peer set up by the permission test does not exist in other tests.
        System.clearProperty("stub.wearable.capabilities");
    }

    /** Starts the screen with the extras as the face's widget tap gives them. */
    private static <T extends Activity> T start(Class<T> screen, int type, String detail) {
        // setup() runs create, start and resume, so the views are filled when the screen is
        // returned.
        return Robolectric.buildActivity(screen, new Intent().putExtra("screenType", type).putExtra("screenDetail", detail)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryShowsThePercentAndTheTimeLeft() {
        // Detail is current level, earlier level, and the time of the earlier level in
        // milliseconds.
        long hourAgo = System.currentTimeMillis() - 3600000;
        // 10% used in an hour, 45% left.
        BatteryActivity phone = start(BatteryActivity.class, BatteryActivity.BATTERY_SCREEN_MOBILE, "45__55__" + hourAgo);
        // Level 55 an hour ago and 45 now.
        assertEquals("45%", text(phone, R.id.batteryText));
        // The estimate is the time-left label followed by 4h30: at 10 points an hour, 45 points
        // last 4.5 hours.
        assertEquals(phone.getString(R.string.int_data_battery) + "4h30", text(phone, R.id.batteryEstimated));
        // One point used in an hour: for this watch detail the screen shows the no-data label
        // rather than an estimate.
        BatteryActivity watch = start(BatteryActivity.class, BatteryActivity.BATTERY_SCREEN_WATCH, "99__100__" + hourAgo);
        assertEquals("99%", text(watch, R.id.batteryText));
        assertEquals(watch.getString(R.string.int_no_data_battery), text(watch, R.id.batteryEstimated));
        // An unparsable level gives placeholders on both lines instead of failing.
        BatteryActivity garbled = start(BatteryActivity.class, BatteryActivity.BATTERY_SCREEN_MOBILE, "4x__55__" + hourAgo);
        assertEquals("--%", text(garbled, R.id.batteryText));
        assertEquals(garbled.getString(R.string.int_no_data_battery), text(garbled, R.id.batteryEstimated));
    }

    @Test
    public void smsCallsAndEmailsShowOnePagePerEntry() {
        // The count says 3 but only two messages came.
        InteractiveActivity sms = start(InteractiveActivity.class, InteractiveActivity.INTERACTIVE_SCREEN_SMS,
                "3__Ann__1704200000000__Hello__Bob__1704203600000__Hi");
        // The pager has one column per message, starting at column 0.
        GridViewPager pager = (GridViewPager) sms.findViewById(R.id.pager);
        assertEquals("From: Ann", text(sms, R.id.textName));
        // Only the date is checked; the time after it depends on the JVM's default time zone.
        assertTrue(text(sms, R.id.textDate).startsWith("At: 2024-01-02 "));
        assertEquals("Hello", text(sms, R.id.textBody));
        // Two pages: the count field says 3, but only two name, time and body groups follow it.
        assertEquals("Page 1/2", text(sms, R.id.page));
        // There is no third page to turn to.
        pager.setCurrentItem(0, 2);
        // Column 1 holds the second message.
        pager.setCurrentItem(0, 1);
        assertEquals("From: Bob", text(sms, R.id.textName));
        assertEquals("Hi", text(sms, R.id.textBody));
        assertEquals("Page 2/2", text(sms, R.id.page));

        // Call groups are name, number and time, after a count of 1.
        InteractiveActivity calls = start(InteractiveActivity.class, InteractiveActivity.INTERACTIVE_SCREEN_CALLS,
                "1__Eve__0612345678__1704200000000");
        assertEquals("From: Eve", text(calls, R.id.textName));
        assertEquals("Number: 0612345678", text(calls, R.id.textBody));

        // Email groups are an address and its unread count, after a count of 2.
        EmailsActivity emails = start(EmailsActivity.class, 0, "2__ann@mail.org__3__work@mail.org__12");
        assertEquals("ann@mail.org", text(emails, R.id.textName));
        assertEquals("3 unread", text(emails, R.id.textBody));
        ((GridViewPager) emails.findViewById(R.id.pager)).setCurrentItem(0, 1);
        assertEquals("work@mail.org", text(emails, R.id.textName));
        assertEquals("Page 2/2", text(emails, R.id.page));
    }

    @Test
    public void liquidCountsAndBroadcastsEachChange() {
        // Registered before the screen starts, so no change broadcast is missed.
        final List<Intent> changes = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter(LiquidActivity.LIQUID_CHANGE_INTENT_KEY));
        // The extras give the kind of liquid and the starting count, 3.
        LiquidActivity coffee = Robolectric.buildActivity(LiquidActivity.class, new Intent()
                .putExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY, LiquidActivity.COFFEE_DATA)
                .putExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, 3)).setup().get();
        assertEquals("3", text(coffee, R.id.textCount));
        // The click handlers are called directly with a null view: up, up, down, so 3 becomes 4,
        // 5, then 4.
        coffee.onClickMore(null);
        coffee.onClickMore(null);
        coffee.onClickLess(null);
        // Local broadcasts are delivered through the main looper, so nothing reaches the receiver
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(coffee, R.id.textCount));
        // One broadcast per change, each carrying the kind and the new count: 4, 5, then 4.
        assertEquals(3, changes.size());
        assertEquals(LiquidActivity.COFFEE_DATA, changes.get(2).getStringExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY));
        assertEquals(5, changes.get(1).getIntExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, -1));
        assertEquals(4, changes.get(2).getIntExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, -1));
    }

    @Test
    public void permissionRequestGoesToThePhoneOnTheFeaturePath() {
        // Empties the outbox and stored items so that only this test's message is counted.
        DataLayer.reset();
        // The phone is reported as capable, which gives the node "peer" as the target.
        System.setProperty("stub.wearable.capabilities", "watch_face_companion");
        RequestPermissionOnPhoneActivity request = Robolectric.buildActivity(RequestPermissionOnPhoneActivity.class,
                new Intent().putExtra(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID, 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Widget id 3 makes the screen name unread SMS as the data needing permission.
        assertTrue(text(request, R.id.textOnPhone).contains("UNREAD SMS"));
        request.onClickPermissionPhoneStorage(null);

        // Exactly one message goes out on the tap.
        assertEquals(1, DataLayer.outbox().size());
        MessageEvent sent = DataLayer.outbox().get(0);
        assertEquals("peer", sent.getNodeId());
        // The feature path with the permission suffix; the widget id travels in a DataMap under
        // the same key.
        assertEquals("/watch_face_config/themavenom/permission", sent.getPath());
        assertEquals(3, DataMap.fromByteArray(sent.getData()).getInt(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID));
        Intent confirmation = shadowOf(request).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // The tap also shows the open-on-phone confirmation animation and closes the request
        // screen.
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, -1));
        assertTrue(request.isFinishing());
    }

    @Test
    public void complicationRequestOpensTheChooserOnceAndClosesOnItsAnswer() {
        // The provider info is returned only with RESULT_OK; a cancel brings back no data.
        Intent picked = new Intent().putExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO",
                new ComplicationProviderInfo("Fit", "Steps", ComplicationData.TYPE_SHORT_TEXT));
        // Both outcomes must close the screen without opening the chooser a second time.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            ActivityController<ComplicationRequestActivity> controller = Robolectric.buildActivity(
                    ComplicationRequestActivity.class, new Intent().putExtra("COMPLICATION_ID", 1)).setup();
            // Starting the screen opens the complication chooser once.
            Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(ComplicationHelperActivity.class.getName(), chooser.getComponent().getClassName());
            // The chooser closes: the trampoline comes back to the front with its answer.
            controller.pause().stop().restart();
            // Hands the chooser's answer back to the screen as an activity result.
            shadowOf(controller.get()).receiveResult(chooser, result, result == Activity.RESULT_OK ? picked : null);
            controller.resume();
            // Resuming after the answer must not start the chooser again.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertTrue(controller.get().isFinishing());
        }
    }
}
