/*
 * Parses the "get_stainfo" JSON into an array of WirelessClient, one per station. The constructor
 * reads "sta_num" and calls clientsInit, which reads keys suffixed with the station index from 0,
 * so sta_num 3 reads mac0, mac1 and mac2. The hostname and ip fields are scratch values shared
 * across loop iterations, and they keep the last station's values afterwards.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.util.Log;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藉由parse JSON物件，取回資料，並放置於JSONObject中。
 * 由於該物件包裝了許多裝置，你可以
 * 直接以實體方式讀取到各個資料。
 */
public class StaInfo {
    public static final String STA_NUM = "sta_num";
    public static final String STAINFO = "get_stainfo";
    private static final String STAINFOLOG = "STA_INFO_LOG";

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

    private int staNum;
    private JSONObject jsonObject;
    private WirelessClient[] wirelessClients; // store attached clients infomation.
    private String hostname = "";
    private String ip = "";

    /**
     * 讀取json字串與其資訊。
     * @param json
     * @throws JSONException
     */
    public StaInfo(String json) throws JSONException {
        //get JSON object
        if(json != null) {
            jsonObject = new JSONObject(json);
        } else {
            jsonObject = null;
        }

        wirelessClients = null;

        // A null string sets staNum to -1 and leaves the client array null, so callers can tell
        // missing data (-1) from zero stations (0). A missing "get_stainfo" object or "sta_num"
        // throws from the constructor.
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
        // Only a positive count allocates the array; zero or a negative count leaves
        // getWirelessClients returning null.
        if(staNum>0)
        {
            wirelessClients = new WirelessClient[staNum];
            for(int i=0;i<staNum;i++)
            {
                // Any JSONException in this block, including one from the MAC log line, is caught
                // per station. That slot stays null and the loop goes on with the next index.
                try {
                    Log.d(STAINFOLOG, "MAC :" + jsonObject.getJSONObject(STAINFO).getString(MAC + i));
                    Log.d(STAINFOLOG, "has :" + CLIENTHOSTNAME + i + ":" + jsonObject.getJSONObject(STAINFO).has(CLIENTHOSTNAME + i));
                    // if json not contain the host name. set "unknown name"
                    if (!jsonObject.getJSONObject(STAINFO).has(CLIENTHOSTNAME + i) ||
                            jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTNAME + i).length() == 0)
                        hostname = DEFAULT_NAME;
                    else
                        hostname = jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTNAME + i);
                    if (!jsonObject.getJSONObject(STAINFO).has(CLIENTHOSTIP + i))
                        ip = DEFAULT_IP;
                    else
                        ip = jsonObject.getJSONObject(STAINFO).getString(CLIENTHOSTIP + i);

                    // Argument order must match the ten-argument WirelessClient constructor, with
                    // RSSI last. TxPacket, RxPacket and TxRate are read as ints, so non-numeric
                    // values throw and drop this station.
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
