package crop.computer.askey.askeymeshwifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cloud.CloudStandIn;
import meshnode.MeshNodeStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/**
 * Test rule: runs the mesh-node and cloud stand-ins from stubs/ around each test, points the app's
 * settings at them, and joins the phone to the mesh's Wi-Fi through Robolectric's shadows.
 */
public class StandIns extends ExternalResource {
    public static final String CLOUD_URL = "http://127.0.0.1:" + CloudStandIn.DEFAULT_PORT + "/v1/";

    static {
        System.setProperty("PING_HOST", "127.0.0.1");
        System.setProperty("ASKEY_API_HOST", CLOUD_URL);
        System.setProperty("API_HOST", CLOUD_URL);
    }

    private final int[] nodeIndexes;
    public MeshNodeStandIn nodes;
    public CloudStandIn cloud;

    /** Plays every node of stubs/hosts/meshnode/nodes.json, or only the given ones. */
    public StandIns(int... nodeIndexes) {
        this.nodeIndexes = nodeIndexes;
    }

    @Override
    protected void before() throws Throwable {
        cloud = CloudStandIn.start(CloudStandIn.DEFAULT_PORT);
        nodes = MeshNodeStandIn.start(MeshNodeStandIn.DEFAULT_DATA, nodeIndexes);
        if (RuntimeEnvironment.getApplication() != null) {
            joinWifi("HomeMesh", "02:1a:2b:00:01:02");
        }
    }

    @Override
    protected void after() {
        nodes.stop();
        cloud.stop();
    }

    /** The phone on 127.0.0.1/8 (so the search goes to 127.255.255.255), joined to ssid at bssid. */
    public static void joinWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Idles the main looper while the app's real threads run, until done holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
