package com.draronor.birdsletterpop.vq1.rest;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The house ads of the given app: a HomeAdsData answer.
     */
    @GET("api/public/{packageName}/HomeAds")
    Call<ResponseBody> homeAdsData(@Path("packageName") String packageName);

    /**
     * Posts the ids the app already has (UpdateUtils.createJsonObject) and gets the rest of the
     * list at that address.
     */
    @POST
    Call<ResponseBody> getUrlData(@Url String url, @Body JsonObject body);
}
