package com.dorlador.gq.india.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.koushikdutta.ion.bitmap.Transform;
import com.ixtania.base.utils.UIUtils;

/**
 * Topcrop manipulation for ION
 */
public class IonTopCrop implements Transform {
	
	private Context context;
	private int height;
	private int width;
	
	/**
	 * Height is in dp. A width of 0 means the device width in pixels is used.
	 */
	public IonTopCrop(Context context, int height){
		this.context = context;
		this.height = height;
		width = 0;
	}
	
	/**
	 * Here the width is used as pixels, and the arguments come as width then height.
	 * TopCropTransformation takes height first and converts its width from dp.
	 */
	public IonTopCrop(Context context, int width, int height){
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
	    	needed_width = width; 
	    
	    int needed_height = UIUtils.dpToPx(height, context);
	    
	    
	    //generating result bitmap
	    if (current_height >= current_width){
	    	// Portrait or square source: scale to the target width and keep the top. E.g.
	    	// 1000x2000 to width 500 gives 500x1000, and with a needed height of 300 the top
	    	// 500x300 is kept.
	    	float ratio_width = (float)current_width / needed_width;
	    	float new_height = (float)current_height / ratio_width;
	    	
	    	Bitmap scaled_source = Bitmap.createScaledBitmap(source, needed_width, (int) new_height, true);
	    	
	    	int height_result = needed_height;
	    	
	    	if (new_height < needed_height)
	    		height_result = (int)new_height;

	    	result = Bitmap.createBitmap(scaled_source, 0, 0, needed_width, height_result);
	    	
	    	// The source is recycled once a new crop exists, so it must not be used after transform
	    	// returns. A source that already fits comes back as the crop itself and is kept.
	    	if (result != source)
	    		source.recycle();
	    	
	    }else if (current_height < current_width){
	    	
	    	// Landscape source: scale to the target height and crop the center. E.g. 2000x1000 to
	    	// height 300 gives 600x300, and for width 400 x = 100.
	    	float ratio_height = (float)current_height / needed_height;
	    	float new_width = (float)current_width / ratio_height;
	    	
	    	float x = (float) ((new_width - needed_width) / 2.0);
	    	
	    	// If the scaled image would be narrower than the target, the source comes back
	    	// unscaled and uncropped.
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
