/*
 * Carries the id and password used to look up a record's uuid; both stay null until set.
 */
package com.melreza.loginlib.request;

/**
 * Query of GET uuid.
 */
public class GetUUIDRequest {
    private String id;
    private String pwd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
