/*
 * Shows one gallery item full screen: either a remote photo at original size or a magazine image
 * from the issue's folder, plus an optional video and an optional draggable 360 view. onCreateView
 * reads the "imgObject" argument and, when it carries a video URL, starts resolving that URL in
 * the background at once. It then either loads the remote image (type 3) or hands off to
 * setMagazineImage. The 360 view turns one frame per drag step, with frames decoded by getImage
 * into bitmapCache. freeAllCache empties that cache on low memory and when the view is destroyed.
 */
package com.dorlador.gq.india.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.api.AsyncYoutubeVideoFetch;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.MagazineImages;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.IAsyncCallback;
import com.dorlador.gq.india.widgets.TouchImageView;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressLint("ClickableViewAccessibility")
public class MagazineBigGalleryFragment extends GalleryFragment {

	TouchImageView image;
	
	ImageView icnPlay;
	RelativeLayout relVideoContainer;
	VideoView videoView;
	private MediaController mediaController;
	ProgressBar videoProgress;

	MagazineImages imageObject;
	Page pageObject;
	ImageView image360;
	/**
	 * Index of the 360 frame on screen, kept within 0 to getFilesNo()-1 by the wrap-around in the
	 * touch listener.
	 */
	int current360Image = 0;
	/**
	 * Last sampled touch x; each move is measured against it, and it is then reset to the new
	 * position.
	 */
	int mStartX;	
	int mStartY;
	int mEndX;
	int mEndY;

	/**
	 * Decoded 360 frames keyed by full file path, so dragging back and forth reuses bitmaps
	 * instead of decoding them again.
	 */
	private HashMap<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>();


	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_magazine_big_gallery, container, false);
		
		relVideoContainer = (RelativeLayout) rootView.findViewById(R.id.relVideoContainer);
		
		image = (TouchImageView) rootView.findViewById(R.id.image);
		
		icnPlay = (ImageView) rootView.findViewById(R.id.icn_play);
		videoView = (VideoView) rootView.findViewById(R.id.videoView);
		videoProgress = (ProgressBar) rootView.findViewById(R.id.videoProgress);
		
		// A post's gallery passes an ImagesModel, a magazine page's gallery a MagazineImages.
		Object imageObj = getArguments().getSerializable("imgObject");
		String imageVideoUrl = imageObj instanceof ImagesModel ? ((ImagesModel) imageObj).getVideoUrl()
				: imageObj != null ? ((MagazineImages) imageObj).getVideoUrl() : null;
		
		if (imageObj != null) {
			// ---video checking....
			if (imageVideoUrl != null && imageVideoUrl.length() > 0) {
			
				icnPlay.setVisibility(View.VISIBLE);
				
				mediaController = new MediaController(getActivity());
			    mediaController.setAnchorView(videoView);
			    videoView.setMediaController(mediaController);
			    
				final String videoUrl = imageVideoUrl;
				
				icnPlay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), VideoActivity.class);
						i.putExtra("videoUrl", videoUrl);
						startActivity(i);
					}
				});
				
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), VideoActivity.class);
						i.putExtra("videoUrl", videoUrl);
						startActivity(i);
					}
				});
				
				
				// Resolution starts as soon as the view is created, not on the play tap; the taps
				// only open VideoActivity with the raw URL.
				AsyncYoutubeVideoFetch fetchVideos = new AsyncYoutubeVideoFetch(new IAsyncCallback() {
					
					@Override
					public void onPreExecute() {
						relVideoContainer.setVisibility(View.VISIBLE);
						relVideoContainer.bringToFront();
					}

					@Override
					public void onPostExecute(String result) {
						// A null result means no playable path was found; any exception from
						// showing the toast is printed rather than thrown.
						if (result == null) {
							try {
								Toast.makeText(getActivity(), R.string.error_playing_video, Toast.LENGTH_SHORT).show();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else {
							
							// The progress bar stays visible until a path arrives.
							videoView.setVideoPath(result);
							videoProgress.setVisibility(View.GONE);
						}
					}

				});
				fetchVideos.execute(new String[] { videoUrl });
				
			}
			
			// type 3 loads the remote image in its original size,
			// any other type loads the image from the magazine folder
			if (getArguments().getInt("type", 0) == 3) {
				// Type 3 requires "imgObject" to be an ImagesModel; the other branch requires a
				// MagazineImages plus a "pageObject".
				String imageURL;
	
				// For example, ".../640x426/a.jpg\n" becomes ".../original/a.jpg".
				imageURL = ((ImagesModel) imageObj).getImgUrl().replace("640x426", "original")
						.replace("\n", "").trim();
	
				Ion.with(image).load(imageURL);
	
			} else {
				setMagazineImage(container);
			}
	
		}
		return rootView;
	}

	/**
	 * Builds the frame path as folder + "/" + 360 folder + a three-digit index, so index 7 gives
	 * ".../007.jpg". It returns the cached bitmap when present, or decodes the file and caches the
	 * result.
	 */
	private Bitmap getImage(int index) {

		Bitmap bmp = null;
		String filePath = null; 

		try {

			filePath = pageObject.getFolderPath() + "/"
					+ imageObject.getUrl360()
					+ String.format("/%03d.jpg", index);
			
			// A cached null, left by a failed decode, is decoded again rather than returned.
			if (bitmapCache.containsKey(filePath) && bitmapCache.get(filePath) != null) {
				
				bmp = bitmapCache.get(filePath);

			}
			else {
				// If decoding runs out of memory, every cached frame is released and the decode is
				// tried once more; a second OutOfMemoryError propagates.
				bmp = BitmapFactory.decodeFile(filePath);
				bitmapCache.put(filePath, bmp);
			}
		} catch (OutOfMemoryError e) {

			// ERROR: NO MEMORY. CLEAR CACHE
			freeAllCache();

			// READ FROM FILE NOW
			bmp = BitmapFactory.decodeFile(filePath);
			bitmapCache.put(filePath, bmp);
		}

		return bmp;
	}

	/**
	 * Recycles every cached bitmap, then empties the map, so no bitmap taken from the cache may be
	 * drawn after this call.
	 */
	private void freeAllCache() {

		Iterator<String> it = bitmapCache.keySet().iterator();
		String key;
		Bitmap bmp;
		while (it.hasNext()) {
			key = it.next();
			bmp = bitmapCache.get(key);
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
		bitmapCache.clear();

		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		freeAllCache();
	}

	/**
	 * Valid only after setMagazineImage has assigned image360; on the type 3 path the field stays
	 * null.
	 */
	public boolean is360visible() {
		return image360.getVisibility() != View.GONE;
	}

	/**
	 * Toggles between the 360 view and the flat image, so exactly one of the two is visible.
	 */
	public void openClose360() {

		if (!is360visible()) {
			image360.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		} else {
			image360.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
		}

	}

	void setMagazineImage(ViewGroup container) {
		imageObject = (MagazineImages) getArguments().getSerializable(
				"imgObject");

		pageObject = (Page) getArguments().getSerializable("pageObject");

		String file = "file:///" + pageObject.getFolderPath()
				+ imageObject.getImage();	
		
		
		image360 = (ImageView) rootView.findViewById(R.id.image360);		
		current360Image = 0;
		// Frame 0 is decoded and set whether or not the item is 360; only the drag listener
		// depends on is360.
		image360.setImageBitmap(getImage(current360Image));
		
		if (imageObject.is360()) {
			
			//make image 360 draggable
			image360.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 final int action = MotionEventCompat.getActionMasked(event);
					 		
						switch (action) {
				        case MotionEvent.ACTION_DOWN: {

				            // Keeps the parent from taking over touch events, so horizontal drags reach
				            // image360. The parent clears this at each new gesture, so it is set at each
				            // touch down.
				            container.requestDisallowInterceptTouchEvent(true);
				            mStartX = (int) event.getX();
				            mStartY = (int) event.getY();
				            break;
				        }
				        case MotionEvent.ACTION_MOVE: {
				            mEndX = (int) event.getX();
				            mEndY = (int) event.getY();
				            
				            
				            // A move of more than 3 pixels steps exactly one frame, however far
				            // the finger went. With 36 files, a right drag on frame 35 wraps to 0,
				            // and a left drag on frame 0 wraps to 35.
				            if (mEndX - mStartX > 3){

				            	current360Image = current360Image + 1 ;					            	
				            	if (current360Image > imageObject.getFilesNo() - 1) current360Image = 0;				            	
				            	image360.setImageBitmap(getImage(current360Image));
				            }

				            
				            if (mEndX - mStartX < -3){

				            	current360Image = current360Image - 1 ;					            	
				            	if (current360Image < 0) current360Image = imageObject.getFilesNo() - 1;				            	
				            	image360.setImageBitmap(getImage(current360Image));
				            }

				            
				            // Resetting the start after every move makes the rotation follow the
				            // number of move events, not the total drag distance.
				            mStartX = (int) event.getX();
				            mStartY = (int) event.getY();
				            
				            
								            
				            break;
				        }
				        case MotionEvent.ACTION_UP: {
				        	mEndX = (int) event.getX();
				            mEndY = (int) event.getY();				            

				            
				            
				            break;
				        }				    
				    }
					
					// Every event is consumed, so image360 receives the whole gesture.
					return true;
				}
			});
		}
		
		// The flat image is the page folder path with the image name appended directly, loaded as
		// a file URI.
		Picasso.with(getActivity()).load(file).into(image);
	}

}
