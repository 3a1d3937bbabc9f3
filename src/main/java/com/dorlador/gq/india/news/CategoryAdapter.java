/*
 * Pager adapter with one page per category; each page is a new fragment that receives only its
 * position and is chosen by MyApp.isPhone, and setPrimaryItem records the page in view.
 */
package com.dorlador.gq.india.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.fragment.CategoryFragment;
import com.dorlador.gq.india.models.Category;

import java.util.List;

/**
 * One CategoryFragment page per news category, the phone or the tablet one by screen size.
 */
public class CategoryAdapter extends FragmentStatePagerAdapter {

	/**
	 * The list is kept by reference, so getCount follows any change the caller makes to it.
	 */
	private List<Category> categories;
	private MyApp myApp;
	/**
	 * Holds whichever fragment the pager last made primary, meaning the page currently shown.
	 */
	public Fragment mCurrentFragment;

	public CategoryAdapter(Context context, FragmentManager fm, List<Category> categories) {
		super(fm);
		this.myApp = (MyApp) context.getApplicationContext();
		this.categories = categories;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The cast assumes the pager only passes back objects made by getItem, which are always
		// fragments.
		if (mCurrentFragment != object) {
			mCurrentFragment = (Fragment) object;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (myApp.isPhone()) {
			fragment = new CategoryFragment();
		} else {
			fragment = new com.dorlador.gq.india.fragment.tablet.CategoryFragment();
		}

		Bundle args = new Bundle();
		// Only the index is passed, not the Category; position 2 stands for the third entry of the
		// list.
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

}
