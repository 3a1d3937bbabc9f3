/*
 * Creates a new MagazineBigGalleryFragment for each position when the pager asks for it. The
 * fragment's arguments carry the position, type 3 and that position's ImagesModel.
 */
package com.dorlador.gq.india.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorlador.gq.india.fragment.MagazineBigGalleryFragment;
import com.dorlador.gq.india.models.ImagesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-size page per post image. Type 3 makes MagazineBigGalleryFragment load the remote
 * image in its original size.
 */
public class BigGalleryPostAdapter extends FragmentStatePagerAdapter {

	private List<ImagesModel> images;

	public BigGalleryPostAdapter(FragmentManager fm) {
		super(fm);
		// Starts with an empty list, so getCount is 0 until setData is called.
		this.images = new ArrayList<ImagesModel>();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new MagazineBigGalleryFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("type", 3);
		// Passed through putSerializable, so ImagesModel must be Serializable.
		args.putSerializable("imgObject", images.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public void setData(List<ImagesModel> images) {
		// Keeps the caller's list itself. The pager sees the new size only after
		// notifyDataSetChanged, which this method does not call.
		this.images = images;
	}

}
