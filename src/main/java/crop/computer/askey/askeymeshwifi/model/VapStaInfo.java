/*
 * Parses the "get_vapstainfo" object into an array of WirelessClient, one per station counted by
 * "sta_num". The constructor parses the string and calls clientsInit, which reads keys suffixed 0
 * to sta_num-1 and stores each station at the same index. Hostname and IP defaults are resolved
 * per station into shared scratch fields before each client is built.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get_vapstainfo
 * 無線用戶端資料。
 */

public class VapStaInfo {
    public static final String STA_NUM = "sta_num";
    public static final String STAINFO = "get_vapstainfo";
    private static final String STAINFOLOG = "STA_INFO_LOG_VapStaInfo";

    public static final String MAC = "mac";
    public static final String MODE = "Mode";
    public static final String TXPACKET = "TxPacket";
    public static final String RXPACKET = "RxPacket";
    public static final String TXRATE = "TxRate";
    public static final String RSSI = "rssi";
    public static final String POWERSAVING = "PowerSaving";
    public static final String CONNTIME = "ConnTime";



    public static final String CLIENTHOSTNAME = "ClientHostName";
    public static final String CLIENTHOSTIP = "ClientHostIP";
    private final String DEFAULT_NAME = "Unknown Name";
    private final String DEFAULT_IP = "0.0.0.0";

    /**
     * staNum: romte device's clients number.
     */
    private int staNum;
    /**
     * The parsed root is kept so clientsInit can fetch "get_vapstainfo" again for each key it
     * reads.
     */
    private JSONObject jsonObject;
    private WirelessClient[] wirelessClients; // store attached clients infomation.
    /**
     * Scratch values for the station being parsed; after construction they hold the last station's
     * hostname and IP.
     */
    private String hostname = "";
    private String ip = "";

    /**
     * 讀取json字串與其資訊。
     * @param json
     * @throws JSONException
     */
    public VapStaInfo(String json) throws JSONException {
        //get JSON object
        if(json != null) {
            jsonObject = new JSONObject(json);
        } else {
            jsonObject = null;
        }

        wirelessClients = null;

        // A null string sets staNum to -1 with a null array, which lets callers tell missing data
        // from zero stations. A missing "get_vapstainfo" object or "sta_num" throws from the
        // constructor.
        if(jsonObject != null) {
            staNum = jsonObject.getJSONObject(STAINFO).getInt(STA_NUM);
            clientsInit();
        }
        else {
            staNum = -1;
            wirelessClients = null;
        }
    }

    private void clientsInit(){
        // Only a positive count allocates the array, so zero or a negative count keeps
        // getWirelessClients returning null. Example: sta_num 2 reads mac0 and mac1 into slots 0
        // and 1.
        if(staNum>0)
        {
            wirelessClients = new WirelessClient[staNum];
            for(int i=0;i<staNum;i++)
            {
                // A JSONException from any key is caught per station, leaving that slot null while
                // later stations are still parsed.
                try {
                    // set host name default value(Unknown Name)
                    if(!jsonObject.getJSONObject(STAINFO).has(CLIENTHOSTNAME + i) ||
                            jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTNAME + i).length() == 0
                            )
                        hostname = DEFAULT_NAME;
                    else
                        hostname = jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTNAME + i);
                    if(!jsonObject.getJSONObject(STAINFO).has(CLIENTHOSTIP + i))
                        ip = DEFAULT_IP;
                    else
                        ip = jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTIP + i);
                    // Argument order follows the ten-argument WirelessClient constructor, with
                    // RSSI last. Packet counts and rate are read as ints, so non-numeric values
                    // throw and drop the station.
                    WirelessClient client = new WirelessClient(jsonObject.getJSONObject(STAINFO).getString(MAC + i),
                            jsonObject.getJSONObject(STAINFO).getString(MODE + i),
                            jsonObject.getJSONObject(STAINFO).getInt(TXPACKET + i),
                            jsonObject.getJSONObject(STAINFO).getInt(RXPACKET + i),
                            jsonObject.getJSONObject(STAINFO).getInt(TXRATE + i),
                            jsonObject.getJSONObject(STAINFO).getString(POWERSAVING + i),
                            jsonObject.getJSONObject(STAINFO).getString(CONNTIME + i),
                            hostname,
                            ip,
                            jsonObject.getJSONObject(STAINFO).getInt(RSSI + i)
                    );
                    wirelessClients[i] = client;
                    LOG.d(STAINFOLOG,"hostname" + hostname);
                } catch (JSONException e) {
                    LOG.d(STAINFOLOG,"invalid json field"+e);
                }
            }
        }
    }

    public WirelessClient[] getWirelessClients() {
        return wirelessClients;
    }

    public int getStaNum() {
        return staNum;
    }
}
