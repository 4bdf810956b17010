/*
 * Parses one semicolon-separated macfilter rule into a mode and into whether the device is blocked
 * right now. Field 0 is a MAC, field 1 the schedule flag, fields 2 to 22 seven day triples of
 * enable, start and end, and three optional fields after them hold a flag, a month and a day.
 * spiltParentalControlRule picks the mode from the field count and flags, copies the week and then
 * checks the current day's triple; deviceParentalControlMode turns the result into a label.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import crop.computer.askey.askeymeshwifi.helper.TimeHelper;

import java.io.Serializable;

public class ParentalControlInfo implements Serializable {
    private String TAG = ParentalControlInfo.class.getSimpleName();
    private String mac = "";
    public String skdRule;
    public String parentalControlRule = "";
    public int skdEnable;
    private String[] weekSkd = new String[21];
    public boolean isInBlockedTime = true;
    /**
     * detectMode also gives -1 for a rule of the wrong length; both that and the default 0 map to
     * Inactive_Mode.
     */
    public int mode = 0; //0:inActive, 1:Today, 2: Always blocked, 3:Schedule, 4:Expired
    /**
     * 23 counts the MAC, the flag and the 21 week fields; 26 adds the three trailing fields.
     */
    private final int FOR_TODAY_MODE_length = 26, DEFAILT_MODE_length = 23;
    public final static int FOR_TODAY_MODE = 1;
    public final static int INDEFINITELY_MODE = 2;
    public final static int ON_SCHEDULE_MODE = 3;
    public final static int EXPIRED_MODE = 4;

    public final static String Inactive_Mode = "Inactive_Mode";
    public final static String Today_Mode = "Today_Mode";
    public final static String Expired_Mode = "Expired_Mode";
    public final static String Schedule_blocked_Mode = "Schedule_blocked_Mode";
    public final static String Schedule_free_Mode = "Schedule_free_Mode";
    public final static String Infinite_Mode = "Infinite_Mode";


    public ParentalControlInfo() {
    }

    public ParentalControlInfo(String rule) {
        parentalControlRule = rule;
        spiltParentalControlRule(rule);
    }

    public void spiltParentalControlRule(String rule) {
        // String.split drops trailing empty fields, so a rule ending in ";;" counts fewer fields
        // and can come out inactive.
        String[] fields = rule.split(";");
        mode = detectMode(fields);
        mac = getMac(fields);
        // An inactive rule may have too few fields for the rest, and has no schedule.
        if (mode == -1) {
            skdRule = "";
            return;
        }
        skdEnable = getSkdEnable(fields);
        weekSkd = getWeekSkd(fields);
        skdRule = getSkdRule(rule);
        setInBlockedTime();
    }

    private String getSkdRule(String rule) {
        // With at least 23 fields the rule has 22 separators, so it is never shorter than 20
        // characters here; in the rest, each ";" is written as "%3B", its URL encoding.
        return rule.substring(20).replace(";", "%3B");
    }

    private int detectMode(String[] fields) {
        if (fields.length != DEFAILT_MODE_length && fields.length != FOR_TODAY_MODE_length) {
            return -1;
        }
        if (fields.length == DEFAILT_MODE_length) {
            if (fields[1].equals("1")) {
                return ON_SCHEDULE_MODE;
            }
            return INDEFINITELY_MODE;
        } else {
            // Index 23 is the first trailing field: "1" means today, "0" expired, and anything
            // else indefinitely blocked.
            if (fields[FOR_TODAY_MODE_length - 3].equals("1")) {
                return FOR_TODAY_MODE;
            }
            if (fields[FOR_TODAY_MODE_length - 3].equals("0")) {
                return EXPIRED_MODE;
            }
            return INDEFINITELY_MODE;
        }
    }

    public String deviceParentalControlMode() {
        switch (mode) {
            case FOR_TODAY_MODE:
                return Today_Mode;
            case INDEFINITELY_MODE:
                return Infinite_Mode;
            case ON_SCHEDULE_MODE:
                if (isInBlockedTime)
                    return Schedule_blocked_Mode;
                else
                    return Schedule_free_Mode;
            case EXPIRED_MODE:
                return Expired_Mode;
            default:
                return Inactive_Mode;
        }
    }

    private String getMac(String[] fields) {
        return fields[0].toUpperCase();
    }

    private int getSkdEnable(String[] fields) {
        if (fields[1].equals("1"))
            return 1;
        else
            return 0;
    }

    private String[] getWeekSkd(String[] fields) {
        String[] weekSkd = new String[21];

        // Fields 2 to 22 land in slots 0 to 20.
        for (int i = 2; i < DEFAILT_MODE_length; i++) {
            weekSkd[i - 2] = fields[i];
        }
        return weekSkd;
    }

    private void setInBlockedTime() {
        int dayOfWeek = TimeHelper.checkDayOfWeek();
        if (mode == ON_SCHEDULE_MODE) {
            // Each day owns three slots starting at dayOfWeek*3, so day 2 reads slots 6, 7 and 8,
            // which were fields 8, 9 and 10. Only a dayOfWeek from 0 to 6 stays inside the 21
            // slots.
            if (weekSkd[dayOfWeek * 3 + 0].equals("1")) //enable for today
                isInBlockedTime = TimeHelper.isInTime(weekSkd[dayOfWeek * 3 + 1], weekSkd[dayOfWeek * 3 + 2]); //check time
            else
                isInBlockedTime = false;
        } else
            isInBlockedTime = true;
    }
}
