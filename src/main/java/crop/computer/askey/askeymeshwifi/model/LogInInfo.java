/*
 * Reads the integer "login" field from a JSON string and returns -1 when the string is null, is
 * not valid JSON, or has no integer login value.
 */
package crop.computer.askey.askeymeshwifi.model;

import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInInfo {
    public static final String LOGININFOLOG = "LOGIN_INFO_LOG";
    public static final String LOGIN = "login";

    /**
     * JSON errors are logged and swallowed rather than thrown, so callers see only the -1 result.
     */
    public static int getLoginNumber(String loginInfoStr){
        int loginNumber = -1;
        if (loginInfoStr == null) return -1;
        try {
            JSONObject loginInfoJson = new JSONObject(loginInfoStr);
            loginNumber = loginInfoJson.getInt(LOGIN);
        } catch (JSONException e) {
            LOG.d(LOGININFOLOG , "LogInInfo JSON Exception!!");
        }
        return  loginNumber;

    }
}
