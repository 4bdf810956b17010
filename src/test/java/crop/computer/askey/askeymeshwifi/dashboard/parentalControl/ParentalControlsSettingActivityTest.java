/*
 * Robolectric tests drive ParentalControlsSettingActivity for the tablet and check both its status
 * line and the macfilter rules that each of the three nodes holds afterwards. A rule is the device
 * MAC, an active flag, and seven enable;start;end triples, one per day from Monday to Sunday, as
 * the constants show. Switching on goes through ParentalControlExcludeActivity, whose result the
 * test passes back by hand. Edits are made by drawing ScheduleView at a fixed size and dragging in
 * it. Before each test the default time zone is replaced so that now is Sunday noon, because the
 * status depends on the current day and hour; the old zone is restored afterwards.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DeviceActivity;
import crop.computer.askey.scheduleview.ScheduleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J20: parental controls for one device, sent to every node as macfilter rules. Runs on a Sunday noon. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsSettingActivityTest {
    private static final String TABLET = "3C:22:FB:20:00:01";
    /**
     * Monday to Friday are enabled from 8 to 18, and Saturday and Sunday are off, spanning 0 to
     * 24.
     */
    private static final String WEEKDAYS_8_TO_18 = "1;8;18;1;8;18;1;8;18;1;8;18;1;8;18;0;0;24;0;0;24";
    /**
     * The same, except that Sunday's last triple is enabled from 12 to 24, which is what
     * blockSundayFromNoon produces.
     */
    private static final String AND_SUNDAY_FROM_12 = "1;8;18;1;8;18;1;8;18;1;8;18;1;8;18;0;0;24;1;12;24";

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final Installed installed = new Installed();
    private TimeZone zone;

    /** A zone (Calendar takes any offset) in which it is now Sunday noon: 1970-01-04 was a Sunday. */
    @Before
    public void sundayNoon() {
        zone = TimeZone.getDefault();
        // The offset is chosen so that now plus the offset, taken modulo a week, lands three days
        // and twelve hours into the week, which is Sunday noon. floorMod keeps it between 0 and
        // 604800000 ms, a range that fits the int the zone takes.
        long week = 7 * 24 * 3600000L;
        long offset = Math.floorMod((3 * 24 + 12) * 3600000L - System.currentTimeMillis(), week);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Sunday noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static ParentalControlsSettingActivity open(String mac) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentalControlsSettingActivity.class)
                .putExtra(DeviceActivity.INTENT_DEVICE, Installed.device(mac));
        return Robolectric.buildActivity(ParentalControlsSettingActivity.class, intent).setup().get();
    }

    /** The nodes hold the rules, the dashboard has polled them, and the tablet's screen is open. */
    private ParentalControlsSettingActivity openWithRules(String... rules) throws Exception {
        Installed.setRules(rules);
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        return open(TABLET);
    }

    private static String status(ParentalControlsSettingActivity screen) {
        return StandIns.text(screen, R.id.tv_blockStatus);
    }

    private static void assertEveryNodeHas(String... rules) throws Exception {
        // All three nodes must hold exactly these rules in this order. With no arguments, the
        // check is that no node holds any rule.
        for (int node = 0; node < 3; node++) {
            assertEquals(Arrays.asList(rules), Installed.rules(node));
        }
    }

    /** Edit, drag Sunday's end slot (22-24) up to 12:00 in the schedule grid, save; waits until the status changes. */
    private static void blockSundayFromNoon(ParentalControlsSettingActivity screen) throws Exception {
        // The status is taken before the edit so that the wait at the end can see it change.
        String before = status(screen);
        screen.findViewById(R.id.btn_delete_skd).performClick();
        ScheduleView grid = screen.findViewById(R.id.skdv_guest_wifi);
        // a 700 x 1200 grid has columns of 80 from x 100 and rows of 85 from y 127
        grid.draw(new Canvas(Bitmap.createBitmap(700, 1200, Bitmap.Config.ARGB_8888)));
        // Row r is aimed at y = 127 + 85r + 40, inside that row. Row 11 gives y 1102, the 22-24
        // slot, with each row covering two hours.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 620, 127 + 85 * 11 + 40, 0));
        // The finger moves up one row per event, from row 10 to row 5, and is lifted on row 5.
        for (int row = 10; row >= 5; row--) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 620, 127 + 85 * row + 40, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 620, 127 + 85 * 5 + 40, 0));
        screen.findViewById(R.id.ibtn_check).performClick();
        StandIns.waitFor("the status changes", () -> !status(screen).equals(before));
    }

    @Test
    public void switchOnEditAndSwitchOffReachEveryNode() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        ParentalControlsSettingActivity screen = open(TABLET);
        // The tablet has no rule yet, so the status reads inactive.
        assertEquals(screen.getString(R.string.activity_parental_controls_inactive), status(screen));

        // Turning the switch on opens the choice screen instead of sending a rule directly.
        screen.findViewById(R.id.sw_scheduler).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        ParentalControlExcludeActivity exclude = Robolectric.buildActivity(ParentalControlExcludeActivity.class, asked).setup().get();
        for (int offer : new int[]{R.id.btn_schedule, R.id.btn_today, R.id.btn_until}) {
            assertEquals(View.VISIBLE, exclude.findViewById(offer).getVisibility());
        }
        exclude.findViewById(R.id.btn_schedule).performClick();
        // Choosing the schedule sends an active rule with the weekday schedule to every node
        // before the choice screen finishes.
        StandIns.waitFor("the choice is sent", exclude::isFinishing);
        assertEveryNodeHas(TABLET + ";1;" + WEEKDAYS_8_TO_18);
        // Robolectric does not deliver activity results on its own, so the choice's result code
        // and data are passed back by hand.
        shadowOf(screen).receiveResult(asked, shadowOf(exclude).getResultCode(), shadowOf(exclude).getResultIntent());
        // At Sunday noon the weekday schedule does not apply, so the device is free now.
        assertEquals(screen.getString(R.string.activity_parental_controls_free_now), status(screen));

        blockSundayFromNoon(screen);
        assertEveryNodeHas(TABLET + ";1;" + AND_SUNDAY_FROM_12);
        // Sunday from 12 now covers the current time, so the status switches to blocked.
        assertEquals(screen.getString(R.string.activity_parental_controls_block_now), status(screen));

        // Switching off removes the tablet's rule from every node rather than leaving it with an
        // inactive flag.
        screen.findViewById(R.id.sw_scheduler).performClick();
        StandIns.waitFor("the rule is off", () -> status(screen).equals(screen.getString(R.string.activity_parental_controls_inactive)));
        assertEveryNodeHas();
    }

    @Test
    public void aRuleListedBeforeAnotherStaysWithItsDevice() throws Exception {
        // The other device's rule is inactive and spans every day from 0 to 24. Editing the
        // tablet's rule must replace it in place and keep this rule after it on every node.
        String tv = "3C:22:FB:10:00:03;0;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24";
        ParentalControlsSettingActivity screen = openWithRules(TABLET + ";1;" + WEEKDAYS_8_TO_18, tv);
        assertEquals(screen.getString(R.string.activity_parental_controls_free_now), status(screen));

        blockSundayFromNoon(screen);
        assertEveryNodeHas(TABLET + ";1;" + AND_SUNDAY_FROM_12, tv);
        assertEquals(screen.getString(R.string.activity_parental_controls_block_now), status(screen));
    }

    @Test
    public void switchingOnAfterAnEditOpensTheChoice() throws Exception {
        ParentalControlsSettingActivity screen = openWithRules(TABLET + ";1;" + WEEKDAYS_8_TO_18);
        blockSundayFromNoon(screen);
        screen.findViewById(R.id.sw_scheduler).performClick();
        StandIns.waitFor("the rule is off", () -> status(screen).equals(screen.getString(R.string.activity_parental_controls_inactive)));
        // After an edit and a switch off, switching on again must offer the choice screen once
        // more.
        screen.findViewById(R.id.sw_scheduler).performClick();
        assertEquals(ParentalControlExcludeActivity.class.getName(), StandIns.nextScreen(screen));
    }

    @Test
    public void anInactiveRuleShowsInactive() throws Exception {
        // A rule with only the inactive flag and no schedule must still show as inactive.
        ParentalControlsSettingActivity screen = openWithRules(TABLET + ";0");
        assertEquals(screen.getString(R.string.activity_parental_controls_inactive), status(screen));
    }

    @Test
    public void mondaysEndStopsAtTheLastSlot() throws Exception {
        ParentalControlsSettingActivity screen = openWithRules(TABLET + ";1;" + WEEKDAYS_8_TO_18);
        screen.findViewById(R.id.btn_delete_skd).performClick();
        ScheduleView grid = screen.findViewById(R.id.skdv_guest_wifi);
        grid.draw(new Canvas(Bitmap.createBitmap(700, 1200, Bitmap.Config.ARGB_8888)));
        // Monday's end (16-18) flicked up two rows, then down to the last row
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140, 127 + 85 * 8 + 40, 0));
        for (int row : new int[]{6, 7, 8, 9, 10, 11}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 127 + 85 * row + 40, 0));
        }
        // getSchedule returns the days URL-encoded, with %3B standing for ";", so Monday has
        // become enabled from 8 to 24: its end stopped at the last slot.
        assertEquals("1%3B8%3B24", grid.getSchedule().substring(0, 10));
    }

    @Test
    public void aNodeThatCannotBeReachedFailsTheChoice() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        // Bedroom, the last node asked, has gone from the network
        DashboardActivity.meshesList.get(2).setmIp("127.0.0.9");
        ParentalControlsSettingActivity screen = open(TABLET);
        screen.findViewById(R.id.sw_scheduler).performClick();
        ParentalControlExcludeActivity exclude = Robolectric.buildActivity(ParentalControlExcludeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The "until" choice fails on the unreachable node, and the failure shows as a toast with
        // this text.
        exclude.findViewById(R.id.btn_until).performClick();
        StandIns.waitFor("the choice has ended", exclude::isFinishing);
        assertEquals("SET_PARENTAL_CONTROL_ERROR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheRulesAreReadStillCloses() throws Exception {
        Installed.store(0, 1, 2);
        installed.polledDashboard();
        ParentalControlsSettingActivity screen = open(TABLET);
        screen.findViewById(R.id.sw_scheduler).performClick();
        ActivityController<ParentalControlExcludeActivity> exclude = Robolectric.buildActivity(ParentalControlExcludeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        exclude.get().findViewById(R.id.btn_until).performClick();
        while (Installed.rules(2).isEmpty()) Thread.sleep(50);
        Thread.sleep(500);
        // message 16 starts the rule fetch, and the screen is left before its reply
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the choice screen while the rule fetch is still waiting for its reply must not
        // stop it from finishing.
        exclude.pause();
        StandIns.waitFor("the screen closes", exclude.get()::isFinishing);
    }
}
