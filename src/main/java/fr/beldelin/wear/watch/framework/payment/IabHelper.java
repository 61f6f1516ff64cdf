package fr.beldelin.wear.watch.framework.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Talks to the Play Store's in-app billing service (version 3) for in-app items: binds it, lists
 * the items the user owns and runs the purchase flow. Every purchase's data must carry a valid
 * signature made with the app's key (SHA1withRSA, checked against the base64 X.509 public key given
 * to the constructor); any other is refused. Only one asynchronous operation runs at a time; a
 * second one throws IllegalStateException until flagEndAsync.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ERROR = 6;
    /** Not from the service: the purchase's signature did not verify. */
    private static final int RESPONSE_VERIFICATION_FAILED = -1003;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_PACKAGE = "com.android.vending";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * True once the service is bound and supports in-app billing.
     */
    public boolean mSetupDone = false;

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param context         any context; its application context is kept
     * @param base64PublicKey the app's billing public key (base64 X.509)
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener is told of
     * the outcome; it fails at once when no billing service is installed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Logger.d(TAG, "startSetup: binding the billing service.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = RESPONSE_ERROR;
                }
                mSetupDone = response == RESPONSE_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent(BILLING_BIND_ACTION).setPackage(BILLING_PACKAGE);
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service; the helper can't be used afterwards.
     */
    public void dispose() {
        Logger.d(TAG, "dispose");
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Lists the owned items on a worker thread; the listener is called on the main thread.
     *
     * @throws IllegalStateException if setup is not done or another operation is running
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(RESPONSE_ERROR, "Error refreshing inventory: " + e);
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Error querying owned items.");
            }
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i)));
                } else {
                    Logger.w(TAG, "queryPurchases: signature verification failed, ignored: " + data.get(i));
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    /**
     * Starts the Play Store's purchase screen for an in-app item; its result comes back through
     * the activity's onActivityResult, which must hand it to handleActivityResult.
     *
     * @throws IllegalStateException if setup is not done or another operation is running
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        Logger.d(TAG, "launchPurchaseFlow: " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESPONSE_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to start the purchase: " + e), null);
        }
    }

    /**
     * Ends a purchase flow with the result of the purchase screen.
     *
     * @return true if the result belonged to the running purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        int response = data == null ? RESPONSE_ERROR : getResponseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            if (verifyPurchase(mSignatureBase64, purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(RESPONSE_OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(RESPONSE_ERROR, "Bad purchase data: " + e);
                }
            } else {
                result = new IabResult(RESPONSE_VERIFICATION_FAILED, "Signature verification failed.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(RESPONSE_USER_CANCELED, "User canceled.");
        } else {
            result = new IabResult(response, "Problem purchasing item.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Marks the running asynchronous operation as ended.
     */
    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    private synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("Billing is not set up, can't " + operation + ".");
        }
    }

    private static int getResponseCode(Bundle bundle) {
        // The service may put the code as an int or a long; a missing code means OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code == null ? RESPONSE_OK : ((Number) code).intValue();
    }

    /**
     * @return true if signature is the SHA1withRSA signature of signedData by the key's owner
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (signedData == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.w(TAG, "verifyPurchase: " + e);
            return false;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
