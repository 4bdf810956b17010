/*
 * Supplies the base URL that every service call hands to the HTTP layer.
 */
package com.melreza.loginlib;

public interface LibConst {
    // A setting: the system property API_HOST points the library at another account service.
    String API_HOST = System.getProperty("API_HOST", "https://login-api.example/v1/");
}
