// Stands in for Google Fit's Value (play-services-fitness): one field's value, read and set in the
// field's format.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int mFormat;
    private int mInt;
    private float mFloat;

    Value(int format) {
        mFormat = format;
    }

    public int asInt() {
        check(Field.FORMAT_INT32);
        return mInt;
    }

    public float asFloat() {
        check(Field.FORMAT_FLOAT);
        return mFloat;
    }

    public void setInt(int value) {
        check(Field.FORMAT_INT32);
        mInt = value;
    }

    public void setFloat(float value) {
        check(Field.FORMAT_FLOAT);
        mFloat = value;
    }

    private void check(int format) {
        if (mFormat != format) {
            throw new IllegalStateException("Value is not in format " + format + " but " + mFormat);
        }
    }
}
