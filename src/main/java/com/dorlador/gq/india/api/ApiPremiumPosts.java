/*
 * Asynchronously fetches the premium post blocks of one issue. issueId fills the first path
 * segment, so "7" requests /7/distribute/blocks.json.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.PremiumPostModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ApiPremiumPosts {
	
	
	@GET("/{issueId}/distribute/blocks.json")
	void getPremiumPosts(@Path("issueId") String issueId,
			Callback<List<PremiumPostModel>> cb);
	
}
