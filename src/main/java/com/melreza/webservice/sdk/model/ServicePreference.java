/*
 * Reads the three Cognito credential strings from the private cognito_data preferences file,
 * either all at once as a CognitoDataModel or as a check that all three keys are present. Both
 * methods open the same file by name, so any code that stores credentials must use the same file
 * name and keys, as CognitoTasksTest does. Nothing here writes or clears the preferences.
 */
package com.melreza.webservice.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.melreza.webservice.sdk.model.auth.CognitoDataModel;

/**
 * Reads the Cognito credentials stored in shared preferences.
 */
public class ServicePreference {
    // prefs file "cognito_data" with String keys "access_key", "secret_key", "session_token"
    private static final String PREF_NAME = "cognito_data";
    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_SECRET_KEY = "secret_key";
    private static final String KEY_SESSION_TOKEN = "session_token";

    public static CognitoDataModel getCognitoDataFromPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key comes back as null, so the model may hold nulls; call
        // isCredentialsParamsExist first to know that all three were stored.
        return new CognitoDataModel(preferences.getString(KEY_ACCESS_KEY, null),
                preferences.getString(KEY_SECRET_KEY, null),
                preferences.getString(KEY_SESSION_TOKEN, null));
    }

    public static boolean isCredentialsParamsExist(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Checks only that each key exists, not what it holds, and all three must be there for
        // true.
        return preferences.contains(KEY_ACCESS_KEY)
                && preferences.contains(KEY_SECRET_KEY)
                && preferences.contains(KEY_SESSION_TOKEN);
    }
}
