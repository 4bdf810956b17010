package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get RG_Connected Status
 */
public class RGConnected {

    /**
     * 取回RG是否已連接
     * @param json 取得getMeshInfo的JSONString
     * @return 是否連接
     * @throws JSONException
     */
    public static boolean isRGConnected(String json) throws JSONException {
        if(json == null)
            return false;
        // Only the integer 1 means connected. A missing RG_Connected key throws JSONException,
        // while null input returns false.
        int RG_Conn = new JSONObject(json).getInt("RG_Connected");
        if(RG_Conn == 1)
            return true;
        else
            return false;
    }
}
