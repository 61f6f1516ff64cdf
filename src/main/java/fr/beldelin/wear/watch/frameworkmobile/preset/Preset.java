package fr.beldelin.wear.watch.frameworkmobile.preset;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * A set of config keys with their int or String values, stored as text: one entry per key, each
 * ended by ';', written key=i|value for an int and key=s|value for a String, e.g.
 * "COLOR=i|-65536;TEXT=s|Hello;". This is why '=', '|' and ';' are refused in texts.
 */
public class Preset {

    private static final String TAG = "Preset";

    private final DataMap mDataMap = new DataMap();

    /**
     * Adds the entries of data to this preset; an empty data adds nothing.
     *
     * @param name the name the data is stored under, for the log only.
     */
    public void loadFromData(String name, String data) {
        Logger.d(TAG, "loadFromData: " + name + " = " + data);
        for (String entry : data.split(";")) {
            int equal = entry.indexOf('=');
            if (equal < 0) {
                continue;
            }
            String key = entry.substring(0, equal);
            String value = entry.substring(equal + 3);
            if (entry.charAt(equal + 1) == 'i') {
                mDataMap.putInt(key, Integer.parseInt(value));
            } else {
                mDataMap.putString(key, value);
            }
        }
    }

    public String saveToData() {
        StringBuilder data = new StringBuilder();
        for (String key : mDataMap.keySet()) {
            Object value = mDataMap.get(key);
            data.append(key).append(value instanceof Integer ? "=i|" : "=s|").append(value).append(';');
        }
        return data.toString();
    }

    /**
     * @return the preset's own map: later set*Value calls show in it.
     */
    public DataMap getDataMap() {
        return mDataMap;
    }

    /**
     * @return true if the key had no value or another one.
     */
    public boolean setIntValue(String key, int value) {
        boolean changed = !Integer.valueOf(value).equals(mDataMap.get(key));
        mDataMap.putInt(key, value);
        return changed;
    }

    /**
     * @return true if the key had no value or another one.
     */
    public boolean setStringValue(String key, String value) {
        boolean changed = !value.equals(mDataMap.get(key));
        mDataMap.putString(key, value);
        return changed;
    }
}
