/*
 * Runs a seven-step tutorial overlay in which each tap on the content view moves to the next step.
 * Each step shows one highlighted icon and its tooltip and hides the rest. onCreate restyles the
 * action bar, gathers the seven icon views and seven tooltips into parallel arrays, shows step 0
 * and records in shared preferences that the tutorial was shown. showNextPart advances the step
 * counter and finishes the activity after the last step.
 */
package com.dorlador.gq.india.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.utils.FontManager;

public class HelpActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Index of the step the next showNextPart call will display. Any value past 6 hides every icon
	 * and tooltip.
	 */
	private int currentPart;
	private ImageView imgArrow;
	private View[] feedIcons;
	private ImageView[] feedTooltips;
	
	@Override
	public void onCreate(Bundle bundle) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.activity_help);
		
		View actionbarLayout = findViewById(R.id.top_bar);
		RelativeLayout topBarRel = (RelativeLayout) findViewById(R.id.top_bar);
		topBarRel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		View actionBarShadow = actionbarLayout.findViewById(R.id.aciton_bar_shadow);
		actionBarShadow.setVisibility(View.GONE);
		
		TextView txtLogo = (TextView) actionbarLayout.findViewById(R.id.txtLogo);
		txtLogo.setTypeface(FontManager.get().fontEffraBold);
		
		View content = findViewById(R.id.content);
		content.setOnClickListener(this);
		
		// The two arrays are parallel by index: step i shows feedIcons[i] and feedTooltips[i]. The
		// icons mix views from the content and the action bar, including a LinearLayout at index
		// 4, which is why the array type is View.
		feedIcons = new View[7];
		feedTooltips = new ImageView[7];
		
		feedIcons[0] = (ImageView) findViewById(R.id.feed_icon_1);
		feedIcons[1] = (ImageView) actionbarLayout.findViewById(R.id.imageLeft);
		feedIcons[2] = (ImageView) actionbarLayout.findViewById(R.id.imageRight);
		feedIcons[3] = (ImageView) findViewById(R.id.feed_icon_4);
		feedIcons[4] = (LinearLayout) actionbarLayout.findViewById(R.id.topBarDropDownClickLinear);
		feedIcons[5] = (ImageView) findViewById(R.id.feed_icon_6);
		feedIcons[6] = (ImageView) findViewById(R.id.feed_icon_7);
		
		feedTooltips[0] = (ImageView) findViewById(R.id.feed_tooltip_1);
		feedTooltips[1] = (ImageView) findViewById(R.id.feed_tooltip_2);
		feedTooltips[2] = (ImageView) findViewById(R.id.feed_tooltip_3);
		feedTooltips[3] = (ImageView) findViewById(R.id.feed_tooltip_4);
		feedTooltips[4] = (ImageView) findViewById(R.id.feed_tooltip_5);
		feedTooltips[5] = (ImageView) findViewById(R.id.feed_tooltip_6);
		feedTooltips[6] = (ImageView) findViewById(R.id.feed_tooltip_7);
		
		imgArrow = (ImageView) actionbarLayout.findViewById(R.id.action_bar_arrow);

		((ImageView)feedIcons[1]).setImageResource(R.drawable.feed_icon_2);
		((ImageView)feedIcons[2]).setImageResource(R.drawable.feed_icon_3);
		imgArrow.setImageResource(R.drawable.action_bar_arrow_white);
		feedIcons[1].setPadding(0, 0, 0, 0);
		feedIcons[2].setPadding(0, 0, 0, 0);
		
		// Looked up only inside the drop-down layout's subtree, so it finds that layout's label.
		TextView txtDrawer = (TextView) feedIcons[4].findViewById(R.id.txtLogo);
		txtDrawer.setTextColor(getResources().getColor(R.color.white));
		currentPart = 0;
		showNextPart();
		// Written as soon as the first step shows, so leaving the tutorial early still leaves it
		// recorded as shown.
		DataManager.get().storeInSharedPrefs("tutorial", "shown");
	}

	@Override
	public void onClick(View view) {
		showNextPart();
	}
	
	public void showNextPart(){
		// The arrow is visible only on step 4, the drop-down step.
		for(int i = 0; i < 7; i++){
			feedIcons[i].setVisibility(currentPart == i ? View.VISIBLE : View.GONE);
			feedTooltips[i].setVisibility(currentPart == i ? View.VISIBLE : View.GONE);
			imgArrow.setVisibility(currentPart == 4 ? View.VISIBLE : View.GONE);
		}
		// Trace: onCreate shows step 0 and leaves the counter at 1, and taps then show steps 1 to
		// 6. After step 6 the counter is 7, so the seventh tap hides every icon and tooltip,
		// raises the counter to 8 and finishes.
		currentPart++;
		if(currentPart > 7){
			finish();
		}
	}
}
