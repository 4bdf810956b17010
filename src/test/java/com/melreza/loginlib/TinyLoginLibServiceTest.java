/*
 * Robolectric tests of TinyLoginLibService with the StandIns rule. One test runs add, uuid lookup,
 * attr read, attr update and a second read in that order, and the other checks a wrong password.
 * Each call fetches the service through getService with the test application.
 */
package com.melreza.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melreza.loginlib.response.ApiAttrResponse;
import com.melreza.sdk.core.api.ApiStatus;

import crop.computer.askey.askeymeshwifi.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the loginlib calls against the cloud account stand-in at LibConst.API_HOST. */
@RunWith(RobolectricTestRunner.class)
public class TinyLoginLibServiceTest {
    /**
     * JUnit makes a new instance of the test class for each test method, so each test gets its own
     * StandIns rule.
     */
    @Rule
    public StandIns standIns = new StandIns(0);

    private TinyLoginLibService service() {
        return TinyLoginLibService.getService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addRecordThenUuidThenAttr() {
        ApiAttrResponse added = service().addRecord("ann@home.example", "pw-1", "{\"room\":\"hall\"}");
        assertEquals(ApiStatus.API_SUCCESS, added.getStatus());
        // The uuid from a separate lookup must equal the one addRecord returned, which ties both
        // calls to the same record.
        String uuid = service().getUUID("ann@home.example", "pw-1").getUuid();
        assertEquals(added.getUuid(), uuid);
        assertEquals("{\"room\":\"hall\"}", service().getAttr(uuid).getAttr());
        // Reading the attr again after the update shows that the change was stored, not only
        // acknowledged.
        assertEquals(ApiStatus.API_SUCCESS, service().updateAttr(uuid, "{\"room\":\"attic\"}").getStatus());
        assertEquals("{\"room\":\"attic\"}", service().getAttr(uuid).getAttr());
    }

    @Test
    public void wrongPasswordGetsNoUuid() {
        service().addRecord("bob@home.example", "right", null);
        ApiAttrResponse response = service().getUUID("bob@home.example", "wrong");
        // The status is 401 because doApi copies the HTTP code into the failure body, and uuid
        // stays null because that body has none.
        assertEquals(401, response.getStatus());
        assertNull(response.getUuid());
    }
}
