/*
 * Holds the uuid of the record to change and its new attr; both stay null until set.
 */
package com.melreza.loginlib.request;

/**
 * Body of PUT attr.
 */
public class UpdateAttrRequest {
    private String uuid;
    private String attr;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }
}
