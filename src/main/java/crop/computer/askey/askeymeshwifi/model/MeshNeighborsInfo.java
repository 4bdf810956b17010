/*
 * Parses the 5 GHz mesh neighbor JSON into an array of MeshNeighbor and a parallel array of RSSI
 * values, then judges device placement from those RSSIs. The constructor hands the string to
 * clientsInit, which reads the "meshNeighbor5g" object, its neighbor count and one numbered set of
 * keys per neighbor. getIsGoodLocationStatus only reads the RSSI array filled there, so it
 * reflects whatever clientsInit managed to parse.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class MeshNeighborsInfo {

    public static final String MESHNEIGHBORSINFOLOG = "MESHNEIGHBORSINFO_LOG";
    public static final String MESHNEIGHBOR5G = "meshNeighbor5g";
    public static final String NEIGHBOR_COUNT = "neighborCount";
    public static final String NEIGHBORMAC = "neighborMac";
    public static final String NEIGHBORMODE = "neighborMode";
    public static final String NEIGHBORTXPKT = "neighborTxPkt";
    public static final String NEIGHBORRXPKT = "neighborRxPkt";
    public static final String NEIGHBORTXRATE = "neighborTxRate";
    public static final String NEIGHBORRSSI = "neighborRSSI";
    public static final String NEIGHBORTIME = "neighborTime";

    private int neighborCount;
    private MeshNeighbor[] meshNeighbors;
    private int[] neighborRSSI;

    public MeshNeighborsInfo(String jsonStr) throws JSONException {


        // With a null string nothing is parsed: neighborCount stays 0 and both arrays stay null. A
        // missing "meshNeighbor5g" object or count throws out of the constructor.
        if(jsonStr != null) {
            meshNeighbors = null;
            neighborRSSI = null;
            clientsInit(jsonStr);
        }

    }

    /**
     * 在System Status 處，帶入所有連接Mesh裝置因子，
     * 分析結果是否需要出現"RE擺放位置欠佳"描述。
     */
    public boolean getIsGoodLocationStatus()
    {
        // Starts true so that a null RSSI array, which means no neighbors, returns false. Example:
        // RSSIs -70 and -60 make allWeak false because -60 > -65, so the method returns true; -70
        // and -66 return false. A slot whose neighbor failed to parse holds 0, which counts as
        // strong.
        boolean allWeak = true;

        if (neighborRSSI != null)
        {
            for (int rssi : neighborRSSI) {
                allWeak &= (rssi <= -65);
            }
        }
        return !allWeak;//not all is true.
    }

    private void clientsInit(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        neighborCount = jsonObject.getJSONObject(MESHNEIGHBOR5G).getInt(NEIGHBOR_COUNT);
        LOG.d(MESHNEIGHBORSINFOLOG, neighborCount+"");
        if(neighborCount>0)
        {
            // Both arrays are sized by the count and filled at i-1, so a count of 2 fills indexes
            // 0 and 1 from the keys suffixed 1 and 2.
            meshNeighbors = new MeshNeighbor[neighborCount];
            neighborRSSI = new int[neighborCount];
            // neighbor keys are numbered from 1
            for(int i=1;i<=neighborCount;i++)
            {
                // A missing or mistyped field only skips this neighbor: the exception is logged,
                // its MeshNeighbor slot stays null and its RSSI slot stays 0, while neighborCount
                // still reports the full count.
                try {
                    JSONObject neighbors = jsonObject.getJSONObject(MESHNEIGHBOR5G);
                    MeshNeighbor meshNeighbor = new MeshNeighbor(neighbors.getString(NEIGHBORMAC + i),
                            neighbors.getString(NEIGHBORMODE + i),
                            neighbors.getString(NEIGHBORTXPKT + i),
                            neighbors.getString(NEIGHBORRXPKT + i),
                            neighbors.getString(NEIGHBORTXRATE + i),
                            neighbors.getInt(NEIGHBORRSSI + i),
                            neighbors.getInt(NEIGHBORTIME + i));
                    meshNeighbors[i-1] = meshNeighbor;
                    neighborRSSI[i-1] = neighbors.getInt(NEIGHBORRSSI + i);
                } catch (JSONException e) {
                    LOG.d(MESHNEIGHBORSINFOLOG,"invalid json field"+e);
                }
            }
        }
    }

    public MeshNeighbor[] getMeshNeighbors() {
        return meshNeighbors;
    }

    public int getNeighborCount() {
        return neighborCount;
    }
}
