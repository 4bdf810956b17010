/*
 * Writes into shared preferences the state the log-in and installation flows leave: an account
 * signed up with the cloud, the mesh Wi-Fi name and key, and the chosen nodes' MACs mapped to
 * their rooms. As a rule, it collects every dashboard a test opens and destroys them after the
 * test. The static readers reach the nodes directly over HTTP with the app's own AdvancedCgiCmd
 * commands. They read the dashboard's grid and lists by laying out views and taking their texts.
 */
package crop.computer.askey.askeymeshwifi.dashboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsConfig;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: the state the log-in and install flows leave (a cloud account logged in, nodes stored
 * with their rooms), and the dashboards a test opens, destroyed after it (until then their discovery
 * repeats every 20 s). Its static helpers read what the dashboard's screens show and the nodes hold.
 */
public final class Installed extends ExternalResource {
    public static final String EMAIL = "owner@example.com";
    private final List<ActivityController<DashboardActivity>> dashboards = new ArrayList<>();

    /** Signs up EMAIL with the cloud stand-in and stores it, the mesh Wi-Fi and the given nodes of nodes.json. */
    public static void store(int... nodeIndexes) throws Exception {
        // The sign-up goes through the app's AskeySimpleService singleton, and the uuid it returns
        // is stored as the logged-in account's.
        String uuid = AskeySimpleService.getInstance().createRecord(EMAIL, "secret12").getUuid();
        JsonObject data = StandIns.nodesJson();
        SharedPreferences.Editor local = StandIns.localData().edit()
                .putBoolean("first_launch", false).putBoolean("log_in", true).putString("status", "finish")
                .putString("account_uuid", uuid).putString("account_email", EMAIL).putString("account_password", "secret12")
                .putString("Default_SSID_Password_KEY", "HomeMesh,mesh-key-2468")
                .putString("New_SSID_Password_Key", "HomeMesh,mesh-key-2468");
        JSONArray rooms = new JSONArray();
        // For each index, the room is the node's name in nodes.json. One JSON entry pairs the room
        // with the node's three MACs, and each MAC is also stored as a key whose value is the
        // room. For example, lanmac L, mac2G A and mac5G B give
        // {"room":…,"meshLanMac":L,"mesh2GMac":A,"mesh5GMac":B}, plus keys L, A and B.
        for (int i : nodeIndexes) {
            JsonObject node = data.getAsJsonArray("nodes").get(i).getAsJsonObject();
            String room = node.get("name").getAsString();
            JSONObject pair = new JSONObject().put("room", room);
            for (String[] mac : new String[][]{{"lanmac", "meshLanMac"}, {"mac2G", "mesh2GMac"}, {"mac5G", "mesh5GMac"}}) {
                pair.put(mac[1], node.get(mac[0]).getAsString());
                local.putString(node.get(mac[0]).getAsString(), room);
            }
            rooms.put(pair);
        }
        // The editor is committed only here, so every value above is written in one commit.
        local.putString("Mac_Name_Pair_Key", rooms.toString()).commit();
    }

    /** A dashboard, started as the splash starts it. */
    public DashboardActivity dashboard() {
        dashboards.add(Robolectric.buildActivity(DashboardActivity.class).setup());
        return dashboards.get(dashboards.size() - 1).get();
    }

    /**
     * A dashboard, once its discovery and first poll have filled the shared lists the other screens
     * read (meshesList, allDeviceList, controlDeviceList, mainGuestWifiConfig).
     */
    public DashboardActivity polledDashboard() throws Exception {
        DashboardActivity dashboard = dashboard();
        // The test takes the bulletin board becoming visible as the sign that the first poll is
        // done.
        StandIns.waitFor("the dashboard has polled the nodes",
                () -> dashboard.findViewById(R.id.txt_bulletin_board).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    @Override
    protected void after() {
        for (ActivityController<DashboardActivity> dashboard : dashboards) {
            dashboard.destroy();
        }
    }

    /** The dashboard's cards in their order, each as its name, state and shown count, e.g. "Guest Wi-Fi ON". */
    public static String cards(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.rc_card_grid);
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            TextView number = card.findViewById(R.id.txt_card_number);
            cards.append(i == 0 ? "" : ", ").append(((TextView) card.findViewById(R.id.txt_card_name)).getText())
                    .append(" ").append(((TextView) card.findViewById(R.id.txt_card_state)).getText())
                    .append(number.getVisibility() == View.VISIBLE ? number.getText() : "");
        }
        // An empty state leaves "name " before the ", " separator, which the replaceAll joins
        // back: "Parental , Guest Wi-Fi ON" becomes "Parental, Guest Wi-Fi ON". The trim drops a
        // trailing space.
        return cards.toString().replaceAll(" ,", ",").trim();
    }

    /** What node (index in nodes.json) holds under key, read over HTTP as the app reads it. */
    public static String nvget(int node, String key) {
        // Node index i is reached at 127.0.0.(2 + i), so node 0 is 127.0.0.2.
        return AdvancedCgiCmd.execute("127.0.0." + (2 + node), AdvancedCgiCmd.getCmd(key), 5000);
    }

    /** Gives every node these parental-control rules ("mac;enable;21 schedule fields"), with the app's own command. */
    public static void setRules(String... rules) {
        StringBuilder cmdRule = new StringBuilder();
        for (int i = 0; i < rules.length; i++) {
            // Rules become numbered parameters macfilterRule0, macfilterRule1 and so on, with ":"
            // and ";" percent-encoded as %3A and %3B. For example, "aa:bb;1;…" becomes
            // "aa%3Abb%3B1%3B…".
            cmdRule.append("&macfilterRule").append(i).append("=").append(rules[i].replace(":", "%3A").replace(";", "%3B"));
        }
        for (int node = 0; node < 3; node++) {
            AdvancedCgiCmd.execute("127.0.0." + (2 + node), AdvancedCgiCmd.setParentControlCmd(cmdRule.toString(), rules.length), 5000);
        }
    }

    /** The parental-control rules node holds. */
    public static List<String> rules(int node) throws Exception {
        List<String> rules = new ArrayList<>();
        // The rules are parsed with the app's own ParentalControlsConfig, so they come back in the
        // form the app builds from them.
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

    /** Lays the list out and gives each row's text: that of the first of textIds the row has. */
    public static List<String> rows(RecyclerView list, int... textIds) {
        // The list is measured and laid out at a fixed 1080 by 10000 pixels, so the RecyclerView
        // creates its rows without a real window. Only rows that fit that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // In each row the first id in textIds that the row has wins, and a row with none of
            // them adds nothing.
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
