/*
 * Checks the billing helper's setup and purchase ownership under Robolectric. With no billing
 * service bound, setup reports a failure and the helper does not count as set up. With a bound
 * service that returns two purchases, only the one whose signature verifies against the app's
 * public key shows up in the inventory. Callbacks write into one-slot arrays so that the lambdas
 * can hand their results back to the test.
 */
package fr.beldelin.wear.watch.framework.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Lambdas can only capture effectively final locals, so each result is written into an array
     * element instead.
     */
    private final IabResult[] mResult = new IabResult[1];
    private final Inventory[] mInventory = new Inventory[1];

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsOwned() {
        IabHelper helper = new IabHelper(mApp, "key");
        helper.startSetup(result -> mResult[0] = result);
        // Drains the main looper so that any callback posted by the setup has run before mResult
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mResult[0].isFailure());
        assertFalse(helper.mSetupDone);
    }

    @Test
    public void onlyPurchasesSignedWithTheAppKeyAreOwned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Two distinct RSA pairs are made: the helper gets only the public half of appKey, so a
        // signature made with otherKey cannot verify.
        KeyPair appKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        String good = "{\"productId\":\"sku_wcandy\",\"developerPayload\":\"\"}";
        String forged = "{\"productId\":\"sku_wwine\",\"developerPayload\":\"\"}";
        PayingBillingService.bind(mApp, new ArrayList<>(Arrays.asList(good, forged)),
                new ArrayList<>(Arrays.asList(PayingBillingService.sign(appKey, good), PayingBillingService.sign(otherKey, forged))));

        IabHelper helper = new IabHelper(mApp, Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        // The inventory is queried only after setup has finished, from inside the setup listener.
        helper.startSetup(result -> helper.queryInventoryAsync((r, inventory) -> mInventory[0] = inventory));
        // The query answers asynchronously, so this polls for up to 5 s and drains the main looper
        // on each pass; if no inventory ever arrives, mInventory[0] stays null and the next line
        // throws.
        for (long end = System.currentTimeMillis() + 5000; mInventory[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(mInventory[0].getPurchase("sku_wcandy"));
        assertNull(mInventory[0].getPurchase("sku_wwine"));
    }
}
