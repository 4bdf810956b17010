/*
 * Carries the status and message of one call. The no-argument constructor leaves status at
 * API_SUCCESS and message null, and doApi uses the two-argument constructor to build failures.
 */
package com.melreza.sdk.core.api.response;

import com.melreza.sdk.core.api.ApiStatus;

/**
 * Status of one cloud api access. A success body carries no status, so it keeps API_SUCCESS.
 */
public class BasicResponse {
    private int status = ApiStatus.API_SUCCESS;
    private String message;

    public BasicResponse() {
    }

    public BasicResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
