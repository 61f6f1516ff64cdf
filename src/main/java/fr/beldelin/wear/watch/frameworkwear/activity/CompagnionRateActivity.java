/*
 * Invites the user to rate the app. onCreate fills the shared button layout with a description, a
 * star icon and a rate label. The button's onClickOpen then opens the application's store URI with
 * a view intent on the watch itself.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompagnionRateActivity extends WearableActivity {

    private static final String TAG = "CompagnionRateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_button);
        setAmbientEnabled();

        String desc =  getResources().getString(R.string.config_wf_more) +
                getResources().getString(R.string.config_rate_desc);
        Logger.d(TAG, "onCreate: " + desc);
        TextView mInformationTextView = (TextView) findViewById(R.id.information_text_view);
        mInformationTextView.setText(desc);

        CircledImageView mRemoteOpenButton = (CircledImageView) findViewById(R.id.remote_open_button_circle);
        // Made visible explicitly, since this screen always offers its action whatever the
        // layout's default.
        mRemoteOpenButton.setVisibility(View.VISIBLE);
        mRemoteOpenButton.setImageResource(R.drawable.ic_star_border);
        TextView mRemoteOpenText = (TextView) findViewById(R.id.openOnPhone);
        mRemoteOpenText.setText(getResources().getString(R.string.config_wf_rate));
    }

    /**
     * Launches on the watch, unlike the remote phone launch used by the companion check screen.
     */
    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open.");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AbstractWearApplication.getInstance().getPlayStoreUri()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG, "onClickOpen: no store on the watch");
        }
    }
}
