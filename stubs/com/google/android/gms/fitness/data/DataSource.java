// Stands in for Google Fit's DataSource (play-services-fitness): where a data set's points come
// from, here only their data type.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    public static final class Builder {
        private DataType mDataType;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        /** Nothing asks a source for its type, so the stand-in keeps none. */
        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource(mDataType);
        }
    }

    private final DataType mDataType;

    private DataSource(DataType dataType) {
        mDataType = dataType;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
