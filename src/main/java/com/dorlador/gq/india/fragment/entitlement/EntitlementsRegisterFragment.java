/*
 * Shows a registration form with email, password and confirmation fields and validates them when
 * the register button is tapped, reporting the first problem it finds in a short toast.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.utils.AlertUtils;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.StringUtils;

/**
 * Step hosted by EntitlementsFragment; fonts are set on the labels and inputs, and the register
 * button is wired to onClick.
 */
public class EntitlementsRegisterFragment extends BaseEntitlementsFragment implements View.OnClickListener {
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entitlements_register, container, false);
        // Setup any handles to view objects here
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        btnRegister = (TextView) view.findViewById(R.id.btn_register);

        // Set the typeface of the views text
        TextView txtRegisterLabel = (TextView) view.findViewById(R.id.txt_label_register);
        txtRegisterLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtEmailLabel = (TextView) view.findViewById(R.id.txt_label_email);
        txtEmailLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtPasswordLabel = (TextView) view.findViewById(R.id.txt_label_password);
        txtPasswordLabel.setTypeface(FontManager.get().fontLatoRegular);

        TextView txtConfirmPasswordLabel = (TextView) view.findViewById(R.id.txt_label_confirm_password);
        txtConfirmPasswordLabel.setTypeface(FontManager.get().fontLatoRegular);

        etEmail.setTypeface(FontManager.get().fontEffraBold);
        etPassword.setTypeface(FontManager.get().fontEffraBold);
        etConfirmPassword.setTypeface(FontManager.get().fontEffraBold);

        // Set the Buttons onClickListeners
        btnRegister.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // Empty fields are reported first, and the format checks run only when all three
                // are filled. They stop at the first failure: email format, then the password
                // rules in StringUtils, then that both passwords match.
                if (!"".equals(etEmail.getText().toString()) && !"".equals(etPassword.getText().toString()) &&
                        !"".equals(etConfirmPassword.getText().toString())) {
                    if (!StringUtils.validateEmail(etEmail.getText().toString())) {
                        AlertUtils.shortToast(getActivity(), R.string.alert_invalid_email);
                    } else if (!StringUtils.validatePassword(etPassword.getText().toString())) {
                        AlertUtils.shortToast(getActivity(), R.string.alert_invalid_password);

                    } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                        AlertUtils.shortToast(getActivity(), R.string.alert_different_passwords);
                    }
                } else {
                    AlertUtils.shortToast(getActivity(), R.string.alert_empty_field);
                }
                break;
        }
    }
}
