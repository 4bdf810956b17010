/*
 * Returns true only when the nested "meshPortStatus" object's "meshPortStatus" string is exactly
 * "blocking". Null or empty input gives false, while valid JSON missing those keys throws
 * JSONException.
 */
package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得Mesh狀態資料
 * 對於傳來的JSON作解析。
 */
public class MeshPortStatus {

    /**
     * 判定MeshPortStatus是否為blocking
     */
    public static boolean isMeshBlocking(String json) throws JSONException {
        if(json == null||json.length()==0)
            return false;

        JSONObject obj = new JSONObject(json);
        String status = obj.getJSONObject("meshPortStatus").getString("meshPortStatus");
        if (status.equals("blocking")) {
            return true;
        } else
            return false;
    }

}
