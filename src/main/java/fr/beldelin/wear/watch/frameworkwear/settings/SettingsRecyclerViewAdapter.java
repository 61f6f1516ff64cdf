/*
 * Feeds a RecyclerView of watch-face settings from a list of ConfigData items, choosing one row
 * layout and one holder class for each item's config type. getItemViewType reads the type from the
 * item, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts both holder
 * and item by that same type before calling the holder's init. Each init reads the current value
 * from the item's DataMap, falling back to the item's default, and the click handlers push changed
 * keys to the watch through WatchFaceUtil.overwriteKeysInConfigDataMap. Color rows also write the
 * value back into the item and rebind through updateItem, while spinner rows hand off to
 * ConfigSpinnerActivity and come back through an activity result.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.color.ColorPickerSwatch;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.OnCheckedChangeListenerWrapper;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;

/**
 * The holder classes are inner, not static, which is how their listeners reach mContext and
 * updateItem on this adapter instance.
 */
public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SettingsRecyclerViewAda";

    /**
     * View type codes. Each must equal what an item's getConfigType returns, because the same code
     * picks the layout in onCreateViewHolder and the casts in onBindViewHolder. Helper and
     * inner-helper types share a holder class but not a layout.
     */
    public static final int TYPE_COLOR_CONFIG = 0;
    public static final int TYPE_SWITCH_CONFIG = 1;
    public static final int TYPE_SPINNER_CONFIG = 2;
    public static final int TYPE_SPINNER_ITEM_CONFIG = 3;
    public static final int TYPE_HELPER_CONFIG = 4;
    public static final int TYPE_INNERHELPER_CONFIG = 5;
    public static final int TYPE_BUTTON_CONFIG = 6;
    public static final int TYPE_ROWBUTTON_CONFIG = 7;
    public static final int TYPE_EDIT_CONFIG = 8;
    public static final int TYPE_LOG_CONFIG = 9;

    /**
     * The caller's list is kept by reference, not copied. Positions given to updateItem and sent
     * in spinner intents index straight into it, and a change made to the list from outside needs
     * a notify call on this adapter.
     */
    private ArrayList<ConfigData.ConfigItemType> mSettingsDataSet;
    /**
     * Used for resources and toasts. The holders instead take their activity from the row view's
     * context.
     */
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SettingsRecyclerViewAdapter(Context context, ArrayList<ConfigData.ConfigItemType> settings) {
        mContext = context;
        mSettingsDataSet = settings;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Logger.d(TAG, "onCreateViewHolder: viewType: " + viewType);
        // A viewType outside 0 to 9 matches no case, and the method returns null.
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case TYPE_COLOR_CONFIG:
                // Inflating against the parent with attachToRoot false gives the row the parent's
                // layout params while RecyclerView does the attaching itself. The row's context
                // comes from parent, which is why the holders can later cast itemView.getContext()
                // to an activity.
                View pickerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_color_item, parent, false);
                vh = new ColorPickerViewHolder(pickerView);
                break;
            case TYPE_SWITCH_CONFIG:
                View switchView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_switch_item, parent, false);
                vh = new SwitchViewHolder(switchView);
                break;
            case TYPE_SPINNER_CONFIG:
                View spinnerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_spinner_item, parent, false);
                vh = new SpinnerViewHolder(spinnerView);
                break;
            case TYPE_SPINNER_ITEM_CONFIG:
                View spinnerViewItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_spinner_item_item, parent, false);
                vh = new SpinnerItemViewHolder(spinnerViewItem);
                break;
            case TYPE_HELPER_CONFIG:
                View helperView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_helper_item, parent, false);
                vh = new HelperViewHolder(helperView);
                break;
            case TYPE_INNERHELPER_CONFIG:
                View innerHelperView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_innerhelper_item, parent, false);
                // Same holder class as the plain helper row; only the layout differs.
                vh = new HelperViewHolder(innerHelperView);
                break;
            case TYPE_BUTTON_CONFIG:
                View buttonView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_button_item, parent, false);
                vh = new ButtonViewHolder(buttonView);
                break;
            case TYPE_ROWBUTTON_CONFIG:
                View rowButtonView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_rowbutton_item, parent, false);
                vh = new RowButtonViewHolder(rowButtonView);
                break;
            case TYPE_EDIT_CONFIG:
                View editView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_edit_item, parent, false);
                vh = new EditViewHolder(editView);
                break;
            case TYPE_LOG_CONFIG:
                View logView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.w_config_list_log_item, parent, false);
                vh = new LogViewHolder(logView);
                break;
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");

        // The position is assumed to lie within the data set; no bounds check happens here.
        final ConfigData.ConfigItemType configItemType = mSettingsDataSet.get(position);

        // The switch is on the holder's view type, which came from getItemViewType for this
        // position. Each cast below therefore holds only while an item's getConfigType agrees with
        // its ConfigData class; a mismatch throws ClassCastException.
        switch (holder.getItemViewType()) {
            case TYPE_COLOR_CONFIG:
                ColorPickerViewHolder colorPickerViewHolder = (ColorPickerViewHolder) holder;
                ConfigData.ColorConfigItem colorConfigItem = (ConfigData.ColorConfigItem) configItemType;
                colorPickerViewHolder.init(colorConfigItem, position);
                break;
            case TYPE_SWITCH_CONFIG:
                SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
                ConfigData.SwitchConfigItem switchConfigItem = (ConfigData.SwitchConfigItem) configItemType;
                switchViewHolder.init(switchConfigItem);
                break;
            case TYPE_SPINNER_CONFIG:
                SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder) holder;
                ConfigData.SpinnerConfigItem spinnerConfigItem = (ConfigData.SpinnerConfigItem) configItemType;
                spinnerViewHolder.init(spinnerConfigItem, position);
                break;
            case TYPE_SPINNER_ITEM_CONFIG:
                SpinnerItemViewHolder spinnerItemViewHolder = (SpinnerItemViewHolder) holder;
                ConfigData.SpinnerItemConfigItem spinnerItemConfigItem = (ConfigData.SpinnerItemConfigItem) configItemType;
                spinnerItemViewHolder.init(spinnerItemConfigItem);
                break;
            case TYPE_HELPER_CONFIG:
                HelperViewHolder helperViewHolder = (HelperViewHolder) holder;
                ConfigData.HelperConfigItem helperConfigItem = (ConfigData.HelperConfigItem) configItemType;
                helperViewHolder.init(helperConfigItem);
                break;
            case TYPE_INNERHELPER_CONFIG:
                HelperViewHolder innerHelpderViewHolder = (HelperViewHolder) holder;
                ConfigData.InnerHelperConfigItem innerHelperConfigItem = (ConfigData.InnerHelperConfigItem) configItemType;
                // For this call to compile, InnerHelperConfigItem must be assignable to
                // HelperConfigItem, since HelperViewHolder.init takes only that type.
                innerHelpderViewHolder.init(innerHelperConfigItem);
                break;
            case TYPE_BUTTON_CONFIG:
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                ConfigData.ButtonConfigItem buttonConfigItem = (ConfigData.ButtonConfigItem) configItemType;
                buttonViewHolder.init(buttonConfigItem);
                break;
            case TYPE_ROWBUTTON_CONFIG:
                RowButtonViewHolder rowButtonViewHolder = (RowButtonViewHolder) holder;
                ConfigData.RowButtonConfigItem rowButtonConfigItem = (ConfigData.RowButtonConfigItem) configItemType;
                rowButtonViewHolder.init(rowButtonConfigItem);
                break;
            case TYPE_EDIT_CONFIG:
                EditViewHolder editViewHolder = (EditViewHolder) holder;
                ConfigData.EditConfigItem editConfigItem = (ConfigData.EditConfigItem) configItemType;
                editViewHolder.init(editConfigItem);
                break;
            case TYPE_LOG_CONFIG:
                LogViewHolder logViewHolder = (LogViewHolder) holder;
                ConfigData.LogConfigItem logConfigdItem = (ConfigData.LogConfigItem) configItemType;
                logViewHolder.init(logConfigdItem);
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The item decides its own row type. A code with no case in onCreateViewHolder leaves the
        // holder null.
        final ConfigData.ConfigItemType configItem = mSettingsDataSet.get(position);
        return configItem.getConfigType();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count is the list size, so an empty list shows no rows.
        return mSettingsDataSet.size();
    }


    /**
     * Shows a color preview and a button that opens a ColorPickerDialog over a palette from
     * resources. The chosen color goes to the watch and into the item's DataMap, and then the row
     * is rebound.
     */
    public class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;
        private View mPremium;

        /**
         * Used only in log output. %06X pads to at least six hex digits, but an int with alpha
         * bits set prints in full as unsigned hex: opaque red 0xFFFF0000 gives "#FFFF0000", while
         * 0x00FF00 gives "#00FF00".
         */
        private String colorToHexString(int col) {
            return String.format("#%06X", col);
        }

        /**
         * The views are looked up once here and reused on every bind.
         */
        public ColorPickerViewHolder(View itemView) {
            super(itemView);

            mButton = (Button) itemView.findViewById(R.id.color_picker_button);
            mPremium = itemView.findViewById(R.id.color_picker_button_premium);
        }

        /**
         * Runs on every bind, so the listener set here replaces any listener left by a recycled
         * row. position is captured for the later updateItem call.
         */
        public void init(final ConfigData.ColorConfigItem colorConfigItem, final int position) {
            final DataMap config = colorConfigItem.config;
            final boolean available = colorConfigItem.available;
            final String configKey = colorConfigItem.configKey;
            final int defaultColor = colorConfigItem.defaultColor;
            final int colorArray = colorConfigItem.colorArray;
            final int stringColor = colorConfigItem.name;
            // A null config and a missing key both fall back to defaultColor.
            final int color = config != null ? config.getInt(configKey, defaultColor) : defaultColor;

            Logger.d(TAG, "init: defaultColorIdx=" + defaultColor + " " + colorToHexString(defaultColor));
            Logger.d(TAG, "init: color=" + color + " " + colorToHexString(color));

            // The premium badge shows only for items that are not available. The button stays
            // clickable, and its handler shows a toast in that case.
            if (available)
                mPremium.setVisibility(View.GONE);
            else
                mPremium.setVisibility(View.VISIBLE);

            // Looked up on each bind rather than cached in the constructor. The final local is
            // captured by the color-selected callback, so the preview repaints as soon as a color
            // is picked.
            final ColorPanelView aPanel = (ColorPanelView) itemView.findViewById(R.id.color_picker_preview);
            aPanel.setColor(color);

            // Requires the row to live in an AbstractSettingsActivity, which supplies
            // mGoogleApiClient, the application and the fragment manager for the dialog.
            final AbstractSettingsActivity activity = (AbstractSettingsActivity) itemView.getContext();

            mButton.setText(stringColor);
            // The dialog opens preselected on the color bound at init time.
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick: ");
                    if (available) {

                        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                        // The palette is rebuilt on every click from the colorArray resource. An
                        // entry with no value falls back to defaultColor.
                        TypedArray mColorWidgetsBorderArray = mContext.getResources().obtainTypedArray(colorArray);
                        int[] mColorWidgetsBorder = new int[mColorWidgetsBorderArray.length()];
                        for (int i = 0; i < mColorWidgetsBorderArray.length(); i++) {
                            mColorWidgetsBorder[i] = mColorWidgetsBorderArray.getColor(i, defaultColor);
                        }
                        // The TypedArray has to be recycled after reading; its colors have already
                        // been copied into the int array.
                        mColorWidgetsBorderArray.recycle();

                        colorPickerDialog.initialize(stringColor, mColorWidgetsBorder, color, 5, false);

                        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

                            @Override
                            public void onColorSelected(int color) {

                                Logger.d(TAG, "onColorSelected: final value:" + color + " " + colorToHexString(color));
                                // This parameter shadows the outer color, which is the value
                                // captured at bind time and stays the same until the next rebind.
                                aPanel.setColor(color);
                                // Update the config dataMap (will sync with the watch)
                                final DataMap configKeysToOverwrite = new DataMap();

                                // Order matters: send the key to the watch config, merge it into
                                // this item's local DataMap, then rebind. Without the rebind,
                                // the click listener keeps the old color and the dialog
                                // would open on the previous color next time.
                                configKeysToOverwrite.putInt(configKey, color);
                                WatchFaceUtil.overwriteKeysInConfigDataMap(activity.mGoogleApiClient, ((AbstractWearApplication) activity.getApplication()).getFeaturePath(), configKeysToOverwrite);
                                // Keeps the local copy in step with what was sent, so the rebind
                                // below reads the new color. A null config is created first.
                                if (colorConfigItem.config == null) {
                                    colorConfigItem.config = new DataMap();
                                }
                                colorConfigItem.config.putAll(configKeysToOverwrite);

                                // Rebinding runs init again with the merged DataMap, so the new
                                // color becomes the captured value. updateItem also assigns the
                                // map back to the item's config, and it is the same map that was
                                // just updated.
                                updateItem(position, colorConfigItem.config);
                            }
                        });

                        // Show
                        colorPickerDialog.show(activity.getSupportFragmentManager(), "colorpicker");
                    } else {
                        // An item that is not available never opens the dialog; a toast with the
                        // premium description appears instead.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.widgetPremiumDesc), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Binds an on/off setting stored as an int key: 1 for on, 0 for off.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        private Switch mSwitch;
        private View mPremium;


        public SwitchViewHolder(View itemView) {
            super(itemView);

            mSwitch = (Switch) itemView.findViewById(R.id.switch_picker_button);
            mPremium = itemView.findViewById(R.id.switch_picker_button_premium);
        }

        /**
         * Unlike the color row, this never calls updateItem. The Switch already shows the new
         * state, and the local DataMap is updated so that a later rebind matches it.
         */
        public void init(final ConfigData.SwitchConfigItem switchConfigItem) {
            final int name = switchConfigItem.name;
            final DataMap config = switchConfigItem.config;
            final boolean available = switchConfigItem.available;
            final String configKey = switchConfigItem.configKey;
            final int defaultValue = switchConfigItem.defaultValue;
            // A null config or a missing key gives defaultValue. For example, defaultValue 1 with
            // no stored key shows the switch checked.
            final int value = config != null ? config.getInt(configKey, defaultValue) : defaultValue;

            Logger.d(TAG, "init: defaultValue=" + defaultValue);
            Logger.d(TAG, "init: value=" + value);

            // The cast requires the row to be shown inside AbstractSettingsActivity.
            final AbstractSettingsActivity activity = (AbstractSettingsActivity) itemView.getContext();

            if (available)
                mPremium.setVisibility(View.GONE);
            else
                mPremium.setVisibility(View.VISIBLE);

            mSwitch.setText(name);
            // Switch values are stored as ints. Only 1 counts as checked, and any other stored
            // value shows as off. A recycled holder's listener belongs to another row's key, so
            // it goes first.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(value == 1);
            // When the item is not available the switch is disabled outright, so no change event
            // and no write can happen; the badge shows why.
            mSwitch.setEnabled(available);
            // The wrapper receives the initial checked state together with the real listener. What
            // it does with that state is defined in OnCheckedChangeListenerWrapper.
            mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value == 1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    mSwitch.setChecked(isChecked);

                    // Update the config dataMap (will sync with the watch)
                    final DataMap configKeysToOverwrite = new DataMap();
                    // Writes 1 or 0, matching the value == 1 test used when binding.
                    configKeysToOverwrite.putInt(configKey, isChecked ? 1 : 0);
                    WatchFaceUtil.overwriteKeysInConfigDataMap(activity.mGoogleApiClient, ((AbstractWearApplication) activity.getApplication()).getFeaturePath(), configKeysToOverwrite);
                    // Keeps the local copy in step, so a rebind shows the new state. A null
                    // config is created first.
                    if (switchConfigItem.config == null) {
                        switchConfigItem.config = new DataMap();
                    }
                    switchConfigItem.config.putAll(configKeysToOverwrite);
                }
            }));
        }
    }

    /**
     * Shows a multi-choice setting with its current value as text and, optionally, an image. Its
     * button opens ConfigSpinnerActivity to pick a new value.
     */
    public class SpinnerViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;
        private ImageView mImage;
        private View mPremium;
        private TextView mTextValue;


        public SpinnerViewHolder(View itemView) {
            super(itemView);

            mButton = (Button) itemView.findViewById(R.id.spinner_picker_button);
            mImage = (ImageView) itemView.findViewById(R.id.spinner_picker_button_image);
            mPremium = itemView.findViewById(R.id.spinner_picker_button_premium);
            mTextValue = (TextView) itemView.findViewById(R.id.spinner_picker_button_txtvalue);
        }

        /**
         * position goes into the intent so the returned result can name the row it concerns.
         */
        public void init(final ConfigData.SpinnerConfigItem spinnerConfigItem, final int position) {
            final int name = spinnerConfigItem.name;
            final int values = spinnerConfigItem.values;
            final ArrayList<String> valuesArray = spinnerConfigItem.valuesArray;
            final int drawableValues = spinnerConfigItem.drawableValues;
            final DataMap config = spinnerConfigItem.config;
            final boolean available = spinnerConfigItem.available;
            final String configKey = spinnerConfigItem.configKey;
            final int defaultValue = spinnerConfigItem.defaultValue;
            final boolean isWidget = spinnerConfigItem.isWidget;
            // The stored value, or defaultValue when config is null or lacks the key.
            final int value = config != null ? config.getInt(configKey, defaultValue) : defaultValue;

            Logger.d(TAG, "init: defaultValue=" + defaultValue);
            Logger.d(TAG, "init: value=" + value);

            final AbstractSettingsActivity activity = (AbstractSettingsActivity) itemView.getContext();

            // For widget settings the stored value is not used as an index directly.
            // BaseConfig.getWidgetIndex turns it into the index used for both the text array and
            // the drawable array. Other values index directly; for example, a stored 2 shows the
            // third string.
            int usedValue = value;
            if (isWidget) {
                //we need to recalculate idx
                usedValue = BaseConfig.getWidgetIndex(value);
            }

            // v stays null for items that are not available, and fv carries that null. The click
            // handler only builds the intent when the item is available, so the intent never
            // receives the null array.
            String[] v = null;
            if (available) {
                mPremium.setVisibility(View.GONE);
                // A list set on the item takes precedence over the values string-array resource.
                if (valuesArray != null)
                    v = valuesArray.toArray(new String[0]);
                else
                    v = activity.getResources().getStringArray(values);
                // usedValue must lie within the array; an out-of-range stored value throws
                // ArrayIndexOutOfBoundsException during bind.
                mTextValue.setText(v[usedValue]);
                mTextValue.setVisibility(View.VISIBLE);
            } else {
                mPremium.setVisibility(View.VISIBLE);
                mTextValue.setVisibility(View.GONE);
            }

            // -1 marks an item without images. Otherwise the drawable array must hold bitmap
            // drawables at the same indexes as the values.
            if (drawableValues != -1) {
                TypedArray drawables = activity.getResources().obtainTypedArray(drawableValues);
                // The drawable is fetched before recycle, which releases the TypedArray and leaves
                // the returned drawable usable.
                final BitmapDrawable colDraw = ((BitmapDrawable) drawables.getDrawable(usedValue));
                drawables.recycle();
                mImage.setBackground(colDraw);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }
            // Copied into a final local so the anonymous listener can capture it.
            final String[] fv = v;
            mButton.setText(name);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "onClick: ");
                    if (available) {
                        // Start the activity listing the values of this spinner
                        Intent selectWatchFaceIntent = new Intent(activity, ConfigSpinnerActivity.class);
                        // These extras are everything ConfigSpinnerActivity receives: the key to
                        // write, the labels, the images, this row's position, the widget flag and
                        // the default for a missing key.
                        selectWatchFaceIntent.putExtra("CONFIG_KEY", configKey);
                        selectWatchFaceIntent.putExtra("VALUES_KEY", fv);
                        selectWatchFaceIntent.putExtra("DRAWABLE_VALUES_KEY", drawableValues);
                        selectWatchFaceIntent.putExtra("POSITION_KEY", position);
                        selectWatchFaceIntent.putExtra("IS_WIDGET_KEY", isWidget);
                        selectWatchFaceIntent.putExtra("DEFAULT_VALUE_KEY", defaultValue);

                        // Started for a result, so the settings activity gets the choice back
                        // under SPINNER_CONFIG_REQUEST_CODE.
                        activity.startActivityForResult(selectWatchFaceIntent, ConfigSpinnerActivity.SPINNER_CONFIG_REQUEST_CODE);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.widgetPremiumDesc), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * One choice inside ConfigSpinnerActivity's list. Tapping it writes the value, returns it to
     * the caller and closes that activity.
     */
    public class SpinnerItemViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;
        private ImageView mImage;
        private View mChecked;


        public SpinnerItemViewHolder(View itemView) {
            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.spinner_item_picker_button_image);
            mButton = (Button) itemView.findViewById(R.id.spinner_item_picker_button);
            mChecked = itemView.findViewById(R.id.spinner_item_picker_button_checked);
        }

        public void init(final ConfigData.SpinnerItemConfigItem spinnerItemConfigItem) {
            final String name = spinnerItemConfigItem.name;
            final DataMap config = spinnerItemConfigItem.config;
            final int value = spinnerItemConfigItem.value;
            final String configKey = spinnerItemConfigItem.configKey;
            final int drawableValues = spinnerItemConfigItem.drawableValues;
            // ConfigSpinnerActivity puts the row's default in for a missing key, so the check mark
            // sits on the value the row shows.
            final int currentValue = config != null ? config.getInt(configKey, 0) : 0;

            Logger.d(TAG, "init: configKey=" + configKey);
            Logger.d(TAG, "init: currentValue=" + currentValue);
            Logger.d(TAG, "init: value=" + value);

            // value is this row's index in the list. For widgets, getWrappedWidget maps it to the
            // form that is compared with the stored value and written to the config.
            int usedValue = value;
            if (spinnerItemConfigItem.isWidget) {
                usedValue = BaseConfig.getWrappedWidget(value);
            }

            // The check mark shows only on the row whose value equals the stored one. With a null
            // config, the row whose value maps to 0 is checked.
            if (usedValue == currentValue) {
                mChecked.setVisibility(View.VISIBLE);
            } else {
                mChecked.setVisibility(View.GONE);
            }

            // The row must be inside ConfigSpinnerActivity, which provides the API client and the
            // parent row position.
            final ConfigSpinnerActivity activity = (ConfigSpinnerActivity) itemView.getContext();

            if (drawableValues != -1) {
                TypedArray drawables = activity.getResources().obtainTypedArray(drawableValues);
                // Images are indexed by the row's list index, not by usedValue. This is the same
                // index space the settings row reaches through getWidgetIndex.
                final BitmapDrawable imgDraw = ((BitmapDrawable) drawables.getDrawable(value));
                drawables.recycle();
                mImage.setBackground(imgDraw);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }
            mButton.setText(name);
            // A final copy so the click listener can capture it.
            final int finalUsedValue = usedValue;
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick: configKey = " + configKey + " value = " + finalUsedValue);

                    // Update the config dataMap (will sync with the watch)
                    final DataMap configKeysToOverwrite = new DataMap();
                    // The watch gets the new value right away, before the result reaches the
                    // calling activity.
                    configKeysToOverwrite.putInt(configKey, finalUsedValue);
                    WatchFaceUtil.overwriteKeysInConfigDataMap(activity.mGoogleApiClient, ((AbstractWearApplication) activity.getApplication()).getFeaturePath(), configKeysToOverwrite);

                    // Return the selected value to the calling activity
                    Intent selectWatchFaceIntent = new Intent();
                    // Returns the position of the settings row that launched this list, taken from
                    // the activity, so the caller can tell which row to refresh.
                    selectWatchFaceIntent.putExtra("POSITION_KEY", activity.getParentPosition());
                    selectWatchFaceIntent.putExtra("CONFIG_KEY", configKey);
                    selectWatchFaceIntent.putExtra("SELECTED_VALUE_KEY", finalUsedValue);
                    activity.setResult(AbstractSettingsActivity.RESULT_OK, selectWatchFaceIntent);
                    // Finishing after setResult delivers the intent to the settings activity's
                    // result handler.
                    activity.finish();
                }
            });

        }
    }

    /**
     * Shows static help text; used for both helper and inner-helper rows.
     */
    public class HelperViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;


        public HelperViewHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.text_picker_button);
        }

        /**
         * content is a string resource id, passed to the int overload of setText.
         */
        public void init(final ConfigData.HelperConfigItem helperConfigItem) {
            final int content = helperConfigItem.content;

            mTextView.setText(content);
        }
    }

    /**
     * A plain action button whose behaviour comes entirely from the item's listener.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;


        public ButtonViewHolder(View itemView) {
            super(itemView);

            mButton = (Button) itemView.findViewById(R.id.button_picker_button);
        }

        public void init(final ConfigData.ButtonConfigItem buttonConfigItem) {
            final int content = buttonConfigItem.content;

            mButton.setText(content);
            // Set on every bind, so a recycled view never keeps another row's listener; a null
            // listener removes it.
            mButton.setOnClickListener(buttonConfigItem.listener);
        }
    }

    /**
     * Like the plain button row, but locked behind availability with a premium badge.
     */
    public class RowButtonViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;
        private View mPremium;


        public RowButtonViewHolder(View itemView) {
            super(itemView);

            mButton = (Button) itemView.findViewById(R.id.rowbutton_picker_button);
            mPremium = itemView.findViewById(R.id.rowbutton_picker_button_premium);
        }

        public void init(final ConfigData.RowButtonConfigItem rowButtonConfigItem) {

            if (rowButtonConfigItem.available)
                mPremium.setVisibility(View.GONE);
            else
                mPremium.setVisibility(View.VISIBLE);

            mButton.setText(rowButtonConfigItem.content);
            // Disabled buttons don't deliver clicks, so the item's listener runs only when the
            // item is available.
            mButton.setEnabled(rowButtonConfigItem.available);
            mButton.setOnClickListener(rowButtonConfigItem.listener);
        }
    }

    /**
     * Edits a free-text setting. The OK button sends the text, and the Reset button sends the
     * item's editorValue.
     */
    public class EditViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private Button mButtonOk, mButtonReset;
        private View mPremium;
        private EditText mEditor;

        public EditViewHolder(View itemView) {
            super(itemView);

            mButtonOk = (Button) itemView.findViewById(R.id.edit_picker_button_ok);
            mButtonReset = (Button) itemView.findViewById(R.id.edit_picker_button_reset);
            mPremium = itemView.findViewById(R.id.edit_picker_button_premium);
            mTitle = (TextView) itemView.findViewById(R.id.edit_picker_button_title);
            mEditor = (EditText) itemView.findViewById(R.id.edit_picker_button_editor);
        }

        public void init(final ConfigData.EditConfigItem editConfigItem) {

            final String defaultValue = editConfigItem.editorValue;
            final DataMap config = editConfigItem.config;
            final boolean available = editConfigItem.available;
            final String configKey = editConfigItem.configKey;
            // The text shown is the stored string, or editorValue when config is null or lacks the
            // key.
            final String value = config != null ? config.getString(configKey, defaultValue) : defaultValue;

            Logger.d(TAG, "init: defaultValue=" + defaultValue);
            Logger.d(TAG, "init: value=" + value);

            if (available)
                mPremium.setVisibility(View.GONE);
            else
                mPremium.setVisibility(View.VISIBLE);

            mEditor.setText(value);
            mTitle.setText(editConfigItem.content);
            // All three controls follow availability, so a locked item allows no write.
            mEditor.setEnabled(available);
            mButtonOk.setEnabled(available);
            mButtonReset.setEnabled(available);

            final AbstractSettingsActivity activity = (AbstractSettingsActivity) itemView.getContext();
            mButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = mEditor.getText().toString();
                    // The characters =, | and ; are refused with a toast, and nothing is sent. For
                    // example, "a=b" is rejected while "ab" is written under configKey.
                    if (text.contains("=") || text.contains("|") || text.contains(";")) {
                        Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.charNotAllowed), Toast.LENGTH_SHORT).show();
                    } else {
                        final DataMap configKeysToOverwrite = new DataMap();
                        // Only the watch config is written here; this item's local DataMap is not
                        // touched.
                        configKeysToOverwrite.putString(configKey, text);

                        // Send a message to overwrite specific keys in the config DataItem.
                        WatchFaceUtil.overwriteKeysInConfigDataMap(activity.mGoogleApiClient, ((AbstractWearApplication) activity.getApplication()).getFeaturePath(), configKeysToOverwrite);
                    }
                }
            });
            mButtonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset puts editorValue back in the field and sends it at once, without the
                    // character check that OK applies.
                    mEditor.setText(defaultValue);
                    final DataMap configKeysToOverwrite = new DataMap();
                    configKeysToOverwrite.putString(configKey, defaultValue);

                    // Send a message to overwrite specific keys in the config DataItem.
                    WatchFaceUtil.overwriteKeysInConfigDataMap(activity.mGoogleApiClient, ((AbstractWearApplication) activity.getApplication()).getFeaturePath(), configKeysToOverwrite);
                }
            });
        }
    }

    /**
     * Shows one log line, colored by its level.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;


        public LogViewHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.text_picker_button);
        }

        public void init(final ConfigData.LogConfigItem logConfigItem) {
            final String content = logConfigItem.content;
            // Debug is white, warning yellow and error red. Any other type leaves the text color
            // as it was, which on a recycled view may be a previous row's color.
            if (logConfigItem.type == ConfigData.LogConfigItem.LOG_TYPE_DEBUG) {
                mTextView.setTextColor(Color.WHITE);
            } else if (logConfigItem.type == ConfigData.LogConfigItem.LOG_TYPE_WARNING) {
                mTextView.setTextColor(Color.YELLOW);
            } else if (logConfigItem.type == ConfigData.LogConfigItem.LOG_TYPE_ERROR) {
                mTextView.setTextColor(Color.RED);
            }

            // content is a String here, unlike helper rows, which take a resource id.
            mTextView.setText(content);
        }
    }

    /**
     * Replaces the item's config and asks RecyclerView to rebind only that row, which runs the
     * holder's init again with the new values.
     */
    public void updateItem(int refreshPosition, DataMap config) {
        ConfigData.ConfigItemType item = mSettingsDataSet.get(refreshPosition);
        item.config = config;
        // Only the item's content changed, so notifyItemChanged is enough and no positions shift.
        notifyItemChanged(refreshPosition);
    }
}
