/*
 * Fetches a page's image list synchronously, blocking the calling thread until the parsed list
 * returns.
 */
package com.dorlador.gq.india.api;

import com.dorlador.gq.india.models.MagazineImages;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

public interface ApiLocal {

    /**
     * One page value fills both {page} segments, so page "3" gives /{magazineId}/3/3/images.json.
     */
    @GET("/{magazineId}/{page}/{page}/images.json")
    List<MagazineImages> get(@Path("magazineId")String magazineId,@Path("page")String page);
}
