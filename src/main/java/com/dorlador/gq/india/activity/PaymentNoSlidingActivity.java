/*
 * Runs in-app billing for an activity: it sets up the billing helper, reads what the user already
 * owns, and launches and records new purchases. onCreate starts setup, and on success an inventory
 * query runs. Its listener caches prices, records owned issues, derives the subscription flag and
 * posts a prices event on the app bus. Public purchase methods store the caller's callback in a
 * shared field that the purchase listener later reports to. After onDestroy nulls the helper,
 * every listener returns early, so late billing callbacks do nothing.
 */
package com.dorlador.gq.india.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.event.PricesReceivedEvent;
import com.dorlador.gq.india.iabutils.IabHelper;
import com.dorlador.gq.india.iabutils.IabResult;
import com.dorlador.gq.india.iabutils.Inventory;
import com.dorlador.gq.india.iabutils.Purchase;
import com.dorlador.gq.india.models.BillingModel;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.utils.IPurchaseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentNoSlidingActivity extends FragmentActivity {

    /**
     * Request code passed to each purchase flow so handleActivityResult can recognise the purchase
     * screen's result.
     */
    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    /**
     * Holds the callback from the most recent purchase call; a second call before the first flow
     * ends replaces it.
     */
    private IPurchaseCallback purchaseCallback;

    private MyApp myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        initialiseBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and then nulling the helper is what the listeners' null checks rely on to
        // ignore results that arrive after destruction.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Buys the monthly plan under the monthly2 product id, one of the two monthly ids the
     * inventory listener accepts. If subscriptions are unsupported, only an error dialog appears
     * and the callback is not called.
     */
    public void subscribeMonthly(IPurchaseCallback callback) {
        purchaseCallback = callback;
        if (!mHelper.subscriptionsSupported()) {
            complain(this.getResources().getString(R.string.error_subscriptions_not_supported));
        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, "subscription_monthly2",
                    "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * Same as the monthly flow, using the annually product id.
     */
    public void subscribeYearly(IPurchaseCallback callback) {
        purchaseCallback = callback;
        if (!mHelper.subscriptionsSupported()) {
            complain(this.getResources().getString(R.string.error_subscriptions_not_supported));
        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, "subscription_annually",
                    "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * Refuses one-off purchases while the application reports an active subscription; in that case
     * the callback is never invoked.
     */
    public void purchaseProduct(String productId, IPurchaseCallback callback) {
        purchaseCallback = callback;
        if (myApp.isUserSubscribed()) {
            complain(getResources().getString(R.string.message_already_subscribed));
        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * Offers monthly on the positive button and yearly on the negative one, passing the same
     * callback to either flow.
     */
    public void chooseSubscription(final IPurchaseCallback callback) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(R.string.subscription_title)
                .setCancelable(false)
                .setPositiveButton(R.string.subscription_monthly, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        subscribeMonthly(callback);
                    }
                })
                .setNegativeButton(R.string.subscription_yearly, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        subscribeYearly(callback);

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // This call on the created dialog overrides the builder's setting, so back can dismiss the
        // dialog with no choice made, and the callback is then never called.
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    void initialiseBilling() {

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(true);
        // Setup finishes asynchronously. Only a successful setup, while the helper still exists,
        // triggers the inventory query; a failed setup gives no message.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Once billing is set up, query the owned products
                if (mHelper != null && result.isSuccess()) {
                    // The application's SKU list decides which products come back with price
                    // details.
                    mHelper.queryInventoryAsync(mGotInventoryListener, myApp.getProductsSkus());
                }
            }
        });

    }

    void complain(String message) {
        // Every error message gets the same prefix before being shown by alert.
        alert("Error: " + message);
    }

    void alert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain(PaymentNoSlidingActivity.this.getResources().getString(R.string.error_query_inventory) + " " + result);
                return;
            }

            // Maps product id to price string; if an id appears twice, the later entry wins. The
            // map is saved even when it is empty.
            Map<String,String> prices = new HashMap<>();

            if (mHelper.getInAppProducts() != null) {
                for (int i=0;i<mHelper.getInAppProducts().size();i++) {

                    Log.i("IAPP", "pId = " + mHelper.getInAppProducts().get(i).getProductId()
                        + ", price = " + mHelper.getInAppProducts().get(i).getPrice());

                    prices.put(mHelper.getInAppProducts().get(i).getProductId(),
                            mHelper.getInAppProducts().get(i).getPrice());
                }
            }

            SharedPreferencesHelper.saveMap(PaymentNoSlidingActivity.this, "product_prices_map", prices);

            MyApp app = (MyApp) getApplication();
            if (app != null) {

                // Owned issues not yet marked as bought are recorded twice: in the application
                // with the raw purchase time as text, and through DataManager.
                if (app.getIssues() != null  ) {
                    for (Issue issue : app.getIssues()) {
                        if (!app.isMagazineBought(issue.getMagazineId())) {
                            Purchase purchase = inventory.getPurchase(issue.getProductId());
                            if (purchase != null) {
                                BillingModel bm = new BillingModel();
                                bm.setDate(String.valueOf(purchase.getPurchaseTime()));
                                bm.setProductId(issue.getProductId());
                                bm.setMagazineId(issue.getMagazineId());
                                app.insertBilling(bm);
                                DataManager.get().insertBilling(issue);
                            }
                        }
                    }
                }
                // Runs after the recording loop so newly recorded purchases count toward
                // unlocking.
                app.unlockIssuesIfEntitled();

                // Ownership of any one of the four subscription ids makes the user subscribed. If
                // none is owned, false is written, which clears an earlier true value.
                boolean subscribed = false;

                Purchase subscriptionMonthly = inventory.getPurchase("subscription_monthly");
                Purchase subscriptionMonthly2 = inventory.getPurchase("subscription_monthly2");
                if (subscriptionMonthly != null || subscriptionMonthly2 != null) subscribed = true;

                Purchase subscriptionYearly = inventory.getPurchase("subscription_yearly");
                Purchase subscriptionYearly2 = inventory.getPurchase("subscription_annually");
                if (subscriptionYearly != null || subscriptionYearly2 != null) subscribed = true;

                app.setUserSubscribed(subscribed);
                SharedPreferencesHelper.putSharedPreferencesBoolean(
                        PaymentNoSlidingActivity.this,"user_subscribed", subscribed);

                // Listeners on the bus receive the helper's product list as it is, which can be
                // null when no products were loaded.
                MyApp.getBus().post(new PricesReceivedEvent(mHelper.getInAppProducts()));

            }
        }

    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;

            if (!result.isSuccess()) {
                complain("Error while consuming: " + result);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure shows an error and reports failure to the stored callback. Otherwise the
        // purchase token is saved and success is reported before the purchase is classified.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) return;

            if (result.isFailure()) {
                complain(PaymentNoSlidingActivity.this.getResources().getString(R.string.error_purchasing) + " " + result);
                purchaseCallback.handlePurchaseFailure();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain(PaymentNoSlidingActivity.this.getResources().getString(R.string.error_authenticity_verification));
                return;
            }

            SharedPreferencesHelper.putSharedPreferencesString(PaymentNoSlidingActivity.this,
                    "purchaseToken", purchase.getToken());
            purchaseCallback.handlePurchaseSuccess();

            // The four subscription ids match those checked in the inventory listener. For these,
            // only the stored preference flag is set here.
            if (purchase.getSku().equals("subscription_monthly")
                    || purchase.getSku().equals("subscription_monthly2")
                    || purchase.getSku().equals("subscription_yearly")
                    || purchase.getSku().equals("subscription_annually")) {
                SharedPreferencesHelper.putSharedPreferencesBoolean(
                        PaymentNoSlidingActivity.this,"user_subscribed", true);
            } else {
                List<Issue>  issues = myApp.getIssues();
                // Every issue whose product id equals the purchased SKU is recorded, so duplicate
                // ids produce several records.
                for(Issue issue:issues){
                    if(issue.getProductId().equals(purchase.getSku())){
                        insertBilling(issue);
                        BillingModel bm = new BillingModel();
                        bm.setProductId(issue.getProductId());
                        bm.setMagazineId(issue.getMagazineId());
                        // The date pattern gives 14 digits: day, month, four-digit year, then the
                        // hour on a 12-hour clock, minutes and seconds. It has no AM/PM marker, so
                        // a morning and an afternoon time can give the same text. This text form
                        // differs from the raw purchase time stored by the inventory listener.
                        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                        String dateFormat = s.format(new Date());
                        bm.setDate(dateFormat);
                        myApp.insertBilling(bm);
                    }
                }

            }

        }
    };

    /**
     * Used by the purchase listener; the inventory listener calls DataManager directly for the
     * same step.
     */
    public void insertBilling(Issue issue){
        DataManager.get().insertBilling(issue);
    }

    boolean verifyDeveloperPayload(Purchase p) { return true; }

}
