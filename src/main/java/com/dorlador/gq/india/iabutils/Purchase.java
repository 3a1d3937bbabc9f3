/*
 * Parses one purchase JSON string once, in the constructor, into three final fields that the
 * getters return.
 */
package com.dorlador.gq.india.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the billing service's purchase data (JSON).
 */
public class Purchase {

    private final String mSku;
    private final long mPurchaseTime;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // Only productId is required: getString throws JSONException when it is missing, while a
        // missing time becomes 0 and a missing token an empty string.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getToken() {
        return mToken;
    }
}
