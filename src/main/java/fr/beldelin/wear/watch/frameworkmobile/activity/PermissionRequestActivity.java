package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.AbstractDataSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.CallsSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.SmsSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks in one request for the runtime permissions a widget still lacks, then refreshes that widget
 * once all of them are granted.
 */
public class PermissionRequestActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    // Tag
    private static final String TAG = "PermissionRequestActivi";
    // Paramètres
    public static final String EXTRA_WIDGET_ID = "widget_id";
    // Code de réponse
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;
    // ID du Widget demandé (7 par défaut)
    private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Missing WIDGET_ID
        mWidgetId = getIntent().getIntExtra( EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE );
        // Liste des permissions nécessaires
        final List<String> listPermissionsNeeded = checkPermissionForWidget( this, mWidgetId );
        // The check is repeated on every creation because permissions may have been granted since
        // launch. Ids with no permission set, such as the default NONE, also give an empty list. The
        // activity closes before any layout is set, so nothing is shown.
        if( listPermissionsNeeded.size() == 0 ){
            Logger.d(TAG, "All permissions required are already granted...");
            // Stop right here
            finish();
            return;
        }
        //Setting fullscreen for this activity (API 21 or later)
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView( R.layout.activity_perm);

        changeStatusBarColor();

        // Nom du Widget
        String widgetName = getFeatureName();

        // Textes
        TextView textViewTitle = (TextView)findViewById( R.id.title );
        TextView textViewDesc = (TextView)findViewById( R.id.desc );
        textViewTitle.setText( getString( R.string.slide_perm_title, AbstractApplication.getInstance().getAppName()));
        // widgetName is empty for ids other than 0, 3, 4 and 5. Those ids never get here, because
        // their permission list is empty and the activity has already finished.
        textViewDesc.setText( getString( R.string.slide_perm_desc, widgetName.toUpperCase()));

        // Boutons
        Button btnSkip = (Button)findViewById( R.id.btn_skip );
        Button btnNext = (Button)findViewById( R.id.btn_next );
        Button btnAllow = (Button)findViewById( R.id.btn_connect );

        // Affichage d'une information ? (appels ou SMS)
        if( mWidgetId == BaseConfig.WIDGET_TYPE_MISSED_CALLS || mWidgetId == BaseConfig.WIDGET_TYPE_UNREAD_SMS ){
            // Afficher une information à l'utilisateur
            displayInfoToUser();
        }

        // Annulation
        btnSkip.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Demander l'invite de permission
        View.OnClickListener onRequestClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request permission
                ActivityCompat.requestPermissions(PermissionRequestActivity.this, listPermissionsNeeded.toArray(new String[0]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        };
        // Both buttons send the same request, using the list computed once in onCreate.
        btnNext.setOnClickListener( onRequestClickListener);
        btnAllow.setOnClickListener( onRequestClickListener);
    }

    /**
     * Retourne le nom de la feature
     * @return Le nom de la feature
     */
    private String getFeatureName(){
        String widgetName = "";
        switch( mWidgetId ){
            case BaseConfig.WIDGET_TYPE_WEATHER: widgetName = getString( R.string.widget1 ); break; // Météo
            case BaseConfig.WIDGET_TYPE_UNREAD_SMS: widgetName = getString( R.string.widget5 ); break; // SMS
            case BaseConfig.WIDGET_TYPE_GMAIL: widgetName = getString( R.string.widget6 ); break; // Gmail
            case BaseConfig.WIDGET_TYPE_MISSED_CALLS: widgetName = getString( R.string.widget7 ); break; // Appels
        }
        return widgetName;
    }

    /**
     * Affiche une information à l'utilisateur sur l'activation de la fonction.
     */
    private void displayInfoToUser(){
        // For ids 3 and 5 this dialog covers the screen, and both OK and cancel finish the
        // activity. From this path no permission request is made for those ids.
        String title = getString(R.string.dialog_deactivated_title, getFeatureName());
        // Message à afficher
        String htmlMsg = getString(R.string.dialog_deactivated_text, getFeatureName());

        TextView messageText = new TextView( this );
        messageText.setText( Html.fromHtml(htmlMsg) );
        messageText.setClickable(true);
        // Without LinkMovementMethod, links rendered by Html.fromHtml show but do not respond to
        // taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout container = new FrameLayout( this );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );
        // The margin is a pixel size from the dimen resource. It is applied left, right and top
        // only.
        int margin = getResources().getDimensionPixelSize( R.dimen.dialog_margin );
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        messageText.setLayoutParams( params );
        container.addView( messageText );

        TypedValue value = new TypedValue();
        // resolveRefs true yields the drawable's resourceId. If the theme lacks icLauncher,
        // resourceId stays 0.
        getTheme().resolveAttribute(R.attr.icLauncher, value, true);

        AlertDialog alert = new AlertDialog.Builder( this )
                .setTitle( title )
                .setView(container)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // Fermeture de la sliding activity
                        finish();
                    }
                })
                .setPositiveButton( getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Fermeture de la sliding activity
                        finish();
                    }
                })
                .setIcon(value.resourceId)
                .show();
    }

    /**
     * Called by the Android OS only to notify if request permission has been 'successfull' or not.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Logger.d( TAG, "Request code: " + requestCode );
        // Other request codes are ignored and the activity stays open.
        if(requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // With empty grantResults, which Android delivers when the request is interrupted,
            // allGranted stays true and the update still runs.
            boolean allGranted = true;
            // Les permissions demandées
            for(int i=0; i<grantResults.length; i++){
                Logger.d( TAG, "    Permission: " + permissions[i] + ", Result: " + (grantResults[i]==PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED") );
                if( grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                    allGranted = false;
                }
            }
            // Tout accepté ?
            if( !allGranted ){
                // Any single denial closes the screen with no refresh and no new prompt.
                finish();
            } else {
                // Update the widget
                Logger.d(TAG, "Launching an update now.");
                // The application context is passed because the thread outlives this activity,
                // which finishes right after starting it.
                UpdateNowThread updateNow = new UpdateNowThread( getApplicationContext(), mWidgetId );
                updateNow.start();
                // Stop here
                finish();
            }
        }
    }

    /**
     * Retourne la liste des permissions demandées pour le Widget précisé
     * @param context Le contexte de l'appli
     * @param widgetType Le type de Widget
     * @return La liste des permissions demandées pour le Widget précisé
     */
    public static List<String> checkPermissionForWidget( Context context, int widgetType ){
        // listPermission holds the full set for the widget type, and listPermissionsNeeded holds
        // the subset not yet granted. An unknown type gives an empty result, which callers treat
        // as all granted.
        List<String> listPermission = new ArrayList<>();
        List<String> listPermissionsNeeded = new ArrayList<>();
        switch( widgetType ){
            case BaseConfig.WIDGET_TYPE_WEATHER: // Météo
                listPermission.add( Manifest.permission.ACCESS_FINE_LOCATION );  break;
            case BaseConfig.WIDGET_TYPE_UNREAD_SMS: // SMS
                listPermission.add( Manifest.permission.RECEIVE_SMS );
                listPermission.add( Manifest.permission.READ_SMS );
                listPermission.add( Manifest.permission.READ_CONTACTS );
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL: // Gmail
                // This permission string does not come from Manifest.permission. It is checked and
                // requested the same way as the others.
                listPermission.add( "com.google.android.gm.permission.READ_CONTENT_PROVIDER" );
                listPermission.add( Manifest.permission.GET_ACCOUNTS );
                listPermission.add( Manifest.permission.READ_CONTACTS );
                break;
            case BaseConfig.WIDGET_TYPE_MISSED_CALLS: // Appels
                listPermission.add( Manifest.permission.READ_CALL_LOG );
                listPermission.add( Manifest.permission.READ_CONTACTS );
        }
        // Liste des autorisations
        for( String permission : listPermission ){
            Logger.d( TAG, "Check for permission " + permission );
            int result = ContextCompat.checkSelfPermission(context, permission );
            if( result != PackageManager.PERMISSION_GRANTED ){
                Logger.d( TAG, "... request" );
                listPermissionsNeeded.add( permission );
            } else {
                Logger.d( TAG, "... granted" );
            }
        }
        return listPermissionsNeeded;
    }

    /**
     * S'il manque des autorisations, activer cette activité.
     * @param context  Le context de l'appli
     * @param widgetType Le type de widget
     */
    public static void checkAndAskIfNeeded(Context context, int widgetType ) {
        // Liste des permissions nécessaires
        List<String> listPermissionsNeeded = checkPermissionForWidget( context, widgetType );
        // Nothing is launched when no permission is missing.
        if( listPermissionsNeeded.size() == 0 ){
            Logger.d(TAG, "All permissions required are already granted...");
        } else {
            // Build Intent
            Intent activityIntent = new Intent(context, PermissionRequestActivity.class);
            // NEW_TASK is needed because the caller may pass a non-Activity context.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.putExtra(EXTRA_WIDGET_ID, widgetType);
            // Start activity
            context.startActivity(activityIntent);
        }
    }
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The ids here must match those in checkPermissionForWidget, or a granted widget gets no
     * refresh.
     */
    class UpdateNowThread extends Thread {
        /** Le contexte permettant de maintenir le widget à jour */
        private Context mContext;
        /** Le widgetId à mettre à jour */
        private int mWidgetId;

        public UpdateNowThread( Context context, int widgetId ){
            mContext = context;
            mWidgetId = widgetId;
        }

        @Override
        public void run() {
            AbstractDataSequence updateSeq = null;
            switch( mWidgetId ){
                case BaseConfig.WIDGET_TYPE_WEATHER: // Météo
                    updateSeq = new WeatherSequence(mContext);
                    break;
                case BaseConfig.WIDGET_TYPE_UNREAD_SMS: // SMS
                    updateSeq = new SmsSequence(mContext);
                    break;
                case BaseConfig.WIDGET_TYPE_GMAIL: // Gmail
                    updateSeq = new GmailSequence(mContext);
                    break;
                case BaseConfig.WIDGET_TYPE_MISSED_CALLS: // Appels
                    updateSeq = new CallsSequence(mContext);
                    break;
            }
            if( updateSeq != null ){
                updateSeq.execute();
            }
        }
    }
}
