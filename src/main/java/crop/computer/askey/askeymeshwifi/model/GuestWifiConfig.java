/*
 * Holds the settings of a guest Wi-Fi network: SSID, rate, on/off state, hidden flag, encryption
 * mode, password and schedule. It is filled either from a Wlvwlan2g configuration read by key or
 * directly from values. After that it is read and changed through plain getters and setters.
 */
package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;

public class GuestWifiConfig {
  private String mSsid = "";
  private float mRate;
  private boolean mWifiEnable = false;
  private boolean mHidden = false;
  private int mEncryption;
  private String mPassword = "";
  private boolean mScheduleEnable = false;
  private String mSchedule = "";

  /**
   * Reads the entries whose keys end in 1 from the configuration. Flag strings count as true only
   * when they are exactly "1", so "0", "true" or "" all give false. The rate is not read and
   * starts at 0. A non-numeric encrypt1 makes Integer.valueOf throw NumberFormatException.
   */
  public GuestWifiConfig(Wlvwlan2g config) throws JSONException {
    mSsid = config.get("ssid1");
    mRate = 0;
    mWifiEnable = config.get("ssid1on").equals("1");
    mHidden = config.get("hidessid1").equals("1");
    mEncryption = Integer.valueOf(config.get("encrypt1"));
    // Only the password has a fallback. A JSONException while reading pwd1 leaves it empty, while
    // one from any other key leaves the constructor.
    try {
      mPassword = config.get("pwd1");
    } catch (JSONException e) {
      mPassword = "";
    }
    mScheduleEnable = config.get("vap1scheduleEnable").equals("1");
    mSchedule = config.get("vap1schedule");
  }

  public GuestWifiConfig(String ssid, float rate, boolean wifiEnable, boolean hidden, int encryption, String password, boolean scheduleEnable, String schedule) {
    this.mSsid = ssid;
    this.mRate = rate;
    this.mWifiEnable = wifiEnable;
    this.mHidden = hidden;
    this.mEncryption = encryption;
    this.mPassword = password;
    this.mScheduleEnable = scheduleEnable;
    this.mSchedule = schedule;
  }

  public String getSsid() {
    return mSsid;
  }

  public void setSsid(String mSsid) {
    this.mSsid = mSsid;
  }

  public float getRate() {
    return mRate;
  }

  public void setRate(float mRate) {
    this.mRate = mRate;
  }

  public boolean isWifiEnable() {
    return mWifiEnable;
  }

  public void setWifiEnable(boolean mWifiEnable) {
    this.mWifiEnable = mWifiEnable;
  }

  public boolean isHidden() {
    return mHidden;
  }

  public void setHidden(boolean mHidden) {
    this.mHidden = mHidden;
  }

  public int getEncryption() {
    return mEncryption;
  }

  public void setEncryption(int mEncryption) {
    this.mEncryption = mEncryption;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String mPassword) {
    this.mPassword = mPassword;
  }

  public boolean isScheduleEnable() {
    return mScheduleEnable;
  }

  public void setScheduleEnable(boolean mScheduleEnable) {
    this.mScheduleEnable = mScheduleEnable;
  }

  public String getSchedule() {
    return mSchedule;
  }

  public void setSchedule(String mSchedule) {
    this.mSchedule = mSchedule;
  }
}
