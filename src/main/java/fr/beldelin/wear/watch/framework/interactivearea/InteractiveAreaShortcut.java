package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Corner shortcut of the face. Its type is one of the BaseConfig.SHORTCUT_* values, kept in the
 * config under its key; it shows the icon and upper-cased label of its type.
 */
public class InteractiveAreaShortcut extends InteractiveArea {
    public static final String KEY_SHORTCUT_TLEFT = "SHORTCUT_TLEFT";
    public static final String KEY_SHORTCUT_TRIGHT = "SHORTCUT_TRIGHT";
    public static final String KEY_SHORTCUT_BLEFT = "SHORTCUT_BLEFT";
    public static final String KEY_SHORTCUT_BRIGHT = "SHORTCUT_BRIGHT";
    private static final List<String> CONFIG_KEYS =
            Arrays.asList(KEY_SHORTCUT_TLEFT, KEY_SHORTCUT_TRIGHT, KEY_SHORTCUT_BLEFT, KEY_SHORTCUT_BRIGHT);

    /**
     * The config key of the shortcut.
     */
    protected String mKey;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @param keyConfig the config key of the shortcut, which is also the preference key of its
     *                  custom app (see getSharedPrefByKey)
     */
    public InteractiveAreaShortcut(Context context, String areaName, String keyConfig, int type) {
        super(context, areaName, type);
        mKey = keyConfig;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Keys
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @return true if the key is the config key of a corner shortcut
     */
    public static boolean isConfigKey(String key) {
        return CONFIG_KEYS.contains(key);
    }

    /**
     * @return the default-preferences key that holds the custom app of the shortcut key (the key
     * itself), or "" if the key is not a shortcut key
     */
    public static String getSharedPrefByKey(String key) {
        return isConfigKey(key) ? key : "";
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Visual content
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Takes the label and icon of the type from shortcut_arrays and shortcut_drawable_arrays; the
     * "none" type shows nothing.
     */
    @Override
    protected void initVisualContent() {
        if (isType(BaseConfig.SHORTCUT_NONE)) {
            mText = "";
            mIcon = null;
        } else {
            mText = mContext.getResources().getStringArray(R.array.shortcut_arrays)[mType]
                    .toUpperCase(Locale.getDefault());
            mIcon = getArrayDrawable(R.array.shortcut_drawable_arrays, mType);
        }
    }

    public void draw(Canvas canvas, Paint textPaint) {
        refreshVisualContent();
        drawContent(canvas, mText, textPaint, true);
    }
}
