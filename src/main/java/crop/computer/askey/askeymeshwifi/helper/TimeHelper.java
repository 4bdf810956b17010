/*
 * Reads the device clock on every call, giving the schedule's weekday index and whether the
 * current hour lies in a start-to-end window.
 */
package crop.computer.askey.askeymeshwifi.helper;

import java.util.Calendar;

/**
 * Time checks for the parental control schedule, whose days run Monday 0 to Sunday 6 and whose
 * hours are whole hours from 0 to 24.
 */
public class TimeHelper {

    /**
     * Calendar counts Sunday 1 to Saturday 7, so Monday (2) gives 0 and Sunday (1) gives 6.
     */
    public static int checkDayOfWeek() {
        // Wednesday is 4, so (4 + 5) % 7 = 2; Saturday is 7, so 12 % 7 = 5.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The start hour is included and the end hour is not: "8" to "18" covers 08:00 to 17:59, and
     * an end of "24" runs to midnight.
     */
    public static boolean isInTime(String startHour, String endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Both hour strings must be plain integers, otherwise parseInt throws
        // NumberFormatException.
        return hour >= Integer.parseInt(startHour) && hour < Integer.parseInt(endHour);
    }
}
