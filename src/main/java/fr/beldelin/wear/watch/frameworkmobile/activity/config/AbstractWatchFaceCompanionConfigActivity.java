/*
 * Runs the phone-side settings screen for a watch face: it reads the face's configuration from the
 * watch over the Wear data layer, builds setting cards from it and pushes every change back.
 * onCreate builds the static interface and clients, onStart connects, onConnected runs PeerTask to
 * find a node, and onResult (or loadForWidget when no watch answers) calls setUpAllPickers, whose
 * subclass override adds cards through addCard and the add* helpers. Each add* helper registers
 * its view in a key-indexed map, and a setUp* method writes the value into mPreset and the view,
 * then installs a listener. On a change, that listener updates the preset, applies the value and
 * sends a DataMap through sendRawConfigUpdateMessage, which also stores the preset locally and
 * refreshes home-screen widgets. Premium state, reported through onPremiumResult, enables or hides
 * the views collected in the premium maps.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.color.ColorPickerSwatch;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.OnCheckedChangeListenerWrapper;
import fr.beldelin.wear.watch.framework.utils.OnItemSelectedListenerWrapper;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesGridView;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesListener;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesLoader;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesTable;
import fr.beldelin.wear.watch.frameworkmobile.faces.StoreData;
import fr.beldelin.wear.watch.frameworkmobile.imagepicker.ImageAdapter;
import fr.beldelin.wear.watch.frameworkmobile.imagepicker.ImagePanelView;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;
import fr.beldelin.wear.watch.frameworkmobile.rate.AppRate;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseAnalytics;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseInstanceIDService;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.utils.InstallationHelper;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Communicates with a watch face through the Android Wear data layer.
 */

public abstract class AbstractWatchFaceCompanionConfigActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks
				, GoogleApiClient.OnConnectionFailedListener
				, ResultCallback<DataApi.DataItemResult>, FacesListener, InAppPremiumManager.IInAppPremiumUser {

	private static final String TAG = "AbstractWatchFaceCompan";
	/**
	 * Base added to the connection result's error code in onConnectionFailed, e.g. error 16 gives
	 * 60016; any code other than ERROR_CODE_NOPEER makes showErrorCode open the NoWatchFragment
	 * dialog instead of the numbered alert.
	 */
	private static final int ERROR_CODE_FAILED = 60000;
	/**
	 * Passed by PeerTask when no connected node exists; it is the only code that showErrorCode
	 * appends to its alert message, giving a text like "<title> (50000)".
	 */
	private static final int ERROR_CODE_NOPEER = 50000;
	/**
	 * Minimum gap in milliseconds between two accepted manual weather updates: a click less than
	 * 60 s after the last accepted one only shows a toast.
	 */
	private static final long THRESHOLD_MILLIS = 60000;
	/**
	 * Used by the "other faces" button and drawer entry; addFaceLink appends "&referrer=..." to
	 * it, so it must already carry a query part.
	 */
	private static final String PUBLISHER_PLAYSTORE_URI = "market://search?q=pub:ExampleStudio";

	/**
	 * Keys registered through addWidgetSpinner; membership makes spinner positions go through
	 * BaseConfig.getWidgetIndex/getWrappedWidget and enables permission and Fit hints.
	 * setUpAllPickers empties it before each rebuild so the subclass can register the keys again.
	 */
	private ArrayList<String> mWidgetConfigKeys = new ArrayList<>();
    /**
     * Last color applied per key; the color picker opens with it preselected.
     */
    private HashMap<String, Integer> mMapColors = new HashMap<String, Integer>();
    /**
     * Last thumbnail index applied per key; ImageAdapter receives it as the current choice when
     * the thumbnail grid opens.
     */
    private HashMap<String, Integer> mMapThumbs = new HashMap<String, Integer>();
    /**
     * Maps from config key to the row's view. Presence of a key means its row already exists: add*
     * methods then reuse the view instead of inflating, and applyPreset routes the value to the
     * applyOn* method whose map holds it.
     */
    private HashMap<String, Spinner> mMapSpinners = new HashMap<String, Spinner>();
	/**
	 * Hint labels under widget spinners that list missing permissions; only filled on API level M
	 * and later, for keys in mWidgetConfigKeys.
	 */
	private HashMap<String, TextView> mMapSpinnerPerm = new HashMap<String, TextView>();
    /**
     * Labels that show an hour value in the form H:00.
     */
    private HashMap<String, TextView> mMapTextHour = new HashMap<String, TextView>();
    private HashMap<String, ColorPanelView> mMapColorSelectors = new HashMap<String, ColorPanelView>();
    private HashMap<String, ImagePanelView> mMapThumbSelectors = new HashMap<String, ImagePanelView>();
    private HashMap<String, Switch> mMapSwitchs = new HashMap<String, Switch>();
    private HashMap<String, EditText> mMapTexts = new HashMap<String, EditText>();
    /**
     * Buy buttons per card, keyed "card_" plus the title resource id; onPremiumResult hides them
     * once the user is premium.
     */
    private HashMap<String, View> mMapPremiumButtons = new HashMap<String, View>();
    /**
     * Premium hint labels, keyed by config key for rows and by "card_" plus title id for cards;
     * hidden by onPremiumResult on premium.
     */
    private HashMap<String, View> mMapPremiumHints = new HashMap<String, View>();
    /**
     * Views usable only by premium users; onPremiumResult sets each one's enabled state to the
     * premium result.
     */
    private HashMap<String, View> mMapPremiumViews = new HashMap<String, View>();

	/**
	 * Banner created only by initAds when the app is ad-based; it stays null otherwise, which is
	 * why every lifecycle use checks it.
	 */
	protected AdView mAdView = null;
	/**
	 * Short package name from the application object; it ends the share message and is the
	 * utm_source in store referrers.
	 */
	private String mPackageName = "";
    /**
     * Spinner dialog shown from onCreate until data or an error arrives; showEndInstall,
     * showErrorCode, onConnectionSuspended, onStop and onDestroy dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mConnectedDialog;
	private AlertDialog mThumbsDialog;

	private FacesGridView mGridMine;
	private FacesGridView mGridFriends;
    private FacesLoader mFacesLoader;
    /**
     * Id of the watch node to send to: taken from the launching intent, or from the first
     * connected node in PeerTask. While it is null, changes are only saved locally.
     */
    protected String mPeerId;
    private WatchFacePreviewView mPreviewView;

    private DrawerLayout mDrawerLayout;
	/**
	 * Time of the last accepted weather update click; starts at 0 so the first click always passes
	 * the threshold.
	 */
	private long lastClickMillis = 0;
	private NoWatchFragment mNoWatchFragment;
	/**
	 * True while rows may be inflated. setUpAllPickersImpl clears it after the first build and
	 * clearViewsAndReferences sets it again; while it is false addCard returns null and the add*
	 * helpers only rerun setup on views already registered.
	 */
	private boolean mNeedCreateView = true;

	/**
	 * Both flags are filled in onCreate from the subclass answers and read everywhere else instead
	 * of calling those methods again.
	 */
	protected boolean mIsAdBased = false;
	protected boolean mIsPremiumBased = false;

	/**
	 * True when the current rows were built from watch data, false when built from the locally
	 * stored CURRENT_DATA; a switch between the two sources clears all rows first.
	 */
	protected boolean mForWatch = true;

	private InAppPremiumManager mInAppPremiumManager;
	private InstallationHelper mInstallationHelper;
	private FacesTable mFacesData;
    private Preset mPreset;

	/**
	 * Number of cards added in the current build; the first goes into settingsContainerTop, every
	 * later one into settingsContainer.
	 */
	private int mCardCount = 0;

	MyFirebaseAnalytics mAnalytics;

	/**
	 * True between onStart and onStop; the delayed runnables of showEndInstall and showErrorCode
	 * check it so nothing is shown after the activity stopped.
	 */
	private boolean mActive = false;
	/**
	 * Separate client for the Fitness History and Config APIs, used only to tell whether Google
	 * Fit is connected, to refresh permission hints and to disable Fit.
	 */
	private GoogleApiClient mGoogleApiCheckFitClient = null;
	Handler mHandlerButton = new Handler();
	/**
	 * Re-enables the Fit connect button and hides its progress bar; posted 5 s after
	 * setFitButtonTo when asked, and removed again in onStop.
	 */
	Runnable mRunButtonEnable = new Runnable() {
		@Override
		public void run() {
			// Only posted by setFitButtonTo after it found this button, so the Fit row exists when
			// this runs.
			Button aButton = (Button) findViewById(R.id.buttonConnectGoogleFit);
			aButton.setEnabled(true);
			ProgressBar aBar = (ProgressBar) findViewById(R.id.buttonConnectProgressBar);
			aBar.setVisibility(View.INVISIBLE);
		}
	};
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The order below matters: the welcome check comes first, the premium manager must exist
		// before restoreState and before the settings are built, and the Fit client must exist
		// before setUpAllPickers connects it.
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate: ");

		WelcomeSession welcomeSession = new WelcomeSession(getApplicationContext());

		// On first launch the welcome activity takes over and this one finishes before any field
		// is set; Android then destroys it without onStart, and the null checks in onDestroy cover
		// the unset fields.
		if (welcomeSession.isFirstTimeLaunch()) {
			startActivity(new Intent(this, AbstractMobileApplication.getInstance().getWelcomeClass()));
			finish();
			return;
		}

		mIsAdBased = isAdBased();
		mIsPremiumBased = isPremiumBased();

		mPackageName = AbstractMobileApplication.getInstance().getShortPackageName();

		TypedValue typedValueAppName = new TypedValue();
		// The app name comes from the theme attribute appName; it titles the progress dialog, the
		// drawer header and the feedback mail subject.
		getTheme().resolveAttribute(R.attr.appName, typedValueAppName, true);
		String appName = typedValueAppName.string.toString();

		// Subscribes to the messaging topic on every creation; repeated subscriptions to the same
		// topic are harmless for the messaging library.
		FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseInstanceIDService.TOPIC_SUBSCRIPTION_NAME);

        setContentView(R.layout.activity_config_drawer);

		buildCheckFitnessClient();

		// Shown right after the layout is set and kept until the data layer answers, so the user
		// cannot touch settings that are still being built.
		displayPendingConnection(appName);

        // The scroll view takes focus before its children, so an EditText inside a card does not
        // grab focus, open the keyboard or scroll the page when rows are added.
        ScrollView scroll = (ScrollView) findViewById(R.id.mainScrollView);
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		initDrawer(appName);

		initAds();

		initLinks();

		initPremiumManager();
		// Restores billing state saved with the activity; it needs the manager created just above.
		mInAppPremiumManager.restoreState(savedInstanceState);

		mInstallationHelper = new InstallationHelper(this);

		mAnalytics = new MyFirebaseAnalytics(getApplicationContext());

		initPreset();

		initInterface();

		// The watch face picker may pass the watch node id; when it is absent PeerTask looks it up
		// after the client connects.
		mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        // Initialize the data layer
		mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();


        mFacesLoader = new FacesLoader();
        mFacesLoader.setFacesListener(this);

        // The face catalogue loads asynchronously; onFacesLoaded moves its view work onto the UI
        // thread with runOnUiThread.
        mFacesLoader.requestFaces();
	}

	private void initPremiumManager() {
		// Four layout ids are bound to product SKUs so a tap on each layout starts that purchase;
		// startSetup then begins the billing connection.
		mInAppPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), false);

		mInAppPremiumManager.addSkuToBuy(R.id.croissantLayout, "sku_candy");
		mInAppPremiumManager.addSkuToBuy(R.id.fromageLayout, "sku_cheese");
		mInAppPremiumManager.addSkuToBuy(R.id.saucissonLayout, "sku_beer");
		mInAppPremiumManager.addSkuToBuy(R.id.vinLayout, "sku_wine");

		mInAppPremiumManager.startSetup();
	}

    /**
     * Adds the live preview, shows the app version and wires the rate and other-faces buttons.
     */
    private void initInterface() {
        RelativeLayout containerView = (RelativeLayout) findViewById(R.id.previewContainer);
        // The preview fills its container and receives every applied value through updateUiForKey
        // in the applyOn* methods.
        mPreviewView = new WatchFacePreviewView(getBaseContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerView.addView(mPreviewView, params);

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            Logger.d(TAG, "initInterface: version = " + info.versionName);

            TextView version = (TextView) findViewById(R.id.version);
            version.setText(String.format("v%s", info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // And also the right button
        addFaceLink(R.id.buttonRate, AbstractMobileApplication.getInstance().getPlayStoreUri(), "rate_it");

        // And the other faces
        addFaceLink(R.id.buttonOther, PUBLISHER_PLAYSTORE_URI, "other_faces");
    }

    /**
     * PRESET_NAME names the current preset and the serialized preset data is stored under that
     * name; an empty name leaves a blank Preset. The setUp* methods then write every key of the
     * built rows into it.
     */
    private void initPreset() {
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();

        mPreset = new Preset();
        String currentPresetName = prefs.getString("PRESET_NAME", "");
		if (!"".equals(currentPresetName)) {
			String currentPresetData = prefs.getString(currentPresetName, "");
			mPreset.loadFromData(currentPresetName, currentPresetData);
		}
	}

	/**
	 * Makes the policy label a clickable HTML link and wires the social, share and web buttons;
	 * the two buttons of each follow pair share one listener so both log the same analytics event.
	 */
	private void initLinks() {
		TextView textView = (TextView) findViewById(R.id.mySwitchPolicy);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='http://www.watchfaces.example/privacy-policy/'>" + "Privacy Policy" + "</a>" ;
		textView.setText(Html.fromHtml(text));

		View.OnClickListener instaClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://www.instagram.com/_u/example_studio/";
				mAnalytics.logEvent("follow", "instagram");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startWebActivity(i);
			}
		};
		// Add a listener on the following buttons
		findViewById(R.id.followI).setOnClickListener(instaClickListener);
		findViewById(R.id.buttonFollowInstagram).setOnClickListener(instaClickListener);

		View.OnClickListener twitClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://twitter.com/ExampleDev/";
				mAnalytics.logEvent("follow", "twitter");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startWebActivity(i);
			}
		};
		// Add a listener on the following buttons
		findViewById(R.id.followT).setOnClickListener(twitClickListener);
		findViewById(R.id.buttonFollowTwitter).setOnClickListener(twitClickListener);

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypedValue typedValueAppName = new TypedValue();
				getTheme().resolveAttribute(R.attr.appName, typedValueAppName, true);
				// The message is the formatted share string with the app name, followed directly
				// by the short package name.
				String message = getString(R.string.shareMessage, typedValueAppName.string) + mPackageName;

				mAnalytics.logEvent("share", "open");
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);

				startActivity(Intent.createChooser(share, "Share this watch face"));
			}
		});

		findViewById(R.id.buttonFollowWeb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.watchfaces.example/";
				mAnalytics.logEvent("follow", "web");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startWebActivity(i);
			}
		});
	}

	@SuppressLint("MissingPermission")
	private void initAds() {
		// Only ad-based apps get a banner: it is added to adContainer, the ads SDK is initialized
		// with the app id, and the listener only logs events.
		if (mIsAdBased) {
			AbstractMobileApplication application = AbstractMobileApplication.getInstance();
			String adAppId = application.getAdAppId();
			String adUnitId = application.getAdUnitId();

			mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(adUnitId);

			LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
			adContainer.addView(mAdView, params);

			// Load the ads
			MobileAds.initialize(this, adAppId);

			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Logger.d(TAG, "onAdLoaded: Ad is loaded!");
				}

				@Override
				public void onAdClosed() {
					Logger.d(TAG, "onAdClosed: Ad is closed!");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Logger.d(TAG, "onAdFailedToLoad: Ad failed to load! error code: " + errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					Logger.d(TAG, "onAdLeftApplication: Ad left application!");
				}

				@Override
				public void onAdOpened() {
					Logger.d(TAG, "onAdOpened: Ad is opened!");
				}
			});

			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Sets the drawer header text, installs the toolbar as action bar with the menu icon as home
	 * indicator, and dispatches drawer items by id; every item closes the drawers and reports the
	 * selection as handled.
	 */
	private void initDrawer(String appName) {
        // Navigation drawers
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View headerview = navigationView.getHeaderView(0);
        TextView drawerName = (TextView) headerview.findViewById(R.id.drawer_name);
        drawerName.setText(getResources().getString(R.string.drawer_name, appName));

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        final int menuItemId = menuItem.getItemId();
						if (menuItemId == R.id.nav_permissions) {
                            mAnalytics.logEvent("nav", "permissions");

                            // Opens this app's system settings page so the user can grant
                            // permissions there; the toast explains what to do.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, R.string.permission_explain, Toast.LENGTH_LONG).show();
						} else if (menuItemId == R.id.nav_trouble) {
                            mAnalytics.logEvent("nav", "trouble");
                            String url = "http://watchfaces.example/faq/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startWebActivity(i);
                        } else if (menuItemId == R.id.nav_feedback) {
                            mAnalytics.logEvent("nav", "report");
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@watchfaces.example"});
                            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + appName);
                            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_content));
                            // When no app can send mail the chooser start throws
                            // ActivityNotFoundException, which becomes a short toast.
                            try {
                                startActivity(Intent.createChooser(i, "Send mail..."));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, R.string.noEmailClient, Toast.LENGTH_SHORT).show();
                            }
                        } else if (menuItemId == R.id.nav_donate) {
                            mAnalytics.logEvent("nav", "donate");
							// Starts the purchase flow directly, without the already-premium check
							// of onGoPremiumClicked.
							mInAppPremiumManager.onGoPremium();
                        } else if (menuItemId == R.id.nav_star) {
                            mAnalytics.logEvent("nav", "star");
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(AbstractMobileApplication.getInstance().getPlayStoreUri()));
                            startWebActivity(intent);

                        } else if (menuItemId == R.id.nav_watchfaces) {
                            mAnalytics.logEvent("nav", "watchfaces");
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(PUBLISHER_PLAYSTORE_URI));
                            startWebActivity(intent);
                        } else if (menuItemId == R.id.nav_web) {
                            mAnalytics.logEvent("nav", "web");
                            String url = "http://watchfaces.example/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startWebActivity(i);
                        } else if (menuItemId == R.id.nav_privacy) {
                            mAnalytics.logEvent("nav", "privacy");
                            String url = "http://www.watchfaces.example/privacy-policy/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startWebActivity(i);
						}

                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
	}

	/**
	 * Wraps startActivity so a VIEW intent with no handling app shows a toast instead of crashing
	 * the activity.
	 */
	private void startWebActivity(Intent i) {
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.error_no_browser, Toast.LENGTH_LONG).show();
		}
	}

	private void addFaceLink(int id, String uri, final String analyticsName) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalytics.logEvent("button", analyticsName);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri
						+ "&referrer=utm_source%3D"
						+ mPackageName
						+ "%26utm_medium%3Dapp"));
                startWebActivity(intent);
            }
        });
    }

    @Override
    public void onFacesLoaded(FacesTable facesData) {
        Logger.d(TAG, "onFacesLoaded: Faces loaded, refresh!");
        mFacesData = facesData;

        if (mFacesData == null) {
            return;
        }

        final AbstractWatchFaceCompanionConfigActivity activity = this;

        Runnable nRun = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: Populate grid");
                // The loader may answer after the activity was destroyed; its views must not be
                // touched then.
                if (activity.isDestroyed()) {
                    return;
                }

				// NOLASTFACE holds the link of the last face the user dismissed; the card shows
				// again as soon as a last face with another link arrives.
				String prefNoLastFace = AbstractMobileApplication.getInstance().getPrefs().getString("NOLASTFACE", "");

				FaceData lastFace = mFacesData.mLastFace;
				View v = findViewById(R.id.cardlastface);
				if ((lastFace != null) && (!prefNoLastFace.equals(lastFace.getLink()))) {
					v.setVisibility(View.VISIBLE);
					ImageView lastFaceImage = (ImageView) v.findViewById(R.id.imageLastFace);
					GlideApp.with(activity)
							.load(FacesLoader.getBaseUrl() + lastFace.getImage())
							.into(lastFaceImage);
				} else {
					v.setVisibility(View.GONE);
				}

				StoreData store = mFacesData.mStore;
				v = findViewById(R.id.cardstore);
				// The store card is shown only when the table carries a store that reports itself
				// activated.
				if ((store != null) && (store.isActivated())) {
					v.setVisibility(View.VISIBLE);
					ImageView storeImage = (ImageView) v.findViewById(R.id.imageStore);
					GlideApp.with(activity)
							.load(FacesLoader.getBaseUrl() + store.getImage())
							.into(storeImage);
				} else {
					v.setVisibility(View.GONE);
				}

                mGridMine = (FacesGridView) findViewById(R.id.facesGridView);
                addOnItemClickListener(mGridMine, mFacesData.mMine, mPackageName);
                mGridMine.setAdapter(new FacesAdapter(activity, mFacesData.mMine));

				FaceData[] friends = mFacesData.mFriends;
                v = findViewById(R.id.cardfacefriends);
                if ((friends != null) && (friends.length > 0)) {
                    v.setVisibility(View.VISIBLE);

                    mGridFriends = (FacesGridView) findViewById(R.id.facesGridFriendsView);
                    // Friends' faces use a fixed referrer source string instead of this app's
                    // package name.
                    addOnItemClickListener(mGridFriends, mFacesData.mFriends, "EXAMPLE");
                    mGridFriends.setAdapter(new FacesAdapter(activity, mFacesData.mFriends));
                } else {
                    v.setVisibility(View.GONE);
                }
            }

            // Opens the store page of the clicked face with a referrer; the analytics name is the
            // last dot-separated segment of the package, e.g. "com.a.face" logs "face".
            private void addOnItemClickListener(FacesGridView gridView, final FaceData[] faces, final String referrerName) {
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        String appPackage = faces[position].getLink();
                        String uri = "market://details?id=" + appPackage;
                        String uriEnd = "&referrer=utm_source%3D" + referrerName + "%26utm_medium%3Dapp";

                        // split takes a regular expression, where a bare "." would match every
                        // character; quoting splits on literal dots.
                        String[] split = appPackage.split(Pattern.quote("."));
                        mAnalytics.logEvent("face", split[split.length - 1]);

                        startWebActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri + uriEnd)));
                    }
                });
            }
        };
        runOnUiThread(nRun);
    }

    @Override
	protected void onStart() {
		Logger.d(TAG, "onStart: ");
		super.onStart();
		mActive = true;

		setFitButtonTo("CONNECT", false);
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		Logger.d(TAG, "onStop: ");
		mActive = false;

        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
            mGoogleApiClient.disconnect();
        }

        dismissProgressDialog();
        dismissConnectedDialog();
		dismissThumbsDialog();

        mHandlerButton.removeCallbacks(mRunButtonEnable);
		if ((mGoogleApiCheckFitClient != null) && (mGoogleApiCheckFitClient.isConnected())) {
			mGoogleApiCheckFitClient.disconnect();
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause: ");
		// The no-watch dialog is closed on pause, and showErrorCode opens a new one on the next
		// failure if needed.
		if ((mNoWatchFragment != null) && (mNoWatchFragment.isVisible())) {
			mNoWatchFragment.dismiss();
		}

		if (mAdView != null) {
			mAdView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume: ");
        if (mAdView != null) {
            mAdView.resume();
        }

        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.resume();
        }
    }

	@Override
    public void onDestroy() {
        dismissConnectedDialog();
		dismissThumbsDialog();
		dismissProgressDialog();

        if (mFacesLoader != null) {
            mFacesLoader.setFacesListener(null);
        }

        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
		// The node lookup blocks on await(), so it runs in an AsyncTask rather than on the UI
		// thread.
		Logger.d(TAG, "onConnected: " + connectionHint);
		PeerTask task = new PeerTask();
		task.execute();
	}

	/**
	 * Removes every card from both containers and empties all key maps, so the next build inflates
	 * fresh rows; mCardCount returns to 0 so the first card goes to the top container again.
	 * mPreset keeps its values.
	 */
	private void clearViewsAndReferences() {
		LinearLayout containerView = (LinearLayout) findViewById(R.id.settingsContainer);
		containerView.removeAllViews();
		containerView = (LinearLayout) findViewById(R.id.settingsContainerTop);
		containerView.removeAllViews();

		mWidgetConfigKeys.clear();

		mMapThumbs.clear();
		mMapColors.clear();
		mMapSpinners.clear();
		mMapSpinnerPerm.clear();
		mMapTextHour.clear();
		mMapColorSelectors.clear();
		mMapThumbSelectors.clear();
		mMapSwitchs.clear();
		mMapTexts.clear();

		mMapPremiumButtons.clear();
		mMapPremiumHints.clear();
		mMapPremiumViews.clear();

		mCardCount = 0;

		mNeedCreateView = true;
	}

	@Override
	public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
		if (!mForWatch) {
			clearViewsAndReferences();
		}
		mForWatch = true;
		if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
			DataItem configDataItem = dataItemResult.getDataItem();
			DataMapItem dataMapItem = DataMapItem.fromDataItem(configDataItem);
			DataMap config = dataMapItem.getDataMap();
			setUpAllPickers(config);
		} else {
			setUpAllPickers(null);
		}

		showEndInstall();
	}

	/**
	 * Fallback when no watch answers: rows are rebuilt from CURRENT_DATA in the default shared
	 * preferences, or from defaults when that entry is empty. Rows built for the watch are cleared
	 * first.
	 */
	private void loadForWidget() {
		if (mForWatch) {
			clearViewsAndReferences();
		}
		mForWatch = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String configData = prefs.getString("CURRENT_DATA", "");
		Logger.d(TAG, "loadForWidget: configData = " + configData);

		if ("".equals(configData)) {
			setUpAllPickers(null);
		} else {
			Preset preset = new Preset();
			// The stored text is parsed by Preset under the name CURRENT_DATA and only its DataMap
			// is used.
			preset.loadFromData("CURRENT_DATA", configData);
			setUpAllPickers(preset.getDataMap());
		}
	}

    private void setUpAllPickers(DataMap config) {
        // The widget key list is emptied because the subclass registers the keys again through
        // addWidgetSpinner; the Fit client is connected afterwards so its onConnected refreshes
        // the hints of the keys just registered.
        mWidgetConfigKeys.clear();
		setUpAllPickersImpl(config);

        mGoogleApiCheckFitClient.connect();
    }

    /**
     * Base part of the build: it wires the notification switch and shows the cards container.
     * Since it sets mNeedCreateView to false, an override must add its cards before calling super,
     * otherwise addCard returns null on the first build.
     */
    protected void setUpAllPickersImpl(DataMap config) {
		Switch aSwitch;
		aSwitch = (Switch)findViewById(R.id.mySwitchNotif);
		setUpPrefSwitchNotif(aSwitch);

		// For premium-based apps the notification switch is usable only by premium users;
		// registering it under "NOTIF" lets onPremiumResult enable it later.
		if (mIsPremiumBased) {
			boolean isPremium = mInAppPremiumManager.isPremium();
			aSwitch.setEnabled(isPremium);
			mMapPremiumViews.put("NOTIF", aSwitch);
		}

		View containerView = findViewById(R.id.cardsContainer);
		containerView.setVisibility(View.VISIBLE);

		mNeedCreateView = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(TAG, "onConnectionSuspended: " + cause);
		// A suspended connection only ends the waiting dialog; the rows keep their current state.
		dismissProgressDialog();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.d(TAG, "onConnectionFailed: " + result);
		// Local data is loaded first so the screen is usable, then the no-watch dialog appears
		// after a short delay.
		loadForWidget();

		showErrorCode(ERROR_CODE_FAILED + result.getErrorCode());
    }


	/**
	 * After 500 ms, and only if still active, checks the watch-side installation, configures the
	 * rate prompt (after 1 day installed and 3 launches, reminding after 1 day, with a later
	 * button, not cancelable) and shows it when its conditions hold, then ends the waiting dialog.
	 */
	private void showEndInstall() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mActive) {
					mInstallationHelper.verifyInstallation(mGoogleApiClient);
					// Display the rate dialog
					AppRate.with(AbstractWatchFaceCompanionConfigActivity.this)
							.setStoreType(AppRate.StoreType.GOOGLEPLAY)
							.setInstallDays(1)
							.setLaunchTimes(3)
							.setRemindInterval(1)
							.setShowLaterButton(true)
							.setCancelable(false)
							.monitor();
					AppRate.showRateDialogIfMeetsConditions(AbstractWatchFaceCompanionConfigActivity.this);
					dismissProgressDialog();
				}
			}
		}, 500);
	}

	/**
	 * After 500 ms, and only if still active: ERROR_CODE_NOPEER shows the numbered alert; any
	 * other code shows the NoWatchFragment unless the user set its do-not-display-again flag in
	 * its preferences. The waiting dialog is dismissed in both cases.
	 */
	private void showErrorCode(final int errorCode) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				if (mActive) {
					if (errorCode == ERROR_CODE_NOPEER) {
						displayNoConnectedDeviceDialog(errorCode);
					} else {
						Context applicationContext = getApplicationContext();
						SharedPreferences sharedPref = applicationContext.getSharedPreferences(NoWatchFragment.PREF_NAME, NoWatchFragment.PRIVATE_MODE);
						boolean doDisplay = !sharedPref.getBoolean(NoWatchFragment.DO_NOT_DISPLAY_AGAIN_KEY, false);
						if (doDisplay) {
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							mNoWatchFragment = new NoWatchFragment();
							mNoWatchFragment.show(ft, "dialogNoWatch");
						}
					}
					dismissProgressDialog();
				}
            }
        }, 500);
    }

    private void displayPendingConnection(String appName) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(appName);
        mProgressDialog.setMessage(getResources().getString(R.string.loadingData));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits until data or an error ends it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void displayNoConnectedDeviceDialog(final int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources().getString(R.string.title_no_device_connected) + " (" + errorCode + ")";
        String ok = getResources().getString(R.string.ok_no_device_connected);
        // The OK button has no action of its own; the button press closes the dialog, and the
        // stored reference lets onStop and onDestroy close it too.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        mConnectedDialog = builder.show();
    }

    /**
     * The three dismiss helpers check for null and visibility, so any lifecycle method can call
     * them whether or not their dialog was ever shown.
     */
    private void dismissProgressDialog() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    private void dismissConnectedDialog() {
        if ((mConnectedDialog != null) && (mConnectedDialog.isShowing())) {
            mConnectedDialog.dismiss();
        }
    }

	private void dismissThumbsDialog() {
		if ((mThumbsDialog != null) && (mThumbsDialog.isShowing())) {
			mThumbsDialog.dismiss();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button shows the menu icon set in initDrawer and opens the navigation
                // drawer.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Layout click handler of the store card; it opens the store link from the loaded catalogue.
	 */
	public void onGoStore(View arg0) {
		String url = mFacesData.mStore.getLink();
		mAnalytics.logEvent("store", "go");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startWebActivity(i);
    }

    /**
     * Hides the last-face card and remembers its link under NOLASTFACE, so onFacesLoaded keeps it
     * hidden until a different last face is published.
     */
    public void onRemoveLastFace(View arg0) {
        findViewById(R.id.cardlastface).setVisibility(View.GONE);

        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("NOLASTFACE", mFacesData.mLastFace.getLink());
		ed.apply();
    }

    /**
     * Opens the last face's store page with this app's package name as referrer; analytics logs
     * the last package segment, e.g. "com.a.face" gives "face".
     */
    public void onGoLastFace(View arg0) {
        String appPackage = mFacesData.mLastFace.getLink();
        String uri = "market://details?id=" + appPackage;
        String uriEnd = "&referrer=utm_source%3D" + mPackageName + "%26utm_medium%3Dapp";

        String[] split = appPackage.split(Pattern.quote("."));
        mAnalytics.logEvent("lastface", split[split.length - 1]);

        startWebActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri + uriEnd)));
    }

    public void onGoPremiumClicked(View arg0) {
        Logger.d(TAG, "onGoPremiumClicked: Go premium clicked.");

		// An already premium user of a premium-based app only gets a toast; every other case,
		// including apps that are not premium-based, starts the purchase flow.
		if (mIsPremiumBased && mInAppPremiumManager.isPremium()) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.alreadypremium), Toast.LENGTH_SHORT).show();
            Logger.d(TAG, "onGoPremiumClicked: No need! You're already premium. Isn't that awesome?");
        } else {
			mInAppPremiumManager.onGoPremium();
        }
    }

	@Override
    public void onPremiumResult(boolean isPremium) {
		if (mIsPremiumBased) {
			findViewById(R.id.premiumLogo).setVisibility(isPremium ? View.VISIBLE : View.INVISIBLE);
			for(Map.Entry<String, View> entry : mMapPremiumViews.entrySet()) {
				entry.getValue().setEnabled(isPremium);
			}
			if (isPremium) {
				// Hide the ads
				if (mAdView != null) {
					mAdView.setVisibility(View.GONE);
				}
				// No need to display Premium hint anymore
				for(Map.Entry<String, View> entry : mMapPremiumHints.entrySet()) {
					entry.getValue().setVisibility(View.GONE);
				}
				// No need to display Premium button anymore
				for(Map.Entry<String, View> entry : mMapPremiumButtons.entrySet()) {
					entry.getValue().setVisibility(View.GONE);
				}
			} else {
				resetPresetButton();
			}

        }
    }

    /**
     * Serializes the whole current preset into CURRENT_DATA; it runs on the background thread of
     * sendRawConfigUpdateMessage, and apply() writes asynchronously.
     */
    private void saveCurrentPreset() {
        String data = mPreset.saveToData();
        Logger.d(TAG, "saveCurrentPreset: data = " + data);

        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("CURRENT_DATA", data);
        ed.apply();
    }

    public void onManagePreset(View arg0) {
        Logger.d(TAG, "onManagePreset: Load preset clicked.");

		// In premium-based apps presets are premium only; the subclass supplies the dialog
		// fragment shown otherwise.
		if (mIsPremiumBased && (!mInAppPremiumManager.isPremium())) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.managerPremiumDesc), Toast.LENGTH_SHORT).show();
        } else {
            mAnalytics.logEvent("preset", "open");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            getPresetFragmentInstance().show(ft, "dialogLoad");
        }
    }

	protected abstract AbstractPresetFragment getPresetFragmentInstance();

	/**
	 * Returns the live preset object that the setUp* methods and listeners modify, not a copy.
	 */
	public Preset getPreset() {
	    return mPreset;
    }

    public void applyPreset(Preset preset) {
        // String values go to edit texts and integer values through the chain below; each applyOn*
        // also updates the preview. The button returns to neutral and the whole map is sent as one
        // message instead of one message per key.
        DataMap config = preset.getDataMap();
        // Made current first, so the listeners that the views fire below find their values in it
        // and send nothing of their own.
        mPreset = preset;
        Set<String> configKeys = config.keySet();
        for (String configKey : configKeys) {
            if (!config.containsKey(configKey)) {
				continue;
			}
            Logger.d(TAG, "applyPreset: apply key=" + configKey);
            Object o = config.get(configKey);
            if (o != null) {
				if (o instanceof String) {
					applyOnEditText(configKey, (String) o, true);
				} else if (o instanceof Integer) {
					// An integer key is offered to the switch, color, thumb, hour and spinner maps
					// in that order and is applied by the first map that holds it. For a switch, only
					// the value 1 means checked.
					boolean found;
					found = applyOnSwitch(configKey, ((Integer) o) == 1, true);
					if (!found) {
						found = applyOnColor(configKey, (Integer) o);
					}
					if (!found) {
						found = applyOnThumb(configKey, (Integer) o);
					}
					if (!found) {
						found = applyOnTextHour(configKey, (Integer) o);
					}
					if (!found) {
						applyOnSpinner(configKey, (Integer) o, true);
					}
				}
			}
        }

        resetPresetButton();

        // Send the whole config to the watch
        sendRawConfigUpdateMessage(config);
        Logger.d(TAG, "applyPreset: Sent watch face config message: Whole preset");
    }

    /**
     * Turns the preset button red after a stored value changed. In a premium-based app it stays
     * neutral for a non-premium user once billing is initialized, since presets are premium only
     * there.
     */
    private void setUiPresetUpdated() {
         if ((!mIsPremiumBased) || (!mInAppPremiumManager.isInitialized()) || (mInAppPremiumManager.isPremium())) {
            setPresetButtonColor(R.color.red600_color_widgets_center);
        }
    }

    public void resetPresetButton() {
         setPresetButtonColor(R.color.teal600_color_widgets_center);
    }

    /**
     * Builds a one-entry ColorStateList so the button keeps the same tint in every state.
     */
    private void setPresetButtonColor(int colorId) {
        FloatingActionButton presetButton = (FloatingActionButton) findViewById(R.id.buttonManagePreset);
        presetButton.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{getResources().getColor(colorId)}
        ));
    }

    /**
     * The three overloads store a value in mPreset (booleans as 1 or 0) and mark the preset button
     * when the setter reports a change; the listeners send to the watch only when this returns
     * true.
     */
    private boolean updatePreset(String configKey, String value) {
    	boolean updated = mPreset.setStringValue(configKey, value);

    	if (updated) {
            setUiPresetUpdated();
		}

		return updated;
	}

	private boolean updatePreset(String configKey, boolean value) {
		boolean updated = mPreset.setIntValue(configKey, value ? 1 : 0);

		if (updated) {
			setUiPresetUpdated();
		}

		return updated;
	}

    private boolean updatePreset(String configKey, int value) {
        boolean updated =  mPreset.setIntValue(configKey, value);

        if (updated) {
            setUiPresetUpdated();
        }

        return updated;
    }

    /**
     * Shows the hour with zero minutes, e.g. 7 gives "7:00" and 22 gives "22:00"; unlike the other
     * applyOn* methods it does not update the preview. Returns false when the key has no hour
     * label.
     */
    private boolean applyOnTextHour(String configKey, int value) {
		boolean found = true;
		if (mMapTextHour.containsKey(configKey)) {
			TextView panel = mMapTextHour.get(configKey);
			String patternHourTz = "%d:%02d";
			panel.setText(String.format(patternHourTz, value, 00));
		} else {
			found = false;
		}

		return found;
	}

    /**
     * onViewToo is false when the value was just typed into the field, so the field is not set
     * again and the cursor stays put; the preview is updated in both cases.
     */
    private boolean applyOnEditText(String configKey, String value, boolean onViewToo) {
		boolean found;
		if (mMapTexts.containsKey(configKey)) {
            if (onViewToo) {
                EditText panel = mMapTexts.get(configKey);
                panel.setText(value);
            }
            if (mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, value);
            }
            found = true;
		} else {
			found = false;
		}

		return found;
	}

    /**
     * onViewToo is false inside the switch's own change listener, so the switch is not set again
     * from its own callback; the preview receives 1 or 0.
     */
    private boolean applyOnSwitch(String configKey, boolean value, boolean onViewToo) {
		boolean found = true;
		if (mMapSwitchs.containsKey(configKey)) {
            if (onViewToo) {
                Switch panel = mMapSwitchs.get(configKey);
                panel.setChecked(value);
            }
            if (mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, (value ? 1 : 0));
            }
		} else {
			found = false;
		}

		return found;
	}

    /**
     * Records the color for the next picker opening, paints the panel and updates the preview;
     * false means the key has no color row.
     */
    private boolean applyOnColor(String configKey, int color) {
		boolean found;
		if (mMapColorSelectors.containsKey(configKey)) {
            mMapColors.put(configKey, color);
            ColorPanelView panel = mMapColorSelectors.get(configKey);
            panel.setColor(color);
            if (mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, color);
            }
            found = true;
		} else {
			found = false;
		}
		return found;
    }

    /**
     * Records the index for the next grid opening, shows that thumbnail and updates the preview;
     * false means the key has no thumbnail row.
     */
    private boolean applyOnThumb(String configKey, int position) {
		boolean found;
		if (mMapThumbSelectors.containsKey(configKey)) {
            mMapThumbs.put(configKey, position);
            ImagePanelView panel = mMapThumbSelectors.get(configKey);
            panel.setThumb(position);
            if (mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, position);
            }
            found = true;
		} else {
			found = false;
		}
		return found;
    }

    /**
     * Widget keys hold a widget type rather than a position, so BaseConfig.getWidgetIndex maps it
     * back to the spinner index; other keys use the value as the index directly.
     */
    private boolean applyOnSpinner(String configKey, int value, boolean onViewToo) {
		boolean found;
		if (mMapSpinners.containsKey(configKey)) {
            if (onViewToo) {
				boolean isWidget = mWidgetConfigKeys.contains(configKey);
				int spinnerIndex = (isWidget ? BaseConfig.getWidgetIndex(value) : value);
				Spinner panel = mMapSpinners.get(configKey);
                panel.setSelection(spinnerIndex);
            }

            if (mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, value);
            }
            found = true;
		} else {
			found = false;
		}
		return found;
    }

    /**
     * Initial text comes from config, or the default when config is null or lacks the key; it is
     * stored in the preset and shown. Reset restores the default and OK validates the typed text;
     * both send to the watch only when the value changed.
     */
    private void setUpEditText(EditText aText, final String configKey, DataMap config, String defaultValue, Button resetButton, Button okButton) {
        String value;

		if (config != null) {
            value = config.getString(configKey, defaultValue);
        } else {
            value = defaultValue;
        }
        Logger.d(TAG, "setUpEditText: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");

        mMapTexts.put(configKey, aText);

        updatePreset(configKey, value);
        applyOnEditText(configKey, value, true);

		// Reset to the default value
        resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean updated = updatePreset(configKey, defaultValue);
				boolean applied = applyOnEditText(configKey, defaultValue, true);

				if (updated && applied) {
					sendStrConfigUpdateMessage(configKey, defaultValue);
				}
            }
		});

        // Validate the typed text
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = aText.getText().toString();
				// Text containing "=", "|" or ";" is refused with a toast and neither stored nor
				// sent.
				if ((text.contains("=")) || (text.contains("|")) || (text.contains(";"))) {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.charNotAllowed), Toast.LENGTH_SHORT).show();
					return;
				}

				boolean updated = updatePreset(configKey, text);
				boolean applied = applyOnEditText(configKey, text, false);
				if (updated && applied) {
					sendStrConfigUpdateMessage(configKey, text);
				}
            }
        });
    }

    /**
     * State comes from NotificationHelper rather than from the watch config, and changes go only
     * to NotificationHelper; nothing is sent to the watch or stored in the preset.
     */
    private void setUpPrefSwitchNotif(Switch aSwitch) {
		NotificationHelper notificationHelper = new NotificationHelper();
		boolean value = notificationHelper.isActivated();
        Logger.d(TAG, "setUpPrefSwitchNotif: value=" + value);
        aSwitch.setChecked(value);

        aSwitch.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged: isChecked = " + isChecked);
                NotificationHelper notificationHelper = new NotificationHelper();
                notificationHelper.activate(isChecked);
            }
        }));
    }

    /**
     * Value lives in the app preferences under configKey as 1 or 0, not in the watch config; the
     * paired button is enabled only while the switch is on, and turning it on shows an explanatory
     * toast.
     */
    private void setUpSwitchForButton(final Switch aSwitch, final String configKey, int defaultValue, final Button associatedButton) {
        final SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
		int value = prefs.getInt(configKey, defaultValue);
        Logger.d(TAG, "setUpSwitchForButton: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");

        final boolean initiallyChecked = (value == 1);
        aSwitch.setChecked(initiallyChecked);
        if (associatedButton != null) {
            associatedButton.setEnabled(initiallyChecked);
        }

		aSwitch.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(initiallyChecked, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged: isChecked = " + isChecked);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(configKey, isChecked ? 1 : 0);
                editor.apply();

				if (isChecked) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.gmapsDefine), Toast.LENGTH_LONG).show();
                }

                if (associatedButton != null) {
                    associatedButton.setEnabled(isChecked);
                }
            }
        }));
    }

	// Save on custom shared preferences
    private void setUpPrefSpinner(Spinner aSpinner, final String configKey, int defaultValue) {
        SharedPreferences sharedPreferences = AbstractMobileApplication.getInstance().getPrefs();
        int value = sharedPreferences.getInt(configKey, defaultValue);
        Logger.d(TAG, "setUpPrefSpinner: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");
		if (value >= aSpinner.getCount()) {
			value = 0;
		}
        aSpinner.setSelection(value);
        aSpinner.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(value, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "onItemSelected: position = " + position + " " + parent.getItemAtPosition(position).toString());
                SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(configKey, position);
                editor.apply();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        }));
    }

    /**
     * The Fit app counts as installed when the package manager knows its package; the install
     * button is shown only when it is missing. The connect button toggles: a connected Fit client
     * is disabled, otherwise FitRequestActivity asks for a connection.
     */
    private void setUpFitConnection(Button install, Button connect) {
        boolean fitInstalled = true;

        PackageManager manager = getPackageManager();
        try {
            manager.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            fitInstalled = false;
        }

        install.setVisibility(fitInstalled ? View.GONE : View.VISIBLE);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: Install Google Account");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.apps.fitness"));
                startActivity(intent);
            }
        });

        final Button fconnect = connect;
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: Define Google Account");
				if (mGoogleApiCheckFitClient.isConnected()) {
					Logger.d(TAG, "onClick: Already connected: disable");
					fconnect.setEnabled(false);
					// On success the client is disconnected, the button goes back to CONNECT with
					// a delayed re-enable and every widget hint is refreshed; on failure the
					// button is re-enabled at once.
					PendingResult<com.google.android.gms.common.api.Status> statusPendingResult = Fitness.ConfigApi.disableFit(mGoogleApiCheckFitClient);
					statusPendingResult.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
						@Override
						public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
							if (status.isSuccess()) {
								Logger.d(TAG, "onResult: DISABLE SUCCESS TRUE");
								mGoogleApiCheckFitClient.disconnect();
								setFitButtonTo("CONNECT", true);
								for(int i=0 ; i < mWidgetConfigKeys.size() ; i++) {
									String configKey = mWidgetConfigKeys.get(i);
									updateCheckPermForFit(configKey);
								}
								Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, "Disconnected from Google Fit.", Toast.LENGTH_SHORT).show();
							} else {
								Logger.d(TAG, "onResult: DISABLE SUCCESS FALSE");
								fconnect.setEnabled(true);
								Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, "Impossible to disconnect from Google Fit. Please try again later...", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Logger.d(TAG, "Not connected: connect");
					FitRequestActivity.askForConnection(AbstractWatchFaceCompanionConfigActivity.this, BaseConfig.WIDGET_TYPE_NONE);
				}
            }
        });
    }

	/**
	 * Lists what the widget type still needs according to PermissionHelper, given the Fit client
	 * state, and hides the label when that text is empty; a null label is ignored.
	 */
	private void setPermText(TextView textView, int widgetType) {
		if (textView != null) {
            String missingPermStr = PermissionHelper.getMissingPermissions(this, widgetType, mGoogleApiCheckFitClient);
			if (missingPermStr.length() > 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(missingPermStr);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Reads the value from the current preset, not from the spinner. Only keys holding a Fit-fed
     * widget (runner, calories or distance) have their hint refreshed. A key without a hint view
     * yields null, which setPermText ignores.
     */
    private void updateCheckPermForFit(String configKey) {
        DataMap dataMap = mPreset.getDataMap();
        if (dataMap.containsKey(configKey)) {
            int dataMapValue = dataMap.getInt(configKey);

            // Only the widgets fed by Google Fit
            if ((dataMapValue == BaseConfig.WIDGET_TYPE_RUNNER) || (dataMapValue == BaseConfig.WIDGET_TYPE_CALORIES) || (dataMapValue == BaseConfig.WIDGET_TYPE_DISTANCE)) {
                TextView textView = mMapSpinnerPerm.get(configKey);
                setPermText(textView, dataMapValue);
            }
        }
    }

	/**
	 * The value is an hour in 0-23 stored as an int. A click opens a 24-hour picker starting at
	 * the hour now in the preset (or the initial hour if absent), with minutes fixed at 0; the
	 * minutes the user picks are ignored.
	 */
	private void setUpHourSelector(TextView button, final String configKey, DataMap config, int defaultValue) {
		int value;

		if (config != null) {
			value = config.getInt(configKey, defaultValue);
		} else {
			value = defaultValue;
		}
		Logger.d(TAG, "setUpHourSelector: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");

		mMapTextHour.put(configKey, button);

		updatePreset(configKey, value);
		applyOnTextHour(configKey, value);

		final int intialHour = value;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(AbstractWatchFaceCompanionConfigActivity.this
						, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						boolean updated = updatePreset(configKey, selectedHour);
						boolean applied = applyOnTextHour(configKey, selectedHour);
						if (updated && applied) {
							sendConfigUpdateMessage(configKey, selectedHour);
						}
					}
				}, mPreset.getDataMap().getInt(configKey, intialHour), 00, true);
				mTimePicker.setTitle(R.string.selectTime);
				mTimePicker.show();
			}
		});
	}

    /**
     * Only the value 1 means checked, e.g. 2 shows unchecked and is stored back as 0. The listener
     * reads the switch itself and sends 1 or 0 when the stored value changed.
     */
    private void setUpSwitch(final Switch aSwitch, final String configKey, DataMap config, int defaultValue) {
        int value;

		if (config != null) {
            value = config.getInt(configKey, defaultValue);
        } else {
            value = defaultValue;
        }
        Logger.d(TAG, "setUpSwitch: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");

        mMapSwitchs.put(configKey, aSwitch);

        updatePreset(configKey, (value == 1));
        applyOnSwitch(configKey, (value == 1), true);

        aSwitch.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value == 1, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean value = aSwitch.isChecked();
				boolean updated = updatePreset(configKey, value);
				boolean applied = applyOnSwitch(configKey, value, false);
				if (updated && applied) {
					sendConfigUpdateMessage(configKey, value ? 1 : 0);
				}
            }
        }));
    }

    /**
     * The value is the stored widget type or position. Permission hints appear only on API M and
     * later and only for widget keys. The listener turns the position into a widget type, asks for
     * Fit or permissions as needed, then stores, previews and sends the value.
     */
    private void setUpSpinner(final Spinner spinnerView, final TextView permView, final String configKey, DataMap config, int defaultValue) {
        int value;

		if (config != null) {
			value = config.getInt(configKey, defaultValue);
		} else {
			value = defaultValue;
		}
        Logger.d(TAG, "setUpSpinner: " + configKey + " to value=" + value + "(def=" + defaultValue + ")");

		final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		if (permView != null) {
        	if (currentApiVersion < android.os.Build.VERSION_CODES.M) {
				permView.setVisibility(View.GONE);
			} else {
				if (mWidgetConfigKeys.contains(configKey)) {
					mMapSpinnerPerm.put(configKey, permView);
					setPermText(permView, value);
				}
			}
		}

        mMapSpinners.put(configKey, spinnerView);

        updatePreset(configKey, value);
        applyOnSpinner(configKey, value, true);

        final boolean isWidget = mWidgetConfigKeys.contains(configKey);
        // The wrapper receives the index already shown, matching what applyOnSpinner selected just
        // above.
        int initialIndex = (isWidget ? BaseConfig.getWidgetIndex(value) : value);
        spinnerView.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(initialIndex, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int wrappedWidget = (isWidget ? BaseConfig.getWrappedWidget(position) : position);
                Logger.d(TAG, "onItemSelected: position = " + position + " wrappedWidget = " + wrappedWidget + " " + parent.getItemAtPosition(position).toString());

				if (permView != null) {
					if (currentApiVersion < android.os.Build.VERSION_CODES.M) {
						permView.setVisibility(View.GONE);
					} else {
						if (isWidget) {
							setPermText(permView, wrappedWidget);
						}
					}
				}
				if (isWidget) {
					boolean isConnected = mGoogleApiCheckFitClient.isConnected();

					// Widgets fed by Google Fit need a Fit connection, the others may need permissions
					if ((wrappedWidget == BaseConfig.WIDGET_TYPE_RUNNER) || (wrappedWidget == BaseConfig.WIDGET_TYPE_CALORIES) || (wrappedWidget == BaseConfig.WIDGET_TYPE_DISTANCE)) {
						if (!isConnected) {
							FitRequestActivity.askForConnection(AbstractWatchFaceCompanionConfigActivity.this, wrappedWidget);
						}
					} else {
						PermissionRequestActivity.checkAndAskIfNeeded(AbstractWatchFaceCompanionConfigActivity.this, wrappedWidget);
					}
				}

                boolean updated = updatePreset(configKey, wrappedWidget);
                boolean applied = applyOnSpinner(configKey, wrappedWidget, false);
				if (updated && applied) {
					sendConfigUpdateMessage(configKey, wrappedWidget);
				}
            }

			public void onNothingSelected(AdapterView<?> parent) {
				// Another interface callback
			}
        }));
    }

    /**
     * The palette is read from the array resource each time the dialog opens; an entry that is not
     * a color falls back to defaultColor. The picker starts at the last applied color, and a
     * choice is stored, shown and sent when it changed.
     */
    protected void setUpColor(ColorPanelView aPanel, LinearLayout colorLayout, final int colorArray, final String configKey, DataMap config, final int defaultColor, final int stringColor) {
        int color;

		if (config != null) {
            color = config.getInt(configKey, defaultColor);
        } else {
            color = defaultColor;
        }
        Logger.d(TAG, "setUpColor: " + configKey + " to value=" + color + "|" + Utils.colorToHexString(color) + "(def=" + defaultColor + "|" + Utils.colorToHexString(defaultColor) + ")");

		mMapColorSelectors.put(configKey, aPanel);

        updatePreset(configKey, color);
        applyOnColor(configKey, color);

		colorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "onClick: ");
				ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                TypedArray colorWidgetsBorderArray = getResources().obtainTypedArray(colorArray);
				int[] colors = new int[colorWidgetsBorderArray.length()];
				for (int i = 0; i < colorWidgetsBorderArray.length(); i++) {
					colors[i] = colorWidgetsBorderArray.getColor(i, defaultColor);
				}
				colorWidgetsBorderArray.recycle();
				colorPickerDialog.initialize(stringColor, colors, mMapColors.get(configKey), 5, true);

				colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
                        Logger.d(TAG, "onColorSelected: final value:" + color + " " + Utils.colorToHexString(color));
						boolean updated = updatePreset(configKey, color);
                        boolean applied = applyOnColor(configKey, color);
						if (updated && applied) {
							sendConfigUpdateMessage(configKey, color);
						}
					}
				});

				colorPickerDialog.show(getSupportFragmentManager(), "colorpicker");
			}
		});
	}

    /**
     * The thumbnail ids come from thumbsArray. A click opens a three-column grid with the current
     * index marked; picking one stores, shows and sends it when changed, then closes the dialog.
     */
    protected void setUpThumbs(ImagePanelView aPanel, LinearLayout colorLayout, final int thumbsArray, final String configKey, DataMap config, int defaultThumbIndex, final int stringColor) {
        int thumbIndex;

		if (config != null) {
            thumbIndex = config.getInt(configKey, defaultThumbIndex);
        } else {
            thumbIndex = defaultThumbIndex;
        }
        Logger.d(TAG, "setUpThumbs: " + configKey + " to value=" + thumbIndex + "(def=" + defaultThumbIndex + ")");


        aPanel.setThumbIds(thumbsArray);
		mMapThumbSelectors.put(configKey, aPanel);

        updatePreset(configKey, thumbIndex);
        applyOnThumb(configKey, thumbIndex);

		colorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "onClick: ");

				GridView gridView = new GridView(v.getContext());
				gridView.setAdapter(new ImageAdapter(v.getContext(), thumbsArray, mMapThumbs.get(configKey)));
				gridView.setNumColumns(3);
				gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing));
				gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing));
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setGravity(Gravity.CENTER);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Logger.d(TAG, "onItemClick: position = " + position);
						boolean updated = updatePreset(configKey, position);
						boolean applied = applyOnThumb(configKey, position);
						if (updated && applied) {
							sendConfigUpdateMessage(configKey, position);
						}

						dismissThumbsDialog();
					}
				});

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(gridView);
				builder.setTitle(stringColor);

				mThumbsDialog = builder.show();
			}
		});
	}

	/**
	 * card is null when addCard was called during a rebuild, so the call is skipped then.
	 */
	protected void forceNoSeparator(CardContainer card) {
		if (card != null) {
			card.forceNoSeparator();
		}
	}

    /**
     * Looks for the tagged row in the bottom container first, then in the top one; returns null
     * when neither holds it.
     */
    private View getViewFromTag(String tag) {
		// Try in the bottom element
        LinearLayout settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);
        View layout = settingsContainer.findViewWithTag(tag);
        if (layout == null) {
			// Try in the top element
			settingsContainer = (LinearLayout) findViewById(R.id.settingsContainerTop);
			layout = settingsContainer.findViewWithTag(tag);
		}

		return layout;
    }

	/**
	 * One inflated card. Separators are added lazily: a row inflated with followBySeparator set
	 * makes the next inflated row be preceded by a separator, so the last row never gets a
	 * trailing one.
	 */
	public class CardContainer {
		private View mCard;
		private boolean mAddSeparatorNext = false;
		private boolean mPremiumCard;

		public CardContainer(View card, boolean premiumCard) {
			mCard = card;
			mPremiumCard = premiumCard;
		}

		public boolean isNotPremiumCard() {
			return !mPremiumCard;
		}

		public View inflateInCard(int resource) {
			return inflateInCard(resource, true);
		}

		public void forceNoSeparator() {
			mAddSeparatorNext = false;
		}

		/**
		 * Example: rows A and B with the flag set, then C without it, give A, separator, B,
		 * separator, C; a row added after C gets no separator.
		 */
		public View inflateInCard(int resource, boolean followBySeparator) {
			if (mAddSeparatorNext) {
				// The flag is cleared before addSeparator, because that call inflates through this
				// method again and must not add a second separator.
				mAddSeparatorNext = false;
				addSeparator(this);
			}

			mAddSeparatorNext = followBySeparator;

			LinearLayout containerView = (LinearLayout) mCard.findViewById(R.id.layoutContent);

			View view = LayoutInflater.from(mCard.getContext())
					.inflate(resource, containerView, false);
			containerView.addView(view);
			return view;
		}
	}

	/**
	 * Convenience form for a card that is not premium itself.
	 */
	protected CardContainer addCard(int title, boolean withPremiumButton) {
		return addCard(title, false, withPremiumButton);
	}

	protected CardContainer addCard(int title, boolean premiumCard, boolean withPremiumButton) {
		// Returns null once the rows were built, so callers must accept a null card during a
		// rebuild.
		if (!mNeedCreateView) {
			return null;
		}

		boolean premiumPart = (mIsPremiumBased && premiumCard); // This card is premium
		boolean premiumButtonFlag = (mIsPremiumBased && withPremiumButton); //  This card is premium & buy button

		LinearLayout containerView;
		if (mCardCount == 0) {
			containerView = (LinearLayout) findViewById(R.id.settingsContainerTop);
		} else {
			containerView = (LinearLayout) findViewById(R.id.settingsContainer);
		}
		View card = LayoutInflater.from(this).inflate(R.layout.card_empty, containerView, false);
		containerView.addView(card);
		mCardCount++;

		TextView titleView = (TextView) card.findViewById(R.id.title);
		titleView.setText(title);

		TextView premiumView = (TextView) card.findViewById(R.id.titlePremium);
		// The card's premium label shows only for a premium card while the user is not premium;
		// the buy button shows only when requested and the user is not premium. Both are
		// registered under "card_" plus the title id.
		premiumView.setVisibility(premiumPart && (!mInAppPremiumManager.isPremium()) ? View.VISIBLE : View.GONE);
		mMapPremiumHints.put("card_" + title, premiumView);

		View buttonPremium = card.findViewById(R.id.buttonPremium);
		buttonPremium.setVisibility(!premiumButtonFlag || mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
		mMapPremiumButtons.put("card_" + title, buttonPremium);

		return new CardContainer(card, premiumPart);
	}

	protected void addSeparator(CardContainer card) {
		// Separators and descriptors are only inflated during the first build; on a rebuild they
		// stay as they are.
		if (mNeedCreateView) {
			card.inflateInCard(R.layout.mob_settings_separator, false);
		}
	}

	protected void addDescriptor(CardContainer card, int desc) {
		if (mNeedCreateView) {
			View descriptorLayout = card.inflateInCard(R.layout.mob_settings_descriptor, false);

			TextView titleView = (TextView) descriptorLayout.findViewById(R.id.desc);
			titleView.setText(desc);
		}
	}

	protected void addSwitch(CardContainer card, boolean forPremium, int title, String configKey, DataMap config, int defaultValue) {
		addSwitch(card, forPremium, title, -1, configKey, config, defaultValue);
	}

	/**
	 * The row is inflated only when the key has no switch yet. Its hint shows only when the row is
	 * premium, its card is not a premium card (which carries its own label) and the user is not
	 * premium. setUpSwitch runs on every build so the value follows the new config.
	 */
	protected void addSwitch(CardContainer card, boolean forPremium, int title, int desc, String configKey, DataMap config, int defaultValue) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		Switch switchView = mMapSwitchs.get(configKey);
		if (switchView == null) {
			View switchLayout = card.inflateInCard(R.layout.mob_settings_switch);
			switchLayout.setTag("layout_" + configKey);

			switchView = (Switch) switchLayout.findViewById(R.id.theSwitch);
			switchView.setText(title);

			TextView descView = (TextView) switchLayout.findViewById(R.id.desc);
			TextView premiumView = (TextView) switchLayout.findViewById(R.id.premium);

			if (desc != -1) {
				descView.setText(desc);
			} else {
				descView.setVisibility(View.GONE);
			}

			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium()))
					? View.GONE : View.VISIBLE);
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, switchView);
				switchView.setEnabled(mInAppPremiumManager.isPremium());
			}
		}

		setUpSwitch(switchView, configKey, config, defaultValue);
	}


	/**
	 * Works only during the first build; on a rebuild the existing hour labels keep the values
	 * they already show.
	 */
	protected void addHoursSelector(CardContainer card, String configKeyFrom, String configKeyTo, DataMap config, int defaultValueFrom, int defaultValueTo) {
		if (mNeedCreateView) {
			View hourSelectorLayout = card.inflateInCard(R.layout.mob_settings_fromto);
			hourSelectorLayout.setTag("layout_" + configKeyFrom);

			TextView buttonFrom = (TextView) hourSelectorLayout.findViewById(R.id.buttonFrom);
			TextView buttonTo = (TextView) hourSelectorLayout.findViewById(R.id.buttonTo);

			setUpHourSelector(buttonFrom, configKeyFrom, config, defaultValueFrom);
			setUpHourSelector(buttonTo, configKeyTo, config, defaultValueTo);
		}
	}

	protected void addThumb(CardContainer card, boolean forPremium, int title, int entries, String configKey, DataMap config, int defaultValue) {
		addThumb(card, forPremium, title, -1, entries, configKey, config, defaultValue);
	}

	/**
	 * On a rebuild the clickable layout is found again through the row's "layout_" tag so
	 * setUpThumbs can rewire it.
	 */
	protected void addThumb(CardContainer card, boolean forPremium, int title, int desc, int entries, String configKey, DataMap config, int defaultValue) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		ImagePanelView thumbView = mMapThumbSelectors.get(configKey);
		LinearLayout thumbLayoutView;

		if (thumbView == null) {
			View colorLayout = card.inflateInCard(R.layout.mob_settings_thumb);
			colorLayout.setTag("layout_" + configKey);

			TextView titleView = (TextView) colorLayout.findViewById(R.id.title);
			titleView.setText(title);

			thumbView = (ImagePanelView) colorLayout.findViewById(R.id.theThumb);

			thumbLayoutView = (LinearLayout) colorLayout.findViewById(R.id.colorlayout);

			TextView descView = (TextView) colorLayout.findViewById(R.id.desc);
			if (desc != -1) {
				descView.setText(desc);
			} else {
				descView.setVisibility(View.GONE);
			}

			TextView premiumView = (TextView) colorLayout.findViewById(R.id.premium);
			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium())
					? View.GONE : View.VISIBLE));
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, thumbLayoutView);
				thumbLayoutView.setEnabled(mInAppPremiumManager.isPremium());
			}
		} else {
			View thumbLayout = getViewFromTag("layout_" + configKey);
			thumbLayoutView = (LinearLayout) thumbLayout.findViewById(R.id.colorlayout);
		}

		setUpThumbs(thumbView, thumbLayoutView, entries, configKey, config, defaultValue, title);
	}

	protected void addColor(CardContainer card, boolean forPremium, int title, int entries, String configKey, DataMap config, int defaultValue) {
		addColor(card, forPremium, title, -1, entries, configKey, config, defaultValue);
	}

	/**
	 * defaultValue is a color resource id; it is resolved to a color before setUpColor, which
	 * stores colors, not ids.
	 */
	protected void addColor(CardContainer card, boolean forPremium, int title, int desc, int entries, String configKey, DataMap config, int defaultValue) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		ColorPanelView colorView = mMapColorSelectors.get(configKey);
		LinearLayout colorLayoutView;

		if (colorView == null) {
			View colorLayout = card.inflateInCard(R.layout.mob_settings_color);
			colorLayout.setTag("layout_" + configKey);

			TextView titleView = (TextView) colorLayout.findViewById(R.id.title);
			titleView.setText(title);

			colorView = (ColorPanelView) colorLayout.findViewById(R.id.theColor);

			colorLayoutView = (LinearLayout) colorLayout.findViewById(R.id.colorlayout);

			TextView descView = (TextView) colorLayout.findViewById(R.id.desc);
			if (desc != -1) {
				descView.setText(desc);
			} else {
				descView.setVisibility(View.GONE);
			}

			TextView premiumView = (TextView) colorLayout.findViewById(R.id.premium);
			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium())
					? View.GONE : View.VISIBLE));
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, colorLayoutView);
				colorLayoutView.setEnabled(mInAppPremiumManager.isPremium());
			}
		} else {
			View colorLayout = getViewFromTag("layout_" + configKey);
			colorLayoutView = (LinearLayout) colorLayout.findViewById(R.id.colorlayout);
		}

		setUpColor(colorView, colorLayoutView, entries, configKey, config, getResources().getColor(defaultValue), title);
	}

	/**
	 * Registering the key must come before addSpinner, because setUpSpinner and applyOnSpinner
	 * choose the widget translation by membership in this list.
	 */
	protected void addWidgetSpinner(CardContainer card, boolean forPremium, int title, int entries, boolean checkPerm, String configKey, DataMap config, int defaultValue) {
		mWidgetConfigKeys.add(configKey);

		addSpinner(card, forPremium, title, -1, entries, checkPerm, configKey, config, defaultValue, false, null);
	}

	protected void addSpinner(CardContainer card, boolean forPremium, int title, int entries, String configKey, DataMap config, int defaultValue) {
		addSpinner(card, forPremium, title, -1, entries, false, configKey, config, defaultValue, false, null);
	}

	/**
	 * The runnable fills the adapter, so no entries resource is passed.
	 */
	protected void addSpinner(CardContainer card, boolean forPremium, int title, SpinnerPopulateRunnable populateRunnable, String configKey, DataMap config, int defaultValue) {
		addSpinner(card, forPremium, title, -1, -1, false, configKey, config, defaultValue, false, populateRunnable);
	}

	protected void addSpinner(CardContainer card, boolean forPremium, int title, int desc, int entries, String configKey, DataMap config, int defaultValue) {
		addSpinner(card, forPremium, title, desc, entries, false, configKey, config, defaultValue, false, null);
	}

	/**
	 * Only during the first build; the value comes from the app preferences, not from config.
	 */
	protected void addPrefSpinner(CardContainer card, boolean forPremium, int title, int desc, int entries, String configKey, int defaultValue) {
		if (mNeedCreateView) {
			addSpinner(card, forPremium, title, desc, entries, false, configKey, null, defaultValue, true, null);
		}
	}

	private void addSpinner(CardContainer card, boolean forPremium, int title, int desc, int entries, boolean checkPerm, String configKey, DataMap config, int defaultValue, boolean isPref, SpinnerPopulateRunnable populateRunnable) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		Spinner spinnerView = mMapSpinners.get(configKey);

		// The tagged row is looked up first so a rebuild still finds its permission label; on the
		// first build it is replaced by the newly inflated row.
		View spinnerLayout = getViewFromTag("layout_" + configKey);
		if (spinnerView == null) {
			spinnerLayout = card.inflateInCard(R.layout.mob_settings_spinner);
			spinnerLayout.setTag("layout_" + configKey);

			TextView titleView = (TextView) spinnerLayout.findViewById(R.id.title);
			titleView.setText(title);

			spinnerView = (Spinner) spinnerLayout.findViewById(R.id.theSpinner);
			if (populateRunnable != null) {
				populateRunnable.setSpinner(spinnerView);
				populateRunnable.run();
			} else {
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerView.setAdapter(adapter);
			}

			TextView descView = (TextView) spinnerLayout.findViewById(R.id.desc);
			spinnerView.setPromptId(title);
			if (desc != -1) {
				descView.setText(desc);
			} else {
				descView.setVisibility(View.GONE);
			}

			TextView premiumView = (TextView) spinnerLayout.findViewById(R.id.premium);
			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium()))
					? View.GONE : View.VISIBLE);
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, spinnerView);
				spinnerView.setEnabled(mInAppPremiumManager.isPremium());
			}
		}

		// Preference spinners keep their value locally, spinners with checkPerm get their
		// permission label, and the rest are plain watch settings.
		if (isPref) {
			setUpPrefSpinner(spinnerView, configKey, defaultValue);
		} else if (checkPerm) {
			TextView permView = (TextView) spinnerLayout.findViewById(R.id.perm);
			setUpSpinner(spinnerView, permView, configKey, config, defaultValue);
		} else {
			setUpSpinner(spinnerView, null, configKey, config, defaultValue);
		}
	}

	protected void addFitConnection(CardContainer card) {
        if (mNeedCreateView) {
            View layoutFit = card.inflateInCard(R.layout.mob_settings_fit);
            layoutFit.setTag("layout_fit");

			// The buttons are found through the activity, so the first Fit row on screen is the
			// one wired; setFitButtonTo and mRunButtonEnable use the same ids.
			Button connect = (Button) findViewById(R.id.buttonConnectGoogleFit);
			Button install = (Button) findViewById(R.id.buttonInstallGoogleFit);
			ProgressBar bar = (ProgressBar) findViewById(R.id.buttonConnectProgressBar);
			setUpFitConnection(install, connect);
        }
    }

	/**
	 * defaultValue is a string resource id, resolved before setUpEditText.
	 */
	protected void addEditText(CardContainer card, boolean forPremium, int title, String configKey, DataMap config, int defaultValue) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		EditText editTextView = mMapTexts.get(configKey);

		if (editTextView == null) {
			View editTextLayout = card.inflateInCard(R.layout.mob_settings_edittext);
			editTextLayout.setTag("layout_" + configKey);

			TextView titleView = (TextView) editTextLayout.findViewById(R.id.title);
			titleView.setText(title);

			editTextView = (EditText) editTextLayout.findViewById(R.id.theEditText);

			TextView premiumView = (TextView) editTextLayout.findViewById(R.id.premium);
			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium()))
					? View.GONE : View.VISIBLE);
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, editTextView);
				editTextView.setEnabled(mInAppPremiumManager.isPremium());
			}
		}

		// The buttons of this field's own row, which holds the field.
		View buttonsRow = (View) editTextView.getParent();
		Button reset = (Button) buttonsRow.findViewById(R.id.reset);
		Button send = (Button) buttonsRow.findViewById(R.id.send);
		setUpEditText(editTextView, configKey, config, getResources().getString(defaultValue), reset, send);
	}

	/**
	 * Only during the first build; the caller's listener handles the paired button, and the switch
	 * value stays in the app preferences.
	 */
	protected void addSwitchForButton(CardContainer card, boolean forPremium, int title, int desc, String configKey,
									  int defaultValue, View.OnClickListener listener) {
		boolean premiumFlag = (mIsPremiumBased && forPremium);

		if (mNeedCreateView) {
            View switchForButtonLayout = card.inflateInCard(R.layout.mob_settings_switchforbutton);
            switchForButtonLayout.setTag("layout_" + configKey);

            TextView titleView = (TextView) switchForButtonLayout.findViewById(R.id.title);
            titleView.setText(title);

            Switch switchView = (Switch) switchForButtonLayout.findViewById(R.id.theSwitch);
            Button buttonView = (Button) switchForButtonLayout.findViewById(R.id.theButton);
            buttonView.setOnClickListener(listener);

            TextView descView = (TextView) switchForButtonLayout.findViewById(R.id.desc);
            if (desc != -1) {
                descView.setText(desc);
            } else {
                descView.setVisibility(View.GONE);
            }

			TextView premiumView = (TextView) switchForButtonLayout.findViewById(R.id.premium);
			premiumView.setVisibility(((!premiumFlag) || (!card.isNotPremiumCard()) || (mInAppPremiumManager.isPremium()))
					? View.GONE : View.VISIBLE);
			mMapPremiumHints.put(configKey, premiumView);
			if (premiumFlag) {
				mMapPremiumViews.put(configKey, switchView);
				switchView.setEnabled(mInAppPremiumManager.isPremium());
			}

            setUpSwitchForButton(switchView, configKey, defaultValue, buttonView);
        }
    }

    /**
     * The label shows the last update time stored under WEATHER_LAST_UPDATE in the default
     * preferences, where 0 means none yet. A click starts an update unless the last accepted click
     * is less than THRESHOLD_MILLIS old.
     */
    protected void addUpdateWeatherNowButton(CardContainer card)
    {
        if (mNeedCreateView) {
            View updateWeatherLayout = card.inflateInCard(R.layout.mob_settings_updateweather);
            Button button = (Button) updateWeatherLayout.findViewById(R.id.theButton);

            final TextView descView = (TextView) updateWeatherLayout.findViewById(R.id.desc);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long timeMs = sharedPreferences.getLong("WEATHER_LAST_UPDATE", 0);

            updateLastWeatherDate(descView, timeMs);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();

                    // Example: with the last accepted click at t, a click at t+30000 only shows
                    // the toast and one at t+61000 starts an update.
                    if (now - lastClickMillis > THRESHOLD_MILLIS) {
                        Logger.d(TAG, "onClick: Launching an update of weather.");
                        new UpdateWeatherThread().start();

                        // The label shows the click time at once, not the time the update
                        // finishes.
                        updateLastWeatherDate(descView, now);

                        lastClickMillis = now;
                    } else {
                        Logger.d(TAG, "onClick: Wait before an update of weather.");
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.updateWeatherToast), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * A time of 0 or less leaves the label unchanged; other times are formatted as "yyyy-MM-dd
     * HH:mm" in the device time zone.
     */
    private void updateLastWeatherDate(TextView textView, long timeMs)
    {
        if (timeMs > 0) {
            // create a new SimpleDateFormat for humans.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            Date d = new Date();

            // configure that date with a time in milliseconds.
            d.setTime(timeMs);

            // have the SimpleDateFormat print out your Date in a nice format.
            textView.setText(day.format(d));
        }
    }

	/**
	 * Runs the weather sequence off the UI thread; the second argument is true when no watch node
	 * is known.
	 */
	class UpdateWeatherThread extends Thread {
		public void run() {
            WeatherSequence weatherSequence = new WeatherSequence(AbstractWatchFaceCompanionConfigActivity.this, mPeerId == null);
            weatherSequence.execute();
		}
	}

	/**
	 * With a known peer the serialized DataMap goes to the watch on the feature path, without
	 * waiting for a result. In every case a background thread saves the whole preset and asks
	 * UpdateWidgetService to redraw when a widget is active.
	 */
	private void sendRawConfigUpdateMessage(final DataMap config) {
        if (mPeerId != null) {
			byte[] rawData = config.toByteArray();

            // Send the config to the watch
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, AbstractMobileApplication.getInstance().getFeaturePath(), rawData);

            Toast.makeText(getBaseContext(), getResources().getString(R.string.configsent), Toast.LENGTH_SHORT).show();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole preset is saved rather than this map, because the caller already wrote
                // the new value into mPreset.
                saveCurrentPreset();

                Context context = getApplicationContext();

                if (WatchFaceWidget.isAnyWidgetActive(context)) {
                    Logger.d(TAG, "run: Widget should be updated!");

                    Intent serviceIntent = new Intent(context, UpdateWidgetService.class);
                    serviceIntent.setAction(UpdateWidgetService.getWidgetDrawAction());
                    context.startService(serviceIntent);
                } else {
                    Logger.d(TAG, "run: No Widget to update!");
				}
			}
		});
		thread.start();
	}

    /**
     * Sends a one-key map; the log shows the value in hex, e.g. red 0xFFFF0000 appears as
     * "ffff0000".
     */
    private void sendConfigUpdateMessage(String configKey, int value) {
        final DataMap config = new DataMap();
		config.putInt(configKey, value);
		sendRawConfigUpdateMessage(config);
		Logger.d(TAG, "sendConfigUpdateMessage: Sent watch face config message: " + configKey + " -> " + Integer.toHexString(value));
	}

    private void sendStrConfigUpdateMessage(String configKey, String value) {
		final DataMap config = new DataMap();
		config.putString(configKey, value);
		sendRawConfigUpdateMessage(config);
		Logger.d(TAG, "sendStrConfigUpdateMessage: Sent watch face config message: " + configKey + " -> " + value);
	}

	public abstract boolean isAdBased();

	protected abstract String getInAppPurchasePublicKey();

    /**
     * Passes results to the billing manager, which handles its own purchase request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult: onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        if (mInAppPremiumManager != null && mInAppPremiumManager.handleActivityResult(requestCode, resultCode, data)) {
            Logger.d(TAG, "onActivityResult: onActivityResult handled by IABUtil.");
        }
    }

    class PeerTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... args) {
			Logger.d(TAG, "doInBackground: ");
			if (mPeerId == null) {
				NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
				List<Node> nodes = result.getNodes();
				// With several connected nodes the first one in the returned list is used; none
				// leaves mPeerId null.
				if (nodes.size() > 0) {
					mPeerId = nodes.get(0).getId();
				}
			}

			return mPeerId;
		}

		@Override
		protected void onPostExecute(String peerId) {
			super.onPostExecute(peerId);
			Logger.d(TAG, "onPostExecute: peerId = " + peerId);
			if (peerId != null) {
				// Actually request data from the watch
				Uri uri = new Uri.Builder()
						.scheme("wear")
						.path(AbstractMobileApplication.getInstance().getFeaturePath())
						.authority(peerId)
						.build();
				Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
						.setResultCallback(AbstractWatchFaceCompanionConfigActivity.this);
			} else {
				loadForWidget();
				showErrorCode(ERROR_CODE_NOPEER);
			}
		}
	}

	/**
	 * Sets the label, disables the button and shows the progress bar; any pending re-enable is
	 * cancelled, and with enableAfterDelay the button comes back after 5000 ms. Nothing happens
	 * when the Fit row is absent.
	 */
	private void setFitButtonTo(String text, boolean enableAfterDelay) {
		Button aButton = (Button) findViewById(R.id.buttonConnectGoogleFit);
		if (aButton != null) {
			aButton.setText(text);
			aButton.setEnabled(false);

			ProgressBar aBar = (ProgressBar) findViewById(R.id.buttonConnectProgressBar);
			aBar.setIndeterminate(true);
			aBar.setVisibility(View.VISIBLE);

			mHandlerButton.removeCallbacks(mRunButtonEnable);
			if (enableAfterDelay) {
				mHandlerButton.postDelayed(mRunButtonEnable, 5000);
			}
		}
	}

	/**
	 * Built once and connected by setUpAllPickers. A connection relabels the button DISCONNECT and
	 * refreshes the hints of every widget key; a failure relabels it CONNECT. Both re-enable the
	 * button after the delay.
	 */
	private void buildCheckFitnessClient() {
		Logger.d(TAG, "buildCheckFitnessClient: ");

		if (mGoogleApiCheckFitClient == null) {
			mGoogleApiCheckFitClient = new GoogleApiClient.Builder(this)
					.addApi(Fitness.HISTORY_API)
					.addApi(Fitness.CONFIG_API)
					.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
					.addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							Logger.d(TAG, "CheckFit Connected");
							setFitButtonTo("DISCONNECT", true);
							for(int i=0 ; i < mWidgetConfigKeys.size() ; i++) {
								String configKey = mWidgetConfigKeys.get(i);
								updateCheckPermForFit(configKey);
							}
						}

						@Override
						public void onConnectionSuspended(int i) {
							Logger.d(TAG, "onConnectionSuspended: CheckFit Connection suspended");
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
							Logger.d(TAG, "onConnectionFailed: CheckFit Connection failed");
							setFitButtonTo("CONNECT", true);
						}
					})
					.build();
		}
	}

	/**
	 * Fills a spinner's adapter from code. addSpinner calls setSpinner and then run; without a
	 * spinner run only logs a warning.
	 */
	public abstract class SpinnerPopulateRunnable implements Runnable {
		protected Spinner mSpinnerView = null;

		SpinnerPopulateRunnable() {
		}

		@Override
		public void run() {
			if (mSpinnerView == null) {
				Logger.w(TAG, "run: No spinner defined...");
			} else {
				initialize();
			}
		}

		public void setSpinner(Spinner spinnerView) {
			mSpinnerView = spinnerView;
		}

		protected abstract void initialize();
	}

	/**
	 * Position 0 holds the screenOn1 entry and position i from 1 on holds the time zone at index
	 * i-1 of the timezones array, e.g. position 3 is the third id.
	 */
	public class TimezonePopulateRunnable extends SpinnerPopulateRunnable {
		public TimezonePopulateRunnable() {
			super();
		}

		@Override
		protected void initialize() {
			String[] timeZoneIds = getResources().getStringArray(R.array.timezones);

			ArrayList<String> tz = new ArrayList<>();

			tz.add(getResources().getString(R.string.screenOn1));
			for (int i = 0; i < timeZoneIds.length; i++) {
				tz.add(Utils.displayTimeZone(TimeZone.getTimeZone(timeZoneIds[i])));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					AbstractWatchFaceCompanionConfigActivity.this,
					android.R.layout.simple_spinner_item, tz);
			mSpinnerView.setAdapter(adapter);
		}
	}
}
