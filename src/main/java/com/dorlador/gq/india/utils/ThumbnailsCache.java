/*
 * Process-wide singleton that keeps decoded page thumbnails in memory, keyed by thumbnail file
 * path. init decodes each page's file and stores the result, null included when decoding fails.
 * loadBitmap shows a stored bitmap when there is one, and otherwise hands the url to Picasso.
 * clearCache recycles every stored bitmap and empties the map, so views still showing those
 * bitmaps must not draw them afterwards.
 */
package com.dorlador.gq.india.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.dorlador.gq.india.models.Page;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ThumbnailsCache {
	
	private static final String TAG = "ThumbnailsCache";
	
	private static ThumbnailsCache instance;
	
	private HashMap<String, Bitmap> cache;
	
	private Context context;
	
	public static ThumbnailsCache get(){
		if (instance == null){
			instance = new ThumbnailsCache();
		}
		return instance;
	}
	
	public ThumbnailsCache(){
		cache = new HashMap<String, Bitmap>();
	}
	
	public void setContext(Context c){
		context = c;
	}
	
	public void loadBitmap(Context c, String url, ImageView img){this.context = c;
		// A hit happens only when url is the same string as a thumbnail path given to init; a key
		// stored with a null bitmap falls through to Picasso.
		if (cache.containsKey(url) && cache.get(url) != null){
			img.setImageBitmap(cache.get(url));
		}else{
			Picasso.with(context).load(url).into(img);
		}
		
	}
	
	public void init(List<Page> pages){
		Iterator<Page> it = pages.iterator();
		while (it.hasNext()){
			Page page = it.next();
			Bitmap bmp = BitmapFactory.decodeFile(page.getThumbnailPath());
			cache.put(page.getThumbnailPath(), bmp);
			if (bmp == null) Log.i(TAG, "Bitmap null");
		}
	}
	
	public void clearCache (){
		// Recycle Map bitmap
        Iterator<String> it = cache.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            Bitmap bmp = cache.get(key);
            if (bmp != null) {
                bmp.recycle();
            }
        }	
        cache.clear();
        System.gc();
	}

}
