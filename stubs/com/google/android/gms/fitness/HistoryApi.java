// Stands in for Google Fit's HistoryApi (play-services-fitness): the fitness history is kept in
// process; code (a test or a run playing the user's sensors) inserts data sets, and the app reads
// today's totals from it.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {

    private static final List<DataPoint> sHistory = new ArrayList<>();

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        synchronized (sHistory) {
            sHistory.addAll(dataSet.getDataPoints());
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * The total of the type's points that ended since local midnight: a data set holding one point
     * from midnight to now, or empty when there are none.
     */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        long now = System.currentTimeMillis();
        Field field = type.getFields().get(0);
        int ints = 0;
        float floats = 0;
        int count = 0;
        synchronized (sHistory) {
            for (DataPoint point : sHistory) {
                long end = point.getEndTime(TimeUnit.MILLISECONDS);
                if (point.getDataType() == type && end >= start && end <= now) {
                    if (field.getFormat() == Field.FORMAT_INT32) {
                        ints += point.getValue(field).asInt();
                    } else {
                        floats += point.getValue(field).asFloat();
                    }
                    count++;
                }
            }
        }
        DataSet total = DataSet.create(new DataSource.Builder().setDataType(type).build());
        if (count > 0) {
            DataPoint sum = total.createDataPoint().setTimeInterval(start, now, TimeUnit.MILLISECONDS);
            total.add(field.getFormat() == Field.FORMAT_INT32 ? sum.setIntValues(ints) : sum.setFloatValues(floats));
        }
        return new PendingResult<>(new DailyTotalResult(Status.SUCCESS, total));
    }
}
