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
 * Today's calories expended from the Google Fit history: value is the rounded kcal, detail is
 * empty.
 */
public class CaloriesSequence extends AbstractDataSequence {

    public CaloriesSequence(Context context) {
        super(context);
    }

    @Override
    protected void addApis(GoogleApiClient.Builder builder) {
        builder.addApi(Fitness.HISTORY_API).addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
    }

    @Override
    protected void collect() {
        GoogleApiClient client = getClient();
        if (client == null) {
            return;
        }
        DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(client, DataType.TYPE_CALORIES_EXPENDED).await();
        if (result.getStatus().isSuccess()) {
            DataSet total = result.getTotal();
            putData(BaseConfig.PATH_ENDPOINT_PHONE_CALORIES, total.isEmpty() ? 0 : Math.round(total.getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat()), "");
        }
    }
}
