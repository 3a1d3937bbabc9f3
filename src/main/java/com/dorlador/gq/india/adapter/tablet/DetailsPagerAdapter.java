/*
 * Supplies a swipeable pager with one DetailsFragment per entry of the wrapper's standard post
 * list, in list order. Each page's arguments carry the post, its index and the list size, and
 * getCount reports zero while the wrapper or its list is null.
 */
package com.dorlador.gq.india.adapter.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorlador.gq.india.fragment.tablet.DetailsFragment;
import com.dorlador.gq.india.models.NewsWrapper;

import java.io.Serializable;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

	Context context;

	NewsWrapper newsWrapper;

	int startPosition;

	public DetailsPagerAdapter(Context context, FragmentManager fm,
			NewsWrapper newsWrapper, int startPosition) {
		super(fm);

		this.context = context;
		this.newsWrapper = newsWrapper;
		this.startPosition = startPosition;

	}

	@Override
	public Fragment getItem(int position) {
		DetailsFragment detailsFragment = new DetailsFragment();
		Bundle bundle = new Bundle();
		// The post is cast to Serializable because putSerializable accepts only that type, so a
		// post object that doesn't implement it fails here with a ClassCastException.
		bundle.putSerializable("post", (Serializable) newsWrapper
				.getStandard_post().get(position));
		// Position and size together place the page in the list; for example, position 2 with size
		// 10 is the third of ten pages.
		bundle.putInt("position", position);
		bundle.putInt("size", newsWrapper.getStandard_post().size());
		detailsFragment.setArguments(bundle);
		return detailsFragment;
	}

	@Override
	public int getCount() {

		return newsWrapper != null && newsWrapper.getStandard_post() != null ? newsWrapper
				.getStandard_post().size() : 0;
	}

	@Override
	public float getPageWidth(int position) {

		int orientation = context.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		}

		// Every page takes the full pager width in both orientations, because the value returned
		// is the same either way.
		return 1.0f;
	}

}
