package com.melreza.webservice.sdk.api.request;

/**
 * Add-user request that a LoginSource builds.
 */
public class AddUserRequest {
}
