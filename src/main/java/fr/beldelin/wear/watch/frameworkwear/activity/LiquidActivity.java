/*
 * Shows a counter for one drink, coffee or water, and lets the user step it up or down. Each step
 * updates the displayed number and sends a local broadcast with the action LIQUID_CHANGE, carrying
 * the drink key and the new total. The starting drink and value come from the launching intent's
 * extras under the same keys, so the launcher and any receiver share one key set.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

public class LiquidActivity extends WearableActivity {

    private static final String TAG = "LiquidActivity";

    /**
     * These are the action string of the broadcast and the keys of its two extras, which are also
     * read from the launching intent.
     */
    public static final String LIQUID_CHANGE_INTENT_KEY = "LIQUID_CHANGE";
    public static final String LIQUID_CHANGE_DATA_KEY = "LIQUID_CHANGE_DATA";
    public static final String LIQUID_CHANGE_VALUE_KEY = "LIQUID_CHANGE_VALUE";

    public static final String COFFEE_DATA = "COFFEE";
    public static final String WATER_DATA = "WATER";

    /**
     * Drink key and current count. mValue is the single source for both the text and the
     * broadcast.
     */
    private String mData = "";
    private int mValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mData = intent.getStringExtra(LIQUID_CHANGE_DATA_KEY);
        mValue = intent.getIntExtra(LIQUID_CHANGE_VALUE_KEY, 0);

        setContentView(R.layout.w_activity_liquid);

        ImageView imageView = (ImageView) findViewById(R.id.icon);
        // An unknown or missing key leaves the layout's default image, but the counter still works
        // and its broadcasts carry that key unchanged.
        if (COFFEE_DATA.equals(mData)) {
            imageView.setImageResource(R.drawable.caffeine);
        } else if (WATER_DATA.equals(mData)) {
            imageView.setImageResource(R.drawable.water);
        } else {
            Logger.w(TAG, "onReceive: Unknown liquid data");
        }

        TextView textView = (TextView) findViewById(R.id.textCount);
        textView.setText(Integer.toString(mValue));
    }

    /**
     * Redraws the count and notifies in-process receivers. It runs after every change so the
     * screen and the broadcast never diverge.
     */
    private void updateValue() {
        TextView textView = (TextView) findViewById(R.id.textCount);
        textView.setText(Integer.toString(mValue));

        Intent i = new Intent(LIQUID_CHANGE_INTENT_KEY);
        i.putExtra(LIQUID_CHANGE_DATA_KEY, mData);
        i.putExtra(LIQUID_CHANGE_VALUE_KEY, mValue);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Each tap moves the count by one and broadcasts the new absolute value, not the difference.
     */
    public void onClickLess(View view) {
        mValue--;
        Logger.d(TAG, "onClickLess: " + mValue);
        updateValue();
    }

    public void onClickMore(View view) {
        mValue++;
        Logger.d(TAG, "onClickMore: " + mValue);
        updateValue();
    }

}
