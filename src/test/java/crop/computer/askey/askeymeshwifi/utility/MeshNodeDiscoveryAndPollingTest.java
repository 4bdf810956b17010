package crop.computer.askey.askeymeshwifi.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.MeshNeighborsInfo;
import meshnode.MeshNodeStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the node jobs rest on: discovery finds the nodes, polling fills them, a silent node. */
@RunWith(RobolectricTestRunner.class)
public class MeshNodeDiscoveryAndPollingTest {
    private static final String LIVING_ROOM = "02:1A:2B:00:01:00";
    private static final String STUDY = "02:1A:2B:00:02:00";
    private static final String BEDROOM = "02:1A:2B:00:03:00";

    @Rule
    public StandIns standIns = new StandIns();

    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    /** What a task sends, as the screen's handler receives it on the main thread. */
    private static class Received extends Handler {
        final List<Message> messages = new ArrayList<>();

        Received() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        boolean has(int what) {
            return messages.stream().anyMatch(m -> m.what == what);
        }

        Set<String> discovered(int what) {
            Set<String> macs = new HashSet<>();
            messages.stream().filter(m -> m.what == what).forEach(m -> macs.add(new BroadcastMeshInfo((String) m.obj).getMac()));
            return macs;
        }
    }

    /** Polls the addresses as DashboardActivity and MeshNetworkActivity do; returns the handler once done. */
    private Received poll(List<Mesh> meshes, String... ips) throws Exception {
        Received received = new Received();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PollingMeshNetworkThread.PollingOptions options =
                new PollingMeshNetworkThread.PollingOptions(activity, received, Arrays.asList(ips), meshes);
        options.needUpdataGuestWifiStatus();
        options.needUpdateParentalControlsStatus();
        options.needToPollingMeshRoutingInfo();
        options.needToPollingNeighborInfo();
        new PollingMeshNetworkThread(options).start();
        StandIns.waitFor("the poll has ended", () -> received.has(278) || received.has(313));
        return received;
    }

    private static String[] names(Device[] devices) {
        return devices == null ? new String[0] : Arrays.stream(devices).map(Device::getName).toArray(String[]::new);
    }

    @Test
    public void everyDiscoveryFindsEveryNode() throws Exception {
        Received discovery = new Received();
        Received simple = new Received();
        AtomicReference<Object> checked = new AtomicReference<>();
        new Thread(new DiscoveryMeshNodeTask(discovery, FunctionModel.getBroadcastAddress(wifi), 1980,
                wifi.createMulticastLock("DiscoveryMesh"))).start();
        new Thread(new SimpleDiscoveryMeshNodeTask(simple, wifi)).start();
        ConnectedCheckModel.check(RuntimeEnvironment.getApplication(), new ConnectedCheckModel.Callback() {
            @Override
            public void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo) {
                checked.set(broadcastMeshInfo);
            }

            @Override
            public void onFoundApFail() {
                checked.set("fail");
            }
        });
        StandIns.waitFor("the searches have ended", () -> discovery.has(MessageHandler.DISCOVERY_FINISH) && simple.has(20) && checked.get() != null);

        Set<String> all = new HashSet<>(Arrays.asList(LIVING_ROOM, STUDY, BEDROOM));
        assertEquals(all, discovery.discovered(MessageHandler.MESH_NODE_DISCOVERED));
        // each of the three rounds hears every node once, and again after each of the three new replies
        assertEquals(36, discovery.messages.stream().filter(m -> m.what == MessageHandler.MESH_NODE_DISCOVERED).count());
        assertEquals(all, simple.discovered(1));
        // the check reports the last node that answered
        assertTrue(checked.get().toString(), checked.get() instanceof BroadcastMeshInfo);
        assertTrue(all.contains(((BroadcastMeshInfo) checked.get()).getMac()));
    }

    @Test
    public void pollingFillsEveryMeshWithTheRgConnectedFirst() throws Exception {
        List<Mesh> meshes = new ArrayList<>();
        Received received = poll(meshes, "127.0.0.3", "127.0.0.2", "127.0.0.4");

        assertTrue(received.has(278));
        assertEquals(3, meshes.size());
        Mesh living = meshes.get(0);
        assertEquals(LIVING_ROOM, living.getMAC());
        assertTrue(living.isConnectedToRG());
        assertEquals("1000", living.getEtherSpeedToRG());
        assertEquals("127.0.0.2", living.getIP());
        assertEquals("MN20A0001", living.getSerialNumber());
        assertEquals("HomeMesh", living.getSSID());
        assertEquals(4, living.getEncryptionMode());
        assertArrayEquals(new String[]{"Phone"}, names(living.getDevices()));
        assertArrayEquals(new String[]{"Laptop", "TV"}, names(living.getDevices5g()));
        assertArrayEquals(new String[]{"Visitor Phone"}, names(living.getGuests2g()));
        assertTrue(living.getGuests2g()[0].isGuest());
        Mesh study = meshes.get(1);
        assertEquals(STUDY, study.getMAC());
        assertFalse(study.isConnectedToRG());
        assertArrayEquals(new String[]{"Visitor Laptop"}, names(study.getGuests5g()));
        assertEquals(2, new MeshNeighborsInfo(study.getNeighborTable()).getNeighborCount());
        assertTrue(study.getMeshRoutingTable().contains("routeNextHop3"));
        assertEquals(BEDROOM, meshes.get(2).getMAC());
        assertEquals("HomeMesh-Guest", DashboardActivity.mainGuestWifiConfig.getSsid());
    }

    @Test
    public void aNodeThatDoesNotAnswerIsNotFoundAndFailsThePoll() throws Exception {
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(MeshNodeStandIn.DEFAULT_DATA, 0, 2);
        Received simple = new Received();
        new Thread(new SimpleDiscoveryMeshNodeTask(simple, wifi)).start();
        StandIns.waitFor("the search has ended", () -> simple.has(20));
        assertEquals(new HashSet<>(Arrays.asList(LIVING_ROOM, BEDROOM)), simple.discovered(1));

        List<Mesh> meshes = new ArrayList<>();
        Received received = poll(meshes, "127.0.0.2", "127.0.0.3", "127.0.0.4");
        // the silent node's reply is no sysinfo: the pass ends with 313 before the next node
        assertTrue(received.has(313));
        assertFalse(received.has(278));
        assertEquals(1, meshes.size());
        assertEquals(LIVING_ROOM, meshes.get(0).getMAC());
    }
}
