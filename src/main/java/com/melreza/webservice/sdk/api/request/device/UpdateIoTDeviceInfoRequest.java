/*
 * Collects named device properties in a map; setting the same name twice keeps the later value,
 * and nothing here reads or removes them.
 */
package com.melreza.webservice.sdk.api.request.device;

import java.util.HashMap;
import java.util.Map;

/**
 * Device info update; holds only the properties that were set.
 */
public class UpdateIoTDeviceInfoRequest {
    private final Map<String, Object> additionalProperties = new HashMap<>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
