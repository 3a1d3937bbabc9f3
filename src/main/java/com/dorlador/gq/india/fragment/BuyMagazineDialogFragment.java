/*
 * Full-screen paywall dialog for the magazine issue that a post belongs to. onCreate reads the
 * post and flags from the arguments, and onCreateView binds the views and fonts. setupIssueImage
 * then finds the issue whose magazine id matches the post's and shows its cover and date. The
 * subscribe and buy buttons forward to the host activity, which must be a PaymentNoSlidingActivity
 * or a BaseActivity. The dialog dismisses itself only from the success callbacks, after updating
 * shared state in MyApp and DataManager.
 */
package com.dorlador.gq.india.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.PaymentNoSlidingActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyMagazineDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView imgBackground;

    private ImageView imgMagazineCover;
    private TextView txtMagazineTitle;
    private TextView txtMagazineText;

    private Button btnSubscribe;
    private Button btnBuyIssue;
    private ImageView btnClose;

    int width;
    int height;
    Activity activity;

    MyApp app;
    Post post;

    boolean fromBackButton = true;
    boolean fromPost = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable, so back and outside taps dismiss it. The no-frame translucent full-screen
        // style must be set here, before the dialog is created.
        setCancelable(true);
        setStyle(
                DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // getArguments must be non-null and hold a Serializable Post under post; missing boolean
        // and int keys default to false and 0.
        post = (Post) getArguments().getSerializable("post");
        fromPost = getArguments().getBoolean("from_post");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");

        activity = getActivity();
        // Cached for the purchase callbacks; the activity's application must be MyApp.
        app = (MyApp) activity.getApplication();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the MATCH_PARENT params are set by hand.
        View view = inflater.inflate(R.layout.fragment_dialog_buy_magazine, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        imgBackground = (ImageView) view.findViewById(R.id.img_background);

        imgMagazineCover = (ImageView) view.findViewById(R.id.magazine_cover);
        txtMagazineTitle = (TextView) view.findViewById(R.id.magazine_title);
        txtMagazineText = (TextView) view.findViewById(R.id.magazine_text);

        btnSubscribe = (Button) view.findViewById(R.id.btn_subscribe);
        btnBuyIssue = (Button) view.findViewById(R.id.btn_buy_issue);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);

        txtMagazineTitle.setTypeface(FontManager.get().fontEffraBold);
        txtMagazineText.setTypeface(FontManager.get().fontLatoBold);

        btnSubscribe.setTypeface(FontManager.get().fontEffraBold);
        btnBuyIssue.setTypeface(FontManager.get().fontEffraBold);

        btnSubscribe.setOnClickListener(this);
        btnBuyIssue.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        setupIssueImage();

        return view;
    }

    public void setupIssueImage() {
        // search for appropriate image in issue list
        Issue currentIssue = null;

        // There is no break, so when several issues share the magazine id the last one wins. If
        // none matches, the cover, background and title keep their layout defaults.
        for (final Issue issue : app.getIssues()) {
            if (issue.getMagazineId().equals(post.getMagId())) {
                currentIssue = issue;
            }
        }

        if (currentIssue != null) {

            Picasso.with(getActivity())
                    .load(currentIssue.getImage())
                    .into(imgMagazineCover);

            Picasso.with(getActivity())
                    .load(currentIssue.getImage())
                    .into(imgBackground);

            txtMagazineTitle.setText(currentIssue.getIssueDate());

        }

        // Applied whether or not a matching issue was found.
        if (this.fromPost) {
            txtMagazineText.setText("Buy this issue");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close :
                this.dismiss();

                break;
            case R.id.btn_subscribe :
                ((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Subscription/Paywall");

                // The host type is chosen at runtime; any other activity class fails the
                // BaseActivity cast.
                if (getActivity() instanceof PaymentNoSlidingActivity) {
                    ((PaymentNoSlidingActivity) getActivity()).chooseSubscription(new IPurchaseCallback() {
                        @Override
                        public void handlePurchaseSuccess() {
                            // Marks the user as subscribed in the shared app state before closing.
                            app.setUserSubscribed(true);
                            dismiss();
                        }

                        // Failure leaves the dialog open, so the user can retry or close it.
                        @Override
                        public void handlePurchaseFailure() {
                        }
                    });
                }
                else {
                    ((BaseActivity) getActivity()).chooseSubscription(new IPurchaseCallback() {
                        @Override
                        public void handlePurchaseSuccess() {
                            app.setUserSubscribed(true);
                            dismiss();
                        }

                        @Override
                        public void handlePurchaseFailure() {
                        }
                    });
                }

                break;
            case R.id.btn_buy_issue :
                ((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Purchase/Paywall");

                final List<Issue> issues = app.getIssues();

                // Falls back to an empty product id when no issue matches the post's magazine;
                // unlike setupIssueImage, this takes the first match.
                String auxStr = "";
                for (Issue issue : issues) {
                    if (issue.getMagazineId().equals(post.getMagId())) {
                        auxStr = issue.getProductId();
                        break;
                    }
                }

                // Copied into a final local so the anonymous callbacks can capture it.
                final String prodId = auxStr;

                if (getActivity() instanceof PaymentNoSlidingActivity) {
                    ((PaymentNoSlidingActivity) getActivity()).purchaseProduct(prodId, new IPurchaseCallback() {
                        @Override
                        public void handlePurchaseSuccess() {
                            // Looks the issue up again by product id, skipping null ids. With
                            // prodId 'x', the first issue whose getProductId equals 'x' is
                            // recorded.
                            Issue issue = null;
                            for (Issue i : issues) {
                                if (i.getProductId() != null && i.getProductId().equals(prodId)) {
                                    issue = i;
                                    break;
                                }
                            }

                            // Persists the billing, then reloads the full list into MyApp so the
                            // purchase is visible app-wide, and only then dismisses.
                            DataManager.get().insertBilling(issue);
                            app.setBilings(DataManager.get().loadBillings());
                            dismiss();
                        }

                        @Override
                        public void handlePurchaseFailure() {
                        }
                    });
                }
                else {
                    ((BaseActivity) getActivity()).purchaseProduct(prodId, new IPurchaseCallback() {
                        @Override
                        public void handlePurchaseSuccess() {
                            Issue issue = null;
                            for (Issue i : issues) {
                                if (i.getProductId() != null && i.getProductId().equals(prodId)) {
                                    issue = i;
                                    break;
                                }
                            }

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
            default :
                break;
        }
    }
}
