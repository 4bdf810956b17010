package com.melreza.sdk.core.api;

/**
 * status codes for cloud api access
 */
public interface ApiStatus {

    /**
     * correct code for API access
     */
    int API_SUCCESS = 200;

    /**
     * unknow error, unknow reason
     */
    int API_UNKNOW_ERROR = 9999;

    /**
     * java exception during api access
     */
    int API_JAVA_EXCEPTION = 9998;
}
