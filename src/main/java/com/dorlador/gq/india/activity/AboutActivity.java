/*
 * Shows the about screen: onCreate inflates the layout, applies shared FontManager typefaces to
 * five text views, and makes the contact text open an email chooser. sendMail builds the email
 * intent and falls back to a toast when no app can take it. clickButton takes a clicked view and
 * acts on its tag: it opens the website, mails the admin address or closes the screen.
 */
package com.dorlador.gq.india.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.utils.FontManager;

/**
 * Activity for the "about this app" screen.
 */
public class AboutActivity extends Activity {
    private TextView txtWhatMan;
    private TextView txtLookSharp;
    private TextView txtFeaturing;
    private TextView txtQuestion;
    private TextView contactUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        txtWhatMan = (TextView) findViewById(R.id.txtWhatMan);
        txtLookSharp = (TextView) findViewById(R.id.txtLookSharp);
        txtFeaturing = (TextView) findViewById(R.id.txtFeaturing);
        txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        contactUs = (TextView) findViewById(R.id.contactUs);

        txtWhatMan.setTypeface(FontManager.get().fontHydraOffcBold);
        txtLookSharp.setTypeface(FontManager.get().fontLatoLight);
        txtFeaturing.setTypeface(FontManager.get().fontLatoLight);
        txtQuestion.setTypeface(FontManager.get().fontLatoRegular);
        contactUs.setTypeface(FontManager.get().fontHydraOffcBold);

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail(getResources().getString(R.string.contact_title),
                        getResources().getString(R.string.contact_mail));
            }
        });
    }

    void sendMail(String emailTitle, String sendTo) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in a one-element
        // array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);

        // If no activity can be started, ActivityNotFoundException is caught and a short toast is
        // shown instead of a crash.
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.dialog_title_send_mail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.error_no_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the view's tag with three fixed strings and does nothing for any other tag; a view
     * with no tag makes getTag() return null, and the equals call then throws
     * NullPointerException.
     */
    public void clickButton(View view) {
        if (view.getTag().equals("ixtania")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_ixtania)));
            startActivity(intent);
        } else if (view.getTag().equals("devcontact")) {
            sendMail(getResources().getString(R.string.contact_title), getResources().getString(R.string.admin_mail));
        } else if (view.getTag().equals("close")) {
            finish();
        }
    }
}
