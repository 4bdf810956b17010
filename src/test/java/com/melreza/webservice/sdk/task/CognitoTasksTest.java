/*
 * Robolectric tests of ReadThingShadowTask and SyncPreferenceTask. Each test starts IotDataStandIn
 * with the same access key and session token that storeCredentials saves, and stops it afterwards.
 * storeCredentials writes the three preference keys that ServicePreference reads. readShadow runs
 * the task against the endpoint and waits for its callback. The sync-client test builds a task
 * before and after the credentials are stored.
 */
package com.melreza.webservice.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.amazonaws.services.cognitosync.AmazonCognitoSync;
import com.melreza.webservice.sdk.iot.callback.ReadThingShadowCallback;

import crop.computer.askey.askeymeshwifi.StandIns;

import iotdata.IotDataStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26, J27: the tasks that work with the Cognito credentials stored in preferences. */
@RunWith(RobolectricTestRunner.class)
public class CognitoTasksTest {
    private IotDataStandIn iotData;

    @Before
    public void startIotData() throws Exception {
        iotData = IotDataStandIn.start("ASIASTORED", "stored-session");
    }

    @After
    public void stopIotData() {
        iotData.stop();
    }

    private void storeCredentials() {
        // commit writes synchronously, so the values are in place before a task reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("cognito_data", Context.MODE_PRIVATE).edit()
                .putString("access_key", "ASIASTORED").putString("secret_key", "stored-secret")
                .putString("session_token", "stored-session").commit();
    }

    /** Runs the task on the stand-in's endpoint and waits for the text it hands to its callback. */
    private String readShadow(String thingName) throws Exception {
        // A one-element array lets the anonymous callback store a value that this method reads
        // afterwards.
        final String[] shadow = new String[1];
        ReadThingShadowTask task = new ReadThingShadowTask(RuntimeEnvironment.getApplication());
        task.setReadThingShadowCallback(new ReadThingShadowCallback() {
            @Override
            public void getThingShadow(String thingShadow) {
                shadow[0] = thingShadow;
            }
        });
        task.execute(iotData.endpoint(), thingName);
        // The wait ends once the stored text is non-null; an unknown thing gives the empty text,
        // which is non-null too, so that case also ends the wait.
        StandIns.waitFor("the task hands on the shadow", () -> shadow[0] != null);
        return shadow[0];
    }

    @Test
    public void readsStoredShadow() throws Exception {
        storeCredentials();
        String document = "{\"state\":{\"reported\":{\"online\":true}},\"version\":3}";
        iotData.putShadow("mesh-0a1b2c", document);
        // The document must come back unchanged, version field included.
        assertEquals(document, readShadow("mesh-0a1b2c"));
    }

    @Test
    public void unknownThingReadsEmpty() throws Exception {
        storeCredentials();
        assertEquals("", readShadow("no-such-thing"));
    }

    /** The Cognito Sync client that a task builds when it is made. */
    private AmazonCognitoSync newTaskSyncClient() {
        // doInBackground is stubbed because the test only reads syncClient, which is set when the
        // task is made.
        return new SyncPreferenceTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected String doInBackground(Void... voids) {
                return null;
            }
        }.syncClient;
    }

    @Test
    public void syncClientOnlyFromStoredCredentials() {
        // Robolectric starts each test with empty preferences, so before storeCredentials no
        // client is built.
        assertNull(newTaskSyncClient());
        storeCredentials();
        assertNotNull(newTaskSyncClient());
    }
}
