/*
 * Row models for the settings lists. Each subclass of ConfigItemType holds a config key and the
 * DataMap that rows built in the same fetch share, plus the fields for its kind of row.
 * getConfigType returns the SettingsRecyclerViewAdapter view-type constant that matches the item.
 * The int fields such as name, content, values and drawableValues are stored exactly as the
 * callers pass them.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.view.View;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public class ConfigData {
    /**
     * Base row: configKey names the setting in config, and config is the map instance the caller
     * passed in, stored without copying.
     */
    public static abstract class ConfigItemType {
        public String configKey;
        public DataMap config;
        /**
         * Package-private in the base; each subclass overrides it as public.
         */
        abstract int getConfigType();
    }

    public static class ColorConfigItem extends ConfigItemType {
        public int name;
        public int defaultColor;
        public int colorArray;
        public boolean available;

        /**
         * Parameters map to differently named fields: pickerLabel goes to name, pickerColorArray
         * to colorArray, defaultColorValue to defaultColor.
         */
        public ColorConfigItem(boolean available, String configKey, DataMap config,
                               int defaultColorValue, int pickerColorArray, int pickerLabel) {

            this.available = available;

            this.configKey = configKey;
            this.config = config;

            defaultColor = defaultColorValue;
            name = pickerLabel;
            colorArray = pickerColorArray;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_COLOR_CONFIG;
        }
    }

    public static class SwitchConfigItem extends ConfigItemType {
        public int name;
        public int defaultValue;
        public boolean available;

        /**
         * pickerLabel is stored in name; defaultValue is kept as given.
         */
        public SwitchConfigItem(boolean available, String configKey, DataMap config,
                                int defaultValue, int pickerLabel) {

            this.available = available;

            this.configKey = configKey;
            this.config = config;

            this.defaultValue = defaultValue;
            name = pickerLabel;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SWITCH_CONFIG;
        }
    }

    /**
     * A spinner row whose options come either from the int values or from the string list
     * valuesArray; each constructor fills only one of the two.
     */
    public static class SpinnerConfigItem extends ConfigItemType {
        public int name;
        public int values;
        public int drawableValues;
        public ArrayList<String> valuesArray;
        public int defaultValue;
        public boolean isWidget = false;
        public boolean available;

        public SpinnerConfigItem(boolean available, String configKey, DataMap config,
                                 int defaultValue, int pickerLabel, int pickerOptionsArray,
                                 int drawableValuesArray) {

            this.available = available;

            this.configKey = configKey;
            this.config = config;

            this.defaultValue = defaultValue;
            name = pickerLabel;

            // The int form leaves valuesArray null.
            values = pickerOptionsArray;
            valuesArray = null;
            drawableValues = drawableValuesArray;
        }
        /**
         * Delegates with values set to -1 and then stores the list, so values == -1 marks a
         * list-based spinner.
         */
        public SpinnerConfigItem(boolean available, String configKey, DataMap config,
                                 int defaultValue, int pickerLabel, ArrayList<String> pickerOptionsArray,
                                 int drawableValuesArray) {
            this(available, configKey, config, defaultValue, pickerLabel, -1, drawableValuesArray);
            valuesArray = pickerOptionsArray;
        }

        /**
         * Sets the flag in place and returns this, so it can be chained onto the constructor call.
         */
        public SpinnerConfigItem asWidgetConfig() {
            isWidget = true;
            return this;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_CONFIG;
        }
    }

    /**
     * One option of a spinner, as listed by ConfigSpinnerActivity; value holds the option's index
     * in the list of values.
     */
    public static class SpinnerItemConfigItem extends ConfigItemType {
        public String name;
        public int value;
        public int drawableValues;
        public boolean isWidget = false;

        /**
         * Package-private, so only code in this package, such as ConfigSpinnerActivity, builds
         * these rows.
         */
        SpinnerItemConfigItem(String configKey, DataMap config,
                                 String pickerLabel, int selectedValue,
                                 int drawableValuesArray) {
            this.configKey = configKey;
            this.config = config;

            this.value = selectedValue;
            name = pickerLabel;

            drawableValues = drawableValuesArray;
        }
        public SpinnerItemConfigItem asWidgetConfig() {
            isWidget = true;
            return this;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_ITEM_CONFIG;
        }
    }

    public static class HelperConfigItem extends ConfigItemType {
        public int content;

        public HelperConfigItem(String configKey, DataMap config, int content) {

            this.configKey = configKey;
            this.config = config;

            this.content = content;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_HELPER_CONFIG;
        }
    }

    /**
     * Same fields as HelperConfigItem; only the view type differs.
     */
    public static class InnerHelperConfigItem extends HelperConfigItem {

        public InnerHelperConfigItem(String configKey, DataMap config, int content) {
            super(configKey, config, content);
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_INNERHELPER_CONFIG;
        }
    }

    public static class ButtonConfigItem extends ConfigItemType {
        public int content;
        public View.OnClickListener listener;

        public ButtonConfigItem(String configKey, DataMap config, int content,
                                View.OnClickListener listener) {

            this.configKey = configKey;
            this.config = config;

            this.content = content;
            this.listener = listener;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_BUTTON_CONFIG;
        }
    }

    /**
     * Like ButtonConfigItem, plus an available flag.
     */
    public static class RowButtonConfigItem extends ConfigItemType {
        public int content;
        public View.OnClickListener listener;
        public boolean available;

        public RowButtonConfigItem(boolean available, String configKey, DataMap config, int content,
                                   View.OnClickListener listener) {
            this.configKey = configKey;
            this.config = config;

            this.content = content;
            this.listener = listener;
            this.available = available;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_ROWBUTTON_CONFIG;
        }
    }

    public static class EditConfigItem extends ConfigItemType {
        public int content;
        public String editorValue;
        public boolean available;

        public EditConfigItem(boolean available, String configKey, DataMap config, int content,
                              String editorValue) {
            this.editorValue = editorValue;

            this.configKey = configKey;
            this.config = config;

            this.content = content;

            this.available = available;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_EDIT_CONFIG;
        }
    }

    /**
     * A row that shows one log line; its severity comes from the line's first character.
     */
    public static class LogConfigItem extends ConfigItemType {
        public static int LOG_TYPE_DEBUG = 0;
        public static int LOG_TYPE_WARNING = 1;
        public static int LOG_TYPE_ERROR = 2;
        public String content;
        public int type;

        public LogConfigItem(String content) {
            this.content = content;

            // content must be non-null. Examples: "E/x: fail" gives ERROR, "W/x: slow" gives
            // WARNING, and "D/x: ok" or an empty string gives DEBUG.
            if (content.startsWith("E")) {
                type = LOG_TYPE_ERROR;
            } else if (content.startsWith("W")) {
                type = LOG_TYPE_WARNING;
            } else {
                type = LOG_TYPE_DEBUG;
            }
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_LOG_CONFIG;
        }
    }
}
