/*
 * Shows a blurred paywall dialog for a premium post, with three ways to read it: a free preview,
 * buying the post's issue, or subscribing. onCreate reads the post and size from the arguments and
 * caches the activity and the application. onCreateView binds views, reads the free-post count for
 * the post's magazine and loads the circular issue cover. onClick routes taps, sending purchase
 * and subscription through DetailPostActivity with callbacks, while a preview spends one free post
 * and unlocks the post. fromBackButton starts true and is cleared by the purchase and preview
 * paths before they dismiss; onDismiss finishes the host activity while it is still true.
 */
package com.dorlador.gq.india.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.CircleTransformation;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.squareup.picasso.Picasso;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.util.List;

public class PremiumPostDialogFragment extends BlurDialogFragment implements View.OnClickListener {


    @InjectView(R.id.premiumDialogIssueImage)
    ImageView issueImage;


    @InjectView(R.id.premiumDialogIssueImageGreyOut)
    ImageView issueImageGrey;

    @InjectView(R.id.numberOfFreePostsTxtView)
    TextView textNumberPosts;
    @InjectView(R.id.paywall_topTitle)
    TextView topTitle;
    @InjectView(R.id.paywall_freeArticlesLeft)
    TextView freeArticlesLeft;

    @InjectView(R.id.abonnementButton)
    Button abonnementBtn;


    @InjectView(R.id.buyMagazineButton)
    Button buyMagazineButton;

    @InjectView(R.id.payWallReadNowButton)
    Button readNow;
    
    MyApp app;
    /**
     * Free previews left for this post's magazine, read in onCreateView and checked again when a
     * preview is tapped.
     */
    int availablePremiumPosts;
    Activity activity;
    Post post;
    int width, height;
    /**
     * Decides in onDismiss whether closing the dialog also finishes the activity (true) or only
     * clears the blur (false).
     */
    boolean fromBackButton = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the enter and exit animations of the DialogAnimation style to this dialog's
        // window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blur radius 4 with the background scaled down by a factor of 5, shown frameless,
        // translucent and fullscreen.
        setBlurRadius(4);
        setCancelable(true);
        setDownScaleFactor(5.0f);
        setStyle(STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Requires arguments that hold a Serializable "post" and ints "width" and "height";
        // getArguments() returning null fails here.
        post = (Post) getArguments().getSerializable("post");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");
        activity = getActivity();
        // The cast requires the application class to be MyApp.
        app = (MyApp) activity.getApplication();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A back press or a touch outside (the dialog is cancelable) leaves the flag true, so the
        // activity behind it is finished too.
        if (fromBackButton) {
            activity.finish();
        } else {
            setBlurRadius(0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the dialog supplies the window.
        View v = inflater.inflate(R.layout.fragment_dialog_premium, null);
        // Fills the @InjectView fields through the generated injector, which must happen before
        // the typeface calls below touch them.
        ButterKnife.inject(this, v);
        
        topTitle.setTypeface(FontManager.get().fontLatoBold);
        textNumberPosts.setTypeface(FontManager.get().fontGQBatonExtraBold);
        freeArticlesLeft.setTypeface(FontManager.get().fontGQBatonLigth);
        readNow.setTypeface(FontManager.get().fontEffraBold);
        abonnementBtn.setTypeface(FontManager.get().fontLatoRegular);
        buyMagazineButton.setTypeface(FontManager.get().fontLatoRegular);
        abonnementBtn.setTypeface(FontManager.get().fontLatoRegular);
        
        // Reads the stored count for the post's magazine id, passing 2 as the third argument.
        availablePremiumPosts = SharedPreferencesHelper.getPremiumPostsAvailableForMagazine(activity, post.getMagId(), 2);
        textNumberPosts.setText(String.valueOf(availablePremiumPosts));
        // With a count of 0, the read button disappears, but the image and the count text still
        // take taps and reach the toast branch in onClick.
        if (availablePremiumPosts < 1)
            readNow.setVisibility(View.GONE);
        
        textNumberPosts.setOnClickListener(this);
        abonnementBtn.setOnClickListener(this);
        buyMagazineButton.setOnClickListener(this);
        readNow.setOnClickListener(this);
        issueImage.setOnClickListener(this);

        setupIssueImage();

        return v;
    }

    /**
     * Scans all issues without stopping, so the last one whose magazine id matches the post wins.
     * If none matches, only the grey overlay is loaded; both images are cropped to circles.
     */
    public void setupIssueImage() {
    	Issue issue = null;
    	for(Issue temp : app.getIssues())
    	{
    		if(temp.getMagazineId().equals(post.getMagId()))
    			issue = temp;
    	}
    	if(issue != null)
	        Picasso.with(getActivity()).load(issue.getImage()).transform(new CircleTransformation()).into(issueImage);
        Picasso.with(getActivity()).load(R.drawable.grey_bg).transform(new CircleTransformation()).into(issueImageGrey);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the event, then buys the product id of the first issue whose magazine id equals
            // the post's. With no such issue the tap does nothing more.
            case R.id.buyMagazineButton:
                ((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Purchase/Paywall");
                final List<Issue> issues = app.getIssues();
                Issue issue = getIssueById(issues, post.getMagId());
                final String productId = issue != null ? issue.getProductId() : null;
                if(issue != null)
                	((DetailPostActivity) getActivity()).purchaseProduct(productId, new IPurchaseCallback() {
						
						@Override
						public void handlePurchaseSuccess() {
							// On success, records the billing through DataManager, reloads all
							// billings into the app and clears fromBackButton, so the dismiss
							// keeps the activity open.
							Issue issue = null;
							for(Issue temp : issues)
							{
								if(temp.getMagazineId().equals(productId)) {
									issue = temp;
									break;
								}
							}
							DataManager.get().insertBilling(issue);
							app.setBilings(DataManager.get().loadBillings());
							fromBackButton = false;
							dismiss();
						}
						
						// On failure the dialog stays open.
						@Override
						public void handlePurchaseFailure() {
							
						}
					});
                break;
            case R.id.abonnementButton:
            {
                ((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Subscription/Paywall");
                ((DetailPostActivity) getActivity()).chooseSubscription(new IPurchaseCallback() {
					
					@Override
					public void handlePurchaseSuccess() {
						// fromBackButton is not changed here, so onDismiss acts on whatever value
						// it holds.
						app.setUserSubscribed(true);
						dismiss();
					}
					
					@Override
					public void handlePurchaseFailure() {
						
					}
				});
            }
                break;
            // The cover, the count text and the read button all lead to the same preview path.
            case R.id.premiumDialogIssueImage:
            case R.id.numberOfFreePostsTxtView:
            case R.id.payWallReadNowButton:
                ((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Preview/Paywall/N131/Fevrier2015/" + post.getTitle());
                // With 2 previews left, 1 is stored, the post is saved as unlocked and the dialog
                // closes without finishing the activity. With 0 previews, only a toast is shown.
                if (availablePremiumPosts > 0) {
                    SharedPreferencesHelper.storePremiumPostsAvailableForMagazine(activity, post.getMagId(), availablePremiumPosts - 1);
                    app.saveToUnlockedPosts(post);
                    fromBackButton = false;
                    dismiss();
                } else {
					Toast.makeText(activity, activity.getString(R.string.no_more_free_posts), Toast.LENGTH_LONG).show();
				}
                break;
        }

    }
    
    /**
     * Returns the first issue whose magazine id equals the given id, or null for none or an empty
     * list.
     */
    private Issue getIssueById(List<Issue> issues, String productId) {
    	for(int i = 0; i < issues.size(); i++) {
    		if(issues.get(i).getMagazineId().equals(productId))
    			return issues.get(i);
    	}
		return null;
	}

}
