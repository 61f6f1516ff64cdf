// Stands in for Google Fit's DataType (play-services-fitness): the kinds of fitness data the app
// reads, each with its fields.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType(Field.FIELD_STEPS);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType(Field.FIELD_CALORIES);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType(Field.FIELD_DISTANCE);

    private final List<Field> mFields;

    private DataType(Field field) {
        mFields = Collections.singletonList(field);
    }

    public List<Field> getFields() {
        return mFields;
    }
}
