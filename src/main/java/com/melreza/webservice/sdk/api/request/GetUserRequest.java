package com.melreza.webservice.sdk.api.request;

/**
 * Get-user request that a LoginSource builds.
 */
public class GetUserRequest {
}
