/*
 * A ViewPager around NewsGalleryAdapter for news image galleries. Its three setData overloads take
 * a feature cell with URLs, plain URLs, or URLs with posts and a video flag. Each overload builds
 * a new adapter, gives it this pager and the showImages flag, and installs it, so setShowImages,
 * and setPost for the first two overloads, must come before setData to reach the adapter. The two
 * navigation methods step one page with wraparound based on numberOfPages.
 */
package com.dorlador.gq.india.widgets.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorlador.gq.india.adapter.NewsGalleryAdapter;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.FeaturedPostCell;

import java.util.List;

public class ImageScrollLoader extends ViewPager {
	public NewsGalleryAdapter adapter;
	/**
	 * Not read from the adapter; callers set it, and both navigation methods wrap around using it.
	 */
	public int numberOfPages;
	boolean showImages = true;
	Post post;
	private Context context;
	
	public void setPost(Post post){
		this.post = post;
	}
	
	public void setShowImages(boolean show){
		this.showImages = show;
	}

	public ImageScrollLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setData(FeaturedPostCell cell ,List<String> arrayUrl , int topCrop , int type , int categoryId) {
		adapter = new NewsGalleryAdapter(context,cell, arrayUrl ,topCrop,type, categoryId, post);
		adapter.setViewPager(this);
		adapter.setShowImages(showImages);
		this.setAdapter(adapter);
	}
	
	public void setData(List<String> arrayUrl , int topCrop , int type , int categoryId) {
		adapter = new NewsGalleryAdapter(context,arrayUrl ,topCrop,type, categoryId, post);
		adapter.setViewPager(this);
		adapter.setShowImages(showImages);
		this.setAdapter(adapter);
	}
	
	public void setData(List<String> arrayUrl ,List<Post> posts , int topCrop , int type , int categoryId , boolean video) {
		adapter = new NewsGalleryAdapter(context,arrayUrl ,topCrop,type, categoryId, posts, video);
		adapter.setViewPager(this);
		adapter.setShowImages(showImages);
		this.setAdapter(adapter);
	}

	public void openPreviosPage(){
		int page = this.getCurrentItem();
		if (page>0){
			page--;
			this.setCurrentItem(page,true);
		}
		else{
			// Wraps from the first page to the last; with numberOfPages 4 it moves from 0 to 3.
			page=numberOfPages - 1;
		}
		
		this.setCurrentItem(page,true);
	}
	
	public void openNextPage(){
		int page = this.getCurrentItem();
		if (page<numberOfPages-1){
			page++;
			this.setCurrentItem(page,true);
		}
		else page = 0;
		this.setCurrentItem(page,true);
	}

}
