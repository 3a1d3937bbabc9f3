package com.dorlador.gq.india.models;

import java.io.Serializable;

/**
 * One item of a magazine page's images.json: an image file in the page folder with its title and
 * an optional video, audio or 360 view (filesNo frames under url360).
 */
public class MagazineImages implements Serializable {

	private static final long serialVersionUID = 1L;

	String image;
	String title;
	String videoUrl;
	String audioUrl;
	String url360;
	boolean is360;
	int filesNo;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getUrl360() {
		return url360;
	}

	public boolean is360() {
		return is360;
	}

	public int getFilesNo() {
		return filesNo;
	}

}
