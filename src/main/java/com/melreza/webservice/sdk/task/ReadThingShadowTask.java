/*
 * Fetches an AWS IoT thing shadow off the main thread and returns its document as a string.
 * doInBackground takes an endpoint and a thing name, builds an IoT data client from Cognito
 * session credentials saved in preferences, and calls readShadow. onPostExecute then passes the
 * string to the callback, if one was set. A shadow that does not exist gives an empty string, not
 * an error.
 */
package com.melreza.webservice.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iotdata.AWSIotDataClient;
import com.amazonaws.services.iotdata.model.GetThingShadowRequest;
import com.amazonaws.services.iotdata.model.GetThingShadowResult;
import com.amazonaws.services.iotdata.model.ResourceNotFoundException;
import com.melreza.webservice.sdk.iot.callback.ReadThingShadowCallback;
import com.melreza.webservice.sdk.model.ServicePreference;
import com.melreza.webservice.sdk.model.auth.CognitoDataModel;

public class ReadThingShadowTask extends AsyncTask<String, Integer, String>
{
    private final Context context;
    private ReadThingShadowCallback readThingShadowCallback;

    public ReadThingShadowTask(Context context)
    {
        this.context = context;
    }

    protected String doInBackground(String... inputs)
    {
        // inputs must hold at least two values, endpoint first and thing name second; fewer throw
        // ArrayIndexOutOfBoundsException.
        String endpoint = inputs[0];
        String thingName = inputs[1];


        // 1. Credential
        CognitoDataModel cognitoDataModel = ServicePreference.getCognitoDataFromPreference(context);
        BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(cognitoDataModel.getAccessKey(), cognitoDataModel.getSecretKey(), cognitoDataModel.getSessionToken());

        // 2. IoT Client
        AWSIotDataClient iotDataClient = new AWSIotDataClient(sessionCredentials);
        iotDataClient.setRegion(Region.getRegion(Regions.US_EAST_1));   // TODO - [IMPORTANT] Verify this region is supported and configured correctly.
        // The endpoint is set after the region, so the client sends its calls to this given
        // endpoint.
        iotDataClient.setEndpoint(endpoint);

        return readShadow(thingName, iotDataClient);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the main thread; if no callback was set, the result is dropped.
        if (readThingShadowCallback != null)
            readThingShadowCallback.getThingShadow(result);
    }

    private String readShadow(String thingName, AWSIotDataClient iotDataClient)
    {
        final GetThingShadowRequest getThingShadowRequest = new GetThingShadowRequest();
        getThingShadowRequest.setThingName(thingName);

        try {
            final GetThingShadowResult result = iotDataClient.getThingShadow(getThingShadowRequest);
            // The payload is a ByteBuffer; remaining() sizes the array to its unread bytes, and
            // get(bytes) copies them out and moves the buffer to its end.
            final byte[] bytes = new byte[result.getPayload().remaining()];
            result.getPayload().get(bytes); // Copy from the buffer returned to out byte array
            // Decodes the bytes with the platform default charset.
            return new String(bytes);
        } catch (ResourceNotFoundException e) {
            return "";
        }
    }

    public void setReadThingShadowCallback(ReadThingShadowCallback readThingShadowCallback) {
        this.readThingShadowCallback = readThingShadowCallback;
    }
}
