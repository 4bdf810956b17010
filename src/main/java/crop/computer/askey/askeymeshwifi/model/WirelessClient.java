/*
 * Holds one wireless station's link data as read by the station-info parsers. Fields are set only
 * in a constructor and are read through getters.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.util.Log;

/**
 * 無線用戶端資訊。
 */
public class WirelessClient {
    private String mac;
    private String mode;
    /**
     * TxPacket, RxPacket and TxRate are ints here, while MeshNeighbor keeps the equivalent values
     * as strings.
     */
    private int TxPacket;
    private int RxPacket;
    private int TxRate;
    private String powerSaving;
    private String connTime;
    private int Rssi;
    private String clientHostName;
    private String clientHostIP;

    /**
     * The seven-argument form fixes Rssi at 1 and leaves hostname and IP null, so
     * getClientHostName and getClientHostIP return null for clients built this way.
     */
    public WirelessClient(String mac, String mode, int TxPacket, int RxPacket, int TxRate, String powerSaving, String connTime){
        this.mac = mac;
        this.mode = mode;
        this.TxPacket = TxPacket;
        this.RxPacket = RxPacket;
        this.TxRate = TxRate;
        this.powerSaving = powerSaving;
        this.connTime = connTime;
        this.Rssi = 1;
    }

    /**
     * The ten-argument form used by the parsers takes hostname, IP and RSSI last. It writes the
     * MAC, hostname and IP to the Android info log on every construction.
     */
    public WirelessClient(String mac, String mode, int TxPacket, int RxPacket, int TxRate, String powerSaving, String connTime, String hostname, String Ip, int Rssi){
        this.mac = mac;
        this.mode = mode;
        this.TxPacket = TxPacket;
        this.RxPacket = RxPacket;
        this.TxRate = TxRate;
        this.powerSaving = powerSaving;
        this.connTime = connTime;
        this.clientHostName = hostname;
        this.clientHostIP = Ip;
        Log.i("WirelessClient","mac :"+mac);
        Log.i("WirelessClient","clientHostName :"+hostname);
        Log.i("WirelessClient","clientHostIP :"+Ip);
        this.Rssi = Rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getMode() {
        return mode;
    }

    public int getTxPacket() {
        return TxPacket;
    }

    public int getRxPacket() {
        return RxPacket;
    }

    public int getTxRate() {
        return TxRate;
    }

    public String getPowerSaving() {
        return powerSaving;
    }

    public String getConnTime() {
        return connTime;
    }

    public int getRssi() {
        return Rssi;
    }

    public String getClientHostName(){
        return clientHostName;
    }
    public String getClientHostIP() {return clientHostIP;}

}
