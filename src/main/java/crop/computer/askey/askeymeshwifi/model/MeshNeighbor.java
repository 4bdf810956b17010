/*
 * Holds one mesh neighbor as parsed by MeshNeighborsInfo. MAC, mode, packet counts and TX rate are
 * kept as the strings the JSON gave, while RSSI and time are ints. Values are set once in the
 * constructor and are only read through getters afterwards.
 */
package crop.computer.askey.askeymeshwifi.model;

public class MeshNeighbor {

    private String mMac;
    private String mMode;
    private String mTxPkt;
    private String mRxPkt;
    private String mTxRate;
    private int mRssi;
    private int mTime;

    public MeshNeighbor(String mac, String mode, String txPkt, String rxPkt, String txRate, int rssi, int time){
        mMac = mac;
        mMode = mode;
        mTxPkt = txPkt;
        mRxPkt = rxPkt;
        mTxRate = txRate;
        mRssi = rssi;
        mTime = time;
    }

    public String getmMac() {
        return mMac;
    }

    public String getmMode() {
        return mMode;
    }

    public String getmTxPkt() {
        return mTxPkt;
    }

    public String getmRxPkt() {
        return mRxPkt;
    }

    public String getmTxRate() {
        return mTxRate;
    }

    public int getmRssi() {
        return mRssi;
    }

    public int getmTime() {
        return mTime;
    }
}
