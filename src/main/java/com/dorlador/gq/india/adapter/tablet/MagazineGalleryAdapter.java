/*
 * Feeds a pager with gallery pages for one magazine page, creating a new fragment per position and
 * letting the state adapter save and drop off-screen pages. setData must run before the pager asks
 * for the count or an item, because noImage starts as null and is unboxed in both. When noImage is
 * true the pager shows a single placeholder page; otherwise it shows one page per image.
 */
package com.dorlador.gq.india.adapter.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorlador.gq.india.fragment.MagazineBigGalleryFragment;
import com.dorlador.gq.india.fragment.MagazineGalleryFragment;
import com.dorlador.gq.india.models.MagazineImages;
import com.dorlador.gq.india.models.Page;

import java.util.ArrayList;
import java.util.List;

public class MagazineGalleryAdapter extends FragmentStatePagerAdapter {


	private List<MagazineImages> images = new ArrayList<MagazineImages>();
	private Page page;
	public Boolean noImage;
	public int type;
	/**
	 * Holds the fragment currently shown, updated by setPrimaryItem whenever the pager settles on
	 * a different page.
	 */
	public Fragment mCurrentFragment;

	public MagazineGalleryAdapter(FragmentManager fm, Page page, int type) {
		super(fm);
		this.page = page;
		this.type = type;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (mCurrentFragment != object) {
			mCurrentFragment = (Fragment) object;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// A type of 1 selects the small gallery fragment, and any other value selects the big one.
		if (this.type == 1) {
			fragment = new MagazineGalleryFragment();
		} else {
			fragment = new MagazineBigGalleryFragment();
		}
		Bundle args = new Bundle();
		args.putInt("position", position);
		if (this.noImage) {
			args.putBoolean("noImage", this.noImage);
		} else {
			args.putInt("type", type);
			args.putSerializable("imgObject", images.get(position));
		}
		args.putSerializable("pageObject", this.page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return this.noImage ? 1 : images.size();
	}

	public void setData(List<MagazineImages> images, Boolean noImage) {
		this.images = images;
		this.noImage = noImage;
	}
}
