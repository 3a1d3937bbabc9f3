/*
 * Holds a list of VideoPost items, which Gson fills from the JSON key "video-post"; Serializable
 * with a fixed version id.
 */
package com.dorlador.gq.india.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoPostWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The JSON key differs from the field name, so only this annotation maps it.
	 */
	@SerializedName(value = "video-post")
	List<VideoPost> video_posts;

	public List<VideoPost> getVideo_posts() {
		return video_posts;
	}

	public void setVideo_posts(List<VideoPost> video_posts) {
		this.video_posts = video_posts;
	}

}
