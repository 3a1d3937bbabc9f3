/*
 * Collects a coupon code and verifies it with the entitlements API, advancing the parent
 * EntitlementsFragment to its finished step when the code is accepted. onCreateView finds the
 * views, sets the fonts and hands the help-contact text to the parent. The continue tap checks
 * that the input is not empty, shows a modal progress dialog and sends a request built from a
 * fixed magazine code, the entered code and the device's ANDROID_ID. The callback closes the
 * progress dialog and then either stores the response on the parent or shows an error toast.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.Data;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.RequestWrapper;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.ResponseWrapper;
import com.dorlador.gq.india.utils.AlertUtils;
import com.dorlador.gq.india.utils.FontManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EntitlementsCouponCodeFragment extends BaseEntitlementsFragment implements View.OnClickListener {

    private EditText etCouponCode;
    private TextView txtContinue;
    private TextView txtHelpContact;

    /**
     * Created on each continue tap and cancelled in whichever callback answers.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entitlements_coupon_code, container, false);

        etCouponCode = ((EditText) view.findViewById(R.id.et_coupon_code));
        txtContinue = ((TextView) view.findViewById(R.id.txt_continue));
        txtHelpContact = ((TextView) view.findViewById(R.id.txt_help_contact));

        ((TextView) view.findViewById(R.id.txt_label_coupon_code)).setTypeface(FontManager.get().fontLatoRegular);
        ((TextView) view.findViewById(R.id.txt_help_contact)).setTypeface(FontManager.get().fontLatoRegular);
        ((TextView) view.findViewById(R.id.txt_help_label)).setTypeface(FontManager.get().fontLatoRegular);

        txtContinue.setOnClickListener(this);
        txtContinue.setTypeface(FontManager.get().fontHydraOffcBold);

        // setParentFragment must be called before this view is created, otherwise this dereference
        // fails.
        parentFragment.startContactUsIntent(txtHelpContact);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_continue:
            // An empty field only shows a toast, and no request is sent.
            if (etCouponCode.getText().length() == 0) {
                AlertUtils.shortToast(getActivity(), R.string.alert_enter_code);
            } else {
                // The empty title and message are replaced by a custom layout. It is not
                // cancelable, so it stays up until a callback cancels it.
                progress = ProgressDialog.show(getActivity(), "", "", true);
                progress.setContentView(R.layout.dialog_progress);
                progress.setCancelable(false);

                Data data = new Data();
                data.setMagazineCode("GQDIG");
                data.setPromoCode(etCouponCode.getText().toString());

                RequestWrapper request = new RequestWrapper();
                // The device's ANDROID_ID serves as the request token.
                request.setToken(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                request.setData(data);

                ((BaseActivity) getActivity()).myApp.getApiEntitlements().verifyPromoCode(request, new Callback<ResponseWrapper>() {

                    @Override
                    public void success(ResponseWrapper response, Response rawResponse) {
                        // A screen left or rotated meanwhile took the dialog with it and leaves
                        // no activity to show the answer in.
                        if (getActivity() == null) {
                            return;
                        }
                        progress.cancel();
                        // Result code 1 means accepted. The response and the flag are set before
                        // the switch because the finished step reads both when it builds its view.
                        // Any other code shows the server's message.
                        if (response.getResultCode() == 1) {
                            parentFragment.response = response;
                            parentFragment.isCouponCodeInserted = true;
                            parentFragment.setSubscribed(response.getData().getSubscriptionStartDate(), response.getData()
                                .getSubscriptionEndDate());
                            parentFragment.showFragment(EntitlementsFragment.FRAGMENT_FINISHED);
                        } else {
                            AlertUtils.shortToast(getActivity(), response.getMessage());
                        }
                    }

                    // Network or conversion errors show a generic alert instead of a server
                    // message.
                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        progress.cancel();
                        AlertUtils.shortToast(getActivity(), R.string.alert_error);
                    }
                });
            }
            break;
        // Only the continue text has a listener here, so no other id arrives.
        default:
            break;
        }
    }
}
