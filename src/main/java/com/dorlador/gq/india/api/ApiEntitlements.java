/*
 * Declares two asynchronous POST calls to the security service. Each sends a RequestWrapper as the
 * request body and passes the parsed ResponseWrapper or error to the callback.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.RequestWrapper;
import com.dorlador.gq.india.models.com.dorlador.gq.india.models.entitlements.ResponseWrapper;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ApiEntitlements {
	 @POST("/security.svc/login")
	 public void login(@Body RequestWrapper requestWrapper,Callback<ResponseWrapper> cb);
	 
	 @POST("/security.svc/verifypromocode")
	 public void verifyPromoCode(@Body RequestWrapper requestWrapper,Callback<ResponseWrapper> cb);
}
