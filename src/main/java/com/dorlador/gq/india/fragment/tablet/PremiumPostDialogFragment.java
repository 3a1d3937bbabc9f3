/*
 * Shows a full-screen paywall dialog for one premium post and handles three ways past it. onCreate
 * reads the post and size values from the arguments. onCreateView inflates the layout, injects the
 * views, reads the stored count of free premium posts for the post's magazine, wires the clicks,
 * and then loads the issue cover and the fonts. A click can spend one free post to unlock the
 * post, start a subscription, or buy the issue that matches the post's magazine; the last two go
 * through the hosting PaymentNoSlidingActivity. Each successful path dismisses the dialog, and
 * each failure leaves it open.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.PaymentNoSlidingActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.CircleTransformation;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PremiumPostDialogFragment extends DialogFragment implements View.OnClickListener
{
    @InjectView(R.id.numberOfFreePostsTxtView) TextView textNumberPosts;
    @InjectView(R.id.payWallReadNowButton) Button readNow;
    @InjectView(R.id.abonnementButton) Button abonnementBtn;
    @InjectView(R.id.buyMagazineButton) Button buyMagazineButton;
    @InjectView(R.id.premiumDialogIssueImage) ImageView issueImage;
    @InjectView(R.id.premiumDialogIssueImageGreyOut) ImageView issueImageGrey;
    @InjectView(R.id.paywall_topTitle) TextView topTitle;
    @InjectView(R.id.paywallDescription) TextView paywallDescription;
    @InjectView(R.id.paywall_freeArticlesLeft) TextView freeArticlesLeft;
    @InjectView(R.id.txtAccess) TextView txtAccess;

    Activity activity;

    /**
     * availablePremiumPosts holds the count read in onCreateView; the click handlers test it and
     * store one less, but the field itself is never decremented.
     */
    int width, height, availablePremiumPosts;
    //the post to unlock
    Post post;

    MyApp app;

    boolean fromBackButton = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The fragment needs arguments that hold a Post under the key post; width and height read
        // as 0 when their keys are absent.
        post = (Post) getArguments().getSerializable("post");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");
        activity = getActivity();
        // The host activity's Application must be a MyApp, or this cast throws ClassCastException.
        app = (MyApp) activity.getApplication();
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_premium, null);
        // Returning true reports every touch that reaches the root view as handled.
        view.findViewById(R.id.premiumPostDialogFragmentRootView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Injection has to come before every use of the annotated fields below, which stay null
        // until it runs.
        ButterKnife.inject(this, view);
        // The count is read once here, so the number shown and the value the click handlers test
        // are the same snapshot.
        availablePremiumPosts = SharedPreferencesHelper.getPremiumPostsAvailableForMagazine(activity, post.getMagId(),2);
        textNumberPosts.setText(String.valueOf(availablePremiumPosts));

        // Tapping the count text and tapping the read-now button both unlock the post in the same
        // way in onClick.
        textNumberPosts.setOnClickListener(this);
        abonnementBtn.setOnClickListener(this);
        buyMagazineButton.setOnClickListener(this);
        readNow.setOnClickListener(this);

        setupIssueImage();
        setFonts();

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.numberOfFreePostsTxtView:
                ((MyApp)getActivity().getApplication()).sendMCommerceEvent("Button/Preview/Paywall/N131/Fevrier2015/" + post.getTitle());
                // With a count of 2 this stores 1, records the post as unlocked in the app and
                // dismisses. At 0 or below it only shows a toast, and the dialog stays open.
                if(availablePremiumPosts > 0){
                    SharedPreferencesHelper.storePremiumPostsAvailableForMagazine(activity,post.getMagId(), availablePremiumPosts-1);
                    app.saveToUnlockedPosts(post);
                    fromBackButton=false;
                    dismiss();
                } else{
                    Toast.makeText(activity, activity.getString(R.string.no_more_free_posts), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.payWallReadNowButton:
                ((MyApp)getActivity().getApplication()).sendMCommerceEvent("Button/Preview/Paywall/N131/Fevrier2015/" + post.getTitle());
                if(availablePremiumPosts > 0){
                    SharedPreferencesHelper.storePremiumPostsAvailableForMagazine(activity,post.getMagId(), availablePremiumPosts-1);
                    app.saveToUnlockedPosts(post);
                    fromBackButton=false;
                    dismiss();
                } else{
                    Toast.makeText(activity, activity.getString(R.string.no_more_free_posts), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.abonnementButton:{
                ((MyApp)getActivity().getApplication()).sendMCommerceEvent("Button/Subscription/Paywall");
                // The host activity must be a PaymentNoSlidingActivity; any other host makes this
                // cast throw ClassCastException.
                PaymentNoSlidingActivity activityFromFragment = (PaymentNoSlidingActivity) getActivity();
                activityFromFragment.chooseSubscription(new IPurchaseCallback() {

                    @Override
                    public void handlePurchaseSuccess() {
                        // On success the app is flagged as subscribed before the dialog closes. A
                        // failure does nothing, so the paywall stays up.
                        app.setUserSubscribed(true);
                        dismiss();
                    }

                    @Override
                    public void handlePurchaseFailure() {

                    }
                });
            }
                break;
            case R.id.buyMagazineButton:{
                ((MyApp)getActivity().getApplication()).sendMCommerceEvent("Button/Purchase/Paywall");
                final List<Issue> issues = app.getIssues();
                String prodId = "";
                // Takes the product id of the first issue whose magazine id equals the post's.
                // With no match, prodId keeps its initial value and is still passed to
                // purchaseProduct.
                for (Issue issue : issues) {
                    if (issue.getMagazineId().equals(post.getMagId())){
                        prodId = issue.getProductId();
                        break;
                    }
                }

                // A final copy is needed because prodId is reassigned above, and the anonymous
                // callback can only capture a final local.
                final String idProd = prodId;
                PaymentNoSlidingActivity activityFromFragment = (PaymentNoSlidingActivity) getActivity();
                activityFromFragment.purchaseProduct(prodId, new IPurchaseCallback() {
                    @Override
                    public void handlePurchaseSuccess() {
                        Issue issue = null;
                        for (Issue i : issues)
                            if (i.getMagazineId().equals(idProd))
                            {
                                issue = i;
                                break;
                            }
                        // Stores the issue found as a billing, then reloads the whole billing list
                        // into the app so the app's list includes the new entry before the dialog
                        // closes.
                        DataManager.get().insertBilling(issue);
                        app.setBilings(DataManager.get().loadBillings());
                        dismiss();
                    }

                    @Override
                    public void handlePurchaseFailure() {

                    }
                });
            }
                break;
        }
    }

    /**
     * Applies typefaces from the FontManager singleton. It must run after injection because it
     * dereferences the injected views.
     */
    private void setFonts(){
        topTitle.setTypeface(FontManager.get().fontEffraBold);
        textNumberPosts.setTypeface(FontManager.get().fontLatoHeavy);
        freeArticlesLeft.setTypeface(FontManager.get().fontLatoBold);

        readNow.setTypeface(FontManager.get().fontHydraOffcBold);
        abonnementBtn.setTypeface(FontManager.get().fontEffraBold);
        buyMagazineButton.setTypeface(FontManager.get().fontEffraBold);
        paywallDescription.setTypeface(FontManager.get().fontLatoRegular);
        txtAccess.setTypeface(FontManager.get().fontLatoBold);
    }

    private void setupIssueImage(){
        Issue currentIssue = null;
        // Unlike the purchase lookup, this loop has no break, so when several issues share the
        // magazine id the last one in the list supplies the cover.
        for (Issue issue : app.getIssues())
        {
            if (issue.getMagazineId().equals(post.getMagId()))
            {
                currentIssue = issue;
            }
        }
        // Without a matching issue, issueImage keeps whatever the layout gave it, while the grey
        // background below is always loaded.
        if (currentIssue != null)
            Picasso.with(getActivity()).load(currentIssue.getImage()).transform(new CircleTransformation()).into(issueImage);

        Picasso.with(getActivity()).load(R.drawable.grey_bg).transform(new CircleTransformation()).into(issueImageGrey);
    }

}
