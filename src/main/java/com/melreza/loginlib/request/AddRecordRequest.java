/*
 * Holds the id, password and attr for adding a record; it has setters only, and unset fields stay
 * null.
 */
package com.melreza.loginlib.request;

/**
 * Body of POST record.
 */
public class AddRecordRequest {
    private String id;
    private String pwd;
    private String attr;

    public void setId(String id) {
        this.id = id;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }
}
