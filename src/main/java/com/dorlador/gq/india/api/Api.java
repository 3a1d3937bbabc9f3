/*
 * Declares asynchronous Retrofit calls for ads, issues and one magazine's pages. Each returns
 * nothing and passes its parsed result or error to the callback.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.PageWrapper;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface Api {

    @GET("/ads/1")
    void getAds(Callback<Ad> callback);

    @GET("/all/1")
    void getIssues(Callback<List<Issue>> callback);
    
    /**
     * The magazineId string fills the path, so "42" requests /preview/42.
     */
    @GET("/preview/{magazineId}")
    void getMagazinePreview(@Path("magazineId")String magazineId,Callback<PageWrapper> callback);
    
    @GET("/toc/{magazineId}")
    void getMagazine(@Path("magazineId")String magazineId,Callback<PageWrapper> callback);


}
