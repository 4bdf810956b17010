/*
 * Declares the four HTTP endpoints, relative to the base URL, as Retrofit calls whose replies
 * arrive as raw strings. POST and PUT take a body that is already serialized JSON, while the two
 * GET lookups send their arguments as query parameters.
 */
package com.melreza.loginlib.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface TinyLoginApiService {
    /**
     * create userId-pwd-uuid record
     */
    @POST("record")
    Call<String> addRecord(@Body String body);

    /**
     *  get the user defined attribute by uuid
     */
    @GET("attr")
    Call<String> getAttr(@Query("uuid")String uuid);

    /**
     * get uuid by user defined userId and user defined password
     */
    @GET("uuid")
    Call<String> getUUID(@Query("id") String id, @Query("pwd")String pwd);

    /**
     * update user defined attribute
     */
    @PUT("attr")
    Call<String> updateAttr(@Body String body);
}
