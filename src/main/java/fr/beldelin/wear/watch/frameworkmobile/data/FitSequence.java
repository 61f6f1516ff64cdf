package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.result.DailyTotalResult;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * Today's steps from the Google Fit history: value is the count, detail is empty. Its subclasses
 * read another daily total the same way.
 */
public class FitSequence extends AbstractDataSequence {

    private final String mScope;
    private final DataType mDataType;
    private final Field mField;
    private final String mEndpoint;

    public FitSequence(Context context) {
        this(context, "https://www.googleapis.com/auth/fitness.activity.write", DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, BaseConfig.PATH_ENDPOINT_PHONE_STEPS);
    }

    protected FitSequence(Context context, String scope, DataType dataType, Field field, String endpoint) {
        super(context);
        mScope = scope;
        mDataType = dataType;
        mField = field;
        mEndpoint = endpoint;
    }

    @Override
    protected void addApis(GoogleApiClient.Builder builder) {
        builder.addApi(Fitness.HISTORY_API).addScope(new Scope(mScope));
    }

    /**
     * Puts the daily total, rounded when the field is a float, or 0 when there is none.
     */
    @Override
    protected void collect() {
        GoogleApiClient client = getClient();
        if (client == null) {
            return;
        }
        DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(client, mDataType).await();
        if (result.getStatus().isSuccess()) {
            DataSet total = result.getTotal();
            int value = 0;
            if (!total.isEmpty()) {
                Value v = total.getDataPoints().get(0).getValue(mField);
                value = mField.getFormat() == Field.FORMAT_FLOAT ? Math.round(v.asFloat()) : v.asInt();
            }
            putData(mEndpoint, value, "");
        }
    }
}
