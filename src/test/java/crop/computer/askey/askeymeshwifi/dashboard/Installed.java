package crop.computer.askey.askeymeshwifi.dashboard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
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
 * Test rule: the state the log-in and install flows leave (a cloud account logged in, nodes stored
 * with their rooms), and the dashboards a test opens, destroyed after it (until then their discovery
 * repeats every 20 s).
 */
public final class Installed extends ExternalResource {
    public static final String EMAIL = "owner@example.com";
    private final List<ActivityController<DashboardActivity>> dashboards = new ArrayList<>();

    /** Signs up EMAIL with the cloud stand-in and stores it, the mesh Wi-Fi and the given nodes of nodes.json. */
    public static void store(int... nodeIndexes) throws Exception {
        String uuid = AskeySimpleService.getInstance().createRecord(EMAIL, "secret12").getUuid();
        JsonObject data = new JsonParser().parse(new FileReader(MeshNodeStandIn.DEFAULT_DATA)).getAsJsonObject();
        SharedPreferences.Editor local = RuntimeEnvironment.getApplication()
                .getSharedPreferences("local_data", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).putBoolean("log_in", true).putString("status", "finish")
                .putString("account_uuid", uuid).putString("account_email", EMAIL).putString("account_password", "secret12")
                .putString("Default_SSID_Password_KEY", "HomeMesh,mesh-key-2468")
                .putString("New_SSID_Password_Key", "HomeMesh,mesh-key-2468");
        JSONArray rooms = new JSONArray();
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
        local.putString("Mac_Name_Pair_Key", rooms.toString()).commit();
    }

    /** A dashboard, started as the splash starts it. */
    public DashboardActivity dashboard() {
        dashboards.add(Robolectric.buildActivity(DashboardActivity.class).setup());
        return dashboards.get(dashboards.size() - 1).get();
    }

    /** A dashboard, once it has found and polled the stored nodes. */
    public DashboardActivity polledDashboard() throws InterruptedException {
        DashboardActivity dashboard = dashboard();
        waitUntil(() -> dashboard.findViewById(R.id.txt_bulletin_board).getVisibility() == View.VISIBLE);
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
        return cards.toString().replaceAll(" ,", ",").trim();
    }

    /** Runs the main looper, letting the app's threads work, until done holds (at most 30 s). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }
}
