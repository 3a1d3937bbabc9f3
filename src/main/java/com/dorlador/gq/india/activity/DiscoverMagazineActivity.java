/*
 * Shows a sales screen for the magazine. It displays the latest issue's cover and price and up to
 * three further covers. Its buttons buy the latest issue, buy the second issue through the monthly
 * option, or start a yearly subscription. onCreate reads the issue list from the application
 * object, builds a product-price list from the map saved in shared preferences under
 * product_prices_map, and formats the three price texts with strikethrough spans. While alive, the
 * activity is registered on the application's event bus, and receivedPrices replaces the product
 * list when a PricesReceivedEvent arrives. Clicks go through onClick, which checks ownership and
 * subscription state before calling the inherited purchase methods.
 */
package com.dorlador.gq.india.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.event.PricesReceivedEvent;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Product;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscoverMagazineActivity extends PaymentNoSlidingActivity implements View.OnClickListener {

	private Button btnBuyMagazine;
	private Button btnSubscribeMonthly;
	private Button btnSubscribeYearly;
	private TextView txtIssuePrice;
	private TextView txtSubscribeMonthly;
	private TextView txtSubscribeYearly;
	private MyApp myApp;
	private Issue issue;
	private Issue prevIssue;
	private ImageView imgCoverLatest;
	private ImageView imgCover1;
	private ImageView imgCover2;
	private ImageView imgCover3;
	/**
	 * Price lookup table for getPrice. onCreate fills it from the saved map and receivedPrices
	 * replaces it whole. Its order follows the saved map's key iteration, and getPrice uses the
	 * first id that matches.
	 */
	private List<Product> products = new ArrayList<>();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registered before the views exist and unregistered in onDestroy, so events reach this
		// activity only between those two calls.
		MyApp.bus.register(this);
		setContentView(R.layout.activity_discover_magazine);
		myApp = (MyApp) getApplication();
		// Issue 0 becomes issue, the single-issue purchase, and issue 1 becomes prevIssue, the
		// monthly button's purchase. With a null or empty list both stay null and their buttons do
		// nothing.
		if(myApp != null && myApp.getIssues() != null && myApp.getIssues().size() > 0){
			issue = myApp.getIssues().get(0);
			if(myApp.getIssues().size() > 1){
				prevIssue = myApp.getIssues().get(1);
			}
		}
		TextView txtTitle = (TextView) findViewById(R.id.txt_commercial_title);
		txtTitle.setTypeface(FontManager.get().fontLatoBold);

		TextView textView = (TextView) findViewById(R.id.txt_commercial_text);
		textView.setTypeface(FontManager.get().fontLatoLight);

		textView = (TextView) findViewById(R.id.txt_commercial_top_price);
		textView.setTypeface(FontManager.get().fontLatoBold);

		textView = (TextView) findViewById(R.id.txt_commercial_top_subtitle);
		textView.setTypeface(FontManager.get().fontLatoLight);

		textView = (TextView) findViewById(R.id.txt_commercial_bottom_subtitle);
		textView.setTypeface(FontManager.get().fontLatoBold);

		imgCover1 = (ImageView) findViewById(R.id.imgCover1);
		imgCover2 = (ImageView) findViewById(R.id.imgCover2);
		imgCover3 = (ImageView) findViewById(R.id.imgCover3);

		txtSubscribeMonthly = (TextView) findViewById(R.id.txt_subscribe_monthly);
		txtSubscribeYearly = (TextView) findViewById(R.id.txt_subscribe_yearly);
		// Same view as the top-subtitle text styled above, now kept as the field that receives the
		// issue price.
		txtIssuePrice = (TextView) findViewById(R.id.txt_commercial_top_subtitle);
		
		txtSubscribeMonthly.setTypeface(FontManager.get().fontLatoLight);
		txtSubscribeYearly.setTypeface(FontManager.get().fontLatoLight);
		
		imgCoverLatest = (ImageView) findViewById(R.id.img_cover_latest);

		btnBuyMagazine = (Button) findViewById(R.id.btn_buy_magazine);
		btnSubscribeMonthly = (Button) findViewById(R.id.btn_subscribe_monthly);
		btnSubscribeYearly = (Button) findViewById(R.id.btn_subscribe_yearly);

		btnBuyMagazine.setTypeface(FontManager.get().fontLatoMedium);
		btnSubscribeMonthly.setTypeface(FontManager.get().fontLatoMedium);
		btnSubscribeYearly.setTypeface(FontManager.get().fontLatoMedium);

		btnBuyMagazine.setOnClickListener(this);
		btnSubscribeMonthly.setOnClickListener(this);
		btnSubscribeYearly.setOnClickListener(this);
		// Each saved entry maps a product id to its price text. A null map leaves products empty,
		// so every getPrice call falls back to its default until prices arrive on the bus.
		Map<String, String> hashMap = SharedPreferencesHelper.loadMap(this, "product_prices_map");
		Log.i("ADVERT", "hashMap = " + hashMap);
		if(hashMap != null){
			Iterator<String> it = hashMap.keySet().iterator();
			Log.i("ADVERT", "hashMap not null");
			while(it.hasNext()){
				String key = it.next();
				String value = hashMap.get(key);
				Product product = new Product();
				product.setPrice(value);
				product.setProductId(key);
				products.add(product);
			}
		}

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		if(issue != null){
			Picasso.with(this).load(issue.getImage()).into(imgCoverLatest);
		}

		// Covers at list indices 1 to 3 fill the three small image views in order. With fewer
		// issues, the remaining views keep what the layout gives them.
		if(myApp.getIssues().size() > 1){
			Issue issue1 = myApp.getIssues().get(1);
			Picasso.with(this).load(issue1.getImage()).into(imgCover1);
		}
		
		if(myApp.getIssues().size() > 2){
			Issue issue2 = myApp.getIssues().get(2);
			Picasso.with(this).load(issue2.getImage()).into(imgCover2);
		}
		
		if(myApp.getIssues().size() > 3){
			Issue issue3 = myApp.getIssues().get(3);
			Picasso.with(this).load(issue3.getImage()).into(imgCover3);
		}

		// An empty id is passed when an issue is missing, so getPrice returns its fallback unless
		// some product id is itself empty.
		String productId = (issue != null) ? issue.getProductId() : "";
		String productIdSubscribe = (prevIssue != null) ? prevIssue.getProductId() : "";
		
		// Prices are formatted only here, so a later PricesReceivedEvent changes products but not
		// these texts. The SPANNABLE buffer type makes getText return a Spannable, which is what
		// lets the cast below succeed.
		txtIssuePrice.setText(getString(R.string.commercial_top_price, getPrice(productId)), TextView.BufferType.SPANNABLE);
		Spannable oldPriceText = (Spannable) txtIssuePrice.getText();
		// Characters 36 to 40 are struck through. These fixed offsets must match the formatted
		// resource text, and setSpan throws if that text is shorter than 41 characters.
		oldPriceText.setSpan(new StrikethroughSpan(), 36, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		txtSubscribeMonthly.setText(getString(R.string.commercial_subscribe_monthly, getPrice(productIdSubscribe)), TextView.BufferType.SPANNABLE);
		Spannable oldPriceMonthly = (Spannable) txtSubscribeMonthly.getText();
		oldPriceMonthly.setSpan(new StrikethroughSpan(), 36, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		txtSubscribeYearly.setText(getString(R.string.commercial_subscribe_yearly, myApp.getPriceYearly()), TextView.BufferType.SPANNABLE);
		Spannable oldPriceYearly = (Spannable) txtSubscribeYearly.getText();
		// The yearly text uses its own fixed range, characters 17 to 22. Its price comes from the
		// application object rather than from getPrice.
		oldPriceYearly.setSpan(new StrikethroughSpan(), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnBack:
			finish();
			break;

		// Checks run in order: an already-bought issue shows one message, and an active
		// subscription shows another, so neither case starts a purchase.
		case R.id.btn_buy_magazine:
			if(issue != null){
				if(myApp.isMagazineBought(issue.getMagazineId())){
					Toast.makeText(this, R.string.issue_already_bought, Toast.LENGTH_LONG).show();
				}else if(myApp.isUserSubscribed()){
					Toast.makeText(this, R.string.message_already_subscribed, Toast.LENGTH_LONG).show();
				}else{
					purchaseProduct(issue.getProductId(), new IPurchaseCallback() {

						@Override
						public void handlePurchaseSuccess() {
							Toast.makeText(DiscoverMagazineActivity.this, R.string.info_issue_bought, Toast.LENGTH_LONG).show();
							// Stores the billing, then reloads all billings into the application
							// so that later isMagazineBought checks see this purchase.
							DataManager.get().insertBilling(issue);
							myApp.setBilings(DataManager.get().loadBillings());
						}

						@Override
						public void handlePurchaseFailure() {
						}

					});
				}
			}
			break;

		// Buys the second issue's product, with the same ownership and subscription checks as the
		// single-issue button.
		case R.id.btn_subscribe_monthly:
			if(prevIssue != null){
				if(myApp.isMagazineBought(prevIssue.getMagazineId())){
					Toast.makeText(this, R.string.issue_already_bought, Toast.LENGTH_LONG).show();
				}else if(myApp.isUserSubscribed()){
					Toast.makeText(this, R.string.message_already_subscribed, Toast.LENGTH_LONG).show();
				}else{
					purchaseProduct(prevIssue.getProductId(), new IPurchaseCallback() {

						@Override
						public void handlePurchaseSuccess() {
							Toast.makeText(DiscoverMagazineActivity.this, R.string.info_issue_bought, Toast.LENGTH_LONG).show();
							DataManager.get().insertBilling(prevIssue);
							myApp.setBilings(DataManager.get().loadBillings());
						}

						@Override
						public void handlePurchaseFailure() {
						}

					});
				}
			}
			break;

		case R.id.btn_subscribe_yearly:
			// Only the subscription flag is checked here. On success the flag is set on the
			// application object, and no billing is stored.
			if(myApp.isUserSubscribed()){
				Toast.makeText(this, R.string.message_already_subscribed, Toast.LENGTH_LONG).show();
			}else{
				subscribeYearly(new IPurchaseCallback() {

					@Override
					public void handlePurchaseSuccess() {
						Toast.makeText(DiscoverMagazineActivity.this, R.string.info_success_subscription, Toast.LENGTH_LONG).show();
						myApp.setUserSubscribed(true);
					}

					@Override
					public void handlePurchaseFailure() {
					}

				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Linear, case-insensitive search over products that returns the first match's price. It
	 * returns the fixed fallback when nothing matches, for example when the list is empty.
	 */
	public String getPrice(String productId){
		Log.i("ADVERT", "getPrice " + productId);
		String retVal = "\u20b960";
		for(int i = 0; i < products.size(); i++){
			Product product = products.get(i);
			Log.i("ADVERT", "getPrice pid = " + product.getProductId());
			if(product.getProductId().equalsIgnoreCase(productId)){
				retVal = product.getPrice();
				break;
			}
		}
		return retVal;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.bus.unregister(this);
	}

	@Subscribe
	public void receivedPrices(PricesReceivedEvent event){
		// A null event or null product list keeps the current list. Otherwise the list is replaced
		// in full, not merged.
		if(event != null && event.getProducts() != null){
			products.clear();
			products.addAll(event.getProducts());
		}
	}
}
