/*
 * Base screen for the app, built on the payment-aware sliding activity. onCreate gets the
 * application and API client, loads cached issues into the left menu and MyApp, and may auto-show
 * the entitlements dialog; onStart then fetches the issue list again from the API. openActivityInt
 * routes menu and drop-down positions to purchase, entitlements, restore, about, help or magazine
 * discovery. onResume and onPause report foreground state and session start and end to Notificare
 * in pairs. Several public methods (refreshLeftMenu, toggle, openRightMenuForTablet,
 * openLeftMenuForTablet, loginWithFacebook) are empty here, so their effect comes only from
 * subclasses that override them.
 */
package com.dorlador.gq.india.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.api.Api;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.fragment.entitlement.EntitlementsFragment;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.Data;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.IRestorePurchasesCallback;
import com.dorlador.gq.india.widgets.menu.MagazinesDropDownMenu;
import com.novoda.merlin.MerlinsBeard;

import java.util.Collections;
import java.util.List;

import re.notifica.Notificare;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends PaymentSlidingActivity {

    /**
     * Set only by the int constructor, stays 0 with the no-argument one, and is passed to setTitle
     * in onCreate.
     */
    private int mTitleRes;
    /**
     * Becomes true only after the delayed dialog is shown; onResume checks it before using
     * entitlementsFragment, which is null until then.
     */
    public boolean isEntitlementsShown = false;
    public Api myApi;
    protected MagazinesDropDownMenu magazinesDropDown;
    protected boolean isLeftMenuOpening;
    /**
     * A value of -1 means no post id has been set.
     */
    protected int postId = -1;
    private boolean firstTime = false;
    private boolean isOnNews = false;
    /**
     * Built in onCreate to bring an existing NewsActivity to the front instead of creating a new
     * one; it is not started in this class.
     */
    protected Intent intentRight;
    private boolean isOnMagazine = false;
    protected EntitlementsFragment entitlementsFragment;

    protected ImageButton btnRight, btnLeft;
    public TextView txtLogo;
    public ImageView logo;
    public ImageView imgArrow;
    private LinearLayout topBarClickLinear;
    /**
     * The last issue list known to this screen: cached issues at first, then replaced after each
     * successful fetch; null or empty makes the next fetch start billing.
     */
    private List<Issue> storedIssues;
    /**
     * While true, showEntitlementsDelayed does nothing.
     */
    public boolean imOnAbout;
    private MerlinsBeard merlinsBeard;

    public BaseActivity() {

    }

    public void setPostId(int id) {
        postId = id;
    }

    public int getPostId() {
        return postId;
    }

    public BaseActivity(int titleRes) {
        this.mTitleRes = titleRes;
    }

    public MyApp myApp;

    /**
     * Compares the runtime class with the target, so asking for the current screen starts nothing
     * instead of stacking a second copy.
     */
    public void openActivity(Class c) {
        if (getClass() != c) {
            Intent startNewActivity = new Intent(this, c);
            startActivity(startNewActivity);
        }
    }

    // Called on Right actionbar menu click
    public void openActivityInt(int position) {
        // toggle() is empty in this class, so what happens here depends on the subclass.
        toggle();

        switch (position) {

            // Subscription
            case -1:
                // A digitally entitled user only gets a toast; the return also skips the tablet
                // menu call at the end of the method.
                if (myApp.isDigitalEntitlementSuscribed()) {
                    Toast.makeText(this, R.string.info_already_entitled, Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    myApp.sendMCommerceEvent("Button/Subscription/Right side menu cell");
                    if (myApp.isUserSubscribed()) {
                        Toast.makeText(this, R.string.info_already_subscribed, Toast.LENGTH_LONG).show();
                    } else {
                        // Starts a purchase; success marks the user subscribed in MyApp and
                        // failure is ignored.
                        chooseSubscription(new IPurchaseCallback() {
                            @Override
                            public void handlePurchaseSuccess() {
                                myApp.setUserSubscribed(true);
                            }

                            @Override
                            public void handlePurchaseFailure() {

                            }
                        });
                    }
                }
                break;

            // DiscoverMagazines
            case 0:
                openActivity(DiscoverMagazineActivity.class);
                break;

            // Entitlements
            case 1:
                // Opened from the menu, so the subscription check in showEntitlementsDelayed is
                // bypassed, and the dialog appears after 400 ms.
                showEntitlementsDelayed(400, true);
                break;

            // Restore purchases
            case 2:
                Toast.makeText(this, "Restoring purchases...", Toast.LENGTH_SHORT).show();
                // The callback is registered before initialiseBilling so the restore result
                // reaches it, and it clears itself after the first result so later billing runs,
                // such as the one reloadIssues starts, show no restore toast.
                setRestoreCallback(new IRestorePurchasesCallback() {
                    @Override
                    public void purchasesLoadingFinished(boolean success) {
                        if (success) {
                            Toast.makeText(BaseActivity.this, R.string.message_purchase_restored, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BaseActivity.this, R.string.message_purchase_restore_failed, Toast.LENGTH_SHORT).show();
                        }
                        setRestoreCallback(null);
                    }
                });
                initialiseBilling();
                break;

            case 3:
                // Only sends a navigation event; no other action is taken.
                myApp.sendNavigationEvent("Button/Restore Purchases/Right");
                break;

            // About & Contact
            case 4:
                myApp.sendNavigationEvent("Button/About & Contact");
                // Phones and tablets use separate about activities.
                if (myApp.isPhone()) openActivity(AboutActivity.class);
                else openActivity(com.dorlador.gq.india.activity.tablet.AboutActivity.class);
                break;
            case 5:
                myApp.sendNavigationEvent("Button/Help");
                showTutorial();
                break;

            case 6:
                // Same action as position 0.
                openActivity(DiscoverMagazineActivity.class);
                break;
        }

        // Runs for every position, including unknown ones, except the early return in the
        // subscription case.
        if (!myApp.isPhone()) openRightMenuForTablet();
    }

    /**
     * On a phone or tablet news screen whose "tutorial" preference is "shown", the index pager is
     * first reset to page 0; any other screen goes straight to HelpActivity.
     */
    public void showTutorial() {
        if (this instanceof com.dorlador.gq.india.activity.NewsActivity) {
            NewsActivity mainActivity = (NewsActivity) this;
            IndexListFragment indexListFragment = mainActivity.newFragment;
            if (indexListFragment != null && indexListFragment.pager != null) {
                String tutorialInDataBase = DataManager.get().getValueFromSharedPrefs("tutorial");
                if (tutorialInDataBase.equals("shown")) {
                    indexListFragment.pager.setCurrentItem(0);
                }
            }
        } else if (this instanceof com.dorlador.gq.india.activity.tablet.NewsActivity) {
            com.dorlador.gq.india.activity.tablet.NewsActivity mainActivity = (com.dorlador.gq.india.activity.tablet.NewsActivity) this;
            IndexListFragment indexListFragment = (IndexListFragment) mainActivity.newFragment;
            if (indexListFragment != null && indexListFragment.pager != null) {
                String tutorial = DataManager.get().getValueFromSharedPrefs("tutorial");
                if (tutorial.equals("shown")) {
                    indexListFragment.pager.setCurrentItem(0);
                }
            }
        }
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * @param delay           delay in ms before showing
     * @param startedFromMenu shows that entitlements dialog was opened from the menu (otherwise auto-showing from onCreate)
     * @see EntitlementsFragment
     */
    public void showEntitlementsDelayed(int delay, final boolean startedFromMenu) {
        // Passes when not on the about screen and either the user has neither a subscription nor a
        // digital entitlement, or the call comes from the menu. For example, a subscribed user
        // with startedFromMenu true passes, and the same user with false does not.
        if (!imOnAbout && (!myApp.isUserSubscribed() && !myApp.isDigitalEntitlementSuscribed() || startedFromMenu)) {
            // When MyApp's flag is false, this call only sets it and shows nothing; the dialog is
            // posted only when the flag is already true.
            if (!myApp.isShowEntitlements())
                myApp.setShowEntitlements(true);
            else {
                // The no-argument Handler posts to the looper of the calling thread, here the UI
                // thread, so the dialog is created there after the delay.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while creating or showing the dialog is printed and leaves
                        // isEntitlementsShown false, so onResume will not touch the fragment.
                        try {
                            entitlementsFragment = new EntitlementsFragment();
                            entitlementsFragment.startedFromMenu = startedFromMenu;
                            entitlementsFragment.show(getSupportFragmentManager(), "fragment_entitlements");
                            isEntitlementsShown = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, delay);
            }
        }
    }

    public void openFromRightMenu(int position) {
        openActivityInt(position);
    }

    /**
     * Called with the cached list in onCreate and with each fetched list; empty here.
     */
    public void refreshLeftMenu(List<Issue> issues) {
    }

    public int getLogo() {
        return R.drawable.action_bar_logo;
    }

    public int getLogoActive() {
        return R.drawable.action_bar_logo;
    }

    /**
     * Both logo getters return the same drawable in this class, so the image only changes if a
     * subclass overrides one; logo must be assigned before this call.
     */
    public void setLogo(Boolean active) {
        logo.setImageResource(active ? getLogoActive() : getLogo());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        merlinsBeard = MerlinsBeard.from(this);

        setTitle(mTitleRes);

        myApp = (MyApp) getApplication();
        myApi = myApp.getMyApi();

        boolean isOnAbout = false;

        if (getClass() == NewsActivity.class) {
            isOnNews = true;
        }

        // Cached magazines are loaded before any network call, so the menu and MyApp have issues
        // at once; onStart then fetches a fresh list.
        storedIssues = myApp.getDataManger().loadMagazines();
        refreshLeftMenu(storedIssues);
        myApp.setIssues(storedIssues);

        if (!isOnAbout) {
            if (topBarClickLinear != null)
                topBarClickLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickLogo();
                    }
                });
        }

        intentRight = new Intent(this, NewsActivity.class);
        intentRight.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        imOnAbout = isOnAbout;

        // Auto-shows entitlements after 500 ms only for a user who is not subscribed when
        // MyApp.dlPostId is negative; this still passes through the checks in
        // showEntitlementsDelayed.
        if (!myApp.isUserSubscribed() && myApp.dlPostId < 0) {
            showEntitlementsDelayed(500, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which clears foreground state and ends the session.
        Notificare.shared().setForeground(true);
        Notificare.shared().getEventLogger().logStartSession();

        // isEntitlementsShown is checked first because entitlementsFragment is null until the
        // dialog has been shown; a dialog whose current step is FRAGMENT_FINISHED is dismissed on
        // return.
        if (isEntitlementsShown && entitlementsFragment.getCurrentFragment() == EntitlementsFragment.FRAGMENT_FINISHED) {
            entitlementsFragment.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to a screen fetches the issue list again.
        reloadIssues();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        Notificare.shared().setForeground(false);
        Notificare.shared().getEventLogger().logEndSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the drop-down at full size and appends it to the given root; clickLogo skips a
     * missing drop-down, but dropDownClick uses it unchecked, so this must run first on phones.
     */
    public void setDropDown(ViewGroup rootView) {

        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;

        magazinesDropDown = new MagazinesDropDownMenu(this, null);
        magazinesDropDown.setLayoutParams(new ViewGroup.LayoutParams(matchParent, matchParent));
        rootView.addView(magazinesDropDown);
    }

    public void openRightMenuForTablet() {

    }

    public void openLeftMenuForTablet() {

    }

    public void dropDownClick(int i) {
        // Only phones act; the logo is set from the drop-down's open state after routing the
        // position.
        if (myApp.isPhone()) {
            openActivityInt(i);
            setLogo(magazinesDropDown.isOpened());
            reloadIssues();
        }
    }

    public void clickLogo() {
        // Opens or closes the drop-down and switches the logo to match its new state.
        if (myApp.isPhone()) {
            if (magazinesDropDown != null) {
                magazinesDropDown.openClose();
                setLogo(magazinesDropDown.isOpened());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!firstTime) {
            firstTime = true;
        }


        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public void loginWithFacebook(Data data) {

    }

    /**
     * Fetches issues asynchronously; on failure nothing happens and the cached list in
     * storedIssues stays in use.
     */
    public void reloadIssues() {
        Log.i("GQ", "reloadingIssues");
        myApi.getIssues(new retrofit.Callback<List<Issue>>() {
            @Override
            public void success(List<Issue> issues, Response response) {
                for (int i = 0; i < issues.size(); i++) {
                    Issue issue = issues.get(i);
                    // Issues with an empty product id get "free_sku", so every issue carries a
                    // product id; for example, an issue with "" is stored as "free_sku".
                    if (issue.getProductId().equalsIgnoreCase("")) {
                        issue.setProductId("free_sku");
                    }
                }
                // Sorts by Issue's own natural ordering before the list is shown or stored.
                Collections.sort(issues);
                // Billing is started only when no issues were known before this fetch, such as on
                // a first run with an empty cache.
                if (storedIssues == null || storedIssues.size() == 0) {
                    initialiseBilling();
                }
                refreshLeftMenu(issues);
                myApp.setIssues(issues);
                // The previous list is passed alongside the new one, so storedIssues is replaced only
                // after this call.
                myApp.getDataManger().insertMagazines(issues, storedIssues);
                storedIssues = issues;
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Empty here; openActivityInt calls it first for every position.
     */
    public void toggle() {

    }

    public MerlinsBeard getMerlinsBeard() {
        return merlinsBeard;
    }

    public void setMerlinsBeard(MerlinsBeard merlinsBeard) {
        this.merlinsBeard = merlinsBeard;
    }
}
