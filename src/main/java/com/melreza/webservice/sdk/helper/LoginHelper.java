/*
 * Abstract base for Android login handling: it holds a Context and a login source, and leaves
 * subclasses to store and return the active user data and to get Cognito identity credentials for
 * a given source and user.
 */
package com.melreza.webservice.sdk.helper;

import android.content.Context;

import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityResult;
import com.melreza.webservice.sdk.model.auth.BasicUserDataModel;
import com.melreza.webservice.sdk.setting.auth.BasicLoginSource;
import com.melreza.webservice.sdk.setting.auth.LoginSource;

public abstract class LoginHelper {
    protected final Context context;
    private LoginSource basicLoginSource;

    public LoginHelper(Context context, LoginSource basicLoginSource) {
        this.context = context;
        this.basicLoginSource = basicLoginSource;
    }

    /**
     * Only a BasicLoginSource is accepted here, although the constructor takes any LoginSource.
     */
    public void setBasicLoginSource(BasicLoginSource basicLoginSource) {
        this.basicLoginSource = basicLoginSource;
    }

    public LoginSource getBasicLoginSource() {
        return basicLoginSource;
    }

    public abstract void updateUserData(BasicUserDataModel basicUserDataModel);

    public abstract BasicUserDataModel activeUserDataModel();

    /**
     * This abstract method is package-private, so any concrete subclass must be in this package to
     * implement it.
     */
    abstract GetCredentialsForIdentityResult actGetCredentialsForIdentityResult(BasicLoginSource basicLoginSource, BasicUserDataModel basicUserDataModel);

}
