/*
 * Exercises the phone companion's ConfigActivity beyond editing values. It covers presets for a
 * paying user, premium locks for an unpaid one, the faces catalogue cards, the drawer and link
 * buttons, the rate dialog and the check that the face is installed on the watch. PhoneDataHost
 * supplies app, prefs and setProperty. setUp skips the welcome flow and sets the capability
 * property so that the watch counts as having the face. Waits pair a real sleep with looper time,
 * and polling loops stop after a fixed number of rounds.
 */
package fr.beldelin.wear.watch.venom.mobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.payment.PayingBillingService;
import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.venom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The companion screen's actions beyond editing: presets, premium, the faces catalogue, the drawer
 * and links, the rate dialog and the installation check, with a watch on the data layer and the
 * catalogue on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActionsTest extends PhoneDataHost {

    private static final String CAPABILITIES = "stub.wearable.capabilities";
    /**
     * The static key is saved before each test and restored in tearDown, because the preset test
     * replaces it with a freshly generated one that later tests must not inherit.
     */
    private final String mKey = WatchFaceConfig.base64EncodedPublicKey1;

    @Before
    public void setUp() {
        // Marking the first launch as done lets open() land on the config screen rather than the
        // welcome flow.
        new WelcomeSession(app).setFirstTimeLaunch(false);
        // The face is on the watch: no install offer unless a test takes this away.
        setProperty(CAPABILITIES, app.getString(R.string.capabilityCompanion));
    }

    @After
    public void tearDown() {
        WatchFaceConfig.base64EncodedPublicKey1 = mKey;
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives work outside the main looper time to run, and idleFor then runs
        // what it posted to the looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the screen as the launcher does and waits until its loading dialog closes, after the install and rate checks. */
    private ConfigActivity open() throws InterruptedException {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is the latest dialog right after setup. Polling stops after 200
        // rounds of at least 50 ms each, about ten seconds.
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            idle();
        }
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T item(ConfigActivity activity, String key, int id) {
        // Each setting's row carries the tag layout_ followed by its key, so TWELVE_MODE's switch
        // is found under layout_TWELVE_MODE.
        return (T) activity.getWindow().getDecorView().findViewWithTag("layout_" + key).findViewById(id);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The latest toast's text, forgotten so that the next one is told apart. */
    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The alert shown over the screen, or null. */
    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert can still be returned after it has been dismissed, so only one that is
        // still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View fragment(ConfigActivity activity, String tag) throws InterruptedException {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment with that tag was added, as when an unpaid user taps the
        // presets button.
        return fragment == null ? null : fragment.getView();
    }

    private static View presets(ConfigActivity activity) throws InterruptedException {
        activity.findViewById(R.id.buttonManagePreset).performClick();
        return fragment(activity, "dialogLoad");
    }

    private static void save(View presets, String name) throws InterruptedException {
        ((EditText) presets.findViewById(R.id.preset_name)).setText(name);
        presets.findViewById(R.id.preset_save).performClick();
        idle();
    }

    @Test
    public void aPayingUserSavesNamedPresetsAndLoadingOneSendsItWhole() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        // A fresh 1024-bit RSA key pair signs the purchase given to the billing service, and its
        // public half becomes the app's key so that the purchase passes the signature check.
        WatchFaceConfig.base64EncodedPublicKey1 = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        String beer = "{\"productId\":\"sku_beer\",\"developerPayload\":\"\"}";
        PayingBillingService.bind(app, new ArrayList<>(asList(beer)), new ArrayList<>(asList(PayingBillingService.sign(key, beer))));
        ConfigActivity activity = open();
        // The premium logo turning visible is the sign that the purchase was recognised. The test
        // waits up to 100 rounds for it.
        for (int i = 0; i < 100 && activity.findViewById(R.id.premiumLogo).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertTrue(item(activity, "WIDGET_LEFT", R.id.theSpinner).isEnabled());

        Switch twelve = item(activity, "TWELVE_MODE", R.id.theSwitch);
        Spinner unit = item(activity, "WEATHER_UNIT", R.id.theSpinner);
        TextView from = item(activity, "VIBRATE_FROM", R.id.buttonFrom);
        // A name the presets store under, even before it is stored, or none, is refused.
        View dialog = presets(activity);
        // Refused names are the preset store's own preference keys, even before they exist, and a
        // blank name. Each refusal shows the same toast.
        for (String name : new String[]{"PRESET_LIST", "PRESET_NAME", "CURRENT_DATA", " "}) {
            save(dialog, name);
            assertEquals(app.getString(R.string.preset_name_refused), toast());
        }
        // Day stores the starting values. Three settings then change, a 21:00 start time among
        // them, before Night is saved.
        save(dialog, "Day");
        twelve.performClick();
        unit.setSelection(1);
        from.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(21, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        save(presets(activity), "Night");
        // The three changes made on the screen produced three messages to the watch. Saving the
        // presets added none.
        assertEquals(3, DataLayer.outbox().size());

        dialog = presets(activity);
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.preset_list);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.preset_item_name);
        assertEquals(asList("Day", "Night"), asList(first.getText().toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.preset_item_name)).getText().toString()));
        first.performClick();
        idle();

        // Loading Day puts all three settings back on screen: the switch off, unit 0 and a start
        // time of 0:00.
        assertFalse(twelve.isChecked());
        assertEquals(0, unit.getSelectedItemPosition());
        assertEquals("0:00", from.getText().toString());
        List<MessageEvent> sent = DataLayer.outbox();
        assertEquals(4, sent.size());
        // The fourth message carries the whole preset: the same key set as the stored Day preset,
        // with the three changed values back at 0.
        DataMap whole = DataMap.fromByteArray(sent.get(3).getData());
        Preset day = new Preset();
        day.loadFromData("Day", prefs.getString("Day", ""));
        assertEquals(day.getDataMap().keySet(), whole.keySet());
        assertEquals(0, whole.getInt("TWELVE_MODE") + whole.getInt("WEATHER_UNIT") + whole.getInt("VIBRATE_FROM"));
        // CURRENT_DATA is written after the message is sent, so the test polls for up to 40 rounds
        // before it compares.
        for (int i = 0; i < 40 && !day.saveToData().equals(prefs.getString("CURRENT_DATA", "")); i++) {
            idle();
        }
        assertEquals(day.saveToData(), prefs.getString("CURRENT_DATA", ""));
    }

    @Test
    public void anUnpaidUserFindsPremiumItemsAndPresetsLockedAndTheBuyButtonOffersTheFourProducts() throws Exception {
        ConfigActivity activity = open();
        assertFalse(item(activity, "WIDGET_LEFT", R.id.theSpinner).isEnabled());
        assertFalse(item(activity, "TOUCH_AREAS", R.id.theSwitch).isEnabled());
        assertFalse(activity.findViewById(R.id.mySwitchNotif).isEnabled());
        assertTrue(item(activity, "TWELVE_MODE", R.id.theSwitch).isEnabled());
        // Premium-only items are disabled or badged for an unpaid user, while the twelve-hour
        // switch stays usable.
        assertEquals(View.VISIBLE, item(activity, "TIMEZONE", R.id.premium).getVisibility());

        assertNull(presets(activity));
        assertEquals(app.getString(R.string.managerPremiumDesc), toast());

        // The first card in the settings container holds the buy button that opens the premium
        // dialog.
        View widgetsCard = ((ViewGroup) activity.findViewById(R.id.settingsContainer)).getChildAt(0);
        widgetsCard.findViewById(R.id.buttonPremium).performClick();
        View dialog = fragment(activity, "premiumDialog");
        assertEquals(app.getString(R.string.premium_desc), ((TextView) dialog.findViewById(R.id.premium_desc)).getText().toString());
        for (int product : new int[]{R.id.croissantLayout, R.id.fromageLayout, R.id.saucissonLayout, R.id.vinLayout}) {
            assertTrue(dialog.findViewById(product).hasOnClickListeners());
        }
    }

    @Test
    public void theCatalogueFillsTheFaceCardsWhoseTapsOpenTheStoreAndTheLastFaceCanBeHidden() throws Exception {
        ConfigActivity activity = open();
        GridView mine = (GridView) activity.findViewById(R.id.facesGridView);
        // The catalogue loads after the screen opens. The grid has no adapter until it does.
        for (int i = 0; i < 100 && mine.getAdapter() == null; i++) {
            idle();
        }
        GridView friends = (GridView) activity.findViewById(R.id.facesGridFriendsView);
        // The catalogue yields two faces of the same maker and one friend's face.
        assertEquals(asList(2, 1), asList(mine.getAdapter().getCount(), friends.getAdapter().getCount()));

        String referrer = "&referrer=utm_source%3Dvenom%26utm_medium%3Dapp";
        // A face tap opens its store page with a referrer, and a friend's face carries its own utm
        // source.
        mine.performItemClick(null, 1, 1);
        assertEquals("market://details?id=fr.beldelin.wear.watch.another" + referrer, started().getDataString());
        friends.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.wear.friendface&referrer=utm_source%3DEXAMPLE%26utm_medium%3Dapp",
                started().getDataString());
        View store = activity.findViewById(R.id.imageStore);
        store.performClick();
        assertEquals("https://www.watchfaces.example/store/", started().getDataString());
        View lastFace = activity.findViewById(R.id.imageLastFace);
        lastFace.performClick();
        assertEquals("market://details?id=fr.beldelin.wear.watch.other" + referrer, started().getDataString());
        // With no store or browser on the phone, each tap says so.
        shadowOf(app).checkActivities(true);
        mine.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.error_no_browser), toast());
        for (View card : new View[]{store, lastFace}) {
            card.performClick();
            assertEquals(app.getString(R.string.error_no_browser), toast());
        }

        ((ViewGroup) lastFace.getParent()).getChildAt(2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.cardlastface).getVisibility());
        activity = open();
        // A visible store card shows that the catalogue has loaded again, so the hidden state is
        // checked after the reload and not before it.
        for (int i = 0; i < 100 && activity.findViewById(R.id.cardstore).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.cardlastface).getVisibility());
    }

    @Test
    public void theDrawerAndLinkActionsStartTheirIntents() throws Exception {
        ConfigActivity activity = open();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        // The started intent wraps the mail intent in EXTRA_INTENT, which holds the address and
        // the subject.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@watchfaces.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback: Venom", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        menu.performIdentifierAction(R.id.nav_star, 0);
        assertEquals("market://details?id=fr.beldelin.wear.watch.venom", started().getDataString());
        menu.performIdentifierAction(R.id.nav_web, 0);
        assertEquals("http://watchfaces.example/", started().getDataString());
        menu.performIdentifierAction(R.id.nav_donate, 0);
        // The donate entry opens the same premium dialog as the buy button.
        assertNotNull(fragment(activity, "premiumDialog"));

        activity.findViewById(R.id.buttonShare).performClick();
        assertEquals("Try the Venom watch face: https://play.google.com/store/apps/details?id=fr.beldelin.wear.watch.venom",
                ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.buttonRate).performClick();
        assertEquals("market://details?id=fr.beldelin.wear.watch.venom&referrer=utm_source%3Dvenom%26utm_medium%3Dapp",
                started().getDataString());
        activity.findViewById(R.id.followI).performClick();
        assertEquals("https://www.instagram.com/_u/example_studio/", started().getDataString());

        // On a phone with no app for them, the links and the mail say so.
        shadowOf(app).checkActivities(true);
        for (int link : new int[]{R.id.nav_web, R.id.nav_star, R.id.nav_watchfaces, R.id.buttonRate, R.id.buttonOther}) {
            // performIdentifierAction returns false for an id that is not in the drawer menu, so
            // those ids are clicked as buttons on the screen instead.
            if (!menu.performIdentifierAction(link, 0)) {
                activity.findViewById(link).performClick();
            }
            assertEquals(app.getString(R.string.error_no_browser), toast());
        }
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals(app.getString(R.string.noEmailClient), toast());
    }

    @Test
    public void theRateDialogShowsAfterADayAndThreeLaunchesLaterWaitsADayAndNeverStopsIt() throws Exception {
        // AppRate's counts, put back in time as days pass.
        SharedPreferences rate = app.getSharedPreferences("RATE", 0);
        // 25 hours ago is more than a day, which satisfies the elapsed-time condition.
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Each open counts a launch. The first open has too few launches, the second has a fresh
        // install date, and only the third has both enough launches and the day passed.
        rate.edit().putInt("LAUNCH_TIMES", 1).putLong("INSTALL_DATE", dayAgo).commit();
        open();
        assertNull(alert());
        rate.edit().putLong("INSTALL_DATE", System.currentTimeMillis()).commit();
        open();
        assertNull(alert());
        rate.edit().putLong("INSTALL_DATE", dayAgo).commit();
        open();
        AlertDialog dialog = alert();
        assertEquals(app.getString(R.string.rate_message), shadowOf(dialog).getMessage().toString());
        // The neutral button postpones the dialog. The next open stays quiet until REMIND_DATE is
        // set a day back, and then the dialog shows again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        open();
        assertNull(alert());
        rate.edit().putLong("REMIND_DATE", dayAgo).commit();
        open();
        // The negative button stops the dialog for good: even with the remind date a day back, the
        // next open shows nothing.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        rate.edit().putLong("REMIND_DATE", dayAgo).commit();
        open();
        assertNull(alert());
    }

    @Test
    public void theInstallCheckOffersToInstallAMissingFaceOnTheWatchAndStaysQuietWhenItIsThere() throws Exception {
        open();
        assertNull(alert());
        // Removing the capability means the watch no longer reports the face, so opening the
        // screen must offer to install it there.
        setProperty(CAPABILITIES, null);
        open();
        AlertDialog dialog = alert();
        assertEquals(app.getString(R.string.welcome_install_desc, "Venom"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer sends the request to the watch, which the configsent toast confirms.
        assertEquals(app.getString(R.string.configsent), toast());
    }
}
