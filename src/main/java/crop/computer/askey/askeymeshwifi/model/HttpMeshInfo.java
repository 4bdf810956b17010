/*
 * Gathers a mesh node's LAN IP and MAC, its 2G and 5G MACs, the SSID and passphrase under the
 * wlanap2G keys, and its firmware version from a system-information string. It also holds a
 * location and user-chosen Wi-Fi credentials, which are set separately. setSysInfo parses the
 * string through SysInfo and, from the firmware version, updates the isFwLessThen72 flag. Equality
 * and hashing use the LAN MAC, so they depend on setSysInfo having filled it.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.util.Log;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;

public class HttpMeshInfo {
  private static final String TAG = "HttpMeshInfo";
  /**
   * Starts false and is only ever OR-ed with new results, so once a matching firmware version sets
   * it, later setSysInfo calls cannot clear it.
   */
  private boolean isFwLessThen72 = false;
  private String location;
  private String userNewWiFiSsid;
  private String userNewWiFiKey;


  public boolean isFwLessThen72() {
    return isFwLessThen72;
  }

  public String getUserNewWiFiSsid() {
    return userNewWiFiSsid;
  }

  public String getUserNewWiFiKey() {
    return userNewWiFiKey;
  }

  public void setUserNewWiFiSsid(String userNewWiFiSsid) {
    this.userNewWiFiSsid = userNewWiFiSsid;
  }

  public void setUserNewWiFiKey(String userNewWiFiKey) {
    this.userNewWiFiKey = userNewWiFiKey;
  }


  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  private String mlanIp = null;
  private String mlanMac = null;
  private String m2GMac = null;
  private String m5GMac = null;
  private String mSSID = null;
  private String mWiFiKey = null;
  private String fwVersion;

  /**
   * A null string is ignored and earlier values are kept. The MACs are upper-cased, matching the
   * form BroadcastMeshInfo stores. On a JSONException the error is logged and the method returns.
   * Fields assigned before the failing key keep their new values, so a partial update is possible.
   */
  public void setSysInfo(String sysInfoStr) {
    if (sysInfoStr == null) return;
    SysInfo sysInfo = null;
    try {
      sysInfo = new SysInfo(sysInfoStr);
      mlanIp = sysInfo.get("lanip");
      mlanMac = sysInfo.get("lanmac").toUpperCase();
      m2GMac = sysInfo.get("mac2G").toUpperCase();
      m5GMac = sysInfo.get("mac5G").toUpperCase();
      mSSID = sysInfo.get("wlanap2Gssid1");
      mWiFiKey = sysInfo.get("wlanap2Gpassphrase1");
      fwVersion =  sysInfo.get("fw_version");
      checkIsFwLessThen72(fwVersion);
    } catch (JSONException e) {
      LOG.d(TAG, "invalid sysinfo format");
      e.printStackTrace();
    }
  }

  /**
   * Splits the version on dots and acts only on three-part versions whose middle part is exactly
   * "01". For example, "1.01.65" gives 65 < 72 and sets the flag. "1.01.80" and "1.02.10" leave it
   * as it was.
   */
  private void checkIsFwLessThen72(String fwVersion) {
    String[] fwData = fwVersion.split("\\.");
    Log.d(TAG , "checkFWtoShowView fw: " + fwVersion);
    Log.d(TAG , "checkFWtoShowView fwData[1]: " + fwData[1]);
    Log.d(TAG , "checkFWtoShowView fwData[2]: " + fwData[2]);
    Log.d(TAG , "checkFWtoShowView  isFwLessThen72_2 :" + isFwLessThen72);

    if (fwData.length == 3) {
      if (fwData[1].equals("01")) {
        int minorValue = Integer.parseInt(fwData[2]);
        isFwLessThen72 |= minorValue < 72;

      }
    }

    Log.i(TAG , "checkFWtoShowView  isFwLessThen72_3 :" + isFwLessThen72);
  }

  public String getmSSID() {
    return mSSID;
  }

  public String getmWiFiKey() {
    return mWiFiKey;
  }

  public String getMlanMac() {
    return mlanMac;
  }

  public String getMlanIp() {
    return mlanIp;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj instanceof HttpMeshInfo) {
      HttpMeshInfo other = (HttpMeshInfo) obj;
      return (this.getMlanMac().equals(other.getMlanMac()));
    }
    return false;
  }

  /**
   * When no LAN MAC has been parsed the hash is -1, so all such instances fall into one bucket.
   */
  @Override
  public int hashCode() {
    if(getMlanMac() != null)
      return getMlanMac().hashCode();
    return -1;
  }

  public String getM5GMac() {
    return m5GMac;
  }

  public String getM2GMac() {
    return m2GMac;
  }

  public String getFwVersion() {
      return fwVersion;
  }
}
