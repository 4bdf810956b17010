/*
 * Abstract base for background Cognito Sync work. The constructor builds a sync client from
 * session credentials saved in preferences. Subclasses reach that client, and the context, through
 * protected fields, and can read the optional callback through getServiceCallback.
 */
package com.melreza.webservice.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.cognitosync.AmazonCognitoSync;
import com.amazonaws.services.cognitosync.AmazonCognitoSyncClient;
import com.melreza.webservice.sdk.model.ServicePreference;
import com.melreza.webservice.sdk.model.auth.CognitoDataModel;

public abstract class SyncPreferenceTask extends AsyncTask<Void, Integer, String>
{
    protected final Context context;
    private ServiceCallback serviceCallback;
    protected AmazonCognitoSync syncClient;

    public SyncPreferenceTask(Context context)
    {
        this.context = context;

        // 1. Cognito Sync Client
        syncClient = createCognitoSyncClient();
    }

    /**
     * Called from the base constructor, so an override runs before any subclass field
     * initializers.
     */
    protected AmazonCognitoSync createCognitoSyncClient()
    {
        if (ServicePreference.isCredentialsParamsExist(context) == false)
            return null;

        CognitoDataModel cognitoDataModel = ServicePreference.getCognitoDataFromPreference(context);
        BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(cognitoDataModel.getAccessKey(), cognitoDataModel.getSecretKey(), cognitoDataModel.getSessionToken());
        return new AmazonCognitoSyncClient(sessionCredentials); // use local client default 'Region'
    }

    public ServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    public void setServiceCallback(ServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }
}
