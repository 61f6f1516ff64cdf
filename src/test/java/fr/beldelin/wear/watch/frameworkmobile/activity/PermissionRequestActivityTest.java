/*
 * Exercises PermissionRequestActivity from end to end. The screen is opened for a widget via
 * checkAndAskIfNeeded, the permission request is answered, and the test checks what
 * UpdateNowThread puts on the data layer. The SMS, call log, contacts and Gmail providers are
 * replaced by in-memory Table instances registered per authority, so their rows are fixed. The
 * weather path uses PhoneDataHost's local server and the location it sets.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import static fr.beldelin.wear.watch.framework.BaseConfig.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission screen asks for what a widget misses and, once granted, puts that widget's data
 * for the watch: the weather, or the unread SMS, Gmail and missed calls read from their providers.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest extends PhoneDataHost {

    @Test
    public void grantedPermissionsRunTheCollector() throws Exception {
        // For SMS and missed calls the screen opens over an alert dialog instead of a request.
        // Pressing its positive button and draining the looper finishes the activity.
        for (int id : new int[]{WIDGET_TYPE_UNREAD_SMS, WIDGET_TYPE_MISSED_CALLS}) {
            PermissionRequestActivity activity = open(id);
            AlertDialog deactivated = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(deactivated.isShowing());
            deactivated.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
        // Gmail asks for three permissions in one request, in the order asserted below.
        PermissionRequestActivity gmail = open(WIDGET_TYPE_GMAIL);
        gmail.findViewById(R.id.btn_connect).performClick();
        String[] asked = shadowOf(gmail).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"com.google.android.gm.permission.READ_CONTENT_PROVIDER", Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, asked);
        // Granted, denied, granted.
        gmail.onRequestPermissionsResult(100, asked, new int[]{0, -1, 0});
        // The screen finishes even though one of the three permissions was denied.
        assertTrue(gmail.isFinishing());

        // Location granted before the phone has one: nothing to put.
        grant(open(WIDGET_TYPE_WEATHER), Manifest.permission.ACCESS_FINE_LOCATION);
        // The collector runs on UpdateNowThread threads, so stored state is checked only once none
        // of them is alive.
        waitForThreads(PermissionRequestActivity.UpdateNowThread.class);
        // No location was known, so no weather was stored and nothing was put for the watch.
        assertFalse(prefs.contains("WEATHER_LAST_UPDATE"));
        assertNull(watchData(PATH_ENDPOINT_PHONE_WEATHER));
        // The permission is revoked again so that the screen asks for it once more, as grant
        // asserts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(35.6762, 139.6503);
        // Unlike the first run, this second run has both a last known location and a placed
        // home-screen widget.
        placeWidget();
        grant(open(WIDGET_TYPE_WEATHER), Manifest.permission.ACCESS_FINE_LOCATION);
        waitForThreads(PermissionRequestActivity.UpdateNowThread.class);
        // Tokyo: "Showers" (11), 59 °F = 15 °C.
        assertWeather(11 * 1000 + 15 + 500, "Tokyo");
    }

    @Test
    public void collectorsPutWhatTheWatchParses() {
        // Each row starts with the URI path it is found at. The read flag and the folder vary, so
        // only the two unread inbox rows, 0611 and 0622, end up in the put value of 2.
        Table sms = table("sms", "path", "address", "date", "read", "body")
                .row("/inbox", "0611", 1000L, 0, "See you")
                .row("/inbox", "0633", 2000L, 1, "Read")
                .row("/inbox", "0622", 3000L, 0, "On my way")
                .row("/sent", "0644", 4000L, 0, "Sent");
        // Call type and new flag vary so that only 0611 and 0633 count: 0622 is not new, and 0644
        // has type 1.
        table("call_log", "path", "number", "date", "type", "new")
                .row("/calls", "0611", 5000L, 3, 1)
                .row("/calls", "0622", 6000L, 3, 0)
                .row("/calls", "0633", 7000L, 3, 1)
                .row("/calls", "0644", 8000L, 1, 1);
        // Only 0611 has a contact, so it shows as Alice, and the other numbers are used as they
        // are.
        table("com.android.contacts", "path", "display_name").row("/phone_lookup/0611", "Alice");
        // For each account, the count on the "^i" row is what gets put: 3 for a and 0 for b,
        // giving the value 3. The 9 on the "^all" row is not used.
        table("com.google.android.gm", "path", "canonicalName", "numUnreadConversations")
                .row("/a@gmail.com/labels", "^all", 9)
                .row("/a@gmail.com/labels", "^i", 3)
                .row("/b@gmail.com/labels", "^i", 0);
        // Both accounts are registered with type "com.google", matching the two label paths above.
        for (String account : new String[]{"a@gmail.com", "b@gmail.com"}) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        // The activity is only created, and each UpdateNowThread is invoked through run() rather
        // than start(). It therefore executes on the test thread, and its results are in the data
        // layer as soon as the call returns.
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class).create().get();
        // Runs the collector for each id in this range, which covers the three widgets asserted
        // below.
        for (int id = WIDGET_TYPE_UNREAD_SMS; id <= WIDGET_TYPE_MISSED_CALLS; id++) {
            activity.new UpdateNowThread(app, id).run();
        }
        // As the watch splits them: SMS name, millis, body; Gmail account, unread; calls name, number, millis.
        assertPut(PATH_ENDPOINT_PHONE_UNREADSMS, 2, "2", "0622", "3000", "On my way", "Alice", "1000", "See you");
        assertPut(PATH_ENDPOINT_PHONE_GMAIL, 3, "2", "a@gmail.com", "3", "b@gmail.com", "0");
        // Missed calls come newest first. 0633 at 7000 has no contact, so it appears as both name
        // and number; it is followed by Alice with 0611 at 5000.
        assertPut(PATH_ENDPOINT_PHONE_MISSEDCALLS, 2, "2", "0633", "0633", "7000", "Alice", "0611", "5000");
        // Marking every SMS row read in place changes what the same Table returns to the next
        // query.
        for (Object[] row : sms.mRows) {
            row[3] = 1;
        }
        activity.new UpdateNowThread(app, WIDGET_TYPE_UNREAD_SMS).run();
        // With nothing unread, the detail holds only the count.
        assertPut(PATH_ENDPOINT_PHONE_UNREADSMS, 0, "0");
    }

    /** Opens the screen the way the phone app does, for a widget missing its permissions. */
    private PermissionRequestActivity open(int widgetId) {
        PermissionRequestActivity.checkAndAskIfNeeded(app, widgetId);
        // The intent started by checkAndAskIfNeeded is taken back to build the activity, so the
        // activity receives whatever extras that call put.
        return Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Asks with the screen's button, and the user grants what it asks for, the only permission. */
    private void grant(PermissionRequestActivity activity, String permission) {
        activity.findViewById(R.id.btn_next).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{permission}, asked);
        // The permission is granted on the shadow before the result is delivered, so any check the
        // screen makes agrees with the result passed next.
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(100, asked, new int[]{0});
        assertTrue(activity.isFinishing());
    }

    private static void assertPut(String endpoint, int value, String... detail) {
        assertEquals(value, watchData(endpoint).getInt("value"));
        // The detail is split on "__" and compared as a list, so both the number and the order of
        // its parts must match.
        assertEquals(Arrays.asList(detail), Arrays.asList(watchData(endpoint).<String>get("detail").split("__")));
    }

    private static Table table(String authority, String... columns) {
        Table table = new Table(columns);
        ShadowContentResolver.registerProviderInternal(authority, table);
        return table;
    }

    /** A provider's rows, each found at its "path" only; selections "column = ?" joined by AND, orders "column DESC". */
    private static class Table extends ContentProvider {
        /**
         * Column names in order; each row array is positional against this list, with "path"
         * always first.
         */
        private final List<String> mColumns;
        /**
         * Reachable from the test so that rows can be edited between queries.
         */
        private final List<Object[]> mRows = new ArrayList<>();

        Table(String... columns) {
            mColumns = Arrays.asList(columns);
        }

        /**
         * Returns this so that rows can be chained after table().
         */
        Table row(Object... values) {
            mRows.add(values);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The selection is split on " AND " and each term on "=", and the i-th term's column
            // value is compared with args[i] as a string. For example, "read = ?" with arg "0"
            // matches a row whose read value is the int 0.
            String[] terms = selection == null ? new String[0] : selection.split(" AND ");
            // The cursor's columns are the projection's, in the same order, and each name is
            // looked up in mColumns. An unknown name gives index -1 and makes the row lookup
            // throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row matches only if its first value equals the URI path exactly, so
            // "/phone_lookup/0611" finds Alice and any other number finds nothing. Any order is
            // taken as descending on the named column, whose values must be Longs; a null order
            // keeps insertion order.
            mRows.stream().filter(row -> row[0].equals(uri.getPath())
                            && IntStream.range(0, terms.length).allMatch(i -> String.valueOf(row[column(terms[i].split("=")[0])]).equals(args[i])))
                    .sorted(order == null ? (a, b) -> 0 : Comparator.comparing((Object[] row) -> (Long) row[column(order.split(" ")[0])]).reversed())
                    .forEach(row -> cursor.addRow(Arrays.stream(projection).map(name -> row[column(name)]).toArray()));
            return cursor;
        }

        private int column(String name) {
            // Trimmed because a term such as "read = ?" splits into "read " before the lookup.
            return mColumns.indexOf(name.trim());
        }

        @Override
        public boolean onCreate() {
            // There is nothing to load, so creation always succeeds.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
