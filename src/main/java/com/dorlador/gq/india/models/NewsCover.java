/*
 * Holds one imageCover string, which the empty constructor leaves null until it is set.
 */
package com.dorlador.gq.india.models;

public class NewsCover {


	String imageCover;

	public NewsCover()
	{

	}

	public String getImageCover() {
		return imageCover;
	}

	public void setImageCover(String imageCover) {
		this.imageCover = imageCover;
	}

	

}
