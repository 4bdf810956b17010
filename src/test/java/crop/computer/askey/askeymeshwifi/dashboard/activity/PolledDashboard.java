package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsConfig;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;

import meshnode.MeshNodeStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test rule: runs the real DashboardActivity against the stand-ins, with the nodes of nodes.json
 * stored as the account's meshes (as installation stores them), until its discovery and first poll
 * have filled the shared lists the other screens read (meshesList, allDeviceList, controlDeviceList,
 * mainGuestWifiConfig). The dashboard is destroyed after the test.
 */
public class PolledDashboard extends ExternalResource {
    private ActivityController<DashboardActivity> controller;

    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONArray meshes = new JSONArray();
        try (FileReader reader = new FileReader(MeshNodeStandIn.DEFAULT_DATA)) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("nodes")) {
                JsonObject node = element.getAsJsonObject();
                meshes.put(new JSONObject().put("meshLanMac", node.get("lanmac").getAsString()));
                for (String mac : new String[]{"lanmac", "mac2G", "mac5G"}) {
                    SharedPreferencesData.saveKeyAndData(app, node.get(mac).getAsString(), node.get("name").getAsString());
                }
            }
        }
        SharedPreferencesData.saveKeyAndData(app, SharedPreferencesData.MAC_ROOMNAME_PAIR_KEY, meshes.toString());
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        int count = meshes.length();
        waitFor(() -> DashboardActivity.meshesList != null && DashboardActivity.meshesList.size() == count);
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Idles the main looper while the app's real threads work, until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What node (index in nodes.json) holds under key, read over HTTP as the app reads it. */
    public static String nvget(int node, String key) {
        return AdvancedCgiCmd.execute("127.0.0." + (2 + node), AdvancedCgiCmd.getCmd(key), 5000);
    }

    /** Gives every node these parental-control rules ("mac;enable;21 schedule fields"), with the app's own command. */
    public static void setRules(String... rules) {
        StringBuilder cmdRule = new StringBuilder();
        for (int i = 0; i < rules.length; i++) {
            cmdRule.append("&macfilterRule").append(i).append("=").append(rules[i].replace(":", "%3A").replace(";", "%3B"));
        }
        for (int node = 0; node < 3; node++) {
            AdvancedCgiCmd.execute("127.0.0." + (2 + node), AdvancedCgiCmd.setParentControlCmd(cmdRule.toString(), rules.length), 5000);
        }
    }

    /** The parental-control rules node holds. */
    public static List<String> rules(int node) throws Exception {
        List<String> rules = new ArrayList<>();
        for (Device device : new ParentalControlsConfig(nvget(node, "macfilter")).getFilteredDeviceList()) {
            rules.add(device.getParentalControlRule());
        }
        return rules;
    }

    /** The device of that MAC in the dashboard's list. */
    public static Device device(String mac) {
        for (Device device : DashboardActivity.allDeviceList) {
            if (device.getMac().equals(mac)) {
                return device;
            }
        }
        throw new AssertionError(mac);
    }

    /** The text of view id on screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays the list out and gives each row's text: that of the first of textIds the row has. */
    public static List<String> rows(RecyclerView list, int... textIds) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : textIds) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(text.getText().toString());
                    break;
                }
            }
        }
        return texts;
    }
}
