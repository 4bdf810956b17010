/*
 * Supplies a get-user request, an add-user request and a string-to-string map; implementations
 * decide what each holds.
 */
package com.melreza.webservice.sdk.setting.auth;

import com.melreza.webservice.sdk.api.request.AddUserRequest;
import com.melreza.webservice.sdk.api.request.GetUserRequest;

import java.util.Map;

public interface LoginSource
{
    GetUserRequest genGetUserRequest();
    AddUserRequest genAddUserRequest();
    Map<String, String> getLoginSource();
}
