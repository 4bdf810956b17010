/*
 * Collects an optional new display name and any number of tag/value details, then builds an
 * UpdateIoTDeviceInfoRequest that carries only what was actually set.
 */
package com.melreza.webservice.sdk.api.builder;

import com.melreza.webservice.sdk.api.request.device.UpdateIoTDeviceInfoRequest;

import java.util.HashMap;

public class UpdateIoTDeviceInfoRequestBuilder {
    private String updateDisplayName;
    private HashMap<String,String> details = new HashMap<>();

    protected UpdateIoTDeviceInfoRequest genRequest(){
        UpdateIoTDeviceInfoRequest request=new UpdateIoTDeviceInfoRequest();
        // The "displayname" key is added only when a name was set, so an unset name leaves it out
        // of the request.
        if(updateDisplayName!=null) request.setAdditionalProperty("displayname",updateDisplayName);
        // With no details added, the "detail" key is left out instead of being sent as an empty
        // map.
        if(!details.isEmpty()) request.setAdditionalProperty("detail",details);
        return request;
    }

    public String getUpdateDisplayName() {
        return updateDisplayName;
    }

    public void setUpdateDisplayName(String updateDisplayName) {
        this.updateDisplayName = updateDisplayName;
    }

    /**
     * Details are kept in a HashMap, so adding the same tag twice keeps only the later value.
     */
    public void addUpdateDatail(String tag,String value) {
            this.details.put(tag,value);
    }

    /**
     * Each call builds a new request from the builder's current state.
     */
    public UpdateIoTDeviceInfoRequest getUpdateIoTDeviceInfoRequest() {
        return genRequest();
    }
}
