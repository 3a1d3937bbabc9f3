package com.dorlador.gq.india.models;

/**
 * An image of a premium block: its id names the image folder, caption goes under the image.
 */
public class PremiumPostImage {

	private String id;
	private String caption;

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

}
