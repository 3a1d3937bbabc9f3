/*
 * Plays a video in a VideoView with a MediaController. The "videoUrl" extra is handed to
 * AsyncYoutubeVideoFetch, which returns a playable path or null. While the fetch runs, the video
 * container sits on top with its progress bar; on success the progress bar hides and playback
 * starts, and on failure a toast appears.
 */
package com.dorlador.gq.india.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.api.AsyncYoutubeVideoFetch;
import com.dorlador.gq.india.utils.IAsyncCallback;

@SuppressLint("SetJavaScriptEnabled")
public class VideoActivity extends Activity {
	
	@InjectView(R.id.btnBack)
	ImageButton btnBack;
	
	@InjectView(R.id.relVideoContainer)
	RelativeLayout relVideoContainer;
	
	@InjectView(R.id.videoView)
	VideoView videoView;
	
	@InjectView(R.id.videoProgress)
	ProgressBar videoProgress;
	
	private MediaController mediaController;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        
        // Fills the annotated fields; this must run before any of them is used below.
        ButterKnife.inject(this);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		onBackPressed();
        	}
        });
        
     // Create media controller
     	mediaController = new MediaController(this);
     	// The controller's playback buttons are positioned relative to the video view.
     	mediaController.setAnchorView(videoView);
     	videoView.setMediaController(mediaController);

     	String videoUrl = getIntent().getExtras().getString("videoUrl");
     	
     	new AsyncYoutubeVideoFetch(new IAsyncCallback() {

			@Override
			public void onPreExecute() {
				// Brought to the front so the loading state covers the rest of the layout during
				// the fetch.
				relVideoContainer.setVisibility(View.VISIBLE);
				relVideoContainer.bringToFront();
			}

			@Override
			public void onPostExecute(String result) {
				// Null means the fetch failed; the toast shows and the progress bar is left as it
				// is.
				if(result == null){
					Toast.makeText(VideoActivity.this, R.string.error_playing_video, Toast.LENGTH_SHORT).show();
				} else {
					videoView.setVisibility(View.VISIBLE);
					videoProgress.setVisibility(View.GONE);
					videoView.setVideoPath(result);
					videoView.start();
				}}
     	}).execute(videoUrl);
        
        
    }
	
	
	
	private void setupWebview(){
        
    }
}
