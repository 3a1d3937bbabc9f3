/*
 * Picasso Transformation that scales a bitmap and crops it to a target box whose height is in dp
 * and whose width is the device width unless a positive dp width is given. Portrait or square
 * sources are scaled to the target width and cut from the top. Landscape sources are scaled to the
 * target height and cut from the horizontal centre, or returned unchanged when the scaled width
 * falls short of the target. Picasso requires the source to be recycled whenever a different
 * bitmap is returned.
 */
package com.dorlador.gq.india.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.ixtania.base.utils.UIUtils;

public class TopCropTransformation implements Transformation{
	
	private Context context;
	private int height;
	private int width;
	
	public TopCropTransformation(Context context, int height){
		this.context = context;
		this.height = height;
		width = 0;
	}
	
	/**
	 * Takes height before width, the reverse of the usual order.
	 */
	public TopCropTransformation(Context context, int height, int width){
		this.context = context;
		this.height = height;
		this.width = width;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		
		Bitmap result;

	    int current_width = source.getWidth();
	    int current_height = source.getHeight();
	    
	    int needed_width = UIUtils.getDeviceWidth(context);
	    
	    if (width > 0)
	    	needed_width = UIUtils.dpToPx(width, context);
	    
	    int needed_height = UIUtils.dpToPx(height, context);
	    
	    
	    //generating result bitmap
	    if (current_height >= current_width){
	    	float ratio_width = (float)current_width / needed_width;
	    	// For example, a 1000x1500 source with a needed width of 500 gives a ratio of 2.0 and
	    	// a new height of 750; with a needed height of 400, the crop keeps the top 500x400.
	    	float new_height = (float)current_height / ratio_width;
	    	
	    	Bitmap scaled_source = Bitmap.createScaledBitmap(source, needed_width, (int) new_height, true);
	    	
	    	int height_result = needed_height;
	    	
	    	if (new_height < needed_height)
	    		height_result = (int)new_height;

	    	result = Bitmap.createBitmap(scaled_source, 0, 0, needed_width, height_result);
	    	
	    	// A source that already fits comes back as the result itself and is kept.
	    	if (result != source)
	    		source.recycle();
	    	
	    }else if (current_height < current_width){
	    	
	    	float ratio_height = (float)current_height / needed_height;
	    	float new_width = (float)current_width / ratio_height;
	    	
	    	float x = (float) ((new_width - needed_width) / 2.0);
	    	
	    	if (x < 0){
	    		result = source;
	    	}else{
	    	
	    		Bitmap scaled_source = Bitmap.createScaledBitmap(source, (int)new_width, needed_height, true);
	    		result = Bitmap.createBitmap(scaled_source, (int)x, 0, needed_width, UIUtils.dpToPx(height, context));
	        
	    		if (result != source)
	    			source.recycle();
	    	}
	    }else {
	        result = source;
	    }
	    
	    return result;
	}

	@Override
	public String key() {
		// The key names the height and width, so crops of other sizes are cached apart.
		return "topcrop" + width + "x" + height;
	}
}
