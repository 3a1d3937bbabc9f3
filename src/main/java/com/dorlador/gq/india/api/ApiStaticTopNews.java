/*
 * Fetches top news from a static JSON file, parsed into the same TopNewsWrapper that
 * ApiFeed.getTop returns.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.TopNewsWrapper;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApiStaticTopNews {
	@GET("/fetchTop.json")
	void getTop(
			Callback<TopNewsWrapper> cb);
}
