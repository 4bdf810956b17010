/*
 * Parses a JSON broadcast message from a mesh node into its name, LAN MAC and IP. Nodes are
 * identified by MAC alone, so repeated broadcasts from the same node collapse into one entry in
 * sets and maps.
 */
package crop.computer.askey.askeymeshwifi.model;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMeshInfo {
    public static final String MESH_NAME = "mesh_name";
    public static final String MESH_MAC = "mesh_lan_mac";
    public static final String MESH_IP = "ip";

    String name;
    String mac;
    String ip;

    public BroadcastMeshInfo() {
    }

    /**
     * The MAC is upper-cased and the IP trimmed so that repeats from one node compare equal. If
     * the message is not valid JSON, or lacks any of the three keys, all fields become empty
     * strings instead of the constructor throwing.
     */
    public BroadcastMeshInfo(String broadcastMessage) {
        try {
            JSONObject meshBroadCastJSON = new JSONObject(broadcastMessage);
            String name = meshBroadCastJSON.getString(MESH_NAME);
            String mac = meshBroadCastJSON.getString(MESH_MAC).toUpperCase();
            String ip = meshBroadCastJSON.getString(MESH_IP).trim();

            this.name = name;
            this.mac = mac;
            this.ip = ip;
        } catch (JSONException e) {
            this.name = "";
            this.mac = "";
            this.ip = "";
        }
    }

    public String getIp() {
        return this.ip;
    }

    public String getMac(){
      return this.mac;
    }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  @Override
    public boolean equals(Object obj) {
        if (obj instanceof BroadcastMeshInfo) {
            BroadcastMeshInfo other = (BroadcastMeshInfo) obj;
            return (this.mac.equals(other.mac));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public String toString() {
        // Only the MAC and IP appear in the JSON-like output; the name is left out.
        return String.format(Locale.US, "{\"Mac\":\"%s\",\"IP\":\"%s\"}", mac, ip);
    }
}
