package fr.beldelin.wear.watch.framework.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final IabResult[] mResult = new IabResult[1];
    private final Inventory[] mInventory = new Inventory[1];

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsOwned() {
        IabHelper helper = new IabHelper(mApp, "key");
        helper.startSetup(result -> mResult[0] = result);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mResult[0].isFailure());
        assertFalse(helper.mSetupDone);
    }

    @Test
    public void onlyPurchasesSignedWithTheAppKeyAreOwned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair appKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        String good = "{\"productId\":\"sku_wcandy\",\"developerPayload\":\"\"}";
        String forged = "{\"productId\":\"sku_wwine\",\"developerPayload\":\"\"}";
        bindBillingService(new ArrayList<>(Arrays.asList(good, forged)),
                new ArrayList<>(Arrays.asList(sign(appKey, good), sign(otherKey, forged))));

        IabHelper helper = new IabHelper(mApp, Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(result -> helper.queryInventoryAsync((r, inventory) -> mInventory[0] = inventory));
        for (long end = System.currentTimeMillis() + 5000; mInventory[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(mInventory[0].getPurchase("sku_wcandy"));
        assertNull(mInventory[0].getPurchase("sku_wwine"));
    }

    private static String sign(KeyPair key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Plays the Play Store: a billing service that owns the given purchases. */
    private void bindBillingService(final ArrayList<String> data, final ArrayList<String> signatures) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "BillingService"), new IInAppBillingService.Stub() {
                    @Override
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        return 0;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                        Bundle owned = new Bundle();
                        owned.putInt("RESPONSE_CODE", 0);
                        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                        return owned;
                    }
                });
    }
}
