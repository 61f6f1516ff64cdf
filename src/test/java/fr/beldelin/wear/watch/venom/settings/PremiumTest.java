/*
 * Checks what the premium state changes in the settings. With no purchase, the menu starts with a
 * premium row that opens a dialog of four products, and a tap on a product only shows a toast. The
 * second test generates an RSA key pair and points the watch face's public key at it. It binds a
 * billing service holding one purchase signed with that key, then polls until the menu reports
 * premium access. Because that test overwrites the static key, tearDown puts back the value
 * captured when the instance was made.
 */
package fr.beldelin.wear.watch.venom.settings;

import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.idle;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.labels;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.open;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.shown;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DialogFragment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.payment.PayingBillingService;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost;
import fr.beldelin.wear.watch.venom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, and JUnit builds a new instance for each test, so tearDown
     * restores the value that was set before any test changed it.
     */
    private final String mKey = WatchFaceConfig.base64EncodedPublicKey1;

    @Before
    public void setUp() {
        SettingsHost.reset();
    }

    @After
    public void tearDown() {
        WatchFaceConfig.base64EncodedPublicKey1 = mKey;
    }

    /**
     * Resolves the given string ids in order, so the result can be compared directly with a slice
     * of row labels.
     */
    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            strings.add(mApp.getString(id));
        }
        return strings;
    }

    @Test
    public void withTheBillingStandInTheUserIsUnpaidAndGetsTheDialogWithTheFourWatchProducts() {
        MainSettingsActivity main = open(MainSettingsActivity.class);
        // Unpaid: row 0 is the premium row, followed by the plain colours, widgets and shortcuts
        // labels.
        assertEquals(strings(R.string.premium, R.string.config_colors, R.string.config_widgets, R.string.config_shortcuts),
                labels(main).subList(0, 4));

        tap(main, 0, 0);
        // Tapping row 0 adds the dialog fragment under the tag "premiumDialog"; getView gives its
        // inflated content.
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("premiumDialog")).getView();
        assertEquals(mApp.getString(R.string.premium_desc), ((TextView) dialog.findViewById(R.id.premium_desc)).getText().toString());
        // Each of the four product layouts must be clickable.
        for (int product : new int[]{R.id.croissantLayout, R.id.fromageLayout, R.id.saucissonLayout, R.id.vinLayout}) {
            assertTrue(dialog.findViewById(product).hasOnClickListeners());
        }
        // No store to buy from: a tap on a product asks to retry later.
        dialog.findViewById(R.id.vinLayout).performClick();
        // The exact English text of the latest toast, so this depends on the default locale's
        // strings.
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());

        // While unpaid, the interactivity screen's second row is locked and its switch shows off
        // and locked.
        assertEquals(asList("text", "locked", "off locked"), shown(open(SettingsInteractivityActivity.class)));
    }

    @Test
    public void aPayingBillingServiceUnlocksThePremiumRows() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair is made on every run, so the signature below is valid only for
        // this test's key.
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        // getEncoded gives the public key's X.509 bytes; NO_WRAP keeps the Base64 on a single
        // line.
        WatchFaceConfig.base64EncodedPublicKey1 = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        String beer = "{\"productId\":\"sku_wbeer\",\"developerPayload\":\"\"}";
        // Purchase data and signatures are paired by position: the single signature signs exactly
        // the JSON string in the first list.
        PayingBillingService.bind(mApp, new ArrayList<>(asList(beer)), new ArrayList<>(asList(PayingBillingService.sign(key, beer))));
        // DEBUG adds the debug row, checked below as the last label.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("DEBUG", true).commit();

        MainSettingsActivity main = open(MainSettingsActivity.class);
        // Waits up to 5000 ms, running pending work every 10 ms, until the static access flag
        // turns true. On a timeout the loop just ends, and the label checks below fail.
        for (long end = System.currentTimeMillis() + 5000; !AbstractMainSettingsActivity.canAccessPremiumSettings() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }

        List<String> labels = labels(main);
        // With access, the premium row is gone, so colours comes first, followed by the premium
        // variants of the widgets and shortcuts labels.
        assertEquals(strings(R.string.config_colors, R.string.config_widgets_prem, R.string.config_shortcuts_prem), labels.subList(0, 3));
        assertEquals(mApp.getString(R.string.config_debug), labels.get(labels.size() - 1));
        // The purchase is also kept in the default preferences under PREMIUM_PREF.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(InAppPremiumManager.PREMIUM_PREF, false));
        // Unlocked: the second row now shows its value and the switch shows plain off.
        assertEquals(asList("text", "Widgets and shortcuts", "off"), shown(open(SettingsInteractivityActivity.class)));
    }
}
