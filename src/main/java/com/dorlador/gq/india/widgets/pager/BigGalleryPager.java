/*
 * A ViewPager that shows a list of ImagesModel items through a BigGalleryPostAdapter built anew on
 * every loadImages call, and that can be told to stop claiming touch gestures. loadImages must run
 * before the pager shows content, and the intercept flag can be switched at any time and applies
 * from the next touch check.
 */
package com.dorlador.gq.india.widgets.pager;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorlador.gq.india.adapter.BigGalleryPostAdapter;
import com.dorlador.gq.india.models.ImagesModel;

import java.util.List;

public class BigGalleryPager extends ViewPager {
	public BigGalleryPostAdapter adapter;
	List<ImagesModel> images;
	boolean shouldInterceptTouchEvent = true;
	public BigGalleryPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShouldInterceptTouchEvent(boolean shouldInterceptTouchEvent){
		this.shouldInterceptTouchEvent = shouldInterceptTouchEvent;
	}
	public void loadImages(FragmentManager fm , List<ImagesModel> images){
		this.images = images;
		adapter = new BigGalleryPostAdapter(fm);
		this.setVisibility(View.VISIBLE);
		adapter.setData(images);
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When false, touch events are left for the child views, so the pager does not take drags
		// away from them.
		if(!shouldInterceptTouchEvent)
			return false;
		return super.onInterceptTouchEvent(event);
	}
	
}
