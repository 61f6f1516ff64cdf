/*
 * Parses one purchase-data JSON string into its SKU and developer payload, and keeps the raw text
 * for toString; the constructor throws JSONException when the JSON is malformed or has no
 * productId.
 */
package fr.beldelin.wear.watch.framework.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data JSON that the billing service signs.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSku = o.getString("productId");
        // optString gives an empty string when developerPayload is absent, where getString would
        // throw as it does for productId.
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
