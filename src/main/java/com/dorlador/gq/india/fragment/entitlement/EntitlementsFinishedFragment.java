/*
 * Shows the result of an entitlement step from the response stored on the parent
 * EntitlementsFragment, and closes the parent when continue is tapped. After a coupon code it
 * hides the greeting, the name and the divider, and shows only the subscription end date.
 * Otherwise it shows the reader's first and last name and the end date.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.utils.FontManager;

public class EntitlementsFinishedFragment extends BaseEntitlementsFragment implements View.OnClickListener {

    TextView txtReaderName;
    TextView txtExpireDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entitlements_finished, container, false);

        txtReaderName = (TextView) view.findViewById(R.id.txt_reader_name);
        txtExpireDate = (TextView) view.findViewById(R.id.txt_expire_date);

        ((TextView) view.findViewById(R.id.txt_label_expire_date)).setTypeface(FontManager.get().fontLatoBold);
        txtExpireDate.setTypeface(FontManager.get().fontLatoLight);

        ((TextView) view.findViewById(R.id.txt_label_entitled)).setTypeface(FontManager.get().fontLatoBold);

        view.findViewById(R.id.txt_continue).setOnClickListener(this);

        // Both branches read parentFragment.response, so it must be set before this fragment's
        // view is created.
        if (parentFragment.isCouponCodeInserted) {

            view.findViewById(R.id.txt_label_dear_reader).setVisibility(View.GONE);
            txtReaderName.setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            txtExpireDate.setText(parentFragment.response.getData().getSubscriptionEndDate());

        } else {

            ((TextView) view.findViewById(R.id.txt_label_dear_reader)).setTypeface(FontManager.get().fontLatoBold);
            txtReaderName.setTypeface(FontManager.get().fontLatoLight);

            String firstName = parentFragment.response.getData().getFirstName();
            String lastName = parentFragment.response.getData().getLastName();

            // Null names become empty text, so a null first and last name give a single space.
            txtReaderName.setText(new StringBuilder().append((firstName != null) ? firstName : "").append(" ")
                .append((lastName != null) ? lastName : "").toString());
            txtExpireDate.setText(parentFragment.response.getData().getSubscriptionEndDate());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_continue:
            // Closes the whole entitlement flow through the parent rather than just this step.
            parentFragment.dismiss();
            break;
        default:
            break;
        }
    }
}
