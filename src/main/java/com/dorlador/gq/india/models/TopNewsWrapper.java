/*
 * Holds a list of posts in top_contents; Serializable with a fixed version id so the whole list
 * can be passed along.
 */
package com.dorlador.gq.india.models;

import java.io.Serializable;
import java.util.List;

public class TopNewsWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	List<Post> top_contents;

	public List<Post> getTop_contents() {
		return top_contents;
	}

	public void setTop_contents(List<Post> top_contents) {
		this.top_contents = top_contents;
	}
}
