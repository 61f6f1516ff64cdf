package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * The missed calls not yet seen: value is their count, detail "count__name__number__millis..."
 * with one name (contact or number), number and date in ms per call, newest first.
 */
public class CallsSequence extends AbstractDataSequence {

    public CallsSequence(Context context) {
        super(context);
    }

    @Override
    protected void collect() {
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return;
        }
        int count = 0;
        StringBuilder detail = new StringBuilder();
        try {
            while (cursor.moveToNext()) {
                count++;
                String number = cursor.getString(0);
                detail.append("__").append(toDetailField(getContactName(number)))
                        .append("__").append(toDetailField(number))
                        .append("__").append(cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        putData(BaseConfig.PATH_ENDPOINT_PHONE_MISSEDCALLS, count, count + detail.toString());
    }
}
