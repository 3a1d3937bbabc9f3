package com.dorlador.gq.india.models;

import java.util.List;

/**
 * One article block of an issue's premium blocks.json. listImage and the images' ids name image
 * folders under the blocks/<id>/images/ path.
 */
public class PremiumPostModel {

	private String id;
	private String title;
	private String content;
	private String listImage;
	private String sectionName;
	private List<PremiumPostImage> images;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getListImage() {
		return listImage;
	}

	public String getSectionName() {
		return sectionName;
	}

	public List<PremiumPostImage> getImages() {
		return images;
	}

}
