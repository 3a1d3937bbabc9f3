/*
 * Getter-only holder for one video item; with no setters or constructor, its fields are filled
 * only from inside the package or by reflection, such as a JSON parser writing the field names
 * directly.
 */
package com.dorlador.gq.india.models;

import java.io.Serializable;
import java.util.List;

/**
 * One item of the "video-post" list in the video feed; the feed turns each into a Post.
 */
public class VideoPost implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	String id;
	String date;
	String title;
	String videoUrl;
	String indexImage;
	String indexDescription;
	String description;
	String productId;
	String category;
	String link;
	String subCategory;
	String author;
	/**
	 * Null unless filled; getImages returns this same list, so changes a caller makes to it show
	 * here too.
	 */
	List<ImagesModel> images;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getIndexImage() {
		return indexImage;
	}

	public String getIndexDescription() {
		return indexDescription;
	}

	public String getDescription() {
		return description;
	}

	public String getProductId() {
		return productId;
	}

	public String getCategory() {
		return category;
	}

	public String getLink() {
		return link;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public String getAuthor() {
		return author;
	}

	public List<ImagesModel> getImages() {
		return images;
	}

}
