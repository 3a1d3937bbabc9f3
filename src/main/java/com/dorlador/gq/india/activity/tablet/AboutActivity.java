/*
 * Shows an about screen with custom fonts, a contact control and a close control. onCreate
 * inflates the layout, looks up the five views, applies FontManager typefaces and then wires the
 * two click listeners. The contact listener reads the mail subject and recipient from string
 * resources and passes them to sendMail, which hands the message to another app. The close control
 * just finishes the activity.
 */
package com.dorlador.gq.india.activity.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.utils.FontManager;

public class AboutActivity extends Activity {

	private TextView btnContactUs;
	private ImageView btnClose;
	private TextView subtitle, text, question;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		subtitle = (TextView) findViewById(R.id.subtitle);
		text = (TextView) findViewById(R.id.text);
		question = (TextView) findViewById(R.id.question);
		btnContactUs = (TextView) findViewById(R.id.btn_contact_us);
		btnClose = (ImageView) findViewById(R.id.btn_close);
		
		// The views are looked up first because typefaces and listeners can only be set on views
		// that already exist, so activity_about must define all five ids.
		subtitle.setTypeface(FontManager.get().fontLatoLight);
		text.setTypeface(FontManager.get().fontLatoLight);
		question.setTypeface(FontManager.get().fontLatoMedium);
		btnContactUs.setTypeface(FontManager.get().fontHydraOffcBold);
		
		btnContactUs.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMail(getResources().getString(R.string.contact_title), getResources().getString(R.string.contact_mail));
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

 
	public int getLogo() {
        return R.drawable.action_bar_logo;
    }
	
	/**
	 * Builds an ACTION_SEND intent whose message/rfc822 type narrows the chooser to apps that
	 * handle email. EXTRA_EMAIL expects an array, so the single address is wrapped in one. If no
	 * app can take the intent, a short toast is shown instead of letting the exception end the
	 * activity.
	 */
	void sendMail(String emailTitle, String sendTo){
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{sendTo});
	    i.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
	    try {
	        startActivity(Intent.createChooser(i, getResources().getString(R.string.dialog_title_send_mail)));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, R.string.error_no_email, Toast.LENGTH_SHORT).show();
	    }
	}
	
}
