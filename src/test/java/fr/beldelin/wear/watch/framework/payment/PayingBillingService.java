package fr.beldelin.wear.watch.framework.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;

/**
 * Plays the Play Store among the tests: a billing service, bound in place of the store's, that owns
 * the purchases it is given, each signed with a key of the test's.
 */
public final class PayingBillingService {

    private PayingBillingService() {
    }

    /** Signs the purchase data with the key as the store does. */
    public static String sign(KeyPair key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Binds, for the app, a billing service that owns the purchases (data and their signatures). */
    public static void bind(Application app, final ArrayList<String> data, final ArrayList<String> signatures) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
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
