/*
 * Exposes the login operations to the app. Each method copies its arguments into a request object,
 * fetches the HTTP helper for LibConst.API_HOST and returns that helper's parsed reply unchanged.
 */
package com.melreza.loginlib;

import android.content.Context;

import com.melreza.loginlib.api.TinyLoginApiUtils;
import com.melreza.loginlib.request.AddRecordRequest;
import com.melreza.loginlib.request.GetUUIDRequest;
import com.melreza.loginlib.request.UpdateAttrRequest;
import com.melreza.loginlib.response.ApiAttrResponse;
import com.melreza.sdk.core.api.response.BasicResponse;

public class TinyLoginLibService {
    private static TinyLoginLibService instance = null;
    protected final Context context;

    TinyLoginLibService(Context context){
        this.context = context;
    }

    /**
     * The first caller's context is the one kept; later calls return the same instance and ignore
     * their argument.
     */
    public static TinyLoginLibService getService(Context context) {
        if(instance == null){
            instance = new TinyLoginLibService(context);
        }
        return instance;
    }

    /**
     * add user into system
     * @param id id
     * @param pwd password
     * @param attr attribute
     * @return basic response with attr
     */
    public ApiAttrResponse addRecord(String id, String pwd, String attr) {
        AddRecordRequest request = new AddRecordRequest();
        request.setId(id);
        request.setPwd(pwd);
        // Only a non-null attr is copied, so a null attr leaves the request's attr at its initial
        // value instead of calling the setter with null.
        if(attr != null){
            request.setAttr(attr);
        };
        // Because API_HOST is fixed when the class loads, the helper built by the first call is
        // the one reused here.
        return TinyLoginApiUtils.getInstance(LibConst.API_HOST).addRecord(request);
    }

    /**
     * get user attribute by UUID
     * @param uuid user's UUID
     * @return basic response with user's attr
     */
    public ApiAttrResponse getAttr(String uuid){
        // No request object is built here; the uuid goes straight to the helper, which sends it as
        // a query parameter.
        return TinyLoginApiUtils.getInstance(LibConst.API_HOST).getAttr(uuid);
    }

    /**
     * get uuid by user id and password
     * @param id user id
     * @param pwd user password
     * @return basic response with UUID
     */
    public ApiAttrResponse getUUID(String id, String pwd){
        GetUUIDRequest request = new GetUUIDRequest();
        request.setId(id);
        request.setPwd(pwd);
        return TinyLoginApiUtils.getInstance(LibConst.API_HOST).getUUID(request);
    }

    /**
     * update attr by uuid
     * @param uuid user's uuid
     * @param attr user's attr
     * @return basic response
     */
    public BasicResponse updateAttr(String uuid, String attr){
        UpdateAttrRequest request = new UpdateAttrRequest();
        request.setUuid(uuid);
        // As in addRecord, a null attr skips the setter and leaves the request's attr at its
        // initial value.
        if(attr != null){
            request.setAttr(attr);
        };
        return TinyLoginApiUtils.getInstance(LibConst.API_HOST).updateAttr(request);
    }

}
