// Stands in for Google Play services' DataMap (play-services-wearable): a typed map of int and
// String values with a byte form that toByteArray and fromByteArray round-trip.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataMap {

    private static final byte TYPE_INT = 1;
    private static final byte TYPE_STRING = 2;

    /** Sorted, so that equal maps have equal bytes. */
    private final TreeMap<String, Object> mMap = new TreeMap<>();

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mMap.get(key);
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    /**
     * The bytes are this stub's own layout: an entry count, then for each key in sorted order its
     * UTF string, a type byte and the value, all written with DataOutputStream. This is not the
     * encoding used by the Play services DataMap, so bytes from the real library do not read back
     * here.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                out.writeUTF(entry.getKey());
                if (entry.getValue() instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) entry.getValue());
                } else {
                    out.writeByte(TYPE_STRING);
                    out.writeUTF((String) entry.getValue());
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            DataMap dataMap = new DataMap();
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readUTF();
                if (in.readByte() == TYPE_INT) {
                    dataMap.putInt(key, in.readInt());
                } else {
                    dataMap.putString(key, in.readUTF());
                }
            }
            return dataMap;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
