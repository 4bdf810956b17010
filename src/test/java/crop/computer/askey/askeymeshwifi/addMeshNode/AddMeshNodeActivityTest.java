/*
 * Drives AddMeshNodeActivity in Robolectric with mesh nodes 0 and 1 and the cloud running. Each
 * test opens the screen with startAfterFirstNode and moves through its pages with click. While the
 * app's threads talk to the nodes, it waits with waitForPage and waitForDelayedTask, and advances
 * the fake clock with idleFor to reach the app's timeouts. page() always reads the fragment in the
 * screen's container, so every click goes to the page now shown.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import static crop.computer.askey.askeymeshwifi.StandIns.localData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.installation.activity.OnBoardingActivity;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;

import meshnode.MeshNodeStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * J12: adding a mesh node, with node 0 of the stand-in stored as the first node (as J9–J11 leave
 * it) and node 1 the new one. The branch tests start from the dashboard's "add node".
 */
@RunWith(RobolectricTestRunner.class)
public class AddMeshNodeActivityTest {
    /**
     * This is node 1's address: a node answers at 127.0.0.(2 + its index), as Installed.nvget also
     * assumes.
     */
    private static final String NEW_NODE_IP = "127.0.0.3";

    @Rule
    public StandIns standIns = new StandIns(0, 1);

    private ActivityController<AddMeshNodeActivity> controller;
    private AddMeshNodeActivity activity;

    /** Ends the screen, which stops its searches and timers (unless the test has ended it). */
    @After
    public void closeScreen() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void greenLedAddsTheNewNodeToANamedRoom() throws Exception {
        startAfterFirstNode("NewHome,new-key-1357", false);
        click(R.id.btn_add_node);
        goThroughPlaceNext();
        click(R.id.btn_green_led);
        // The new node's Wi-Fi name and key differ from the stored ones, which are pushed to it;
        // then the app gives the node 90 s to restart.
        waitForDelayedTask(90);
        // Reads node 1's sysinfo straight from the node, apart from the app, to check the pushed
        // Wi-Fi name and key.
        String newNode = AdvancedCgiCmd.execute(NEW_NODE_IP, "nvget=sysinfo", 5000);
        assertTrue(newNode, newNode.contains("\"NewHome\"") && newNode.contains("\"new-key-1357\""));
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        waitForPage(SuccessPairedFragment.class);
        goThroughFindSpot();
        waitForPage(SetOtherMeshNodeLocationFragment.class);
        ((EditText) activity.findViewById(R.id.edt_custom_room)).setText("Garage");
        click(R.id.ibtn_next);
        waitForPage(SetupDoneFragment.class);
        // The new room's entry carries node 1's three MACs, and the room is also stored under the
        // 5G MAC as its own key.
        assertTrue(localData().getString("Mac_Name_Pair_Key", "").contains(
                "{\"meshLanMac\":\"02:1A:2B:00:02:00\",\"mesh2GMac\":\"02:1A:2B:00:02:01\",\"mesh5GMac\":\"02:1A:2B:00:02:02\",\"room\":\"Garage\"}"));
        assertEquals("Garage", localData().getString("02:1A:2B:00:02:02", ""));

        click(R.id.btn_fininsh_installation);
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(activity) != null);
        assertEquals(OnBoardingActivity.class.getName(), StandIns.nextScreen(activity));
        // The finish button also updated the cloud account's attributes: status finish, with the
        // new room.
        String attr = standIns.cloud.account(Installed.EMAIL).attr;
        assertTrue(attr, attr.contains("\"status\":\"finish\"") && attr.contains("\"room\":\"Garage\""));
    }

    @Test
    public void redLedPairsTheNewNodeAndWeakOrLostLinksAreCheckedAgain() throws Exception {
        JsonObject data = StandIns.nodesJson();
        // Every neighbor link of node 1 gets an RSSI of -70 before the nodes restart from this
        // data, and the flow then reaches PoorSignalFragment.
        for (JsonElement neighbor : data.getAsJsonArray("nodes").get(1).getAsJsonObject().getAsJsonArray("neighbors")) {
            neighbor.getAsJsonObject().addProperty("rssi", -70);
        }
        // The running nodes are stopped before new ones start, and the field is reassigned so that
        // after() stops the new ones.
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(data, 0, 1);
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        toPairing();
        waitForPage(SuccessPairedFragment.class);
        // mOtherHttpMeshInfo is the activity's static record of the paired node, and its LAN MAC
        // is node 1's.
        assertEquals("02:1A:2B:00:02:00", AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanMac());
        goThroughFindSpot();
        waitForPage(PoorSignalFragment.class);
        click(R.id.ibtn_next);
        waitForPage(SignalCheckFragment.class);
        // No answer within 3 minutes is out of range, whose Next checks the signal again.
        shadowOf(Looper.getMainLooper()).idleFor(180, TimeUnit.SECONDS);
        waitForPage(OutOfRangeFragment.class);
        click(R.id.ibtn_next);
        waitForPage(SignalCheckFragment.class);
    }

    @Test
    public void noNewNodeIsOutOfRangeAndSearchesAgain() throws Exception {
        standIns.nodes.stop();
        // Only node 0, the stored node, runs here, so no new node can answer the search.
        standIns.nodes = MeshNodeStandIn.start(MeshNodeStandIn.DEFAULT_DATA, 0);
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        click(R.id.btn_green_led);
        // The stored node answers: the search is sent again in 10 s instead of reading its sysinfo.
        waitForDelayedTask(10);
        // Once the 10 s task is queued, the page is still FindNodeKitFragment; out of range comes
        // only after 180 s without a new node.
        assertTrue(page() instanceof FindNodeKitFragment);
        shadowOf(Looper.getMainLooper()).idleFor(180, TimeUnit.SECONDS);
        waitForPage(OutOfRangeFragment.class);
        click(R.id.ibtn_next);
        waitForPage(FindNodeKitFragment.class);
    }

    @Test
    public void credentialsPushedLateInTheSearchStillPair() throws Exception {
        startAfterFirstNode("NewHome,new-key-1357", false);
        click(R.id.btn_add_node);
        goThroughPlaceNext();
        click(R.id.btn_green_led);
        // 100 s of the search's 180 s have gone when the new node's Wi-Fi is pushed
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.SECONDS);
        // With 80 of the search's 180 s left when the push comes, the 90 s restart wait outlasts
        // the search, yet pairing must still end in success.
        waitForDelayedTask(90);
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        waitForPage(SuccessPairedFragment.class);
    }

    @Test
    public void aPauseDuringASearchLeavesNoSearchBehind() throws Exception {
        // Node 1 stays hidden from the search, so the screen's search keeps running through each
        // pause and resume.
        standIns.nodes.hideFromSearch(1, true);
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        click(R.id.btn_green_led);
        // This is checked at three points: during the LED search, while pairing, and at the signal
        // check after pairing, where node 1 is hidden again.
        pauseAndResumeThenLeave();

        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        toPairing();
        pauseAndResumeThenLeave();

        standIns.nodes.hideFromSearch(1, false);
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        toPairing();
        waitForPage(SuccessPairedFragment.class);
        standIns.nodes.hideFromSearch(1, true);
        goThroughFindSpot();
        pauseAndResumeThenLeave();
    }

    @Test
    public void aStaleOrParkedPairingResultIsShownWithoutACrash() throws Exception {
        // a pause and resume while pairing, then success: the first timer reports nothing later
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        toPairing();
        controller.pause().resume();
        waitForPage(SuccessPairedFragment.class);
        // The 180 s let the first pairing's timer run out after the success, and a crash at that
        // point would fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(180, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        // With node 1 hidden, this pairing cannot succeed, and the assertion checks that no dialog
        // is up as it starts.
        standIns.nodes.hideFromSearch(1, true);
        toPairing();
        assertNull(StandIns.dialogMessage());

        // a pairing that fails in the background shows its failure on the next pairing screen
        controller.pause();
        // The pairing's 180 s run out while the screen is paused, so its failure arrives with no
        // page in front.
        shadowOf(Looper.getMainLooper()).idleFor(180, TimeUnit.SECONDS);
        controller.stop().destroy();
        startAfterFirstNode("HomeMesh,mesh-key-2468", true);
        goThroughPlaceNext();
        toPairing();
        assertEquals(activity.getString(R.string.dialog_mesh_node_pair_fail_message), StandIns.dialogMessage());
    }

    @Test
    public void leavingDuringTheCloudUpdateIsNoCrash() throws Exception {
        startAfterFirstNode("HomeMesh,mesh-key-2468", false);
        // the cloud answers once the screen is gone
        synchronized (standIns.cloud) {
            click(R.id.btn_fininsh_installation);
            controller.pause().stop().destroy();
        }
        // Waits until every UpdateAttrThread has ended and the looper has taken what they posted,
        // so a crash from delivering to the destroyed screen happens inside this test.
        StandIns.waitForEnd(UpdateAttrThread.class);
    }

    private void pauseAndResumeThenLeave() throws Exception {
        controller.pause().resume();
        StandIns.leaveAfterTheSearch(controller);
    }

    private void toPairing() throws Exception {
        click(R.id.btn_red_light);
        click(R.id.ibtn_next);
        click(R.id.ibtn_next);
        waitForPage(PairingFragment.class);
    }

    /** The account, the first node's room and the Wi-Fi name and key that J2–J11 leave (stored once a test), then the add-node screen. */
    private void startAfterFirstNode(String ssidAndKey, boolean fromDashboard) throws Exception {
        // JUnit makes a new test instance for each test, so activity is null only on the first
        // start, and the account and first node are stored once per test.
        if (activity == null) {
            Installed.store(0);
        }
        // Every start writes status setNewSSID and the "name,key" pair again, over the finish
        // status and pair that store() wrote.
        localData().edit().putString("status", "setNewSSID").putString("New_SSID_Password_Key", ssidAndKey).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMeshNodeActivity.class);
        // With fromDashboard true the tests expect PlaceNextFragment first. With false they first
        // tap btn_add_node or btn_fininsh_installation on the opening page.
        controller = Robolectric.buildActivity(AddMeshNodeActivity.class,
                intent.putExtra(Constant.FROM_DASHBOARD, fromDashboard)).setup();
        activity = controller.get();
    }

    private void goThroughPlaceNext() throws Exception {
        waitForPage(PlaceNextFragment.class);
        for (int page = 0; page < 3; page++) {
            click(R.id.ibtn_next);
        }
        waitForPage(CheckLedStatusFragment.class);
    }

    private void goThroughFindSpot() throws Exception {
        click(R.id.ibtn_next);
        waitForPage(FindSpotFragment.class);
        for (int page = 0; page < 3; page++) {
            click(R.id.ibtn_next);
        }
        waitForPage(SignalCheckFragment.class);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_another_mesh_node);
    }

    private void click(int id) {
        // Idling first applies pending fragment transactions, so page() is the page now shown.
        // Idling after runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        page().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's threads talk to the stand-ins, until the page shows. */
    private void waitForPage(Class<? extends Fragment> expected) throws Exception {
        // isResumed is required too, so the page's view exists and a click on it reaches the page
        // that is shown.
        StandIns.waitFor(expected.getSimpleName() + " shows", () -> expected.isInstance(page()) && page().isResumed());
    }

    /** Waits until the app has posted a task due at least this many seconds ahead. */
    private void waitForDelayedTask(long seconds) throws Exception {
        // getLastScheduledTaskTime is the due time of the latest queued main-looper task. For
        // example, at uptime 5000 ms and 90 s, the wait ends once a task due at 95000 ms or later
        // is queued.
        StandIns.waitFor("a task is due in " + seconds + " s", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                >= SystemClock.uptimeMillis() + seconds * 1000);
    }

}
