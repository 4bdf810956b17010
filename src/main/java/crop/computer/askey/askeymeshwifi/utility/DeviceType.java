/*
 * Maps integer device-type codes to a display name and to three drawable resource IDs: a plain
 * icon, an online icon and an offline icon. The four lookups are independent, stateless static
 * switches over the same sixteen codes, BRIDGE (1) to TV (16). Any other value falls back to the
 * name "Default" or the matching ic_devices_default drawable, including DEFAULT_TYPE (0),
 * negatives and 17 or higher. Callers can therefore pass unchecked codes. The mapping for one code
 * is repeated in four places, so a change to one switch does not carry over to the others.
 */
package crop.computer.askey.askeymeshwifi.utility;

import crop.computer.askey.askeymeshwifi.R;

public class DeviceType {
    /**
     * No switch below has a case for this value, so it reaches the fallback exactly as an unknown
     * code would, which is why it still gets "Default" and the default icons.
     */
    public static final int DEFAULT_TYPE = 0;
    /**
     * The codes 1 to 16 are the case labels in all four switches. A new type needs a new constant
     * plus a case in each method, or it silently shows the default name and icons.
     */
    public static final int BRIDGE = 1;
    public static final int BULB = 2;
    public static final int BUTTON = 3;
    public static final int CONSOLE = 4;
    public static final int IP_CAM = 5;
    public static final int IP_PHONE = 6;
    public static final int MESH_NODE = 7;
    public static final int PC_MAC = 8;
    public static final int PRINTER = 9;
    public static final int REPEATER = 10;
    public static final int SET_TOP_BOX = 11;
    public static final int SMARTPHONE = 12;
    public static final int SPEAKER = 13;
    public static final int SWITCH = 14;
    public static final int TABLET = 15;
    public static final int TV = 16;

    /**
     * Returns the label for a code. For example, getName(PC_MAC) with 8 gives "PC/Mac" and
     * getName(17) gives "Default". The initial value and the default branch both yield "Default",
     * so the result is never null.
     */
    public static String getName(int type){
        // Assigned again in the default branch, so dropping either of the two assignments keeps
        // the same result.
        String name = "Default";

        switch (type){
            case BRIDGE:
                name = "Bridge";
                break;
            case BULB:
                name = "Bulb";
                break;
            case BUTTON:
                name = "Button";
                break;
            case CONSOLE:
                name = "Console";
                break;
            case IP_CAM:
                name = "IP Camera";
                break;
            case IP_PHONE:
                name = "IP Phone";
                break;
            case MESH_NODE:
                name = "Mesh Node";
                break;
            case PC_MAC:
                name = "PC/Mac";
                break;
            case PRINTER:
                name = "Printer";
                break;
            case REPEATER:
                name = "Repeater";
                break;
            case SET_TOP_BOX:
                name = "Set Top Box";
                break;
            case SMARTPHONE:
                name = "Smart Phone";
                break;
            case SPEAKER:
                name = "Speaker";
                break;
            case SWITCH:
                name = "Switch";
                break;
            case TABLET:
                name = "Tablet";
                break;
            case TV:
                name = "TV";
                break;
            default:
                name = "Default";
        }
        return name;
    }

    /**
     * Returns an R.drawable ID for the neutral icon. There is no default branch: the ID set before
     * the switch is returned whenever no case matches. So getDeviceIcon(MESH_NODE) with 7 gives
     * ic_devices_meshnode and getDeviceIcon(0) gives ic_devices_default.
     */
    public static int getDeviceIcon(int type){
        int icon =R.drawable.ic_devices_default;

        switch (type){
            case BRIDGE:
                icon =R.drawable.ic_devices_bridge;
                break;
            case BULB:
                icon =R.drawable.ic_devices_bulb;
                break;
            case BUTTON:
                icon =R.drawable.ic_devices_button;
                break;
            case CONSOLE:
                icon =R.drawable.ic_devices_console;
                break;
            case IP_CAM:
                icon =R.drawable.ic_devices_ipcam;
                break;
            case IP_PHONE:
                icon =R.drawable.ic_devices_ipphone;
                break;
            case MESH_NODE:
                icon =R.drawable.ic_devices_meshnode;
                break;
            case PC_MAC:
                icon =R.drawable.ic_devices_pc_mac;
                break;
            case PRINTER:
                icon =R.drawable.ic_devices_printer;
                break;
            case REPEATER:
                icon =R.drawable.ic_devices_repeater;
                break;
            case SET_TOP_BOX:
                icon =R.drawable.ic_devices_settopbox;
                break;
            case SMARTPHONE:
                icon =R.drawable.ic_devices_smartphone;
                break;
            case SPEAKER:
                icon =R.drawable.ic_devices_speaker;
                break;
            case SWITCH:
                icon =R.drawable.ic_devices_switch;
                break;
            case TABLET:
                icon =R.drawable.ic_devices_tablet;
                break;
            case TV:
                icon =R.drawable.ic_devices_tv;
                break;
        }
        return icon;
    }

    /**
     * Same shape as getDeviceIcon, but every ID is the _online variant, with
     * ic_devices_default_online for unmatched codes. Together with getDeviceOffLineIcon, a caller
     * can pick the icon by state using a single type code.
     */
    public static int getDeviceOnlineIcon(int type){
        int icon =R.drawable.ic_devices_default_online;

        switch (type){
            case BRIDGE:
                icon =R.drawable.ic_devices_bridge_online;
                break;
            case BULB:
                icon =R.drawable.ic_devices_bulb_online;
                break;
            case BUTTON:
                icon =R.drawable.ic_devices_button_online;
                break;
            case CONSOLE:
                icon =R.drawable.ic_devices_console_online;
                break;
            case IP_CAM:
                icon =R.drawable.ic_devices_ipcam_online;
                break;
            case IP_PHONE:
                icon =R.drawable.ic_devices_ipphone_online;
                break;
            case MESH_NODE:
                icon =R.drawable.ic_devices_meshnode_online;
                break;
            case PC_MAC:
                icon =R.drawable.ic_devices_pc_mac_online;
                break;
            case PRINTER:
                icon =R.drawable.ic_devices_printer_online;
                break;
            case REPEATER:
                icon =R.drawable.ic_devices_repeater_online;
                break;
            case SET_TOP_BOX:
                icon =R.drawable.ic_devices_settopbox_online;
                break;
            case SMARTPHONE:
                icon =R.drawable.ic_devices_smartphone_online;
                break;
            case SPEAKER:
                icon =R.drawable.ic_devices_speaker_online;
                break;
            case SWITCH:
                icon =R.drawable.ic_devices_switch_online;
                break;
            case TABLET:
                icon =R.drawable.ic_devices_tablet_online;
                break;
            case TV:
                icon =R.drawable.ic_devices_tv_online;
                break;
        }
        return icon;
    }

    /**
     * Offline counterpart: for example, TABLET (15) gives ic_devices_tablet_offline and an
     * unmatched code gives ic_devices_default_offline. Each case must name the same device as in
     * the other two icon methods, or the online and offline icons will disagree.
     */
    public static int getDeviceOffLineIcon(int type){
        int icon =R.drawable.ic_devices_default_offline;

        switch (type){
            case BRIDGE:
                icon =R.drawable.ic_devices_bridge_offline;
                break;
            case BULB:
                icon =R.drawable.ic_devices_bulb_offline;
                break;
            case BUTTON:
                icon =R.drawable.ic_devices_button_offline;
                break;
            case CONSOLE:
                icon =R.drawable.ic_devices_console_offline;
                break;
            case IP_CAM:
                icon =R.drawable.ic_devices_ipcam_offline;
                break;
            case IP_PHONE:
                icon =R.drawable.ic_devices_ipphone_offline;
                break;
            case MESH_NODE:
                icon =R.drawable.ic_devices_meshnode_offline;
                break;
            case PC_MAC:
                icon =R.drawable.ic_devices_pc_mac_offline;
                break;
            case PRINTER:
                icon =R.drawable.ic_devices_printer_offline;
                break;
            case REPEATER:
                icon =R.drawable.ic_devices_repeater_offline;
                break;
            case SET_TOP_BOX:
                icon =R.drawable.ic_devices_settopbox_offline;
                break;
            case SMARTPHONE:
                icon =R.drawable.ic_devices_smartphone_offline;
                break;
            case SPEAKER:
                icon =R.drawable.ic_devices_speaker_offline;
                break;
            case SWITCH:
                icon =R.drawable.ic_devices_switch_offline;
                break;
            case TABLET:
                icon =R.drawable.ic_devices_tablet_offline;
                break;
            case TV:
                icon =R.drawable.ic_devices_tv_offline;
                break;
        }
        return icon;
    }

}
