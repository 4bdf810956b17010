/*
 * Immutable holder of the access key, secret key and session token; any of them may be null when
 * ServicePreference builds it from preferences that lack a key.
 */
package com.melreza.webservice.sdk.model.auth;

/**
 * Cognito session credentials.
 */
public class CognitoDataModel {
    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    public CognitoDataModel(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
