/*
 * Lists the options of one spinner setting, one row per label, reading the key, labels, drawables,
 * widget flag, parent row position and default value from the launching intent in onCreate. On the
 * first fetch, onFetched builds one SpinnerItemConfigItem per label, using the label's index as
 * its value, and all of these rows share the fetched map. The extra keys and
 * SPINNER_CONFIG_REQUEST_CODE are also what AbstractSettingsActivity.onActivityResult reads from a
 * returning spinner result.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

/**
 * Lists the values of a spinner setting so that one of them can be picked.
 */
public class ConfigSpinnerActivity extends AbstractSettingsActivity {

    public static final String CONFIG_KEY = "CONFIG_KEY";
    public static final String VALUES_KEY = "VALUES_KEY";
    public static final String DRAWABLE_VALUES_KEY = "DRAWABLE_VALUES_KEY";
    public static final String IS_WIDGET_KEY = "IS_WIDGET_KEY";
    public static final String POSITION_KEY = "POSITION_KEY";
    public static final String SELECTED_VALUE_KEY = "SELECTED_VALUE_KEY";
    public static final String DEFAULT_VALUE_KEY = "DEFAULT_VALUE_KEY";

    /**
     * AbstractSettingsActivity.onActivityResult matches spinner results against this code.
     */
    public static final int SPINNER_CONFIG_REQUEST_CODE = 1001;

    private String[] mValues;
    private String mConfigKey;
    private boolean mIsWidget;
    private int mDrawableValuesId;
    private int mParentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfigKey = getIntent().getStringExtra(CONFIG_KEY);
        mValues = getIntent().getStringArrayExtra(VALUES_KEY);
        // -1 when the launching intent has no drawables extra.
        mDrawableValuesId = getIntent().getIntExtra(DRAWABLE_VALUES_KEY, -1);
        mIsWidget = getIntent().getBooleanExtra(IS_WIDGET_KEY, false);
        mParentPosition = getIntent().getIntExtra(POSITION_KEY, 0);
    }

    @Override
    protected void onFetched(DataMap config) {

        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();
        // A key not stored yet holds the calling row's default.
        if (!config.containsKey(mConfigKey)) {
            // Only changes the in-memory map the rows share; a missing DEFAULT_VALUE_KEY seeds 0.
            config.putInt(mConfigKey, getIntent().getIntExtra(DEFAULT_VALUE_KEY, 0));
        }

        // VALUES_KEY must be present, since a null mValues has no length. Example: labels
        // {"Off","On","Auto"} give three rows with values 0, 1 and 2.
        for(int i = 0; i < mValues.length; i++) {
            ConfigData.SpinnerItemConfigItem item = new ConfigData.SpinnerItemConfigItem(
                    mConfigKey,
                    config,
                    mValues[i],
                    i,
                    mDrawableValuesId);

            if (mIsWidget) {
                item.asWidgetConfig();
            }

            settingsConfigData.add(item);
        }

        setData(settingsConfigData);
    }

    /**
     * The row position in the calling list, taken from POSITION_KEY in onCreate, or 0 if absent.
     */
    public int getParentPosition() {
        return mParentPosition;
    }
}
