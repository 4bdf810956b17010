/*
 * Adds the record's uuid and attr to the status and message of BasicResponse; both stay null when
 * a reply lacks them, as a wrong-password lookup shows.
 */
package com.melreza.loginlib.response;

import com.melreza.sdk.core.api.response.BasicResponse;

/**
 * Basic response with the record's uuid and attr.
 */
public class ApiAttrResponse extends BasicResponse {
    private String uuid;
    private String attr;

    public String getUuid() {
        return uuid;
    }

    public String getAttr() {
        return attr;
    }
}
