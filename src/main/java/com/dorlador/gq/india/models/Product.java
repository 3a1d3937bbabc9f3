package com.dorlador.gq.india.models;

/**
 * A store product with its displayed price, as the billing inventory or the saved prices give it.
 */
public class Product {

	private String productId;
	private String price;
	private String title;
	private String description;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
