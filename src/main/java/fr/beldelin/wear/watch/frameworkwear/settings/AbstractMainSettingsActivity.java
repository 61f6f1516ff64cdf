package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableRecyclerView;
import android.widget.Toast;

import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.activity.SettingsDebugActivity;

import java.util.ArrayList;

/**
 * This class act as a common MainSettingsActivity for every watch face
 * It inherits model from InAppPremiumManager and triggers/catch elements in a list
 */
public abstract class AbstractMainSettingsActivity extends Activity implements IController, InAppPremiumManager.IInAppPremiumUser {

    /**
     * The static state is shared by every instance of the activity and lasts as long as the
     * process.
     */
    private static final String TAG = "AbstractMainSettingsAct";
    public static boolean mIsPremium = false;
    public static boolean mIsPremiumBased = true;
    public static boolean mIsIphone = false;
    protected static boolean mIsWear2 = false;
    /**
     * Row order matters. The premium header, when present, sits at index 0, and the debug row,
     * when present, is last.
     */
    protected static ArrayList<MainSettingsElement> mElements = new ArrayList<>();
    private MainSettingsRecyclerAdapter mAdapter;

    // Premium section
    private InAppPremiumManager mInAppPremiumManager;
    /**
     * These flags record whether the header and debug rows are currently in mElements.
     * itemSelected and addDebugElement depend on them.
     */
    private boolean mPremiumElementAdded = false;
    private boolean mDebugElementAdded = false;

    /**
     * Helper to permit development without IAP
     *
     * @return true if premium settings can be accessed, otherwise false
     */
    public static boolean canAccessPremiumSettings() {
        // Permit debug on non-premium version
        return !mIsPremiumBased || mIsPremium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate: ========================================================");

        // Inflate layout onto screen
        setContentView(R.layout.w_activity_recycler);

        // Get the list component from the layout
        WearableRecyclerView wearableRecyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view);

        // Set various properties
        ScalingOffsettingHelper scalingOffsettingHelper = new ScalingOffsettingHelper();
        wearableRecyclerView.setCenterEdgeItems(true);
        wearableRecyclerView.setOffsettingHelper(scalingOffsettingHelper);

        // Improve performance if you know that changes in content
        // do not change the size of the RecyclerView
        wearableRecyclerView.setHasFixedSize(true);

        mIsPremiumBased = isPremiumBased();

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Once set, this stays true. Any SDK at N or above counts as Wear 2.
        mIsWear2 = mIsWear2 || currentApiVersion >= Build.VERSION_CODES.N;

        // Like mIsWear2, once true it stays true for the process.
        mIsIphone = mIsIphone || PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext()) == PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE;

        // Setup variables
        if (mIsWear2 && mIsPremiumBased) {
            // Wear 2 + premium context, call Play Store API
            mInAppPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), true);
            // Each purchase layout id is registered with its SKU before setup starts.
            mInAppPremiumManager.addSkuToBuy(R.id.croissantLayout, "sku_wcandy");
            mInAppPremiumManager.addSkuToBuy(R.id.fromageLayout, "sku_wcheese");
            mInAppPremiumManager.addSkuToBuy(R.id.saucissonLayout, "sku_wbeer");
            mInAppPremiumManager.addSkuToBuy(R.id.vinLayout, "sku_wwine");

            // Get premium status
            mIsPremium = mInAppPremiumManager.isPremium();

            // Features initialization
            initializeElements();

            // Particular cases
            if (!mIsPremium) {
                // Add Premium button as separator header for premium & only if not premium (gain space otherwise)
                mPremiumElementAdded = true;
                // The header row has no activity class. itemSelected intercepts position 0 before
                // getActivityClass would be used.
                mElements.add(0, new MainSettingsElement(null, R.drawable.config_premium, R.string.premium));
            }

            // Always total content
            addDebugElement();

            // Once the activity object is _completely_ populated, we can start doing operations.
            mInAppPremiumManager.startSetup();
        } else {
            // In other cases, just initialize elements
            this.initializeElements();

            // Called in both branches so the DEBUG preference is always reflected on first
            // display.
            addDebugElement();
        }
        // Defines the recyclerView clicks
        mAdapter = new MainSettingsRecyclerAdapter(mElements, new Controller(this));
        wearableRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Method in order to activate debug if necessary
     *
     * @return true if something has changed, otherwise false
     */
    private boolean addDebugElement() {
        // Returns true only when a row was added or removed, so callers refresh the adapter only
        // then.
        boolean result = true;

        // Debug management
        boolean debug = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("DEBUG", false);

        if (debug) {
            if (!mDebugElementAdded) {
                // Settings debug section
                // Add debug button with SettingsDebugActivity
                mElements.add(new MainSettingsElement(SettingsDebugActivity.class, R.drawable.config_debug, R.string.config_debug));
                mDebugElementAdded = true;
                return result;
            }
        } else {
            if (mDebugElementAdded) {
                // Remove last element
                mElements.remove(mElements.size() - 1);
                mDebugElementAdded = false;
                return result;
            }
        }
        // Nothing was changed
        return false;
    }

    /**
     * Listener of premium result
     * Redefined in order to permit Debug section to be added.
     *
     * @param isPremium the current premium status
     */
    @Override
    public void onPremiumResult(boolean isPremium) {
        Logger.d(TAG, "onPremiumResult: Premium status is " + isPremium);
        mIsPremium = isPremium;
        // Rebuilds only when the header is shown and the user has just become premium. Clearing
        // the flag first stops position 0 from being treated as the header.
        if (mPremiumElementAdded && mIsPremium) {
            mPremiumElementAdded = false;

            // Custom actions according to new status
            initializeElements();

            // Add debug again: the rebuilt list has no debug row
            mDebugElementAdded = false;
            addDebugElement();

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispose ongoing objects.
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: ========================================================");

        // The manager exists only on the Wear 2, premium-based path, hence the null checks here
        // and in onResume and onActivityResult.
        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.resume();
        }

        // Add or remove debug element if needed
        if (addDebugElement()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called to propagate the {@link InAppPremiumManager} the onActivityResult event
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult: onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mInAppPremiumManager != null && mInAppPremiumManager.handleActivityResult(requestCode, resultCode, data)) {
            Logger.d(TAG, "onActivityResult: onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Triggered only in premium context
     */
    public void onGoPremiumClicked() {
        Logger.d(TAG, "onGoPremiumClicked: Go premium clicked.");
        // When not premium-based, the purchase flow starts regardless of the current status.
        if (!mIsPremiumBased || !mInAppPremiumManager.isPremium()) {
            mInAppPremiumManager.onGoPremium();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.alreadypremium), Toast.LENGTH_SHORT).show();
            Logger.d(TAG, "onGoPremiumClicked: No need! You're already premium. Isn't that awesome?");
        }
    }

    /**
     * Items selection method
     *
     * @param position the position as an int
     */
    @Override
    public void itemSelected(int position) {
        // On Wear 2 with the header shown, position 0 starts the purchase flow. Other positions
        // index mElements directly, and out-of-range ones are ignored.
        if (mIsWear2 && mPremiumElementAdded && position == 0) {
            onGoPremiumClicked();
        } else if (position < mElements.size()) {
            Intent intent = new Intent(this, mElements.get(position).getActivityClass());
            startActivity(intent);
        }
    }

    /**
     * Getter for in App Publick key
     *
     * @return the in app public key
     */
    protected abstract String getInAppPurchasePublicKey();

    /**
     * Initializer for elements
     */
    protected abstract void initializeElements();

    /**
     * Special class for main settings recycle view
     * Represents one single row in the recycle view
     */
    public static class MainSettingsElement {
        /**
         * Text and drawable are resource ids. activityClass is null only for the premium header.
         */
        private int mText;
        private int mDrawable;
        private Class<?> mActivityClass;

        // Default constructor
        public MainSettingsElement(Class<?> activityClass, int drawable, int text) {
            mText = text;
            mDrawable = drawable;
            mActivityClass = activityClass;
        }

        public int getText() {
            return mText;
        }

        public int getDrawable() {
            return mDrawable;
        }

        public Class<?> getActivityClass() {
            return mActivityClass;
        }
    }
}
