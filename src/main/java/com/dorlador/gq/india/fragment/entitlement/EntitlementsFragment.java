/*
 * Hosts a full-screen translucent dialog that swaps entitlement steps in and out of its contents
 * container through the child fragment manager. showFragment is the one place that changes the
 * step: it records the step id, builds a new step fragment, gives it this dialog as parent and
 * replaces the container. Steps call back into the public methods here: setSubscribed to save a
 * subscription and refresh the menu, showFragment to move on, and startContactUsIntent to style a
 * help link. The back key and the close button both end by dismissing, and may then ask the
 * hosting BaseActivity to show its tutorial.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.ResponseWrapper;
import com.dorlador.gq.india.utils.CustomTypefaceSpan;
import com.dorlador.gq.india.utils.FontManager;
import com.felipecsl.asymmetricgridview.library.Utils;

import java.util.List;

/**
 * The Entitlements dialog. Hosts the welcome, register, login, coupon code, subscriber and finished steps
 */
public class EntitlementsFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Step ids accepted by showFragment; any other value falls back to the welcome step.
     */
    public static final int FRAGMENT_WELCOME = 1001;
    public static final int FRAGMENT_REGISTER = 1002;
    public static final int FRAGMENT_LOGIN = 1003;
    public static final int FRAGMENT_COUPON_CODE = 1004;
    public static final int FRAGMENT_SUBSCRIBED = 1005;
    public static final int FRAGMENT_FINISHED = 1006;

    /**
     * The step currently in the contents container; onConfigurationChanged detaches and reattaches
     * this instance.
     */
    private BaseEntitlementsFragment fragment;

    private RelativeLayout contents;
    private ImageView imgLogoOutline;
    private ImageView btnClose;

    /**
     * Id passed to the last showFragment call, which onBackPressed uses to choose between
     * returning to welcome and closing.
     */
    private int currentFragment;

    /**
     * Set by the subscriber step to the response of a successful login.
     */
    public ResponseWrapper response;
    public boolean isCouponCodeInserted;
    /**
     * When true, closing the dialog never asks the activity for the tutorial.
     */
    public boolean startedFromMenu;
    private MyApp app;

    public int getCurrentFragment () {
        return currentFragment;
    }

    /**
     * Handles the default creation of the fragment. Sets the style transparent and shows the welcome step.
     *
     * @param savedInstanceState the bundle of the saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a translucent theme lets the dialog cover the screen without a frame
        // or title bar.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        app = (MyApp) getActivity().getApplication();
        setCancelable(true);

        // Runs before any view exists; commit only schedules the replace rather than running it at
        // once.
        showFragment(FRAGMENT_WELCOME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entitlements, container, false);
        // Setup any handles to view objects here
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of BACK is handled; the matching key-up and every other key
                // return false and keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // True when the step goes back to welcome, which consumes the key; false
                        // after the dialog is dismissed.
                        return onBackPressed();
                    }
                    return false;
                }
                else
                {
                    return false;
                }
            }
        });

        // Set the typeface of the views text
        TextView txtWelcome = (TextView) view.findViewById(R.id.txt_welcome);
        txtWelcome.setTypeface(FontManager.get().fontLatoBold);

        ImageView btnSkip = (ImageView) view.findViewById(R.id.btn_close);
        btnSkip.setOnClickListener(this);

        imgLogoOutline = (ImageView) view.findViewById(R.id.img_logo_outline);
        contents = (RelativeLayout) view.findViewById(R.id.contents);

        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        // setOnClickListener keeps only the latest listener, and btn_close gets this fragment as
        // its listener again further down, so a close tap ends in onClick rather than in this
        // plain dismiss.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Top padding above the logo and bottom padding under the contents: 32dp on phones, and on
        // tablets 8dp in landscape or 64dp in portrait, converted to pixels.
        // onConfigurationChanged repeats the same choice.
        if(app.isPhone()){
            int dpsize = Utils.dpToPx(getActivity(), 32);
            imgLogoOutline.setPadding(0, dpsize, 0, 0);
            contents.setPadding(0, 0, 0, dpsize);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int dpsize = Utils.dpToPx(getActivity(), 8);
                imgLogoOutline.setPadding(0, dpsize, 0, 0);
                contents.setPadding(0, 0,0, dpsize);
            } else {
                int dpsize = Utils.dpToPx(getActivity(), 64);
                imgLogoOutline.setPadding(0, dpsize, 0, 0);
                contents.setPadding(0, 0, 0, dpsize);
            }
        }

        // Set the Buttons onClickListeners
        ImageView imgClose = (ImageView) view.findViewById(R.id.btn_close);
        imgClose.setOnClickListener(this);

        return view;
    }

    public void showFragment(int id){
        currentFragment = id;

        // Each call builds a fresh step instance, so nothing from an earlier instance of a step
        // carries over. An unknown id shows the welcome step but currentFragment keeps that id, so
        // a later back press would show welcome again rather than close.
        switch (id){
            case FRAGMENT_WELCOME:
                fragment = new EntitlementsWelcomeFragment();
                break;

            case FRAGMENT_REGISTER:
                fragment = new EntitlementsRegisterFragment();
                break;

            case FRAGMENT_LOGIN:
                fragment = new EntitlementsLoginFragment();
                break;

            case FRAGMENT_COUPON_CODE:
                fragment = new EntitlementsCouponCodeFragment();
                break;

            case FRAGMENT_SUBSCRIBED:
                fragment = new EntitlementsSubscriberFragment();
                break;

            case FRAGMENT_FINISHED:
                fragment = new EntitlementsFinishedFragment();
                break;

            default:
                fragment = new EntitlementsWelcomeFragment();
                break;
        }

        // setParentFragment runs before the transaction so the step can call back here from its
        // onCreateView. An exception from the transaction, such as committing after the state is
        // saved, is only printed.
        try {
            fragment.setParentFragment(this);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.contents, fragment).commit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                // Dismisses first, then offers the tutorial unless the dialog came from the menu
                // or the shared-prefs value for tutorial is already shown; that value must not be
                // null, since equals is called on it.
                if(!startedFromMenu && !DataManager.get().getValueFromSharedPrefs("tutorial").equals("shown")){
                    ((BaseActivity) getActivity()).showTutorial();
                }

                break;
        }
    }

    public boolean onBackPressed(){
        // From any other step, for example coupon code, one press shows the welcome step again.
        if (currentFragment != FRAGMENT_WELCOME) {
            showFragment(FRAGMENT_WELCOME);
            return true;
        } else {
            // On welcome the dialog closes, the tutorial may be offered as with the close button,
            // and the activity's isEntitlementsShown flag is cleared.
            dismiss();
            if(!startedFromMenu && !DataManager.get().getValueFromSharedPrefs("tutorial").equals("shown")){
                ((BaseActivity) getActivity()).showTutorial();
            }
            ((BaseActivity) getActivity()).isEntitlementsShown = false;
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("TEST", "onConfigChanged");
        if (app.isPhone()) {
            int dpsize = Utils.dpToPx(getActivity(), 32);
            imgLogoOutline.setPadding(0, dpsize, 0, 0);
            contents.setPadding(0, 0, 0, dpsize);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int dpsize = Utils.dpToPx(getActivity(), 8);
                imgLogoOutline.setPadding(0, dpsize, 0, 0);
                contents.setPadding(0, 0, 0, dpsize);
            } else {
                int dpsize = Utils.dpToPx(getActivity(), 64);
                imgLogoOutline.setPadding(0, dpsize, 0, 0);
                contents.setPadding(0, 0, 0, dpsize);
            }
        }
        // Detaching and reattaching the current step destroys and rebuilds its view, so its layout
        // is inflated again for the new configuration.
        getChildFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    /**
     * Saves the subscribed flag and the start and end dates as the server sent them. It then
     * unlocks entitled issues and reloads the magazine list to rebuild the activity's left menu.
     */
    public void setSubscribed(String startDate, String endDate){
        // Save the user subscribed to the shared prefs
        SharedPreferencesHelper.putSharedPreferencesBoolean(getActivity(),
                "entitlements_subscribed", true);
        SharedPreferencesHelper.putSharedPreferencesString(getActivity(),
                "entitlements_start_date", startDate);
        SharedPreferencesHelper.putSharedPreferencesString(getActivity(),
                "entitlements_end_date", endDate);

        app.unlockIssuesIfEntitled();

        List<Issue> issues = ((MyApp) getActivity().getApplication()).getDataManger().loadMagazines();
        ((BaseActivity) getActivity()).refreshLeftMenu(issues);
    }

    public void openContactUsIntent(){
        // message/rfc822 asks for apps that handle email; the address and subject come from string
        // resources and the body is empty.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contact_mail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contact_title));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.send_email)));
    }

    /**
     * Merges the text to the label for the contact us section
     *
     * @param txtHelpContact contact us text view object to add label to
     */
    public void startContactUsIntent (final TextView txtHelpContact) {
        Spannable wordtoSpan = new SpannableString(txtHelpContact.getText());
        CustomTypefaceSpan clickableSpan = new CustomTypefaceSpan(FontManager.get().fontLatoBold, getResources().getColor(R.color.colorLigthRed)) {
            @Override
            public void onClick(View textView) {
                openContactUsIntent();
                textView.invalidate();
            }
        };
        // The span runs from index 12 to the end, so the label must have at least 12 characters.
        // For a 30-character label, characters 12 to 29 become bold, coloured and tappable.
        wordtoSpan.setSpan(clickableSpan, 12, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtHelpContact.setText(wordtoSpan);
        // LinkMovementMethod is needed so that taps on the span reach its onClick.
        txtHelpContact.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
