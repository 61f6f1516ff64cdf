package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

/**
 * Transparent trampoline that opens the provider chooser for one complication. It finishes on the
 * chooser's answer, a pick or a cancel.
 */
public class ComplicationRequestActivity extends Activity {

    /**
     * Request code for launching the provider chooser intent.
     */
    private static final int PROVIDER_CHOOSER_REQUEST_CODE = 1;
    private static final String TAG = "ComplicationRequestActi";

    // Whether ranged-value complications are accepted, globally or per complication id
    public static boolean mAcceptRangeComplication = true;
    /**
     * One entry per complication id. With the global flag off, only ids 0 to 2 are valid, and
     * others throw ArrayIndexOutOfBoundsException.
     */
    public static boolean [] mAcceptRangeComplicationById = { false, false, false };

    /**
     * Both ranged branches return the same four types. Otherwise the ranged value type is left
     * out.
     */
    public static int[] getComplicationSupportedTypes(int complicationId) {
        if (mAcceptRangeComplication) {
            return new int[] {
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON
            };
        } else if (mAcceptRangeComplicationById[complicationId]) {
            return new int[] {
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON
            };
        } else {
            return new int[] {
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any answer of the chooser, a pick or a cancel, finishes the activity. The chosen
        // provider is logged, not stored.
        if (requestCode == PROVIDER_CHOOSER_REQUEST_CODE
                && resultCode == RESULT_OK) {

            // Retrieves the information for the selected complication provider.
            ComplicationProviderInfo complicationProviderInfo =
                    data.getParcelableExtra(
                            "android.support.wearable.complications.EXTRA_PROVIDER_INFO");
            Logger.d(TAG, "onActivityResult: Selected Provider: " + complicationProviderInfo);
        }
        finish();
    }

    /**
     * Start the provider chooser for the complication id given in the intent, once: not again
     * when the activity is recreated or comes back from the chooser.
     * See {@link ComplicationHelperActivity} for details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Defaults to id 0 when the extra is absent.
        int complicationId = getIntent().getIntExtra("COMPLICATION_ID",0);
        startActivityForResult(
                ComplicationHelperActivity.createProviderChooserHelperIntent(
                        getApplicationContext(),
                        new ComponentName(getApplicationContext(), AbstractWearApplication.getInstance().getWatchFaceClass()),
                        complicationId,
                        getComplicationSupportedTypes(complicationId)),
                PROVIDER_CHOOSER_REQUEST_CODE);
    }
}
