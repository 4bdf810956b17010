/*
 * Reads the top-level "nvset" string of a settings reply. isSetOK builds on getNvsetStatus, so
 * null input yields "" and therefore false, and a reply without "nvset" throws JSONException from
 * both methods.
 */
package crop.computer.askey.askeymeshwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NvSet {

    /**
     * 取回設定狀態字串。
     * @param json
     * @return 狀態字串，json為null時回傳空字串
     * @throws JSONException
     */
    public static String getNvsetStatus(String json) throws JSONException {
        if(json==null)
        {
            return "";
        }
        JSONObject nvset = new JSONObject(json);
        return nvset.getString("nvset");
    }
    /**
     * 取回設定過程中是否有成功設定？
     * @param json
     * @return 是否成功
     * @throws JSONException
     */
    public static boolean isSetOK(String json) throws JSONException {


        String reNVSetStatus = getNvsetStatus(json);
        if(reNVSetStatus.equals("ok"))
            return true;
        else
            return false;

    }
}
