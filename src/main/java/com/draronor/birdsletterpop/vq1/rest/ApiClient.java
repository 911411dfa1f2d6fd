/*
 * Lazily builds one shared Retrofit instance with a Gson converter against BASE_URL, and every
 * later call returns that same instance.
 */
package com.draronor.birdsletterpop.vq1.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Retrofit requires a base URL that ends in a slash, and relative paths such as
     * "api/public/..." are resolved against it.
     */
    public static final String BASE_URL = "http://api.example/";
    private static Retrofit retrofit;

    /**
     * Answers reach their callbacks on the main thread, where the screens change their views.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
