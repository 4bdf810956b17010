/*
 * Holds one network client's data for device lists and parental-control screens, and is
 * Serializable. generateDevice builds a Device from a WirelessClient seen on a mesh node, then
 * resolves its name through checkDeviceName, its stored type through Utility, and its issue
 * through IssueHelper. Parental-control state is kept in a ParentalControlInfo object that several
 * getters and setters pass through to. Equality compares only the MAC, so separate objects for the
 * same client match in list lookups.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import android.app.Application;
import android.util.Log;

import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlInfo;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.WirelessClient;
import crop.computer.askey.askeymeshwifi.utility.DeviceType;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.Serializable;
import java.util.Locale;

/**
 * Model : Keep basic information of network device,
 * including {@link Device#name}, {@link Device#type}, {@link Device#icon},
 * {@link Device#ipAddress}, {@link Device#mac}
 */

public class Device implements Serializable{

    private static final String TAG = Device.class.getSimpleName();

    public static final String ONLINE_DEVICE_DEFAULT_NAME = "Online Device";
    public static final String OFFLINE_DEVICE_DEFAULT_NAME = "Offline Device";
    public static final String DEFAULT_NAME = "Unknown Name";
    public static final String DEFAULT_IP = "0.0.0.0";


    public static final int UNKNOWN_RSSI = 1;


    public static final String EXTRA_DEVICE_MAC = "extra-device-mac";
    //The name of network device
    private String name = DEFAULT_NAME;
    //The type of network device
    private int type;
    //The icon resource for the device type
    private int icon;
    /**
     * Last value computed by getOnOffIcon; only toString reads it.
     */
    private int onOfficon;
    private String ipAddress = "";
    private String mac = "";
    /**
     * MAC of the mesh node the client is attached to.
     */
    private String connectedMeshMac = "";

    private int rssi;
    private int physicalRate;
    private String uptime;

    private boolean isGuest = false;
    private boolean hasCustomWifiSetting = false;
    private boolean hasParentalControl = false;
    private boolean hasEnergySaving = false;

    private int issueType;

    private boolean isSelected = false;
    private boolean is5G = false;

    /**
     * Public and true by default; checkDeviceName and getOnOffIcon read it to choose the name and
     * the icon.
     */
    public boolean isOnline = true;

    /**
     * Every constructor creates this object, so the getters and setters that pass through to it do
     * not meet null.
     */
    private ParentalControlInfo mParentalControlInfo;

    /**
     * The icon is derived from the type here, and the parental-control info starts empty.
     */
    public Device(String name, int type, String ipAddr, String mac, String
            connectedMeshMac, boolean hasPc, boolean isGuest, boolean hasWs,
                  boolean hasEs, int issueType, boolean isSelected, int rssi, int
                          physicalRate, String uptime, boolean is5G) {
        this.name = name;
        this.type = type;
        this.icon = DeviceType.getDeviceIcon(type);
        this.ipAddress = ipAddr;
        this.mac = mac;
        this.connectedMeshMac = connectedMeshMac;
        this.hasParentalControl = hasPc;
        this.isGuest = isGuest;
        this.hasCustomWifiSetting = hasWs;
        this.hasEnergySaving = hasEs;
        this.issueType = issueType;
        this.isSelected = isSelected;
        this.rssi = rssi;
        this.physicalRate = physicalRate;
        this.uptime = uptime;
        this.is5G = is5G;
        mParentalControlInfo = new ParentalControlInfo();
    }

    /**
     * Device known only by MAC and a parental control rule. It gets DEFAULT_TYPE and its icon,
     * is flagged as having parental control, and keeps DEFAULT_NAME.
     */
    public Device(String mac, String rule) {
        this.mac = mac;
        this.type = DeviceType.DEFAULT_TYPE;
        this.icon = DeviceType.getDeviceIcon(DeviceType.DEFAULT_TYPE);
        mParentalControlInfo = new ParentalControlInfo(rule);
        hasParentalControl = true;

    }

    /**
     * The icon is not derived here, so getIcon returns 0 until setType is called.
     */
    public Device(String deviceMac, String deviceName, int deviceType) {
        this.mac = deviceMac;
        this.name = deviceName;
        this.type = deviceType;
        mParentalControlInfo = new ParentalControlInfo();

    }

    /**
     * Client as seen on one mesh node: DEFAULT_TYPE, no feature flags and no issue. RSSI, TX rate
     * and connection time come from the client.
     */
    public Device(WirelessClient wirelessClient, String meshMac, boolean is5G) {
        this(wirelessClient.getClientHostName(), DeviceType.DEFAULT_TYPE, wirelessClient.getClientHostIP(),
                wirelessClient.getMac(), meshMac, false, false, false,
                false, IssueHelper.NO_ISSUE, false, wirelessClient.getRssi(), wirelessClient
                        .getTxRate(), wirelessClient.getConnTime(), is5G);
    }

    /**
     * Builds the device from the client, then sets the name, then the type looked up by MAC
     * (setType also updates the icon), and last the issue.
     */
    public static Device generateDevice(Application application, WirelessClient client, Mesh mesh, boolean is5G) {
        Device device = new Device(client, mesh.getMAC(), is5G);
        device.setName(checkDeviceName(application, device));
        device.setType(Utility.getDeviceType(application, device.getMac()));
        // IssueHelper sees the device with its final name and type.
        device.setIssueType(IssueHelper.identifyIssue(device));

        Log.d("WWW", "device name :" + device.getName());

        return device;
    }

    public int getSkdEnable() {
        return mParentalControlInfo.skdEnable;
    }

    public void setSkdEnable(int skdEnable) {
        mParentalControlInfo.skdEnable = skdEnable;
    }

    public String getName() {
        return name;
    }

    /**
     * Picks a name by priority. A stored name for the MAC wins unless it is one of the three
     * defaults. Next comes the device's own name if it isn't a default, and last "Online Device"
     * or "Offline Device" depending on isOnline. For example, a stored "Unknown Name" with host
     * name "laptop" gives "laptop"; an offline device named "Unknown Name" gives "Offline Device".
     * The stored lookup must not return null, since equals is called on it.
     */
    public static String checkDeviceName(Application application, Device device) {
        String localName = device.isOnline ? ONLINE_DEVICE_DEFAULT_NAME : OFFLINE_DEVICE_DEFAULT_NAME;

        String tmpName = Utility.getDeviceName(application, device.getMac());
        if (!device.getName().equals(DEFAULT_NAME) && !device.getName().equals(ONLINE_DEVICE_DEFAULT_NAME) && !device.getName().equals(OFFLINE_DEVICE_DEFAULT_NAME)) {
            localName = device.getName();
        }

        if (tmpName.equals(DEFAULT_NAME) || tmpName.equals(ONLINE_DEVICE_DEFAULT_NAME) || tmpName.equals(OFFLINE_DEVICE_DEFAULT_NAME)) {
            tmpName = localName;
        }

        return tmpName;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * An online device gets its type's online icon and an offline one the plain icon; the result
     * is also cached in onOfficon.
     */
    public int getOnOffIcon() {
        if(isOnline)
            onOfficon = DeviceType.getDeviceOnlineIcon(type);
        else
            onOfficon = DeviceType.getDeviceIcon(type);
        return onOfficon;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMac() {
        return mac;
    }

    public String getConnectedMeshMac() {
        return connectedMeshMac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getPhysicalRate() {
        return physicalRate;
    }

    public String getUptime() {
        return uptime;
    }

    public boolean is5G() {
        return this.is5G;
    }

    /**
     * Keeps the icon in step with the type.
     */
    public void setType(int type) {
        this.type = type;
        this.icon = DeviceType.getDeviceIcon(type);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setConnectedMeshMac(String meshMac) {
        this.connectedMeshMac = meshMac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setPhysicalRate(int physicalRate) {
        this.physicalRate = physicalRate;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public void setIs5G(boolean is5G) {
        this.is5G = is5G;
    }

    public boolean hasParentalControl() {
        return hasParentalControl;
    }

    public void setHasParentalControl(boolean hasParentalControl) {
        this.hasParentalControl = hasParentalControl;
    }

    public boolean hasCustomWifiSetting() {
        return hasCustomWifiSetting;
    }

    public void setHasCustomWifiSetting(boolean hasCustomWifiSetting) {
        this.hasCustomWifiSetting = hasCustomWifiSetting;
    }

    public int getIssueType() {
        return issueType;
    }

    public void setIssueType(int issueType) {
        this.issueType = issueType;
    }

    /**
     * Returns false whatever issueType holds.
     */
    public boolean hasIssue() {
        return false;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean guest) {
        isGuest = guest;
    }

    public boolean hasEnergySaving() {
        return hasEnergySaving;
    }

    public void setHasEnergySaving(boolean hasEnergySaving) {
        this.hasEnergySaving = hasEnergySaving;
    }

    /**
     * Only the MAC is compared; name, IP and mesh node are ignored, so List.contains and indexOf
     * find a device by MAC. A non-Device gives false, and this object's MAC must not be null.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Device) {
            Device deviceInList = (Device) object;
            return this.getMac().equals(deviceInList.getMac());
        }
        return false;
    }

    public String getParentalControlRule() {
        LOG.e(TAG, "getParentalControlRule :" + mParentalControlInfo.parentalControlRule);
        return mParentalControlInfo.parentalControlRule;
    }

    /**
     * Hands the raw rule to ParentalControlInfo, whose parentalControlRule field is what
     * getParentalControlRule later returns.
     */
    public void setParentalControlRule(String rule) {
        mParentalControlInfo.spiltParentalControlRule(rule);
    }

    public String deviceParentalControlMode() {
        return mParentalControlInfo.deviceParentalControlMode();
    }

    public String getSkdRule() {
        return mParentalControlInfo.skdRule;
    }

    public void setSkdRule(String skdRule) {
        mParentalControlInfo.skdRule = skdRule;
    }

    public boolean isInBlockedTime() {
        LOG.e(TAG, "isInBlockedTime():" + mParentalControlInfo.isInBlockedTime);
        return mParentalControlInfo.isInBlockedTime;
    }

    /**
     * Resets the parental-control flag, the blocked-time state and the mode to 0, but leaves the
     * rule strings and skdEnable unchanged.
     */
    public void initParentalControlData() {
        hasParentalControl = false;
        mParentalControlInfo.isInBlockedTime = false;
        mParentalControlInfo.mode = 0;
    }

    @Override
    public String toString() {
        // Name, RSSI and uptime are not included. onOfficon shows the last computed icon, or 0 if
        // getOnOffIcon has never run.
        return String.format(Locale.US, "<[ipAddress]:%s, [mac]:%s, [connectedMeshMac]:%s, [isGuest]:%b>, [type]:%d, [icon]:%d,[onOfficon]:%d", this.ipAddress, this.mac, this.connectedMeshMac, this.isGuest, this.type, this.icon, this.onOfficon);
    }

}
