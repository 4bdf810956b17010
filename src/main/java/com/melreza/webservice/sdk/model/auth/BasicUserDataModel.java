package com.melreza.webservice.sdk.model.auth;

/**
 * User data that a LoginHelper keeps for the active user.
 */
public class BasicUserDataModel {
}
