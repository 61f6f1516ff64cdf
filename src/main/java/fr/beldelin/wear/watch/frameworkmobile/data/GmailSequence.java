package fr.beldelin.wear.watch.frameworkmobile.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * The unread inbox conversations of each Google account, from the Gmail app's public content
 * provider: value is their total, detail "count__account__unread..." with count the number of
 * accounts.
 */
public class GmailSequence extends AbstractDataSequence {

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String LABELS_URI_PREFIX = "content://com.google.android.gm/";
    private static final String LABEL_INBOX = "^i";

    public GmailSequence(Context context) {
        super(context);
    }

    @Override
    protected void collect() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
        int total = 0;
        StringBuilder detail = new StringBuilder();
        for (Account account : accounts) {
            int unread = 0;
            Cursor cursor = mContext.getContentResolver().query(Uri.parse(LABELS_URI_PREFIX + account.name + "/labels"),
                    new String[]{"canonicalName", "numUnreadConversations"}, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (LABEL_INBOX.equals(cursor.getString(0))) {
                            unread = cursor.getInt(1);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            total += unread;
            detail.append("__").append(toDetailField(account.name)).append("__").append(unread);
        }
        putData(BaseConfig.PATH_ENDPOINT_PHONE_GMAIL, total, accounts.length + detail.toString());
    }
}
