/*
 * Holds the LAN MAC, SSID and Wi-Fi key given to the constructor. ip is not set there, so getIP
 * returns null until setIp is called.
 */
package crop.computer.askey.askeymeshwifi.model;

/**
 * 在掃描新裝置時所使用的裝置資訊模型。
 */
public class ScanMeshInfo {
    private String lanMac;
    private String wifiKey;
    private String ssid;
    private String ip;

    public ScanMeshInfo(String mac, String ssid, String key){
        lanMac = mac;
        this.ssid = ssid;
        wifiKey = key;
    }
    public String getIP(){
        return ip;
    }
    public String getLanMac(){
        return lanMac;
    }

    public String getWifiKey(){
        return wifiKey;
    }

    public String getSSID(){
        return ssid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
