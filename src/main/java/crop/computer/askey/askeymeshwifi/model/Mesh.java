/*
 * Models one mesh node. Its identity and network settings come from a system-information string,
 * its client lists from station-information strings, and its Device arrays are built from those
 * lists and from guest (VAP) station lists. setStaInfo and setStaInfo5G must run before setDevices
 * and setDevices5g, because the device arrays are built from the WirelessClient arrays those calls
 * store. Every generated Device receives a reference back to this Mesh. Equality and hashing use
 * the LAN MAC. The neighbor table, routing table and Ethernet speed to the RG are kept as raw
 * strings.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.app.Application;
import android.util.Log;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.Locale;

import org.json.JSONException;

public class Mesh {
  private boolean isMeshBlocking;
  private String mName = "";
  private String mSerialNumber = "";
  private String mIp = "";
  private String mUptime = "";
  private String mMac = "";

  private String m2GMac = "";
  private String m5GMac = "";

  private String mSSID = "";
  private String mPassword = "";
  private String mFirmwareInfo = "";

  private String neighborTable = "";
  private String meshRoutingTable = "";

  private String etherSpeedToRG = "";

  private int mEncryptionMode;
  /**
   * Null until setStaInfo, setStaInfo5G, setWirelessClients or the full constructor supplies them.
   * While null, the matching setDevices call yields a null device array.
   */
  private WirelessClient[] wirelessClients;
  private WirelessClient[] wirelessClients5G;
  /**
   * Device arrays are rebuilt wholesale by setDevices, setDevices5g, setGuest2g and setGuest5g,
   * never updated element by element.
   */
  private Device[] devices;
  private Device[] devices5g;
  private Device[] guests2g;
  private Device[] guests5g;
  /**
   * The counts come from the station info's own number, not from the client array's length, so the
   * two are stored and can be read separately.
   */
  private int clientNumber;
  private int clientNumber5G;
  private boolean isConnectedToRG;

  public boolean isMeshBlocking() {
    return isMeshBlocking;
  }

  public void setMeshBlocking(boolean meshBlocking) {
    isMeshBlocking = meshBlocking;
  }

  public Device[] getGuests2g() {
    return guests2g;
  }

  public Device[] getGuests5g() {
    return guests5g;
  }

  public Device[] getDevices() {
    return devices;
  }

  public Device[] getDevices5g() {
    return devices5g;
  }

  public void setIsConnectedToRG(boolean connectedToRG) {
    this.isConnectedToRG = connectedToRG;
  }

  public boolean isConnectedToRG() {
    return isConnectedToRG;
  }

  /**
   * Instantiates a new Mesh.
   */
  public Mesh() {
    // Every identity field except the name placeholder is nulled, so getters return null until
    // setSysInfo or the setters fill them. An encryption mode of -1 differs from the 0 that
    // setSysInfo uses for an empty value.
    mName = "Unknown Name";
    mSerialNumber = null;
    mIp = null;
    mUptime = null;

    mMac = null;
    m2GMac = null;
    m5GMac = null;

    mSSID = null;
    mPassword = null;
    mFirmwareInfo = null;

    mEncryptionMode = -1;

    clientNumber = 0;
    clientNumber5G = 0;
    wirelessClients = null;
    wirelessClients5G = null;

    isConnectedToRG = false; // default false
  }

  /**
   * The encryption mode is set to 4 whatever is passed, and no device arrays are built until
   * setDevices or setDevices5g is called.
   */
  public Mesh(String name, String serialNumber, String ip, String mac, String uptime, String m2GMac, String m5GMac,
              String SSID, String password, int clientNumber, int clientNumber5g, String firmwareInfo,
              boolean isConnectedToRG, WirelessClient[] wirelessClients,
              WirelessClient[] wirelessClients5G) {
    mName = name;
    mSerialNumber = serialNumber;
    mIp = ip;
    mMac = mac;
    mUptime = uptime;
    this.m2GMac = m2GMac;
    this.m5GMac = m5GMac;
    mSSID = SSID;
    mPassword = password;
    mFirmwareInfo = firmwareInfo;
    mEncryptionMode = 4;

    this.clientNumber = clientNumber;
    this.clientNumber5G = clientNumber5g;
    this.isConnectedToRG = isConnectedToRG;
    this.wirelessClients = wirelessClients;
    this.wirelessClients5G = wirelessClients5G;
  }

  /**
   * A null string is ignored. Otherwise a JSONException from parsing or from any key read
   * propagates, after the fields before the failing key have already been updated. The name is
   * never touched here. MACs are stored exactly as received, without upper-casing.
   */
  public void setSysInfo(String sysInfoStr) throws JSONException {
    if (sysInfoStr == null) return;
    SysInfo meshSysInfo = new SysInfo(sysInfoStr);
    mSerialNumber = meshSysInfo.get("serialno");
    mIp = meshSysInfo.get("lanip");
    mMac = meshSysInfo.get("lanmac");
    mUptime = meshSysInfo.get("uptime");
    m2GMac = meshSysInfo.get("mac2G");
    m5GMac = meshSysInfo.get("mac5G");
    mSSID = meshSysInfo.get("wlanap2Gssid1");
    Log.d("setSysInfo" , "meshSysInfo.get(SysInfo.WLANAP2GENCRYPTION1) :" + meshSysInfo.get("wlanap2Gencryption1"));
    // An empty encryption string maps to 0. Any other value must be an integer string, so "4"
    // gives 4 and a non-numeric value throws NumberFormatException.
    mEncryptionMode = !"".equals(meshSysInfo.get("wlanap2Gencryption1")) ? Integer.valueOf(meshSysInfo.get("wlanap2Gencryption1")) : 0;
    mPassword = meshSysInfo.get("wlanap2Gpassphrase1");
    mFirmwareInfo = meshSysInfo.get("fw_version");
  }

  /**
   * Builds one Device per client, in array order, passing false as the last generateDevice
   * argument where setDevices5g passes true. Three clients give a three-element array at indexes 0
   * to 2. Each call replaces the previous array, and with no client array the devices become null.
   */
  public void setDevices(Application app) {
    if (wirelessClients == null) {
      this.devices = null;
    } else {

      //sta
      int staNum = wirelessClients.length;
      Device d;
      this.devices = new Device[staNum];
      for (int i = 0; i < staNum; i++) {
        d = Device.generateDevice(app, wirelessClients[i], this, false);
        this.devices[i] = d;
      }
    }
  }

  /**
   * Same as setDevices, but works on the 5G client array and passes true as the last
   * generateDevice argument.
   */
  public void setDevices5g(Application app) {
    if (wirelessClients5G == null) {
      this.devices5g = null;
    } else {

      //sta
      int staNum5g = wirelessClients5G.length;
      Device d;
      this.devices5g = new Device[staNum5g];
      for (int i = 0; i < staNum5g; i++) {
        d = Device.generateDevice(app, wirelessClients5G[i], this, true);
        this.devices5g[i] = d;
      }
    }
  }

  /**
   * Replaces both the count and the client array from one StaInfo parse, while a null string keeps
   * the old values. Run this before setDevices, which reads the stored array.
   */
  public void setStaInfo(String staInfoStr) throws JSONException {
    if (staInfoStr == null) return;
    //new StaInfo
    StaInfo staInfo = new StaInfo(staInfoStr);
    clientNumber = staInfo.getStaNum();
    wirelessClients = staInfo.getWirelessClients();
  }

  /**
   * The 5G counterpart of setStaInfo, feeding setDevices5g.
   */
  public void setStaInfo5G(String staInfoStr5g) throws JSONException {
    if (staInfoStr5g == null) return;
    //new StaInfo
    StaInfo5G staInfo5g = new StaInfo5G(staInfoStr5g);
    clientNumber5G = staInfo5g.getStaNum();
    wirelessClients5G = staInfo5g.getWirelessClients5G();
  }

  /**
   * A null string clears guests2g. A list that parses but has no clients returns early and keeps
   * the previous guests2g array. Each generated Device is marked as a guest after it is created.
   */
  public void setGuest2g(Application app, String vapStaInfoStr) throws JSONException {
    if (vapStaInfoStr == null) {
      this.guests2g = null;
    } else {
      VapStaInfo vapStaInfo = new VapStaInfo(vapStaInfoStr);
      if (vapStaInfo.getWirelessClients()==null)
        return;
      Device d;
      int guest2gNum = vapStaInfo.getWirelessClients().length;
      this.guests2g = new Device[guest2gNum];
      for (int i = 0; i < guest2gNum; i++) {
        d = Device.generateDevice(app, vapStaInfo.getWirelessClients()[i], this, false);
        d.setIsGuest(true);
        this.guests2g[i] = d;
      }
    }
  }

  /**
   * Mirrors setGuest2g for the 5G guest list, passing true to generateDevice.
   */
  public void setGuest5g(Application app, String vapStaInfoStr5g) throws JSONException {
    if (vapStaInfoStr5g == null) {
      this.guests5g = null;
    } else {
      VapStaInfo vapStaInfo = new VapStaInfo(vapStaInfoStr5g);
      if (vapStaInfo.getWirelessClients()==null)
        return;
      Device d;
      int guest5gNum = vapStaInfo.getWirelessClients().length;
      this.guests5g = new Device[guest5gNum];
      for (int i = 0; i < guest5gNum; i++) {
        d = Device.generateDevice(app, vapStaInfo.getWirelessClients()[i], this, true);
        d.setIsGuest(true);
        this.guests5g[i] = d;

      }
    }
  }

  /**
   * Scans the 2.4 GHz client list, comparing MACs with case-sensitive equals; the client array
   * must already be set by setStaInfo or setWirelessClients.
   */
  public boolean hasClient(String client) {
    Log.e("hasClient", client + "");
    for (WirelessClient w : wirelessClients) {
      if (w.getMac().equals(client)) return true;
    }
    return false;
  }

  /**
   * Same scan over the 5G client list, which setStaInfo5G must have supplied.
   */
  public boolean hasClient5G(String client) {
    for (WirelessClient w : wirelessClients5G) {
      if (w.getMac().equals(client)) return true;
    }
    return false;
  }

  public String getName() {
    return mName;
  }

  public String getSerialNumber() {
    return mSerialNumber;
  }

  public String getUptime() {
    return mUptime;
  }

  public String getIP() {
    return mIp;
  }

  public String getMAC() {
    return mMac;
  }

  public String get2GMAC() {
    return m2GMac;
  }

  public String get5GMAC() {
    return m5GMac;
  }

  public String getSSID() {
    return mSSID;
  }

  public int getEncryptionMode() {
    return mEncryptionMode;
  }

  public String getFirmwareInfo() {
    return mFirmwareInfo;
  }

  public WirelessClient[] getWirelessClients() {
    return wirelessClients;
  }

  public WirelessClient[] getWirelessClients5G() {
    return wirelessClients5G;
  }

  public int getClientNumber() {
    return clientNumber;
  }

  public int getClientNumber5G() {
    return clientNumber5G;
  }

  public void setmName(String mName) {
    this.mName = mName;
  }

  public void setmSerialNumber(String mSerialNumber) {
    this.mSerialNumber = mSerialNumber;
  }

  public void setmIp(String mIp) {
    this.mIp = mIp;
  }

  public void setmMac(String mMac) {
    this.mMac = mMac;
  }

  public void setmUptime(String mUptime) {
    this.mUptime = mUptime;
  }

  public void setM2GMac(String m2GMac) {
    this.m2GMac = m2GMac;
  }

  public void setM5GMac(String m5GMac) {
    this.m5GMac = m5GMac;
  }


  public void setmSSID(String mSSID) {
    this.mSSID = mSSID;
  }

  /**
   * Updates only the count and leaves wirelessClients untouched. Parse errors propagate as
   * JSONException.
   */
  public void setClientNumber(String staInfoStr) throws JSONException {
    StaInfo staInfo = new StaInfo(staInfoStr);
    clientNumber = staInfo.getStaNum();
  }

  /**
   * Updates only the client array and leaves the count untouched. A parse error is logged and
   * swallowed, so the previous array stays.
   */
  public void setWirelessClients(String staInfoStr) {
    try {
      StaInfo staInfo = new StaInfo(staInfoStr);
      wirelessClients = staInfo.getWirelessClients();
    } catch (JSONException e) {
      Log.d(MESHNODELOG, "invalid stainfojson format");
      e.printStackTrace();
    }
  }

  /**
   * The neighbor and routing tables are kept as raw strings, and every get or set logs the value
   * under MESHNODELOG.
   */
  public String getNeighborTable() {
    LOG.d(MESHNODELOG, "getNeighborTable :" + neighborTable);
    return neighborTable;
  }

  public void setNeighborTable(String neighborTable) {
    LOG.d(MESHNODELOG, "setNeighborTable :" + neighborTable);
    this.neighborTable = neighborTable;
  }

  public String getMeshRoutingTable() {
    LOG.d(MESHNODELOG, "getMeshRoutingTable :" + meshRoutingTable);
    return meshRoutingTable;
  }

  public void setMeshRoutingTable(String meshRoutingTable) {
    LOG.d(MESHNODELOG, "setMeshRoutingTable :" + meshRoutingTable);
    this.meshRoutingTable = meshRoutingTable;
  }

  public String getEtherSpeedToRG() {
    return etherSpeedToRG;
  }

  public void setEtherSpeedToRG(String etherSpeedToRG) {
    this.etherSpeedToRG = etherSpeedToRG;
  }

  public String getmPassword() {
    return mPassword;
  }

  public void setmPassword(String mPassword) {
    this.mPassword = mPassword;
  }

  public void setmFirmwareInfo(String mFirmwareInfo) {
    this.mFirmwareInfo = mFirmwareInfo;
  }


  /**
   * Equality uses only the MAC as stored by setSysInfo or setmMac, with no case folding. Instances
   * holding "aa:bb" and "AA:BB" are therefore not equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Mesh) {
      Mesh other = (Mesh) obj;
      return (this.getMAC().equals(other.getMAC()));
    }
    return false;
  }

  /**
   * Returns -1 when no MAC is set, like HttpMeshInfo, so unfilled nodes share one hash value.
   */
  @Override
  public int hashCode() {
    if(getMAC() != null)
      return getMAC().hashCode();
    return -1;
  }

  private static final String MESHNODELOG = "MESHNODE_LOG";

  @Override
  public String toString() {
    // The format arguments follow the order of the labels; client and device arrays, the RG flag
    // and the blocking flag are left out.
    return String.format(Locale.US, "<[mName]:%s, [mSerialNumber]:%s, [mIp]:%s, [mUptime]:%s>, [mMac]:%b, [m2GMac]:%s,[m5GMac]:%s,[mSSID]:%s,[mPassword]:%s,[mFirmwareInfo]:%s, [neighborTable]:%s ,[meshRoutingTable]:%s,[etherSpeedToRG]:%s,[mEncryptionMode]:%d", mName, mSerialNumber, mIp, mUptime, mMac, m2GMac, m5GMac, mSSID, mPassword, mFirmwareInfo, neighborTable, meshRoutingTable, etherSpeedToRG, mEncryptionMode);
  }
}
