/*
 * Supplies pager fragments for a Page's images, building MagazineGalleryFragment when type is 1
 * and MagazineBigGalleryFragment for any other type. Position, Page, type and image reach each
 * fragment through its arguments Bundle. setData must run before the pager asks for items or a
 * count, since both read noImage.
 */
package com.dorlador.gq.india.adapter;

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

	private List<MagazineImages> images;
	public Fragment mCurrentFragment;
	private Page page;
	public Boolean noImage;
	public int type;

	public MagazineGalleryAdapter(FragmentManager fm, Page page, int type) {
		super(fm);
		this.images = new ArrayList<MagazineImages>();
		this.page = page;
		this.type = type;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Keeps the fragment now on screen in mCurrentFragment so other code can reach it.
		if (mCurrentFragment != object) {
			mCurrentFragment = ((Fragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (this.type == 1) {
			fragment = new MagazineGalleryFragment();
		} else {
			fragment = new MagazineBigGalleryFragment();
		}

		Bundle args = new Bundle();
		args.putInt("position", position);
		// In no-image mode the single page gets only the flag, position and Page; no image is
		// read.
		if (noImage) {
			args.putBoolean("noImage", noImage);
		} else {
			args.putInt("type", type);
			args.putSerializable("imgObject", images.get(position));
		}
		args.putSerializable("pageObject", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// No-image mode always shows exactly one placeholder page.
		return noImage ? 1 : images.size();
	}

	public void setData(List<MagazineImages> images, Boolean noImage) {
		this.images = images;
		this.noImage = noImage;
	}

}
