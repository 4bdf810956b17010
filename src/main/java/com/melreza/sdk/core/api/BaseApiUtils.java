/*
 * Wraps one base url for cloud calls. createCloudService builds a Retrofit service on that url,
 * and doApi runs one call synchronously and always yields a String. The Gson helpers turn that
 * String into a response object and turn requests into JSON. Because doApi writes a failure in the
 * same JSON shape as a BasicResponse, a caller can pass any result to parseJson and read
 * getStatus, whether the call worked or not.
 */
package com.melreza.sdk.core.api;

import com.google.gson.Gson;
import com.melreza.sdk.core.api.response.BasicResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Base for cloud api utils: builds the Retrofit service on one url and turns its String results
 * into responses.
 */
public class BaseApiUtils {

    private final String url;
    private final Gson gson = new Gson();

    /**
     * @param url cloud api url
     */
    public BaseApiUtils(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Scalars comes first, so Call<String> results and @Body String parameters pass as plain text.
     */
    protected <S> S createCloudService(Class<S> serviceClass) {
        // A new Retrofit and OkHttpClient are built on every call, so services share no connection
        // pool; Retrofit rejects a base url whose path does not end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Runs the call and returns its body. A failure comes back as the json of a BasicResponse whose
     * status is the HTTP code, API_UNKNOW_ERROR for a 200 without body, or API_JAVA_EXCEPTION.
     */
    protected String doApi(Call<String> call) {
        BasicResponse failure;
        try {
            // execute blocks the calling thread until the reply arrives, so doApi must not run on
            // the Android main thread.
            Response<String> response = call.execute();
            if (response.code() == ApiStatus.API_SUCCESS && response.body() != null) {
                return response.body();
            }
            // A 404 keeps 404 as the status, while a 200 with a null body becomes API_UNKNOW_ERROR
            // so it is not read as a success.
            int status = response.code() == ApiStatus.API_SUCCESS ? ApiStatus.API_UNKNOW_ERROR : response.code();
            failure = new BasicResponse(status, response.message());
        } catch (IOException e) {
            // Network and I/O errors end here; e.toString() gives the exception class name with
            // its message.
            failure = new BasicResponse(ApiStatus.API_JAVA_EXCEPTION, e.toString());
        }
        return convertRequestToJsonString(failure);
    }

    protected <T> T parseJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    protected String convertRequestToJsonString(Object request) {
        return gson.toJson(request);
    }
}
