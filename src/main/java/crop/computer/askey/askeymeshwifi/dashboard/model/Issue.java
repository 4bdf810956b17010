/*
 * Record of one detected problem for a client device, built directly or from a Device snapshot,
 * with the explanation and advice text looked up from IssueHelper by issue type. Two issues are
 * equal when their device MAC, connected mesh MAC and issue type all match, so a repeat can be
 * found in a collection and reoccur called on it, which makes isRecurring true. toString renders a
 * small JSON-style summary.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import java.util.Locale;

public class Issue {
    private int issueType;
    private String deviceName;
    private int deviceType;
    private String deviceMac;
    private int signal;
    private int physicalRate;
    private String connectedMeshMac;
    private String interpretation;
    private String whatToDo;
    private String reportedTime;
    /**
     * Occurrence count; it starts at 1, so isRecurring turns true after the first reoccur call.
     */
    private int frequency;

    public Issue(String deviceName, int deviceType, String deviceMac, int signal, int physicalRate, String connectedMeshMac, int issueType, String reportedTime) {
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceMac = deviceMac;
        this.signal = signal;
        this.physicalRate = physicalRate;
        this.connectedMeshMac = connectedMeshMac;
        this.issueType = issueType;
        this.reportedTime = reportedTime;
        // Both lookups give null for a type with no map entry, such as NO_ISSUE.
        this.interpretation = IssueHelper.getInterpretation(issueType);
        this.whatToDo = IssueHelper.getWhatToDo(issueType);

        this.frequency = 1;
    }

    public Issue(Device device, String reportedTime) {
        this(device.getName(), device.getType(), device.getMac(), device.getRssi(),
                device.getPhysicalRate(), device.getConnectedMeshMac(), device.getIssueType(),
                reportedTime);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getIssueType() {
        return issueType;
    }

    public int getSignal() {
        return signal;
    }

    public int getPhysicalRate() {
        return physicalRate;
    }

    public String getConnectedMeshMac() {
        return connectedMeshMac;
    }

    public String getInterpretation() {
        return interpretation;
    }

    public String getWhatToDo() {
        return whatToDo;
    }

    public void reoccur() {
        this.frequency++;
    }

    /**
     * Returns whether the stored name changed; an equal name leaves the field as it is and returns
     * false.
     */
    public boolean updateDeviceName(String deviceName) {
        if (!this.deviceName.equals(deviceName)) {
            this.deviceName = deviceName;
            return true;
        } else {
            return false;
        }
    }

    public String getReportedTime() {
        return reportedTime;
    }

    public boolean isRecurring() {
        return frequency > 1;
    }

    @Override
    public int hashCode() {
        // Hashes only the device MAC, which equal issues share, so issues that differ only by mesh
        // or type fall in the same bucket; -1 is used when the MAC is null.
        return (deviceMac != null) ? deviceMac.hashCode() : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Issue) {
            Issue that = (Issue) o;
            return this.deviceMac.equals(that.getDeviceMac()) && this.connectedMeshMac.equals(that.getConnectedMeshMac()) && (this.issueType == that.getIssueType());
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: name Phone, mac AA, type 1, seen twice gives
        // {"name":"Phone","mac":"AA","issue_type":"1","reoccur":"true"}; Locale.US keeps the
        // number format fixed.
        return String.format(Locale.US, "{\"name\":\"%s\",\"mac\":\"%s\",\"issue_type\":\"%d\",\"reoccur\":\"%b\"}", this.deviceName, this.deviceMac, this.issueType, this.isRecurring());
    }
}
