/*
 * Callers build the helper with a public key and call startSetup before anything else. mService
 * exists only from startSetup until dispose, so queryInventoryAsync and launchPurchaseFlow need
 * setup first. Setup success and inventory results are posted to the main thread. Setup failure
 * and purchase results reach the listener before the method returns. queryInventoryAsync does its
 * service calls on the caller's thread and only delivers the result later. The inventory query
 * also keeps the SKU details as a Product list for getInAppProducts.
 */
package com.dorlador.gq.india.iabutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.dorlador.gq.india.models.Product;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (v3) helper: sets up the billing service, queries owned purchases and SKU details,
 * and runs purchases. Every purchase's data must carry a SHA1withRSA signature that verifies with the
 * base64 public key given to the constructor; purchases that do not verify are never reported as owned
 * or bought.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * 0 is the service's success code; the negative codes belong to the helper and are never
     * returned by the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /**
     * The item type strings passed to the service to choose between one-off products and
     * subscriptions.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys of the bundles that the service returns or accepts.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String RESPONSE_DETAILS_LIST = "DETAILS_LIST";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Keeps only the application context, so the helper holds no reference to the context it was
     * given.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so posted callbacks run on the UI thread whichever thread the call
     * came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService mService;
    private boolean mSubscriptionsSupported;
    private boolean mDebugLog;
    /**
     * Only the inventory callback checks this flag.
     */
    private boolean mDisposed;
    /**
     * Null until the first queryInventoryAsync.
     */
    private List<Product> mInAppProducts;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = new InAppBillingService();
        int response = mService.isBillingSupported(ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // This failure is reported before startSetup returns, unlike the posted success. The
            // service stays set even so.
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        // Decides whether queryInventoryAsync also queries subscriptions.
        mSubscriptionsSupported = mService.isBillingSupported(ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        // Reported after the caller returns, as a service connection would be.
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Runs the purchase and reports it to the listener before returning: no Play Store activity is
     * started, so no activity result follows.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchasing " + sku + ", item type: " + itemType);
        // extraData is passed to the service along with the SKU and item type.
        Bundle bundle = mService.purchase(mContext.getPackageName(), sku, itemType, extraData);
        int response = bundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // On a non-OK code the listener gets the code and a null purchase.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        String purchaseData = bundle.getString(RESPONSE_INAPP_PURCHASE_DATA);
        Purchase purchase;
        try {
            // Parsed before verifying, so malformed data is reported as IABHELPER_BAD_RESPONSE and
            // not as a failed signature.
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return;
        }
        // Verifies the raw string exactly as received, because the signature covers those bytes.
        if (!verifyPurchase(purchaseData, bundle.getString(RESPONSE_INAPP_SIGNATURE))) {
            // The parsed purchase is still passed along, so callers must check the result code
            // rather than test the purchase for null.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + sku), purchase);
            return;
        }
        // This is the only path that reports success.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /** Purchases finish inside launchPurchaseFlow, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false.
        return false;
    }

    /**
     * Queries the owned purchases and the details of the given SKUs (in-app, and subscriptions where
     * supported); the listener is called on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, List<String> skus) {
        final Inventory inventory = new Inventory();
        List<Product> products = new ArrayList<>();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        // Both types fill the same inventory and product list. If subscriptions are supported,
        // in-app succeeds and the subscription purchase query fails, the result is an error but
        // the inventory still holds the in-app purchases and details.
        String[] itemTypes = mSubscriptionsSupported
                ? new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS} : new String[]{ITEM_TYPE_INAPP};
        try {
            // For each type the purchases come first and the SKU details second. The first non-OK
            // code stops the loop.
            for (String itemType : itemTypes) {
                int response = queryPurchases(inventory, itemType);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    response = querySkuDetails(inventory, itemType, skus, products);
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying " + itemType + ").");
                    break;
                }
            }
        } catch (JSONException e) {
            // Anything added before the parse error stays in the inventory.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // Replaced even after a failure, so it may hold only part of the products.
        mInAppProducts = products;
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            public void run() {
                // A dispose that runs before this posted task drops the callback.
                if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    /** The products (issues and subscriptions) whose details the last inventory query found. */
    public List<Product> getInAppProducts() {
        return mInAppProducts;
    }

    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        // After this, any method that reaches mService needs startSetup to run again.
        mService = null;
    }

    private int queryPurchases(Inventory inventory, String itemType) throws JSONException {
        Bundle bundle = mService.getPurchases(mContext.getPackageName(), itemType);
        int response = bundle.getInt(RESPONSE_CODE);
        // A non-OK code is returned unchanged, and queryInventoryAsync turns it into its error
        // result.
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> data = bundle.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = bundle.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        // The data and signature lists match by index, so the signature list must be at least as
        // long as the data list.
        for (int i = 0; i < data.size(); i++) {
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                // A parse failure here throws JSONException out to queryInventoryAsync.
                inventory.addPurchase(new Purchase(data.get(i)));
            } else {
                Log.w(TAG, "Purchase signature verification failed, not adding: " + data.get(i));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus, List<Product> products)
            throws JSONException {
        Bundle query = new Bundle();
        // putStringArrayList needs an ArrayList, so the SKUs are copied into one. The same list is
        // sent for both item types, so a mixed list such as MyApp.getProductsSkus builds is asked
        // under each type.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle bundle = mService.getSkuDetails(itemType, query);
        int response = bundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        for (String json : bundle.getStringArrayList(RESPONSE_DETAILS_LIST)) {
            SkuDetails details = new SkuDetails(json);
            logDebug("Got sku details: " + json);
            inventory.addSkuDetails(details);
            // With null products, the details go only into the inventory.
            if (products != null) {
                Product product = new Product();
                product.setProductId(details.getSku());
                product.setPrice(details.getPrice());
                product.setTitle(details.getTitle());
                product.setDescription(details.getDescription());
                products.add(product);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** True if signature is a valid SHA1withRSA signature of signedData under the constructor's key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A null or empty signature is rejected before any crypto work.
        if (TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase data is not signed.");
            return false;
        }
        try {
            // The key is decoded again on every call. Bad base64 throws IllegalArgumentException
            // and a bad key throws a GeneralSecurityException; both end as false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over the UTF-8 bytes of the exact string received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Writes only after enableDebugLogging(true).
        if (mDebugLog) Log.d(TAG, msg);
    }
}
