/*
 * The short constructors fill every Device field with empty strings, zeros and false, setting only
 * a title as the name and a mesh MAC. Since all such headers share the empty MAC, Device.equals
 * treats any two of them as equal.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

/**
 * Model : Extends {@link Device} to mark header entries in device lists
 */

public class DeviceHeader extends Device {


    public DeviceHeader() {
        super("",0,"","","",false,false,false,false,0,false,0,0,"",false);
    }

    public DeviceHeader(String title, String meshMac) {
        super(title,0,"","",meshMac,false,false,false,false,0,false,0,0,"",false);

    }

    public DeviceHeader(String name, int type, String ipAddr, String mac, String
            connectedMeshMac, boolean hasPc, boolean isGuest, boolean hasWs,
                        boolean hasEs, int issueType, boolean isSelected, int rssi, int
                                physicalRate, String uptime, boolean is5G) {
        // Passes all fields through unchanged, so such a header can carry full device data.
        super(name, type, ipAddr, mac, connectedMeshMac, hasPc, isGuest, hasWs, hasEs, issueType, isSelected, rssi, physicalRate, uptime, is5G);

    }

}
