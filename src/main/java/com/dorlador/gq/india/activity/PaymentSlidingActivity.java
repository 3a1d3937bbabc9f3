/*
 * Sets up Play billing through IabHelper when the activity is created, then queries the inventory
 * to restore issue purchases, work out the subscription flag, save prices and post events with the
 * product list. It also starts purchase flows for the two subscriptions and for single issues, and
 * records each successful purchase both in DataManager and in MyApp. State is shared through
 * mHelper, which is null before setup and after onDestroy, and through the two callback fields,
 * where the latest caller replaces the one before. A restore callback set after the inventory
 * query has finished is never told the result.
 */
package com.dorlador.gq.india.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.event.PricesReceivedEvent;
import com.dorlador.gq.india.event.PurchasesLoaded;
import com.dorlador.gq.india.iabutils.IabHelper;
import com.dorlador.gq.india.iabutils.IabResult;
import com.dorlador.gq.india.iabutils.Inventory;
import com.dorlador.gq.india.iabutils.Purchase;
import com.dorlador.gq.india.iabutils.SkuDetails;
import com.dorlador.gq.india.models.BillingModel;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Product;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.IRestorePurchasesCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentSlidingActivity extends ActionBarActivity {

    /**
     * Request code passed to every launchPurchaseFlow call, so that handleActivityResult can pick
     * out the result of the billing screen.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Every async listener below checks this for null first, so a callback that arrives after
     * onDestroy does nothing.
     */
    public IabHelper mHelper;

    private IRestorePurchasesCallback restoreCallback;
    /**
     * Only one purchase callback is kept; starting a second purchase replaces the first, and the
     * finished listener reports to whichever was set last.
     */
    private IPurchaseCallback purchaseCallback;
    private MyApp myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // Setup is asynchronous; the inventory query starts only from the setup-finished listener.
        initialiseBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dispose releases the billing connection; setting the field to null is what the listeners
        // test to find out that the activity is gone.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper consumes results that carry RC_REQUEST; any other result is passed to the
        // superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches a "subs" flow for the product id subscription_monthly2; the result comes back
     * through mPurchaseFinishedListener.
     */
    public void subscribeMonthly(IPurchaseCallback callback) {
        purchaseCallback = callback;
        // When subscriptions are unsupported, only a dialog is shown; the stored callback is not
        // invoked.
        if (!mHelper.subscriptionsSupported()) {
            complain(getResources().getString(R.string.error_subscriptions_not_supported));

        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, "subscription_monthly2", "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    public void subscribeYearly(IPurchaseCallback callback) {
        purchaseCallback = callback;
        if (!mHelper.subscriptionsSupported()) {
            complain(getResources().getString(R.string.error_subscriptions_not_supported));
        }
        else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, "subscription_annually", "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    public void purchaseProduct(String productId, IPurchaseCallback callback) {
        purchaseCallback = callback;
        // A subscribed user is stopped before the flow starts; this overload gives no item type,
        // unlike the subscription calls.
        if (myApp.isUserSubscribed()) {
            complain(getResources().getString(R.string.message_already_subscribed));
        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * Positive button starts the monthly flow and negative starts the yearly one; cancelling the
     * dialog starts neither and leaves the callback unused.
     */
    public void chooseSubscription(final IPurchaseCallback callback) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            alertDialogBuilder.setMessage(R.string.subscription_title);

            alertDialogBuilder.setPositiveButton(R.string.subscription_monthly, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    subscribeMonthly(callback);
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.subscription_yearly, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    subscribeYearly(callback);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(true);
            alertDialog.show();
    }



    /**
     * Runs once the inventory query that initialiseBilling starts has finished; it drives
     * restoring purchases, the subscription state and the price list.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null)
                return;
            // On failure nothing is saved or posted, and the restore callback receives false.
            if (result.isFailure()) {
                complain(getResources().getString(R.string.error_query_inventory) + " " + result);
                if (restoreCallback != null) restoreCallback.purchasesLoadingFinished(false);
                return;
            } else {

                // Maps each in-app product id to its price string; the map is saved even when
                // empty, so the old saved prices are replaced.
                Map<String, String> map = new HashMap<>();
                if (mHelper.getInAppProducts()!=null) {
                    for (int i = 0; i < mHelper.getInAppProducts().size(); i++) {
                        Log.i("IAPP", "pId = " + mHelper.getInAppProducts().get(i).getProductId() + ", price = " + mHelper.getInAppProducts().get(i).getPrice());
                        map.put(mHelper.getInAppProducts().get(i).getProductId(), mHelper.getInAppProducts().get(i).getPrice());
                    }
                }

                SharedPreferencesHelper.saveMap(PaymentSlidingActivity.this, "product_prices_map", map);
                MyApp myApp = (MyApp) getApplication();

                List<Issue> list = myApp.getIssues();

                    // Restore issue purchases that are not yet recorded locally
                    for (Issue issue : list) {
                        // Only issues not yet marked as bought are checked, so running the query
                        // again does not record a purchase twice.
                        if (!myApp.isMagazineBought(issue.getMagazineId())) {
                            Purchase purchase = inventory.getPurchase(issue.getProductId());
                            if (purchase != null) {
                                BillingModel billingModel = new BillingModel();
                                // The date stored here is the string form of getPurchaseTime(),
                                // not the ddMMyyyyhhmmss text written after a new purchase.
                                billingModel.setDate(String.valueOf(purchase.getPurchaseTime()));
                                billingModel.setProductId(issue.getProductId());
                                billingModel.setMagazineId(issue.getMagazineId());
                                myApp.insertBilling(billingModel);
                                DataManager.get().insertBilling(issue);
                            }
                        }
                    }
                // Posted before the subscription flag below is updated, so subscribers that read
                // isUserSubscribed at this point still see the old value.
                MyApp.getBus().post(new PurchasesLoaded());

                    // Owning any of the four subscription ids sets the flag; if none is owned it
                    // is written as false, so a lapsed subscription clears it.
                    boolean subscribed = false;

                    Purchase monthlySubscriptionFirst = inventory.getPurchase("subscription_monthly");
                    Purchase monthlySubscriptionSecond = inventory.getPurchase("subscription_monthly2");
                    if (monthlySubscriptionFirst != null || monthlySubscriptionSecond != null) subscribed = true;

                    Purchase yearlySubscriptionFirst = inventory.getPurchase("subscription_yearly");
                    Purchase yearlySubscriptionSecond = inventory.getPurchase("subscription_annually");
                    if (yearlySubscriptionFirst != null || yearlySubscriptionSecond!=null) subscribed = true;

                    myApp.setUserSubscribed(subscribed);
                    SharedPreferencesHelper.putSharedPreferencesBoolean(PaymentSlidingActivity.this, "user_subscribed", subscribed);

                List<Product> mProductList = new ArrayList<>();


                // Only issues whose SKU details came back in the inventory become products, so the
                // posted list can be shorter than the issue list or empty.
                for (Issue issue: PaymentSlidingActivity.this.myApp.getIssues()) {
                    SkuDetails skuDetails = inventory.getSkuDetails(issue.getProductId());
                    if (skuDetails != null) {
                        Product product = new Product();
                        product.setPrice(skuDetails.getPrice());
                        product.setProductId(skuDetails.getSku());
                        product.setTitle(skuDetails.getTitle());
                        product.setDescription(skuDetails.getDescription());
                        mProductList.add(product);
                    }
                }
                MyApp.getBus().post(new PricesReceivedEvent(mProductList));
                // Success is reported only after both events have been posted.
                if (restoreCallback != null) restoreCallback.purchasesLoadingFinished(true);

            }

        }
    };

    public void initialiseBilling() {
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Failed setup returns silently, so neither the inventory listener nor the restore
                // callback ever runs.
                if (mHelper == null) return;
                if (!result.isSuccess()) {
                    return;
                }
                try {
                    // Any exception thrown while starting the query is only printed; the restore
                    // callback then gets no result.
                    mHelper.queryInventoryAsync(mGotInventoryListener, myApp.getProductsSkus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (mHelper == null) return;
                    // Only failures are reported; a successful consume needs no further action
                    // here.
                    if (!result.isSuccess()) {
                        complain(getResources().getString(R.string.error_consuming)+" " + result);
                    }
                }
            };

    /**
     * Records the issue in DataManager only; the MyApp billing record is written separately by the
     * callers.
     */
    public void insertBilling(Issue issue) {
        DataManager.get().insertBilling(issue);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain(getResources().getString(R.string.error_purchasing) + result);
                // The dialog is shown first, then the caller is told of the failure.
                purchaseCallback.handlePurchaseFailure();
                return;
            }
            // A purchase that fails this check shows an error and neither callback method is
            // called.
            if (!verifyDeveloperPayload(purchase)) {
                complain(getResources().getString(R.string.error_authenticity_verification));
                return;
            }

            // Overwrites any earlier token, so only the latest purchase's token is kept.
            SharedPreferencesHelper.putSharedPreferencesString(PaymentSlidingActivity.this, "purchaseToken", purchase.getToken());
            // The caller is told of success before the purchase is recorded below.
            purchaseCallback.handlePurchaseSuccess();
            String pid = purchase.getSku();
            // These are the same four subscription ids that the inventory listener checks.
            if (pid.equals("subscription_monthly") || pid.equals("subscription_monthly2")
                    || pid.equals("subscription_yearly") || pid.equals("subscription_annually")) {
                SharedPreferencesHelper.putSharedPreferencesBoolean(PaymentSlidingActivity.this, "user_subscribed", true);
                myApp.setUserSubscribed(true);
            } else {
                List<Issue> list = myApp.getIssues();
                for (Issue issue : list) {
                    // Every issue whose product id matches the SKU is recorded; if none matches,
                    // nothing is stored even though success has already been reported.
                    if (issue.getProductId().equals(purchase.getSku())) {
                        insertBilling(issue);
                        BillingModel billingModel = new BillingModel();
                        billingModel.setProductId(issue.getProductId());
                        billingModel.setMagazineId(issue.getMagazineId());
                        // Day, month, four-digit year, then 12-hour hour, minute and second with
                        // no separators and no AM/PM, so 14:05:09 and 02:05:09 both give the time
                        // digits 020509.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
                        String date = simpleDateFormat.format(new Date());
                        billingModel.setDate(date);
                        myApp.insertBilling(billingModel);
                    }
                }

            }
        }
    };

    void complain(String message) {
        // Every error message gets the "Error: " prefix before it is shown.
        alert("Error: " + message);
    }

    void alert(String message) {
        // Needs a live activity window; the OK button has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Must be called before the inventory query finishes to receive its result; a later call
     * replaces the earlier callback.
     */
    public void setRestoreCallback(IRestorePurchasesCallback restoreCallback) {
        this.restoreCallback = restoreCallback;
    }
}
