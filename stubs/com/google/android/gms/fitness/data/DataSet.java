// Stands in for Google Fit's DataSet (play-services-fitness): data points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

    private final DataSource mDataSource;
    private final List<DataPoint> mDataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    /** A new point of the source's type, not yet added. */
    public DataPoint createDataPoint() {
        return new DataPoint(mDataSource.getDataType());
    }

    public void add(DataPoint dataPoint) {
        mDataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return new ArrayList<>(mDataPoints);
    }

    public boolean isEmpty() {
        return mDataPoints.isEmpty();
    }
}
