/*
 * Wraps android.util.Log behind one static switch shared by the whole process. While disable() is
 * in effect, all five level methods drop their messages, and enable() restores them. Logging
 * starts enabled.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.util.Log;

public class LOG {

    private static boolean isEnable = true;

    public static void v(String tag, String msg) {
        if (isEnable) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnable) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg)
    {
        if (isEnable) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (isEnable) {
            Log.e(tag, msg);
        }
    }

    public static void enable() {
        isEnable = true;
    }

    public static void disable() {
        isEnable = false;
    }
}
