package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.AbstractDataSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.CaloriesSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.DistanceSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.FitSequence;

/**
 * Activité pour gérer la connexion à Google Fit et l'autorisation d'accès aux données.
 */
public class FitRequestActivity extends AppCompatActivity {
    // Tag
    private static final String TAG = "FitRequestActivity";

    // Paramètres
    private static final String EXTRA_WIDGET_ID = "widget_id";
    /**
     * Bundle key that carries authInProgress across activity recreation, so a rotation while the
     * Fit consent screen is up does not start a second resolution.
     */
    private static final String AUTH_PENDING = "auth_state_pending";

    // Request code
    private static final int REQUEST_OAUTH = 1;

    // GoogleFit Client
    private GoogleApiClient mGoogleApiFitClient;
    /**
     * Set just before startResolutionForResult and cleared when the REQUEST_OAUTH result arrives
     * or the consent screen cannot be started.
     * While it is true, further connection failures do not open another consent screen.
     */
    private boolean authInProgress = false;

    // ID du Widget demandé (7 par défaut)
    private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

    /**
     * Start the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing WIDGET_ID
        mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

        // The pending flag is restored only on recreation. A fresh launch starts with it false.
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        //Setting fullscreen for this activity (API 21 or later)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content draw under the status bar, which changeStatusBarColor
            // then makes transparent. Both are applied only on API 21+, where setStatusBarColor
            // exists.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_fit);

        // Builds a GoogleApiClient. Uses the addApi() method to request the Google Fit API.
        buildFitnessClient();

        changeStatusBarColor();

        // Textes
        TextView textViewTitle = (TextView) findViewById(R.id.title);
        TextView textViewDesc = (TextView) findViewById(R.id.desc);
        textViewTitle.setText(getString(R.string.slide_fit_title, AbstractApplication.getInstance().getAppName()));
        textViewDesc.setText(getString(R.string.slide_fit_desc, getString(R.string.widget4)));

        // Boutons
        Button btnSkip = (Button) findViewById(R.id.btn_skip);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        Button btnNextInstall = (Button) findViewById(R.id.btn_nextinstall);
        Button btnConnect = (Button) findViewById(R.id.btn_connect);
        Button btnInstall = (Button) findViewById(R.id.btn_install);

        // Annulation
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Install ?
        View.OnClickListener onInstallClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "Install Google Account");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness"));
                startActivity(intent);
            }
        };
        // Both install buttons share one listener. onStart shows only the pair that matches
        // whether Fit is installed.
        btnNextInstall.setOnClickListener(onInstallClickListener);
        btnInstall.setOnClickListener(onInstallClickListener);
        // Connect ?
        View.OnClickListener onConnectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first connect on an unauthorized account normally ends in onConnectionFailed
                // with a resolution, which opens the consent screen. After consent,
                // onActivityResult connects again.
                mGoogleApiFitClient.connect();
            }
        };
        btnNext.setOnClickListener(onConnectClickListener);
        btnConnect.setOnClickListener(onConnectClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Button visibility is set in onStart rather than onCreate, so coming back from the store
        // after installing Fit shows the connect buttons without recreating the activity.
        Button btnConnect = (Button) findViewById(R.id.btn_connect);
        Button btnInstall = (Button) findViewById(R.id.btn_install);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        Button btnNextInstall = (Button) findViewById(R.id.btn_nextinstall);
        // Check installation
        boolean installed = true;
        PackageManager pm = getPackageManager();
        try {
            // Only whether the package exists matters. NameNotFoundException means the Fit app is
            // not installed.
            pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        btnNext.setVisibility(installed ? View.VISIBLE : View.GONE);
        btnNextInstall.setVisibility(installed ? View.GONE : View.VISIBLE);
        btnInstall.setVisibility(installed ? View.GONE : View.VISIBLE);
        // When Fit is missing, btnConnect stays visible but disabled, while btnNext is swapped for
        // btnNextInstall.
        btnConnect.setEnabled(installed);
    }

    @Override
    protected void onDestroy() {
        // The client is built on this activity, so it is released with it.
        mGoogleApiFitClient.disconnect();
        super.onDestroy();
    }

    /**
     * Triggers activity to be shown
     * @param context Context
     * @param widgetId Le Widget demandant l'activité
     */
    public static void askForConnection(Context context, int widgetId){
        // Build Intent
        Intent activityIntent = new Intent(context, FitRequestActivity.class);
        activityIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
        // NEW_TASK is needed because the caller may pass a non-Activity context, and starting an
        // activity from one without this flag throws.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start activity
        context.startActivity(activityIntent);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Called from Google Fitness
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // Only the result of the resolution started in onConnectionFailed is handled. The flag is
        // cleared whatever the result, so a later failure can open consent again. On cancel
        // nothing reconnects and the screen stays open.
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiFitClient.isConnecting() && !mGoogleApiFitClient.isConnected()) {
                    mGoogleApiFitClient.connect();
                }
            }
        }
    }

    /**
     * Saves the resolving dialog flag so that we don't duplicate the resolution flow if we allow
     * rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    /**
     * Build a {@link GoogleApiClient} that will authenticate the user and allow the application to connect to Fitness
     * APIs. The scopes included should match the scopes your app needs (see documentation for details). Authentication
     * will occasionlly fail intentionally, and in those cases, there will be a known resolution, which the OnConnection
     * Failed listener will handle. <p> The {@link GoogleApiClient.ConnectionCallbacks} will notify the application when the client
     * successfully connects.
     */
    private void buildFitnessClient() {
        Logger.d(TAG, "buildFitnessClient: ");
        // Create the Google API Client
        if (null == mGoogleApiFitClient) {
            // The client is built once and not connected here. Connection starts only from the
            // buttons or after consent is granted.
            mGoogleApiFitClient = new GoogleApiClient.Builder(this)
                    // Pour lire les données
                    .addApi(Fitness.HISTORY_API)
                    // Pour s'enregistrer
                    .addApi(Fitness.CONFIG_API)
                    // Scopes nécessaires
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read")).addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle bundle) {
                                    Logger.d(TAG, "Fit Connected");
                                    Toast.makeText(FitRequestActivity.this, "Connected to Google Fit", Toast.LENGTH_SHORT)
                                            .show();
                                    // Update the widget
                                    Logger.d(TAG, "Launching an update now.");
                                    // The application context is passed because the thread
                                    // outlives this activity, which finishes right after starting
                                    // it.
                                    UpdateNowThread updateNow = new UpdateNowThread(getApplicationContext(), mWidgetId);
                                    updateNow.start();
                                    // Activité aboutie
                                    finish();
                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                    // If your connection to the sensor gets lost at some point,
                                    // you'll be able to determine the reason and react to it here.
                                    Logger.d(TAG, "Fit Connection suspended");
                                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        Logger.d(TAG, "Fit Connection lost. Cause: Network Lost.");
                                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Logger.d(TAG, "Fit Connection lost. Reason: Service Disconnected");
                                    }
                                }
                            }
                    ).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult result) {
                            Logger.d(TAG, "Fit Connection failed. Cause: " + result.toString());
                            // Without a resolution, the error dialog is shown, if the error has
                            // one, and the flag is left unchanged. Its request code 0 is not
                            // REQUEST_OAUTH, so closing it never reaches the reconnect branch.
                            if (!result.hasResolution()) {
                                // Show the localized error dialog
                                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), FitRequestActivity.this,
                                        0);
                                if (errorDialog != null) {
                                    errorDialog.show();
                                }
                                return;
                            }
                            // The failure has a resolution. Resolve it.
                            // Called typically when the app is not yet authorized, and an authorization
                            // dialog is displayed to the user.
                            if (!authInProgress) {
                                try {
                                    Logger.d(TAG, "Fit Attempting to resolve failed connection");
                                    // The flag is set before the consent screen starts, so a
                                    // failure delivered while that screen is showing does not
                                    // launch a second one.
                                    authInProgress = true;
                                    result.startResolutionForResult(FitRequestActivity.this, REQUEST_OAUTH);
                                } catch (IntentSender.SendIntentException e) {
                                    Logger.d(TAG, "Fit Exception while starting resolution activity: " + e.getMessage());
                                    authInProgress = false;
                                }
                            }
                        }
                    }).build();
        }
    }

    /**
     * Refreshes the widget's data outside the main thread. Only ids 2, 9 and 10 have a Fit
     * sequence. Any other id, including the default NONE, does nothing.
     */
    class UpdateNowThread extends Thread {
        /**
         * Le contexte permettant de maintenir le widget à jour
         */
        private Context mContext;
        /**
         * Le widgetId à mettre à jour
         */
        private int mWidgetId;

        public UpdateNowThread(Context context, int widgetId) {
            mContext = context;
            mWidgetId = widgetId;
        }

        @Override
        public void run() {
            AbstractDataSequence updateSeq = null;
            // This is the thread's own copy of the id, which shadows the activity field.
            switch (mWidgetId) {
                case BaseConfig.WIDGET_TYPE_RUNNER: // Podomètre
                    updateSeq = new FitSequence(mContext);
                    break;
                case BaseConfig.WIDGET_TYPE_CALORIES: // Calories
                    updateSeq = new CaloriesSequence(mContext);
                    break;
                case BaseConfig.WIDGET_TYPE_DISTANCE: // Distance
                    updateSeq = new DistanceSequence(mContext);
                    break;
            }
            if (updateSeq != null) {
                updateSeq.execute();
            }
        }
    }
}
