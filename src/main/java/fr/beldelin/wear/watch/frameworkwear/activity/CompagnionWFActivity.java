/*
 * Points the user to more watch faces. onCreate fills the shared button layout with a description,
 * a list icon and a discover label. onClickOpen then opens a fixed store search URI with a view
 * intent on the watch.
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
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompagnionWFActivity extends WearableActivity {

    private static final String TAG = "CompagnionWFActivity";

    /**
     * Store search query used as is. Unlike the rate screen's URI, it does not come from the
     * application instance.
     */
    private static final String PLAY_STORE_APP_URI =
            "market://search?q=sampledevstudio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_button);
        setAmbientEnabled();

        String desc =  getResources().getString(R.string.config_wf_more) +
                       getResources().getString(R.string.config_wf_desc);
        Logger.d(TAG, "onCreate: " + desc);
        TextView mInformationTextView = (TextView) findViewById(R.id.information_text_view);
        mInformationTextView.setText(desc);

        CircledImageView mRemoteOpenButton = (CircledImageView) findViewById(R.id.remote_open_button_circle);
        // Made visible explicitly, since this screen always offers its action.
        mRemoteOpenButton.setVisibility(View.VISIBLE);
        mRemoteOpenButton.setImageResource(R.drawable.ic_list);
        TextView mRemoteOpenText = (TextView) findViewById(R.id.openOnPhone);
        mRemoteOpenText.setText(getResources().getString(R.string.config_wf_discover));
    }

    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open.");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_APP_URI));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG, "onClick: Activity play store not found??");
        }
    }
}
