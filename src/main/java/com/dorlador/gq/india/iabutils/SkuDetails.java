/*
 * Parses one SKU-details JSON string once, in the constructor, into four final fields read by the
 * getters; Inventory stores the result under its SKU.
 */
package com.dorlador.gq.india.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing (SKU, formatted price, title, description), read from the billing service's JSON.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // Only productId is required: a missing key makes getString throw and the constructor
        // fail, while a missing price, title or description becomes an empty string.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
