/*
 * Declares asynchronous Retrofit calls for the news feed: home and category pages, categories,
 * banners, videos, top stories and the cover. Each passes its parsed result to the callback.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.NewsCover;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.TopNewsWrapper;
import com.dorlador.gq.india.models.VideoPostWrapper;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiFeed {
	/**
	 * Both ints go in the query string, so toplimit 5 and offset 10 request
	 * /fetchHome/?toplimit=5&offset=10.
	 */
	@GET("/fetchHome/")
	void getNewsHome(@Query("toplimit")int limitTopPost, @Query("offset")int offset,
			Callback<NewsWrapper> cb);
	/**
	 * Same resource as getNewsHome, but limit and offset are path segments, for example
	 * /fetchHome/5/10/.
	 */
	@GET("/fetchHome/{limit}/{offset}/")
	void getNewsHomeLimitTopLimitOffset(@Path("limit")int limit, @Path("offset")int offset,
			Callback<NewsWrapper> cb);
	@GET("/fetchCategory/{categoryId}/{limit}/{offset}/")
	void getNewsByCategoryAndLimit(@Path("categoryId")String categoryId,@Path("limit")int limit, @Path("offset")int offset,
			Callback<NewsWrapper> cb);
	/**
	 * categoryId is a path segment, while toplimit and offset stay query parameters.
	 */
	@GET("/fetchCategory/{categoryId}/")
	void getNewsByCategory(@Path("categoryId")String categoryId,@Query("toplimit")int limitTopPost, @Query("offset")int offset,
			Callback<NewsWrapper> cb);
	@GET("/fetchCategories/")
	void getCategories(Callback<List<Category>> cb);
	@GET("/fetchBanners/")
	void getBanners(Callback<Ad> cb);
	@GET("/fetchVideo/{limit}/{offset}/")
	void getVideo(@Path("limit")int limit, @Path("offset")int offset,
			Callback<VideoPostWrapper> cb);
	@GET("/fetchTop/")
	void getTop(
			Callback<TopNewsWrapper> cb);
	@GET("/fetchCover/")
	void getCover(
			Callback<NewsCover> cb);
	
}
