/*
 * Tracks whether the user owns one of a fixed set of in-app products and shows a dialog for buying
 * one. The constructor can seed the premium flag from the default shared preferences and creates
 * the billing helper. startSetup connects the helper and queries the inventory, and resume queries
 * it again once setup is done. The inventory and purchase listeners both set the flag when a
 * listed SKU is found, store it under PREMIUM_PREF, mark the manager initialized and notify the
 * IInAppPremiumUser. The dialog fragment reads the manager's state to choose its texts and makes
 * each registered view launch a purchase flow; dispose nulls the helper, which listeners and click
 * handlers check.
 */
package fr.beldelin.wear.watch.framework;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.payment.IabHelper;
import fr.beldelin.wear.watch.framework.payment.IabResult;
import fr.beldelin.wear.watch.framework.payment.Inventory;
import fr.beldelin.wear.watch.framework.payment.Purchase;
import fr.beldelin.wear.watch.framework.utils.Logger;

public class InAppPremiumManager {

    private static final String TAG = "InAppPremiumManager";

    /**
     * Key in the default shared preferences. This class only ever writes true under it, so a
     * cached premium state is never cleared here.
     */
    public static final String PREMIUM_PREF = "PREMIUM_PREF";

    /**
     * Owner callback: isPremiumBased chooses the dialog texts, and onPremiumResult receives each
     * completed result.
     */
    private final IInAppPremiumUser mPremiumUser;

    private final Activity mActivity;
    /**
     * Null after dispose(); listeners, click handlers and handleActivityResult test for this
     * before using the helper.
     */
    private IabHelper mHelper;

    /**
     * Becomes true only after a successful inventory query or purchase, and stays false if setup
     * or the query fails.
     */
    private boolean mInitialized = false;
    /**
     * Only ever assigned true here, by the cache, the inventory query or a purchase, so it stays
     * true for this instance once set.
     */
    private boolean mIsPremium = false;

    /**
     * Maps a view id in the dialog layout to the SKU bought when that view is clicked.
     */
    private SparseArray<String> mSkus = new SparseArray<>();

    public InAppPremiumManager(Activity activity, IInAppPremiumUser premiumUser, String base64EncodedPublicKey, boolean useCacheValue) {
        mPremiumUser = premiumUser;
        mActivity = activity;

        // With the cache, a user seen as premium earlier counts as premium at once, before billing
        // setup finishes; a cached false changes nothing.
        if (useCacheValue) {
            boolean isPremium = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext())
                    .getBoolean(PREMIUM_PREF, false);
            if (isPremium) {
                mIsPremium = true;
            }
            Logger.d(TAG, "InAppPremiumManager: "+ PREMIUM_PREF +" from cache is " + mIsPremium);            
        }

        // The helper is created but not connected; startSetup must run before any query or
        // purchase.
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
    }


    /**
     * Registering the same id twice replaces the earlier SKU. This must happen before the dialog
     * view is created, because onCreateView reads the map only once.
     */
    public void addSkuToBuy(int idFragment, String skuDefinition) {
        mSkus.put(idFragment, skuDefinition);
    }

    public void startSetup() {
        // Setup is asynchronous, and the inventory query starts only on success. A failed setup
        // leaves mInitialized false and never calls onPremiumResult.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Logger.w(TAG, "onIabSetupFinished: Problem  setting up In-app Billing: " + result);
                    return;
                }

                Logger.d(TAG, "onIabSetupFinished: Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IllegalStateException ise) {
                    mHelper.flagEndAsync();
                }
            }
        });
    }

    /**
     * A second call does nothing because the helper is already null.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    public void resume() {
        // Re-queries only after setup has finished, so purchases made elsewhere are picked up on
        // return; before setup it does nothing.
        if (mHelper.mSetupDone) {
            Logger.d(TAG, "resume: Resuming activity. Querying inventory.");
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IllegalStateException ise) {
                mHelper.flagEndAsync();
            }
        }
    }

    /**
     * Returns false after dispose(); otherwise returns what the helper reports about consuming
     * this result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return (mHelper == null) ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by startSetup and resume, so it can run many times during one activity.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(TAG, "onQueryInventoryFinished: Query inventory finished.");

            // guard after the helper has been disposed
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Logger.w(TAG, "onQueryInventoryFinished: Failed to query inventory: " + result);
                return;
            }
            Logger.d(TAG, "onQueryInventoryFinished: Query inventory was successful.");

            // does the user have the premium upgrade?
            Purchase pPurchase = inventory.getPurchase("sku_candy");
            Purchase pPewPurchase = inventory.getPurchase("sku_cheese");
            Purchase pLaserPurchase = inventory.getPurchase("sku_beer");
            Purchase pRimJobPurchase = inventory.getPurchase("sku_wine");
            Purchase pGoldPurchase = inventory.getPurchase("sku_wcandy");
            Purchase pBronzePurchase = inventory.getPurchase("sku_wcheese");
            Purchase pDaTroupePurchase = inventory.getPurchase("sku_wbeer");
            Purchase pPlutoniumPurchase = inventory.getPurchase("sku_wwine");

            // Owning any one of the eight SKUs makes the user premium; a null purchase counts as
            // not owned.
            boolean isPremium = (pPurchase != null && verifyDeveloperPayload(pPurchase))
                    || (pPewPurchase != null && verifyDeveloperPayload(pPewPurchase))
                    || (pLaserPurchase != null && verifyDeveloperPayload(pLaserPurchase))
                    || (pRimJobPurchase != null && verifyDeveloperPayload(pRimJobPurchase))
                    || (pGoldPurchase != null && verifyDeveloperPayload(pGoldPurchase))
                    || (pBronzePurchase != null && verifyDeveloperPayload(pBronzePurchase))
                    || (pDaTroupePurchase != null && verifyDeveloperPayload(pDaTroupePurchase))
                    || (pPlutoniumPurchase != null && verifyDeveloperPayload(pPlutoniumPurchase)
            );

            Logger.d(TAG, "onQueryInventoryFinished: User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            Logger.d(TAG, "onQueryInventoryFinished: Initial inventory query finished.");

            // A false result neither clears the flag nor the cache, so a premium state loaded from
            // the cache survives a query that finds nothing.
            if (isPremium) {
                mIsPremium = true;

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(PREMIUM_PREF, mIsPremium);
                edit.apply();
            }

            // Runs on every successful query, including those started by resume, so
            // onPremiumResult can be called repeatedly.
            mInitialized = true;
            mPremiumUser.onPremiumResult(mIsPremium);
        }
    };
    /**
     * Receives the outcome of a purchase flow launched from the dialog.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.d(TAG, "onIabPurchaseFinished: Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Logger.w(TAG, "onIabPurchaseFinished: Error purchasing: " + result);
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Logger.w(TAG, "onIabPurchaseFinished: Error purchasing. Authenticity verification failed.");
                return;
            }

            Logger.d(TAG, "onIabPurchaseFinished: Purchase successful.");

            // Only the same eight SKUs as the inventory check grant premium. Any other SKU leaves
            // the flag unchanged, but the manager is still marked initialized and the user is
            // still notified.
            switch (purchase.getSku()) {
                case "sku_candy":
                case "sku_cheese":
                case "sku_beer":
                case "sku_wine":
                case "sku_wcandy":
                case "sku_wcheese":
                case "sku_wbeer":
                case "sku_wwine":
                    Logger.d(TAG, "onIabPurchaseFinished: Purchase is " + purchase.getSku() + ".");
                    mIsPremium = true;
                    break;
            }

            // If the flag is already true from the cache or an earlier query, it is written again
            // even for an unlisted SKU.
            if (mIsPremium) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(PREMIUM_PREF, mIsPremium);
                edit.apply();
            }

            mInitialized = true;
            mPremiumUser.onPremiumResult(mIsPremium);
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * onGoPremium creates this fragment and links it with setManager. The manager is not saved in
     * the bundle, so after recreation restoreState must reattach it before onCreateView reads it.
     */
    public static class BuyPremiumDialogFragment extends DialogFragment {

        private InAppPremiumManager mManager;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // A window feature must be requested before content is set, so the title is removed
            // here, before the view is attached.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onDestroy() {
            // Drops the reference so the destroyed fragment no longer holds the manager and its
            // activity.
            mManager = null;
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v;
            // Both layouts must contain premium_title, premium_desc and every view id registered
            // in mSkus.
            if (AbstractApplication.getInstance().isWear()) {
                v = inflater.inflate(R.layout.w_fragment_dialog_premium, container, false);
            } else {
                v = inflater.inflate(R.layout.fragment_dialog_premium, container, false);
            }

            // Chooses one of three text sets. Not premium based shows donation text; premium based
            // shows either already-premium text or offer text, depending on the flag when the view
            // is created.
            if (!mManager.mPremiumUser.isPremiumBased()) {
                TextView title = (TextView) v.findViewById(R.id.premium_title);
                title.setText(R.string.paid_donate);

                TextView desc = (TextView) v.findViewById(R.id.premium_desc);
                desc.setText(R.string.paid_donate_desc);
            } else {
                if (mManager.mIsPremium) {
                    TextView title = (TextView) v.findViewById(R.id.premium_title);
                    title.setText(R.string.premium_already);

                    TextView desc = (TextView) v.findViewById(R.id.premium_desc);
                    desc.setText(R.string.premium_desc_already);
                } else {
                    TextView title = (TextView) v.findViewById(R.id.premium_title);
                    title.setText(R.string.premium);

                    TextView desc = (TextView) v.findViewById(R.id.premium_desc);
                    desc.setText(R.string.premium_desc);
                }
            }

            // Each registered id gets its own listener, and skuDef is final so each listener keeps
            // its own iteration's SKU. Example: entries {a: sku_candy, b: sku_wine} make view a
            // buy sku_candy and view b buy sku_wine.
            for (int i = 0; i < mManager.mSkus.size(); ++i) {
                int idLayout = mManager.mSkus.keyAt(i);
                final String skuDef = mManager.mSkus.get(idLayout);

                v.findViewById(idLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "onClick: Launching purchase flow for premium.");
                        String payload = "";

                        // Clicks after dispose() do nothing.
                        if (mManager.mHelper != null) {
                            try {
                                mManager.mHelper.launchPurchaseFlow(getActivity(), skuDef, RC_REQUEST, mManager.mPurchaseFinishedListener, payload);
                            } catch (IllegalStateException ise) {
                                Toast.makeText(getActivity().getBaseContext(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                                mManager.mHelper.flagEndAsync();
                            }
                        }
                    }
                });
            }

            return v;
        }

        public void setManager(InAppPremiumManager manager) {
            mManager = manager;
        }
    }

    /**
     * Each call shows a new dialog under the tag premiumDialog, which restoreState looks up by
     * that same tag.
     */
    public void onGoPremium() {
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();

        BuyPremiumDialogFragment newFragment = new BuyPremiumDialogFragment();
        newFragment.setManager(this);
        newFragment.show(ft, "premiumDialog");
    }

    /**
     * Only with a non-null bundle can the framework have restored the dialog; it is reattached to
     * this manager so its texts and clicks use current state.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            BuyPremiumDialogFragment fragment = (BuyPremiumDialogFragment) mActivity.getFragmentManager().findFragmentByTag("premiumDialog");

            if (fragment != null) {
                fragment.setManager(this);
            }
        }

    }

    /**
     * Can be true from the cache before isInitialized() becomes true.
     */
    public boolean isPremium() {
        return mIsPremium;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Implemented by the owner of the manager.
     */
    public interface IInAppPremiumUser {
        boolean isPremiumBased();
        void onPremiumResult(boolean isPremium);
    }

    /**
     * Request code used for every purchase flow launched from the dialog.
     */
    static final int RC_REQUEST = 10001;
}
