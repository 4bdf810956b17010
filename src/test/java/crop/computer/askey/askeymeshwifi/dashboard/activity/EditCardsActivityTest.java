/*
 * Opens the card editor from a polled dashboard as an activity started for a result and drags the
 * first card past the second. It then checks the comma-joined order stored under carder_order in
 * pref_key. It also checks the dashboard's card labels after the editor's result is handed back.
 * longPressAndDrag builds the gesture from raw MotionEvents and advances the main looper between
 * them, so the long-press delay and the drag handling both run.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** J15: a card dragged in the editor keeps its new place, in the stored order and on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class EditCardsActivityTest {
    @Rule
    public Installed installed = new Installed();
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void draggedCardOrderIsStoredAndShown() throws Exception {
        Installed.store(0, 1);
        DashboardActivity dashboard = installed.polledDashboard();
        dashboard.findViewById(R.id.fab_edit_card).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(dashboard).getNextStartedActivityForResult();
        EditCardsActivity editor = Robolectric.buildActivity(EditCardsActivity.class, edit.intent).setup().get();
        RecyclerView grid = editor.findViewById(R.id.rc_card_grid);
        longPressAndDrag(grid, grid.getChildAt(0), grid.getChildAt(1));
        // Done is what stores the new order and sets the result the dashboard receives below.
        editor.findViewById(R.id.btn_done).performClick();

        // Before the drag the dashboard showed Guest Wi-Fi first and Parental Controls second; the
        // drag must swap just those two.
        assertEquals("parental_controls,guest_wifi,connected_devices,mesh_network",
                editor.getSharedPreferences("pref_key", Context.MODE_PRIVATE).getString("carder_order", null));
        shadowOf(dashboard).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The main looper is idled so that work the dashboard posts on receiving the result runs
        // before the cards are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parental Controls, Guest Wi-Fi ON, Connected Devices 7, Mesh Network", Installed.cards(dashboard));
    }

    /** A finger held on one card until the drag starts, then moved half a card past the other card and lifted. */
    private static void longPressAndDrag(RecyclerView grid, View from, View to) {
        // The press starts at the centre of the dragged card.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second passes the long-press delay, so the moves that follow count as a
        // drag rather than a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each of the 15 steps adds a tenth of the distance between the cards. If the other card
        // is 300 px to the right, each step adds 30 px and the finger ends 450 px along, 150 px
        // past the target.
        for (int step = 1; step <= 15; step++) {
            x += (to.getLeft() - from.getLeft()) / 10f;
            y += (to.getTop() - from.getTop()) / 10f;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // The 50 ms idles spread the moves over time, so the drag handling sees each position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The finger lifts at the last moved point, which drops the card there.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
