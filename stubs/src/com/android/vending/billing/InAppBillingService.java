/*
 * Stand-in for Google Play's in-app billing service (not reachable here): the few calls IabHelper makes,
 * answering with the service's response codes and bundle keys. It answers unpaid: the user owns nothing and
 * every purchase ends with the user not charged (USER_CANCELED). Prices come from the small table below.
 * Tests in this package may fill `owned` (those SKUs are then owned and their purchase succeeds) and set
 * `signingKey` (purchase data is then signed with SHA1withRSA; unsigned otherwise).
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InAppBillingService {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;

    static final Set<String> owned = new HashSet<>();
    static PrivateKey signingKey;

    // sku -> {price, title}; every other non-empty SKU is a single issue at ISSUE_PRICE
    private static final Map<String, String[]> SUBSCRIPTIONS = new HashMap<>();
    static {
        SUBSCRIPTIONS.put("subscription_monthly", new String[]{"Rs. 149.00", "Monthly subscription"});
        SUBSCRIPTIONS.put("subscription_monthly2", new String[]{"Rs. 149.00", "Monthly subscription"});
        SUBSCRIPTIONS.put("subscription_yearly", new String[]{"Rs. 1,499.00", "Yearly subscription"});
        SUBSCRIPTIONS.put("subscription_annually", new String[]{"Rs. 1,499.00", "Yearly subscription"});
    }
    private static final String ISSUE_PRICE = "Rs. 200.00";

    public int isBillingSupported(String type) {
        return RESULT_OK;
    }

    /** Details of the SKUs in skus' ITEM_ID_LIST that are of the given type ("inapp" or "subs"). */
    public Bundle getSkuDetails(String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (sku.isEmpty() || !type.equals(typeOf(sku))) continue;
            String[] sub = SUBSCRIPTIONS.get(sku);
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", sub != null ? sub[0] : ISSUE_PRICE)
                        .put("title", sub != null ? sub[1] : "Single issue")
                        .put("description", sub != null ? sub[1] : "One issue of the magazine")
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** The owned SKUs of the given type with their purchase data and signatures. */
    public Bundle getPurchases(String packageName, String type) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : owned) {
            if (!type.equals(typeOf(sku))) continue;
            String json = purchaseData(packageName, sku, "");
            items.add(sku);
            data.add(json);
            signatures.add(sign(json));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** The purchase flow, ended at once: USER_CANCELED unless the SKU is in `owned`. */
    public Bundle purchase(String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!owned.contains(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return bundle;
        }
        String json = purchaseData(packageName, sku, developerPayload);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putString("INAPP_PURCHASE_DATA", json);
        bundle.putString("INAPP_DATA_SIGNATURE", sign(json));
        return bundle;
    }

    private static String typeOf(String sku) {
        return SUBSCRIPTIONS.containsKey(sku) ? "subs" : "inapp";
    }

    private static String purchaseData(String packageName, String sku, String developerPayload) {
        try {
            return new JSONObject()
                    .put("orderId", "stand-in." + sku)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", "token." + sku)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String json) {
        if (signingKey == null) return "";
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
