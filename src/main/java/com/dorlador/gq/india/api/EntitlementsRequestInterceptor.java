/*
 * Retrofit request interceptor that marks each request it handles as JSON through the Content-Type
 * header.
 */
package com.dorlador.gq.india.api;

import retrofit.RequestInterceptor;

public class EntitlementsRequestInterceptor implements RequestInterceptor {

	@Override
	public void intercept(RequestFacade request) {
		 request.addHeader("Content-Type", "application/json");

	}

}
