package com.melreza.webservice.sdk.task;

/**
 * Callback that a SyncPreferenceTask holds for its caller.
 */
public interface ServiceCallback {
}
