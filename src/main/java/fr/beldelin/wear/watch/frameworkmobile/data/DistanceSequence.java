package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * Today's distance from the Google Fit history: value is the rounded metres, detail is empty.
 */
public class DistanceSequence extends FitSequence {

    public DistanceSequence(Context context) {
        super(context, "https://www.googleapis.com/auth/fitness.location.read", DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, BaseConfig.PATH_ENDPOINT_PHONE_DISTANCE);
    }
}
