/*
 * Groups a list of pages and a list of sections with checksum strings for the table of contents,
 * the CSS and the thumbnails, plus an updated value, all as plain fields with getters and setters.
 * Each getter returns the list it holds, so changes a caller makes to that list show up in the
 * wrapper.
 */
package com.dorlador.gq.india.models;

import java.util.List;

public class PageWrapper {

	private List<Page> pages;
	private List<Section> sections;
	private String tocChecksum;
	private String cssChecksum;
	private String thumbChecksum;
	private String updated;

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getCssChecksum() {
		return cssChecksum;
	}

	public void setCssChecksum(String cssChecksum) {
		this.cssChecksum = cssChecksum;
	}

	public String getTocChecksum() {
		return tocChecksum;
	}

	public void setTocChecksum(String tocChecksum) {
		this.tocChecksum = tocChecksum;
	}

	public String getThumbChecksum() {
		return thumbChecksum;
	}

	public void setThumbChecksum(String thumbChecksum) {
		this.thumbChecksum = thumbChecksum;
	}
}
