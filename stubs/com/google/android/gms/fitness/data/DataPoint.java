// Stands in for Google Fit's DataPoint (play-services-fitness): the values of a data type's fields
// over a time interval.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType mDataType;
    private final Value[] mValues;
    private long mEndNanos;

    DataPoint(DataType dataType) {
        mDataType = dataType;
        List<Field> fields = dataType.getFields();
        mValues = new Value[fields.size()];
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = new Value(fields.get(i).getFormat());
        }
    }

    public DataType getDataType() {
        return mDataType;
    }

    /**
     * Only the end time is kept and startTime is ignored, unlike Google Fit's DataPoint, which
     * stores both ends of the interval.
     */
    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mEndNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    /** Sets the fields' values in the type's field order. */
    public DataPoint setIntValues(int... values) {
        for (int i = 0; i < values.length; i++) {
            mValues[i].setInt(values[i]);
        }
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        for (int i = 0; i < values.length; i++) {
            mValues[i].setFloat(values[i]);
        }
        return this;
    }

    public Value getValue(Field field) {
        return mValues[mDataType.getFields().indexOf(field)];
    }
}
