package com.dorlador.gq.india.models;

/**
 * A row of the billing table: a bought issue, when, and under which product id.
 */
public class BillingModel {

	private String magazineId;
	private String date;
	private String productId;

	public String getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

}
