package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * Today's calories expended from the Google Fit history: value is the rounded kcal, detail is
 * empty.
 */
public class CaloriesSequence extends FitSequence {

    public CaloriesSequence(Context context) {
        super(context, "https://www.googleapis.com/auth/fitness.activity.write", DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, BaseConfig.PATH_ENDPOINT_PHONE_CALORIES);
    }
}
