/*
 * Mutable holder for one mesh entry shown on the dashboard: its name, mac5g address, device and
 * issue counts, connection and blocking flags, the etherSpeedToRG text and the raw routing and
 * neighbor table strings. The three constructors differ only in whether they take an issue count
 * or a user-connected flag; every other count and flag starts at 0 or false, and the speed text
 * starts empty. The routing and neighbor table strings are set by no constructor and stay null
 * until their setters run, and the neighbor table accessors log each value read or written.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import android.util.Log;

public class MeshItem {

    /**
     * Log tag taken from the simple class name, used only by the neighbor table accessors.
     */
    private String TAG = MeshItem.class.getSimpleName();

    private String name;
    private int deviceNumber;
    private int issueNumber;
    private String mac5g;
    /**
     * Set only through a constructor, since no setter exists for it.
     */
    private boolean isUserConnected;
    private boolean isRgConnected;
    private boolean isMeshBlocking;
    /**
     * Kept as text; it starts as an empty string rather than null.
     */
    private String etherSpeedToRG;
    private String routingTableString;
    private String neighborTableString;

    public MeshItem(String name, String mac5g, int deviceNumber) {
        this.name = name;
        this.mac5g = mac5g;
        this.deviceNumber = deviceNumber;
        issueNumber = 0;
        isUserConnected = false;
        isRgConnected = false;
        isMeshBlocking = false;
        etherSpeedToRG = "";
    }

    /**
     * Use this when the issue count is already known; the user-connected flag stays false.
     */
    public MeshItem(String name, String mac5g, int deviceNumber, int issueNumber) {
        this.name = name;
        this.mac5g = mac5g;
        this.deviceNumber = deviceNumber;
        this.issueNumber = issueNumber;
        isUserConnected = false;
        isRgConnected = false;
        isMeshBlocking = false;
        etherSpeedToRG = "";
    }

    /**
     * Use this when only the user-connected flag matters; the issue count starts at 0.
     */
    public MeshItem(String name, String mac5g, int deviceNumber, boolean isUserConnected) {
        this.name = name;
        this.mac5g = mac5g;
        this.deviceNumber = deviceNumber;
        issueNumber = 0;
        this.isUserConnected = isUserConnected;
        isRgConnected = false;
        isMeshBlocking = false;
        etherSpeedToRG = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }

    public String getMac5g() {
        return mac5g;
    }

    public void setMac5g(String mac5g) {
        this.mac5g = mac5g;
    }

    public boolean isUserConnected() {
        return isUserConnected;
    }

    public boolean isRgConnected() {
        return isRgConnected;
    }

    public void setRgConnected(boolean rgConnected) {
        isRgConnected = rgConnected;
    }

    public boolean isMeshBlocking() {
        return isMeshBlocking;
    }

    public void setMeshBlocking(boolean meshBlocking) {
        isMeshBlocking = meshBlocking;
    }

    public String getNeighborTableString() {
        Log.d(TAG, "getNeighborTableString : " + neighborTableString);
        return neighborTableString;
    }

    public void setNeighborTableString(String neighborTableString) {
        Log.d(TAG, "setNeighborTableString : " + neighborTableString);
        this.neighborTableString = neighborTableString;
    }

    public String getRoutingTableString() {
        return routingTableString;
    }

    public void setRoutingTableString(String routingTableString) {
        this.routingTableString = routingTableString;
    }

    public String getEtherSpeedToRG() {
        return etherSpeedToRG;
    }

    public void setEtherSpeedToRG(String etherSpeedToRG) {
        this.etherSpeedToRG = etherSpeedToRG;
    }
}
