/*
 * Parses the "get_stainfo5g" object into an array of WirelessClient, one per station counted by
 * "sta_num". The constructor presets staNum to -1 and the array to null, so a null string leaves
 * those values in place. Otherwise clientsInit5G reads keys suffixed 0 to sta_num-1 into matching
 * slots, reusing the hostname and ip fields as scratch between iterations.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 與2.4G的無線用戶端資訊格式一致，僅有其頻段不同。
 */
public class StaInfo5G {
    public static final String STA_NUM = "sta_num";
    public static final String STAINFO5G = "get_stainfo5g";
    public static final String STAINFO5GLOG = "STA_INFO_5G_LOG";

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
    private WirelessClient[] wirelessClients5G; // store attached clients infomation.
    private String hostname = "";
    private String ip = "";

    public StaInfo5G(String json) throws JSONException {
        //get JSON object
        jsonObject = null;
        wirelessClients5G = null;
        staNum = -1;
        if(json != null) {
            jsonObject = new JSONObject(json);
        }

        if(jsonObject != null) {
            // A missing "get_stainfo5g" object or "sta_num" throws out of the constructor instead
            // of leaving -1.
            staNum = jsonObject.getJSONObject(STAINFO5G).getInt(STA_NUM);
            clientsInit5G();
        }
    }

    private void clientsInit5G(){
        if(staNum>0)
        {
            wirelessClients5G = new WirelessClient[staNum];
            for(int i=0;i< staNum;i++)
            {

                try {
                    // The 5 GHz object is fetched once per station and reused for all of that
                    // station's keys.
                    JSONObject FiveGObject = jsonObject.getJSONObject(STAINFO5G);
                    //if json not contain the host name. set "unknown name"
                    if(!FiveGObject.has(CLIENTHOSTNAME + i) ||
                            FiveGObject.getString(CLIENTHOSTNAME + i).length() == 0 )
                        hostname = DEFAULT_NAME;
                    else
                        hostname = FiveGObject.getString(CLIENTHOSTNAME + i);
                    if(!FiveGObject.has(CLIENTHOSTIP + i))
                        ip = DEFAULT_IP;
                    else
                        ip = FiveGObject.getString(CLIENTHOSTIP + i);

                    WirelessClient client = new WirelessClient(FiveGObject.getString(MAC + i),
                            FiveGObject.getString(MODE + i),
                            FiveGObject.getInt(TXPACKET + i),
                            FiveGObject.getInt(RXPACKET + i),
                            FiveGObject.getInt(TXRATE + i),
                            FiveGObject.getString(POWERSAVING + i),
                            FiveGObject.getString(CONNTIME + i),
                            hostname,
                            ip,
                            FiveGObject.getInt(RSSI + i)
                    );
                    // The slot is filled before the logging below, so the client is kept even if
                    // the next line throws.
                    wirelessClients5G[i] = client;
                    LOG.d(STAINFO5GLOG,"hostname" + hostname);
                    // getString throws when the station has no hostname key. The catch below logs
                    // it, but the client stored above stays in place.
                    LOG.d(STAINFO5GLOG,"CLIENTHOSTNAME" + FiveGObject.getString(CLIENTHOSTNAME + i));
                } catch (JSONException e) {
                    // A failure before the slot assignment leaves that slot null, and the loop
                    // continues with the next station.
                    LOG.d(STAINFO5GLOG,"invalid json field"+e);
                }
            }
        }
    }

    public WirelessClient[] getWirelessClients5G() {
        return wirelessClients5G;
    }

    public int getStaNum() {
        return staNum;
    }
}
