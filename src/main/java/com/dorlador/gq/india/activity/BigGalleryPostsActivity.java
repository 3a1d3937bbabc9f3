/*
 * Reads the post and the start position from the intent extras, gives the post's images to the
 * pager and then selects the position. The images are loaded before setCurrentItem so that the
 * pager has pages to select.
 */
package com.dorlador.gq.india.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.widgets.pager.BigGalleryPager;

/**
 * Shows the images of the "post" extra full screen, starting at the "position" extra.
 */
public class BigGalleryPostsActivity extends FragmentActivity {

	BigGalleryPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_gallery_posts);

		// getExtras() must not be null; a missing position reads as 0.
		int position = getIntent().getExtras().getInt("position");
		// The post extra is required, because getImages is called on it below.
		Post post = getIntent().getExtras().getParcelable("post");

		pager = (BigGalleryPager) findViewById(R.id.bigGalleryPager);
		pager.loadImages(getSupportFragmentManager(), post.getImages());
		pager.setCurrentItem(position);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
