/*
 * Robolectric tests open MeshNetworkActivity the way the dashboard's card does and check its
 * status texts, the node map it draws, the list it shows for many nodes, and the screens its taps
 * open. Each test edits the JSON from StandIns.nodesJson and swaps standIns.nodes for a
 * MeshNodeStandIn serving that data. It then marks nodes as installed and goes through
 * openFromDashboard, which waits for the map's own poll by watching the refresh button become
 * enabled again. Drawing replays the map view onto a recording Canvas and keeps each drawn item's
 * centre, so that tap can press exactly there.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import meshnode.MeshNodeStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J21: the mesh map of the polled nodes, their links and the internet state, and where its taps lead. */
@RunWith(RobolectricTestRunner.class)
public class MeshNetworkActivityTest {
    /**
     * Supplies the polled dashboard that openFromDashboard starts from.
     */
    @Rule
    public Installed installed = new Installed();
    /** Study and Bedroom only at first: the RG-connected Living Room, and with it the internet, is off. */
    @Rule
    public StandIns standIns = new StandIns(1, 2);

    @Test
    public void mapShowsPolledNodesLinksAndStateAndRefreshFindsTheRest() throws Exception {
        // All three nodes are marked installed, but only Study and Bedroom answer, so the map
        // first reports the mesh as offline.
        Installed.store(0, 1, 2);
        // Seeds the preferences file that the speed test screen writes. commit, unlike apply, has
        // written the values before the map reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("spped_test_record", Context.MODE_PRIVATE).edit()
                .putString("i2m_download_speed", "93.51").putString("i2m_upload_speed", "41.20")
                .putString("speed_test_time", "2024-05-01 10:30").commit();
        MeshNetworkActivity map = openFromDashboard();
        View refresh = map.findViewById(R.id.btn_refresh);

        assertEquals("Your mesh network is offline. Wi-Fi security: WPA2+WPA(Mixed).", text(map, R.id.txt_mesh_network_message));
        // Six texts are joined with spaces so that one assertion covers the Wi-Fi name, the key,
        // both speeds, and the stored test time, which is shown split into a day and a time.
        assertEquals("HomeMesh mesh-key-2468 93.51 Mbps 41.20 Mbps 2024-05-01 10:30", text(map, R.id.txt_mesh_network_mesh_wifi)
                + " " + text(map, R.id.txt_mesh_network_mesh_password) + " " + text(map, R.id.txt_internet_download_speed)
                + " " + text(map, R.id.txt_internet_upload_speed) + " " + text(map, R.id.txt_speed_test_update_day)
                + " " + text(map, R.id.txt_speed_test_update_time));
        // Icons are numbered by first appearance, so "icon1" appearing twice means Study and
        // Bedroom are drawn with the same Bitmap object.
        assertEquals("icon0 Router icon1 Study 2 devices icon1 Bedroom 2 devices", new Drawing(map).toString());

        // all three nodes up, and a second tablet has joined Study
        JsonObject data = StandIns.nodesJson();
        // Node 1 is Study. A copy of its first client with a new MAC and IP counts as a separate
        // client, which raises Study from 2 to 3 devices.
        JsonArray studyClients = data.getAsJsonArray("nodes").get(1).getAsJsonObject().getAsJsonArray("clients");
        JsonObject tablet = studyClients.get(0).getAsJsonObject().deepCopy();
        tablet.addProperty("mac", "3C:22:FB:20:00:04");
        tablet.addProperty("ip", "127.0.1.24");
        studyClients.add(tablet);
        // The running node server is stopped before its replacement starts. The field is
        // reassigned so that later code reaches the new one.
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(data);
        refresh.performClick();
        // The refresh button stays disabled while the poll runs, so its re-enabling marks the end
        // of the refresh.
        StandIns.waitFor("the refresh has ended", refresh::isEnabled);

        assertEquals("Your mesh network is online. Wi-Fi security: WPA2+WPA(Mixed).", text(map, R.id.txt_mesh_network_message));
        // the phone's BSSID is Living Room's: its icon is the connected one
        Drawing drawing = new Drawing(map);
        // Icon numbers restart for each Drawing, so icon3 here does not have to be the same bitmap
        // as icon1 in the first map. Each arc is recorded with its start and sweep angles, for
        // example a start of 180 degrees and a sweep of 86.
        assertEquals("icon0 Router arc180+86 icon1 arc274+86 icon1 icon2 Living Room 3 devices icon3 Study 3 devices"
                + " icon3 Bedroom 2 devices", drawing.toString());
        // Every name is drawn right after its icon, so the index of "Study" minus one is Study's
        // icon. Tapping it opens MeshActivity with Study's LAN MAC as "device_index".
        drawing.tap(drawing.items.indexOf("Study") - 1);
        Intent node = shadowOf(map).getNextStartedActivity();
        assertEquals(MeshActivity.class.getName() + " 02:1A:2B:00:02:00",
                node.getComponent().getClassName() + " " + node.getStringExtra("device_index"));

        // Taps the bitmap drawn right after the first arc, which opens the link dialog showing
        // rate and signal.
        drawing.tap(drawing.items.indexOf("arc180+86") + 1);
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wireless link: 780 Mbps\nSignal strength: -55 dBm", StandIns.dialogMessage());
        // The dialog's negative button leads to TroubleshootActivity. Idling the main looper lets
        // the posted start run before it is read.
        link.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent troubleshoot = shadowOf(map).getNextStartedActivity();
        assertEquals(TroubleshootActivity.class.getName(), troubleshoot.getComponent().getClassName());
        TroubleshootActivity help = Robolectric.buildActivity(TroubleshootActivity.class, troubleshoot).setup().get();
        help.findViewById(R.id.ibtn_cancel).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * With five nodes the map switches to the lv_mesh list. The rows are read straight from the
     * adapter, and the double space before "devices" is exactly what the rows show.
     */
    @Test
    public void moreThanFourNodesAreListed() throws Exception {
        MeshNetworkActivity map = openWithFiveNodes();
        ListView list = map.findViewById(R.id.lv_mesh);
        assertEquals(View.VISIBLE, map.findViewById(R.id.lLay_content_list).getVisibility());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so
            // recycled rows are left to the next test.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.mesh_name)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.devcie_no)).getText()).append(", ");
        }
        assertEquals("Living Room 4  devices, Study 3  devices, Bedroom 2  devices, Unknown Name 2  devices, "
                + "Unknown Name 2  devices, ", rows.toString());
        // Position 4 is the second added node, whose MACs had ":03:" replaced by ":05:".
        shadowOf(list).performItemClick(4);
        assertEquals("02:1A:2B:00:05:00", shadowOf(map).getNextStartedActivity().getStringExtra("device_index"));
    }

    @Test
    public void rowsScrolledIntoViewShowTheirOwnNode() throws Exception {
        ListView list = openWithFiveNodes().findViewById(R.id.lv_mesh);
        // Laying the list out only 150 px high leaves room for a few rows, so scrolling makes
        // ListView reuse rows that leave the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 150);
        // scrolled to the end: rows that leave the top come back for the nodes below
        for (int i = 0; i < 10; i++) list.scrollListBy(50);
        StringBuilder rows = new StringBuilder().append(list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(", ").append(((TextView) list.getChildAt(i).findViewById(R.id.mesh_name)).getText());
        }
        assertEquals("3, Unknown Name, Unknown Name", rows.toString());
    }

    /** Living Room, Study, Bedroom and two more nodes like Bedroom: the map lists them. */
    private MeshNetworkActivity openWithFiveNodes() throws Exception {
        JsonObject data = StandIns.nodesJson();
        JsonArray nodes = data.getAsJsonArray("nodes");
        for (int n = 4; n <= 5; n++) {
            // two more nodes like Bedroom, at the next addresses
            JsonObject node = nodes.get(2).getAsJsonObject().deepCopy();
            node.addProperty("ip", "127.0.0." + (n + 1));
            for (String mac : new String[]{"lanmac", "mac2G", "mac5G"}) {
                node.addProperty(mac, node.get(mac).getAsString().replace(":03:", ":0" + n + ":"));
            }
            nodes.add(node);
        }
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(data);
        // The nodes are marked installed only after the server with five nodes has started.
        Installed.store(0, 1, 2);
        return openFromDashboard();
    }

    @Test
    public void aReplyWithoutANameIsLeftOut() throws Exception {
        JsonObject data = StandIns.nodesJson();
        // Bedroom's reply loses its "name". The server answers for nodes 1 and 2, and only node 1
        // is stored, so the map must draw Study alone.
        data.getAsJsonArray("nodes").get(2).getAsJsonObject().remove("name");
        standIns.nodes.stop();
        standIns.nodes = MeshNodeStandIn.start(data, 1, 2);
        Installed.store(1);
        assertEquals("icon0 Router icon1 Study 2 devices", new Drawing(openFromDashboard()).toString());
    }

    /** The mesh map as the dashboard's Mesh Network card opens it, once its own poll has ended. */
    private MeshNetworkActivity openFromDashboard() throws Exception {
        DashboardActivity dashboard = installed.polledDashboard();
        RecyclerView cards = dashboard.findViewById(R.id.rc_card_grid);
        // Child 3 of the card grid is the Mesh Network card. The intent the dashboard started is
        // then used to build the map, so the map gets the dashboard's extras.
        cards.getChildAt(3).performClick();
        MeshNetworkActivity map = Robolectric.buildActivity(MeshNetworkActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        StandIns.waitFor("the map has polled", map.findViewById(R.id.btn_refresh)::isEnabled);
        return map;
    }

    private static String text(MeshNetworkActivity map, int id) {
        // The search is limited to lLay_content, so the text comes from that panel's view with the
        // given id.
        return ((TextView) map.findViewById(R.id.lLay_content).findViewById(id)).getText().toString();
    }

    /** What the map's view draws, in order: each bitmap as "icon<n>" (n tells the bitmaps apart), texts, arcs "arc<start>+<sweep>". */
    private static class Drawing {
        /**
         * items and centers are parallel lists: the same index names an item and where it was
         * drawn.
         */
        final List<String> items = new ArrayList<>();
        final List<PointF> centers = new ArrayList<>();
        final View view;

        Drawing(MeshNetworkActivity map) {
            // Idles the main looper for a second so that posted updates to the map have run before
            // it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view = ((ViewGroup) map.findViewById(R.id.mesh_network_overview)).getChildAt(0);
            List<Bitmap> bitmaps = new ArrayList<>();
            // Only bitmaps, texts and arcs are recorded; other drawing calls go into the throwaway
            // bitmap unrecorded. The view must already have a non-zero size, because createBitmap
            // rejects a width or height of zero.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    // The same Bitmap object drawn again keeps the number it got the first time.
                    if (!bitmaps.contains(bitmap)) bitmaps.add(bitmap);
                    // The centre is the top-left corner plus half the size, so a 100 x 100 bitmap
                    // drawn at (20, 40) is recorded at (70, 90).
                    add("icon" + bitmaps.indexOf(bitmap), left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f);
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    // A text is recorded at its drawing origin, the baseline start, not at its
                    // centre.
                    add(text, x, y);
                }

                @Override
                public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                    // Both angles are truncated to int. The recorded point is the centre of the
                    // arc's bounding oval.
                    add("arc" + (int) start + "+" + (int) sweep, oval.centerX(), oval.centerY());
                }
            });
        }

        void add(String item, float x, float y) {
            items.add(item);
            centers.add(new PointF(x, y));
        }

        /** A finger put down on the centre of the item drawn at index. */
        void tap(int index) {
            // Only a down event is sent, with no up, so these taps rely on the map reacting to the
            // down event.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centers.get(index).x, centers.get(index).y, 0));
        }

        @Override
        public String toString() {
            return String.join(" ", items);
        }
    }
}
