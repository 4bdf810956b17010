/*
 * Turns request objects into HTTP calls and turns their string replies into response objects. One
 * static instance and one static Retrofit proxy are built together in getInstance, and they must
 * stay paired. Each public method serializes or unpacks its request, runs the call through doApi
 * and parses the returned text with parseJson.
 */
package com.melreza.loginlib.api;

import com.melreza.loginlib.request.AddRecordRequest;
import com.melreza.loginlib.request.GetUUIDRequest;
import com.melreza.loginlib.request.UpdateAttrRequest;
import com.melreza.loginlib.response.ApiAttrResponse;
import com.melreza.sdk.core.api.BaseApiUtils;
import com.melreza.sdk.core.api.response.BasicResponse;

public class TinyLoginApiUtils extends BaseApiUtils {

    private static TinyLoginApiUtils instance;
    /**
     * cloud service
     */
    private static TinyLoginApiService apiService;

    /**
     * construct api service
     *
     * @param url cloud api url
     */
    TinyLoginApiUtils(String url) {
        super(url);
    }

    public static TinyLoginApiUtils getInstance(String url) {
        // Rebuilds when no instance exists yet, when url is null, or when url differs from the
        // current one. A null url therefore gives a fresh instance and proxy on every call.
        if (instance == null || url == null || !instance.getUrl().equals(url)) {
            instance = new TinyLoginApiUtils(url);
            // Replaced together with instance, so the proxy always targets the current base URL.
            apiService = instance.createCloudService(TinyLoginApiService.class);
        }
        return instance;
    }

    /**
     * add user into system
     *
     * @return basic response with attr
     */
    public ApiAttrResponse addRecord(AddRecordRequest request) {
        return parseJson(doApi(apiService.addRecord(convertRequestToJsonString(request))), ApiAttrResponse.class);
    }

    /**
     * get attribute by UUID
     * @param uuid user's UUID
     * @return basic response with user's attr
     */
    public ApiAttrResponse getAttr(String uuid){
        return parseJson(doApi(apiService.getAttr(uuid)), ApiAttrResponse.class);
    }

    /**
     * get uuid by user id and password
     * @param request user id and password
     * @return basic response with UUID
     */
    public ApiAttrResponse getUUID(GetUUIDRequest request){
        // The id and pwd are sent as query parameters rather than as a JSON body.
        return parseJson(doApi(apiService.getUUID(request.getId(), request.getPwd())), ApiAttrResponse.class);
    }

    /**
     * update attr by uuid
     * @param request user's uuid and attr
     * @return basic response
     */
    public BasicResponse updateAttr(UpdateAttrRequest request){
        // Parsed into the plain BasicResponse, unlike the other three calls, which parse into
        // ApiAttrResponse.
        return parseJson(doApi(apiService.updateAttr(convertRequestToJsonString(request))), BasicResponse.class);
    }

}
