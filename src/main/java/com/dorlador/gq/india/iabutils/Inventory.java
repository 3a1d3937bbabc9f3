/*
 * Holds listings and owned purchases in two maps keyed by SKU; the package-private adders fill
 * them and the public getters read them.
 */
package com.dorlador.gq.india.iabutils;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the SKU details found by IabHelper.queryInventoryAsync.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Returns null for an SKU never added; a later add under the same SKU replaces the earlier
     * entry.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
