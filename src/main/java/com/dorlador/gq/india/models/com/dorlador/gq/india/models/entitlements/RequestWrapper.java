package com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements;

/**
 * Body of an entitlements request: the device token and the sign-in or coupon data.
 */
public class RequestWrapper {

	private String token;
	private Data data;

	public void setToken(String token) {
		this.token = token;
	}

	public void setData(Data data) {
		this.data = data;
	}

}
