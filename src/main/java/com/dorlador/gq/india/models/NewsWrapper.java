/*
 * Serves as the Gson target for a news response. Each list field takes the post array found under
 * the hyphenated JSON key named in its @SerializedName, and the class is Serializable with a fixed
 * version id of 1. A key missing from the JSON leaves its list null, so callers need to check
 * before iterating.
 */
package com.dorlador.gq.india.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsWrapper implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The annotation, not the field name, decides the JSON key, so a field can be renamed without
	 * affecting parsing, while changing an annotation value changes which key fills it.
	 */
	@SerializedName("featured-post")
	List<Post> featured_post;
	
	@SerializedName("standard-post")
	List<Post> standard_post;

	@SerializedName("sexactu-posts")
	List<Post> sexactu_posts;
	
	@SerializedName("style-academie-post")
	List<Post> style_academie_post;

	@SerializedName("video-posts")
	List<Post> video_posts;		
	
	public List<Post> getFeatured_post() {
		return featured_post;
	}
	public void setFeatured_post(List<Post> featured_post) {
		this.featured_post = featured_post;
	}
	public List<Post> getStandard_post() {
		return standard_post;
	}
	public void setStandard_post(List<Post> standard_post) {
		this.standard_post = standard_post;
	}
	public List<Post> getSexactu_posts() {
		return sexactu_posts;
	}
	public void setSexactu_posts(List<Post> sexactu_posts) {
		this.sexactu_posts = sexactu_posts;
	}
	public List<Post> getStyle_academie_post() {
		return style_academie_post;
	}
	public void setStyle_academie_post(List<Post> style_academie_post) {
		this.style_academie_post = style_academie_post;
	}
	public List<Post> getVideo_posts() {
		return video_posts;
	}
	public void setVideo_posts(List<Post> video_posts) {
		this.video_posts = video_posts;
	}
		
}
