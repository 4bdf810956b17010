/*
 * One-method callback; CognitoTasksTest gives it an anonymous class that stores the text for the
 * waiting test thread.
 */
package com.melreza.webservice.sdk.iot.callback;

/**
 * Receives the thing shadow text read by ReadThingShadowTask ("" when the thing is not found).
 */
public interface ReadThingShadowCallback {
    void getThingShadow(String thingShadow);
}
