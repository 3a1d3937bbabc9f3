/*
 * A ViewPager for a magazine page's image gallery, fed either a ready list of MagazineImages or
 * the JSON file named by the Page. The file-based loadImages parses that JSON with Gson and falls
 * back to an empty list, then hands off to the list-based loadImages. That method records type,
 * images, page and the noImage flag and installs a fresh MagazineGalleryAdapter. click reads the
 * stored state, so a loadImages call has to come first, and the intercept flag lets children keep
 * touch gestures.
 */
package com.dorlador.gq.india.widgets.pager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.adapter.MagazineGalleryAdapter;
import com.dorlador.gq.india.models.MagazineImages;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HtmlGalleryPager extends ViewPager {
	public List<MagazineImages> images;
	Page page;
	public MagazineGalleryAdapter adapter;
	public static final int SMALL_VIEW = 1;
	public static final int BIG_VIEW = 2;
	/**
	 * Starts as BIG_VIEW, so click does nothing until a loadImages call passes SMALL_VIEW.
	 */
	int type = BIG_VIEW;
	boolean noImage;
	Fragment parentFragment;
	
	public void setParentFragment(Fragment parentFragment){
		this.parentFragment = parentFragment;
	}
	boolean shouldInterceptTouchEvent = true;
	public HtmlGalleryPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShouldInterceptTouchEvent(boolean shouldInterceptTouchEvent){
		this.shouldInterceptTouchEvent = shouldInterceptTouchEvent;
	}
	
	/**
	 * Does nothing unless in SMALL_VIEW with at least one image. activity must be a ReaderActivity, or
	 * the cast throws ClassCastException. The images and page are stored on myApp before the
	 * gallery opens.
	 */
	public void click(Activity activity , int position , Boolean from360){
		if(type == SMALL_VIEW && !noImage){
			((ReaderActivity) activity).myApp.setPageImages(images);
			((ReaderActivity) activity).myApp.setCurrentPage(page);
			((ReaderActivity) activity).openGallery(position ,from360 , parentFragment);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(!shouldInterceptTouchEvent)
			return false;
		return super.onInterceptTouchEvent(event);
	}

	public void loadImages(Page page ,FragmentManager fm , List<MagazineImages> images , int type){
		this.type = type;
		this.images = images;
		this.page = page;
		// An empty list sets noImage, which the adapter receives and which makes click do nothing.
		if(images.size()==0){
			noImage = true;
		}
		adapter = new MagazineGalleryAdapter(fm , page , type);
		this.setVisibility(View.VISIBLE);
		adapter.setData(images , noImage);
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void loadImages(Page page ,FragmentManager fm ,int type ){
		try{
		  this.type = type;
		  
		  String strResult = StorageUtils.getStringFromFile(page.getImagesPath());

	       // The literal text "false" is taken as no data and gives an empty list in place of
	       // parsing.
	       if(!strResult.equals("false")){
	    	   Gson gson = new Gson();
	    	   
			   // The anonymous TypeToken subclass carries the generic List<MagazineImages> type,
			   // so Gson builds MagazineImages elements rather than untyped maps.
			   Type listType = new TypeToken<List<MagazineImages>>(){}.getType();	        	   
			   this.images = gson.fromJson(strResult, listType);
		   } else{
			   this.images = new ArrayList<MagazineImages>();
		   }
		  loadImages(page ,fm ,images, type);
		}catch(Exception e){
			Log.d("greska", String.valueOf(e.getMessage()));
		}
	}
}
