package com.melreza.webservice.sdk.setting.auth;

/**
 * Base for the login sources a LoginHelper works with; each one builds its own requests.
 */
public abstract class BasicLoginSource implements LoginSource {
}
