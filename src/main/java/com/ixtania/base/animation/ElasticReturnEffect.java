/*
 * An Animation that shrinks a FrameLayout from its current height back to 320 dp over 200 ms at a
 * linear rate. It scales the ImageView's matrix in step, so the image zooms out around the top
 * centre. The start height and the distance are read in the constructor, so the effect must be
 * created after the frame has been laid out at its stretched height.
 */
package com.ixtania.base.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtania.base.utils.UIUtils;

public class ElasticReturnEffect extends Animation {
	FrameLayout frameImage;
	int screenWidth;
	int initHeight;
	int distance;
	int frameHeight;
	int newHeight;
	ImageView imageView;
	

	public ElasticReturnEffect(ImageView imageView ,FrameLayout frameImage) {
		screenWidth = UIUtils.getDeviceWidth(frameImage.getContext());
		initHeight = UIUtils.dpToPxPrecise(320, frameImage.getContext());
		frameHeight = frameImage.getHeight();
		distance = frameHeight - initHeight;
		this.frameImage = frameImage;
		setInterpolator(new LinearInterpolator());
		setDuration(200);
		this.imageView = imageView;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The frame's parent must give it LinearLayout.LayoutParams, or this cast throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameImage.getLayoutParams();
	     newHeight = frameHeight - (int)(distance*interpolatedTime);
		 // The ratio compares the new height with the height from the previous frame;
		 // params.height 400 and newHeight 380 give 0.95, applied as a scale around half the
		 // screen width at y 0.
		 float ratio = (float) newHeight / params.height;
		 params.height =  newHeight;
		 
		 // Once the height would drop below 320 dp, neither the matrix nor the layout is applied.
		 if(newHeight >= initHeight){
			 Matrix matrix = imageView.getImageMatrix();
			 matrix.postScale(ratio, ratio, screenWidth/2,0);
			 imageView.setImageMatrix(matrix);
			 frameImage.setLayoutParams(params);
		 }
	}

}
