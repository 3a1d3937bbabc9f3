package com.dorlador.gq.india.models;

/**
 * A news category tab. The id is kept as a String (it goes into request paths); the database
 * stores it as text and loadCategories sets it back from a number.
 */
public class Category {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(int id) {
		this.id = String.valueOf(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
