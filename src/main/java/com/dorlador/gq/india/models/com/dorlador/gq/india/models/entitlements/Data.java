/*
 * Carries subscriber fields in both directions: the setters fill the request side (magazine code,
 * password, subscriber code, promo code), and the getters read the name and subscription dates
 * back from a response.
 */
package com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements;

/**
 * Subscriber data: sent with a login or a promo code, and returned with the subscriber's name
 * and subscription dates.
 */
public class Data {

	private String magazineCode;
	private String password;
	private String customerSubscriberCode;
	private String promoCode;
	private String firstName;
	private String lastName;
	/**
	 * The subscription dates stay the raw strings received; nothing here parses them or checks
	 * their format.
	 */
	private String subscriptionStartDate;
	private String subscriptionEndDate;

	public void setMagazineCode(String magazineCode) {
		this.magazineCode = magazineCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCustomerSubscriberCode(String customerSubscriberCode) {
		this.customerSubscriberCode = customerSubscriberCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

}
