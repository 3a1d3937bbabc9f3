package com.dorlador.gq.india.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorlador.gq.india.activity.VideoActivity;

import java.io.IOException;

/**
 * Base of the magazine gallery pages: holds the page view and plays a gallery item's video (in
 * VideoActivity) or its audio file (in a MediaPlayer, stopped when the page goes away).
 */
public class GalleryFragment extends Fragment {

	private static final String TAG = "GalleryFragment";

	public View rootView;
	private MediaPlayer mediaPlayer;
	private ImageView audioButton;

	public void playVideo(String videoUrl) {
		Intent i = new Intent(getActivity(), VideoActivity.class);
		i.putExtra("videoUrl", videoUrl);
		startActivity(i);
	}

	/**
	 * The first call plays the file, the next one stops it. The button shows the state as
	 * selected while the audio plays.
	 */
	public void playStopAudio(String path, ImageView button) {
		if (mediaPlayer != null) {
			stopAudio();
			return;
		}
		try {
			audioButton = button;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			button.setSelected(true);
		} catch (IOException e) {
			Log.e(TAG, "Cannot play " + path + ": " + e.getMessage());
			stopAudio();
		}
	}

	void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioButton.setSelected(false);
		}
	}

	@Override
	public void onPause() {
		stopAudio();
		super.onPause();
	}

}
