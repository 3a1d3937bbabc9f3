/*
 * Lets an existing subscriber sign in with account number and surname, using the same entitlements
 * login call as the login step. On success it stores the whole response on the parent dialog,
 * saves the subscription dates and moves to the finished step; otherwise it shows the server
 * message or a generic error. The help line is styled and linked by the parent's
 * startContactUsIntent.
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

/**
 * The Entitlements step for existing subscribers, logging in with account number and surname
 */
public class EntitlementsSubscriberFragment extends BaseEntitlementsFragment implements View.OnClickListener {
    private EditText etAccountNumber;
    private EditText etSurname;
    private TextView txtContinue;
    private TextView txtHelpContact;

    /**
     * Blocking progress dialog for the request, cancelled in both callbacks once the activity is
     * confirmed present.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entitlements_subscriber, container, false);
        // Setup any handles to view objects here
        etAccountNumber = (EditText) view.findViewById(R.id.et_account_number);
        etSurname = (EditText) view.findViewById(R.id.et_surname);
        txtContinue = (TextView) view.findViewById(R.id.txt_continue);
        txtHelpContact = (TextView) view.findViewById(R.id.txt_help_contact);

        // Set the typeface of the views text
        TextView txtAlreadySubscriberLabel = (TextView) view.findViewById(R.id.txt_label_already_subscriber);
        txtAlreadySubscriberLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtAccountNumberLabel = (TextView) view.findViewById(R.id.txt_label_account_number);
        txtAccountNumberLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtSurnameLabel = (TextView) view.findViewById(R.id.txt_label_surname);
        txtSurnameLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtHelpLabel = (TextView) view.findViewById(R.id.txt_help_label);
        txtHelpLabel.setTypeface(FontManager.get().fontLatoRegular);

        etAccountNumber.setTypeface(FontManager.get().fontEffraBold);
        etSurname.setTypeface(FontManager.get().fontEffraBold);

        // Set the Buttons onClickListeners
        txtContinue.setOnClickListener(this);
        txtContinue.setTypeface(FontManager.get().fontHydraOffcBold);
        txtHelpContact.setTypeface(FontManager.get().fontLatoRegular);

        // When present, the parent turns the help text from index 12 onward into a contact link,
        // so that text must be at least 12 characters long.
        if (parentFragment != null){
            parentFragment.startContactUsIntent(txtHelpContact);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_continue:
                // Both fields must be non-empty; unlike the login step there is no minimum length,
                // so a one-letter surname is sent.
                if (!"".equals(etAccountNumber.getText().toString()) && !"".equals(etSurname.getText().toString())) {
                    progress = ProgressDialog.show(getActivity(), "", "", true);
                    progress.setContentView(R.layout.dialog_progress);
                    progress.setCancelable(false);

                    Data data = new Data();
                    // The account number goes in the subscriber-code field and the surname in the
                    // password field of the same request model the login step uses, with the same
                    // fixed magazine code.
                    data.setCustomerSubscriberCode(etAccountNumber.getText().toString());
                    data.setPassword(etSurname.getText().toString());
                    data.setMagazineCode("GQDIG");

                    RequestWrapper request = new RequestWrapper();
                    // The token is the device ANDROID_ID, as in the login step.
                    request.setToken(Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    request.setData(data);

                    ((BaseActivity) getActivity()).myApp.getApiEntitlements().login(request, new Callback<ResponseWrapper>() {
                        @Override
                        public void success(ResponseWrapper responseWrapper, Response response) {
                            // A screen left or rotated meanwhile took the dialog with it and
                            // leaves no activity to show the answer in.
                            if (getActivity() == null) {
                                return;
                            }
                            progress.cancel();
                            if (responseWrapper.getResultCode() == 1) {
                                // Of the steps shown, only this one stores the response on the
                                // parent; it does so before the dates are saved and the step
                                // switches to finished.
                                parentFragment.response = responseWrapper;
                                parentFragment.setSubscribed(responseWrapper.getData().getSubscriptionStartDate(),
                                        responseWrapper.getData().getSubscriptionEndDate());
                                parentFragment.showFragment(EntitlementsFragment.FRAGMENT_FINISHED);
                            } else {
                                AlertUtils.shortToast(getActivity(), responseWrapper.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Same missing-activity check as success, then the generic error
                            // toast.
                            if (getActivity() == null) {
                                return;
                            }
                            progress.cancel();
                            AlertUtils.shortToast(getActivity(), R.string.alert_error);
                        }
                    });
                } else {
                    AlertUtils.shortToast(getActivity(), R.string.alert_empty_field);
                }
                break;
        }
    }
}
