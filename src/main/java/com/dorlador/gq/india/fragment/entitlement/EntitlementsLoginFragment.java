/*
 * Collects an email or subscriber code and a password, checks them locally, and sends them to the
 * entitlements login call with the device's ANDROID_ID as token. A blocking progress dialog covers
 * the request. On a result code of 1 the parent dialog stores the subscription dates and moves to
 * the finished step; otherwise the server's message or a generic error is shown. The help text
 * below the form becomes a tappable link that opens an email chooser.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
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
import com.dorlador.gq.india.utils.CustomTypefaceSpan;
import com.dorlador.gq.india.utils.FontManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Entitlements login step
 */
public class EntitlementsLoginFragment extends BaseEntitlementsFragment implements View.OnClickListener {
    private EditText etEmail;
    private EditText etPassword;
    private TextView btnLogin;
    private TextView txtHelpContact;

    /**
     * Shown while a login request is in flight and cancelled in both callbacks.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View handles are looked up once here; txt_help_contact is fetched twice, once as the
        // clickable help link and once for its typeface.
        View view = inflater.inflate(R.layout.fragment_entitlements_login, container, false);
        // Setup any handles to view objects here
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        btnLogin = (TextView) view.findViewById(R.id.btn_login);
        txtHelpContact = (TextView) view.findViewById(R.id.txt_help_contact);

        // Set the typeface of the views text
        TextView txtLoginLabel = (TextView) view.findViewById(R.id.txt_label_login);
        txtLoginLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtEmailLabel = (TextView) view.findViewById(R.id.txt_label_email);
        txtEmailLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtForgottenPassword = (TextView) view.findViewById(R.id.txt_forgotten_password);
        txtForgottenPassword.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtPasswordLabel = (TextView) view.findViewById(R.id.txt_label_password);
        txtPasswordLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtHelpLabel = (TextView) view.findViewById(R.id.txt_help_contact);
        txtHelpLabel.setTypeface(FontManager.get().fontLatoRegular);

        etEmail.setTypeface(FontManager.get().fontEffraBold);
        etPassword.setTypeface(FontManager.get().fontEffraBold);

        // Set the Buttons onClickListeners
        btnLogin.setOnClickListener(this);

        // Create the help text string
        Spannable wordtoSpan = new SpannableString(txtHelpContact.getText());
        // Unlike the parent's startContactUsIntent, this span starts at index 9 and sends an empty
        // subject; the label must have at least 9 characters or setSpan throws.
        CustomTypefaceSpan clickableSpan = new CustomTypefaceSpan(FontManager.get().fontLatoBold, getResources().getColor(R.color.colorLigthRed)) {
            @Override
            public void onClick(View textView) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contact_mail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
                textView.invalidate();
            }
        };
        wordtoSpan.setSpan(clickableSpan, 9, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtHelpContact.setText(wordtoSpan);
        txtHelpContact.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order: both fields non-empty, then a password of at least 4
                // characters. A 3-character password, for example, shows the invalid-password
                // toast and sends nothing.
                if (!"".equals(etEmail.getText().toString()) && !"".equals(etPassword.getText().toString())) {
                    if (etPassword.getText().length() < 4) {
                        AlertUtils.shortToast(getActivity(), R.string.alert_invalid_password);
                    } else {
                        // Not cancelable, so the user cannot close it while the request runs; only
                        // the callbacks below cancel it.
                        progress = ProgressDialog.show(getActivity(), "", "", true);
                        progress.setContentView(R.layout.dialog_progress);
                        progress.setCancelable(false);

                        Data data = new Data();
                        // The email field is sent as the subscriber code, with a fixed magazine
                        // code.
                        data.setCustomerSubscriberCode(etEmail.getText().toString());
                        data.setPassword(etPassword.getText().toString());
                        data.setMagazineCode("GQDIG");

                        RequestWrapper request = new RequestWrapper();
                        // The token is the ANDROID_ID read from secure settings.
                        request.setToken(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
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
                                // Result code 1 counts as success: the dates from the response
                                // data are saved through the parent, and the finished step
                                // replaces this one. Any other code shows the message from the
                                // response.
                                if (responseWrapper.getResultCode() == 1) {
                                    parentFragment.setSubscribed(responseWrapper.getData().getSubscriptionStartDate(),
                                            responseWrapper.getData().getSubscriptionEndDate());
                                    parentFragment.showFragment(EntitlementsFragment.FRAGMENT_FINISHED);
                                } else {
                                    AlertUtils.shortToast(getActivity(), responseWrapper.getMessage());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network or conversion failures end here; after the same
                                // missing-activity check as success, a generic error is shown.
                                if (getActivity() == null) {
                                    return;
                                }
                                progress.cancel();
                                AlertUtils.shortToast(getActivity(), R.string.alert_error);
                            }
                        });
                    }
                } else {
                    AlertUtils.shortToast(getActivity(), R.string.alert_empty_field);
                }
                break;
        }
    }
}
