/*
 * Describes one magazine issue as plain string fields, is Serializable, and orders issues by their
 * date string through compareTo. Only getMagazineTitle changes a value on the way out; every other
 * getter returns what was set.
 */
package com.dorlador.gq.india.models;

import java.io.Serializable;

public class Issue implements Serializable, Comparable<Issue> {

	private String magazineId;
	private String magazineTitle;
	private String issueDate;
	private String date;
	private String image;
	private String productId;
	private String urlFolder;
	private String numberOfPreview;
	private String totalPages;
	private String updated;

	public String getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

	public String getMagazineTitle() {
		// Replaces each &deg; entity with the degree sign on every read, while the stored title
		// keeps the entity. A null title makes this throw NullPointerException.
		return magazineTitle.replace("&deg;", "\u00b0");
	}

	public void setMagazineTitle(String magazineTitle) {
		this.magazineTitle = magazineTitle;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUrlFolder() {
		return urlFolder;
	}

	public void setUrlFolder(String urlFolder) {
		this.urlFolder = urlFolder;
	}

	public String getNumberOfPreview() {
		return numberOfPreview;
	}

	public void setNumberOfPreview(String numberOfPreview) {
		this.numberOfPreview = numberOfPreview;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}


	@Override
	public int compareTo(Issue another) {
		// Newest first; an issue without a date comes after every dated one.
		if (date == null || another.getDate() == null)
			return (date == null ? 1 : 0) - (another.getDate() == null ? 1 : 0);
		// Dates are compared as plain strings and the sign is flipped, so with dates "b" and "a"
		// the result is negative and "b" sorts first. Newest-first therefore holds only when the
		// date strings sort lexically in time order.
		return -date.compareTo(another.getDate());
	}

}
