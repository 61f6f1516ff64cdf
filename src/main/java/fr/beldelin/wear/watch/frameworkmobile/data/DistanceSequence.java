package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * Today's distance from the Google Fit history: value is the rounded metres, detail is empty.
 */
public class DistanceSequence extends AbstractDataSequence {

    public DistanceSequence(Context context) {
        super(context);
    }

    @Override
    protected void addApis(GoogleApiClient.Builder builder) {
        builder.addApi(Fitness.HISTORY_API).addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"));
    }

    @Override
    protected void collect() {
        GoogleApiClient client = getClient();
        if (client == null) {
            return;
        }
        DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(client, DataType.TYPE_DISTANCE_DELTA).await();
        if (result.getStatus().isSuccess()) {
            DataSet total = result.getTotal();
            putData(BaseConfig.PATH_ENDPOINT_PHONE_DISTANCE, total.isEmpty() ? 0 : Math.round(total.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat()), "");
        }
    }
}
