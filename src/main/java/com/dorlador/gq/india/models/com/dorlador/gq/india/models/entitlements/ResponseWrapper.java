package com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements;

/**
 * Answer of the entitlements service: resultCode 1 means accepted, anything else comes with a
 * message to show.
 */
public class ResponseWrapper {

	private int resultCode;
	private String message;
	private Data data;

	public int getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

}
