// Stands in for Google Fit's DataSource (play-services-fitness): where a data set's points come
// from: raw (a sensor, or code inserting them) or derived (computed, like a daily total).
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    public static final class Builder {
        private DataType mDataType;
        private int mType;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public DataSource build() {
            return new DataSource(mDataType, mType);
        }
    }

    private final DataType mDataType;
    private final int mType;

    private DataSource(DataType dataType, int type) {
        mDataType = dataType;
        mType = type;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public int getType() {
        return mType;
    }
}
