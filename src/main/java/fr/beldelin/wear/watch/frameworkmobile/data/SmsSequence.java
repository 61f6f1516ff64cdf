package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * The unread SMS of the inbox: value is their count, detail "count__name__millis__body..." with
 * one name (contact or number), date in ms and body per message, newest first.
 */
public class SmsSequence extends AbstractDataSequence {

    public SmsSequence(Context context) {
        super(context);
    }

    @Override
    protected void collect() {
        Cursor cursor = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY},
                Telephony.Sms.READ + " = ?", new String[]{"0"}, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return;
        }
        int count = 0;
        StringBuilder detail = new StringBuilder();
        try {
            while (cursor.moveToNext()) {
                count++;
                detail.append("__").append(toDetailField(getContactName(cursor.getString(0))))
                        .append("__").append(cursor.getLong(1))
                        .append("__").append(toDetailField(cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        putData(BaseConfig.PATH_ENDPOINT_PHONE_UNREADSMS, count, count + detail.toString());
    }
}
