package com.dorlador.gq.india.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.fragment.MagazineBigGalleryFragment;
import com.dorlador.gq.india.widgets.pager.HtmlGalleryPager;

/**
 * Full-screen gallery of a magazine page: the images and page that HtmlGalleryPager.click stored
 * on MyApp, from the "position" extra. With "from360" the page opens on its 360 view.
 */
public class BigGalleryActivity extends FragmentActivity {

	HtmlGalleryPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_gallery);

		MyApp myApp = (MyApp) getApplication();
		int position = getIntent().getIntExtra("position", 0);
		boolean from360 = getIntent().getBooleanExtra("from360", false);

		pager = (HtmlGalleryPager) findViewById(R.id.htmlGalleryPager);
		pager.loadImages(myApp.getCurrentPage(), getSupportFragmentManager(), myApp.getPageImages(),
				HtmlGalleryPager.BIG_VIEW);
		pager.setCurrentItem(position);

		// The page fragment exists only after the pager's first layout, so the switch waits
		// for it.
		if (from360) {
			pager.post(new Runnable() {
				@Override
				public void run() {
					((MagazineBigGalleryFragment) pager.adapter.mCurrentFragment).openClose360();
				}
			});
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
