/*
 * Builds the entitlements welcome screen by inflating its layout, applying bold and regular
 * typefaces to its labels, and sending taps on four action labels to one click handler. Each tap
 * asks the parent fragment reference either to show another entitlements screen or to dismiss. The
 * subscribe action first calls the hosting BaseActivity.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.utils.FontManager;

public class EntitlementsWelcomeFragment extends BaseEntitlementsFragment implements View.OnClickListener {

    private TextView txtSubscribeNow;
    private TextView txtAlreadySubscriber;
    private TextView txtCouponCode;
    private TextView txtContinue;
    /**
     * Gets no click listener here; it is passed to the parent fragment instead.
     */
    private TextView txtHelpContact;

    public EntitlementsWelcomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_entitlements_welcome, container, false);

        txtSubscribeNow = (TextView) view.findViewById(R.id.txt_subscribe_now);
        txtAlreadySubscriber = (TextView) view.findViewById(R.id.txt_already_subscriber);
        txtCouponCode = (TextView) view.findViewById(R.id.txt_coupon_code);
        txtContinue = (TextView) view.findViewById(R.id.txt_continue);
        txtHelpContact = (TextView) view.findViewById(R.id.txt_help_contact);

        txtSubscribeNow.setTypeface(FontManager.get().fontHydraOffcBold);
        txtAlreadySubscriber.setTypeface(FontManager.get().fontHydraOffcBold);
        txtCouponCode.setTypeface(FontManager.get().fontHydraOffcBold);
        txtContinue.setTypeface(FontManager.get().fontHydraOffcBold);

        TextView txtRegistered = (TextView) view.findViewById(R.id.txt_registered);
        TextView txtHelpLabel = (TextView) view.findViewById(R.id.txt_help_label);

        txtRegistered.setTypeface(FontManager.get().fontLatoRegular);
        txtHelpLabel.setTypeface(FontManager.get().fontLatoRegular);
        txtHelpContact.setTypeface(FontManager.get().fontLatoRegular);

        // All four labels share this fragment as listener, so onClick must tell them apart by view
        // id.
        txtSubscribeNow.setOnClickListener(this);
        txtAlreadySubscriber.setOnClickListener(this);
        txtCouponCode.setOnClickListener(this);
        txtContinue.setOnClickListener(this);

        // The parent fragment sets up whatever contact behaviour the help label gets.
        parentFragment.startContactUsIntent(txtHelpContact);

        return view;
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no case does nothing.
        switch (v.getId()) {
            case R.id.txt_subscribe_now:
                ((BaseActivity) getActivity()).openActivityInt(0);
                // Dismisses only after the activity call, so that call runs while this fragment is
                // still attached.
                parentFragment.dismiss();
                break;
            case R.id.txt_already_subscriber:
                parentFragment.showFragment(EntitlementsFragment.FRAGMENT_SUBSCRIBED);
                break;
            case R.id.txt_coupon_code:
                parentFragment.showFragment(EntitlementsFragment.FRAGMENT_COUPON_CODE);
                break;
            case R.id.txt_continue:
                parentFragment.dismiss();
                break;
        }
    }
}
