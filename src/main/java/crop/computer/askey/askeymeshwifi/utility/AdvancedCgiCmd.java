/*
 * Builds query strings for the device's status.cgi endpoint and sends them over HTTP. The static
 * builders turn settings into key=value pairs joined by '&': guest and main Wi-Fi credentials,
 * WPS, schedules, the MAC filter, and generic key reads and writes. Writes end with an nvset
 * action suffix, and reads start with nvget=. execute then adds the endpoint path and the empty
 * user parameter in front of the string, sends a GET to the given IPv4 address, and returns either
 * the body text or an "error:" marker. Free-text values pass through encodeValue first so that
 * they keep their meaning inside the query.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class AdvancedCgiCmd {

    private static final String TAG = "LOG_TAG_" + AdvancedCgiCmd.class.getSimpleName();

    public static final int SKD_CFG_LENTH = 22;

    /**
     * Suffix for MAC-filter writes; setParentControlCmd appends it last, so the rule pairs come
     * before the act and service parameters.
     */
    public static final String ACTION = "&act=nvset&service=macfilter";
    /**
     * Path and start of the query that execute puts between the host and the command.
     */
    public static final String STATUS_CGI = "/status.cgi?";
    public static final String APWLAN_CONFIG_SERVICE = "service=APwlancfg";
    public static final String CGI_USER = "/status.cgi?askeyappwland400=";
    public static final String APP_SET = "app_set=1&";
    /**
     * Empty user parameter that execute places before every command; it ends in '&', so commands
     * begin directly with their first key.
     */
    public static final String APP_USER = "askeyappwland400=&";
    /**
     * Prefix for read commands; getCmd and getParentControlCmd use it, and getWPSEnableState
     * writes the same text as a literal.
     */
    public static final String NVGET = "nvget=";

    public static final String WSC5GENABLE = "APwlanap5GWscEnable";
    public static final String WSC2GENABLE = "APwlanap2GWscEnable";
    public static final String MACFILTERNUM = "&macfilterNum=";
    public static final String MACFILTER = "&macfilterRule";

    /* Mesh */
    public static final String MESH_ROUTING = "meshRouting5g";
    public static final String MESH_NEIGHBOR = "meshNeighbor5g";
    public static final String MESH_PORT_STATUS = "meshPortStatus";
    /**
     * Write action added after the last pair of every ordinary set command; it begins with '&', so
     * it joins directly onto the preceding value.
     */
    public static final String NVSET = "&act=nvset";
    public static final String REBOOT = "service=reset";
    public static final String STAINFO5G = "get_stainfo5g";

    public static final String VAPSTAINFO = "get_vapstainfo";
    public static final String STAINFO = "get_stainfo";
    public static final String VAP_SERVICE = "service=vap";
    public static final String VAPINFO_W0V0 = "vapInfo=wlan0-va0";
    public static final String VAPINFO_W1V0 = "vapInfo=wlan1-va0";
    public static final String SYSINFO = "sysinfo";
    public static final String ETHERSPEED = "etherSpeed";
    public static final String RGCONNECTED = "RG_Connected";
    public static final String ENCRYPTION = "encryption";
    public static final String WIFI_KEY = "wifi_key";
    public static final String SSID = "ssid";
    public static final String WLBASIC2G = "wlbasic2g";
    public static final String WLVWLAN2G = "wlvwlan2g";
    public static final String WLVWLAN5G = "wlvwlan5g";

    /* for FW more then 0.7.1 */
    public static final String FwMoreThen71_NVSET = "&app_set=1&service=APPwlset&act=nvset";

    /**
     * Percent-encodes a value as UTF-8 for a query string. URLEncoder writes a space as '+', so
     * those are changed to %20 afterwards; a literal '+' is already %2B by then and is left alone,
     * so "My Net+1" becomes "My%20Net%2B1". Null stays null, and callers that append the result
     * then write the text "null". The catch keeps the raw value, although Java platforms always
     * support UTF-8.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds one schedule value: the type first, then for each of the seven entries in days an
     * enabled flag, a start hour and an end hour, all separated by %3B, the encoded ';'. days must
     * hold at least seven elements or the loop throws. Example: type 1, all days true, and
     * convertHour giving 8 and 0 yield "1%3B1%3B8%3B24%3B1%3B8%3B24…", ending in "24" with no
     * trailing separator.
     */
    static public String makeScheduleCommand(int schdlType, float startTime, float endTime, boolean[] days){
        int startTimeInt = Utility.convertHour(startTime);
        int endTimeInt = Utility.convertHour(endTime);
        if(endTimeInt == 0)
            endTimeInt = 24;// an end of 0:00 means the end of the day
        StringBuilder sb = new StringBuilder();
        sb.append(schdlType).append("%3B");
        // one "enabled;start;end" entry per weekday
        for(int i = 0; i < 7; i++){
            sb.append(days[i]?1:0).append("%3B");
            sb.append(startTimeInt).append("%3B");
            sb.append(endTimeInt);
            if(i<6){
                sb.append("%3B");
            }
        }
        return sb.toString();
    }

    /**
     * Sets the second SSID on both bands in one write. The same on flag, SSID and passphrase go to
     * the 2G and 5G keys, the SSID is always marked not hidden, and encryption mode 4 is always
     * written.
     */
    static public String setGuestWifiEanbleSSIDPWDCmd(boolean isEnable, String ssid, String password){
        ssid = encodeValue(ssid);
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gssid2on=").append(isEnable? 1 : 0).append("&");
        sb.append("APwlanap5Gssid2on=").append(isEnable? 1 : 0).append("&");
        sb.append("APwlanap2Gssid2=").append(ssid).append("&");
        sb.append("APwlanap2Ghidessid2=0").append("&");
        sb.append("APwlanap5Gssid2=").append(ssid).append("&");
        sb.append("APwlanap5Ghidessid2=0").append("&");
        sb.append("APwlanap2Gencryption2=4").append("&");
        sb.append("APwlanap5Gencryption2=4").append("&");
        sb.append("APwlanap2Gpassphrase2=").append(password).append("&");
        sb.append("APwlanap5Gpassphrase2=").append(password).append(NVSET);
        return sb.toString();
    }

    /**
     * Changes only the on flag of the second SSID on both bands; no name or passphrase is sent.
     */
    static public String setGuestWifiEnableCmd(boolean isEnable){
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gssid2on=").append(isEnable? 1 : 0).append("&");
        sb.append("APwlanap5Gssid2on=").append(isEnable? 1 : 0).append(NVSET);
        return sb.toString();
    }

    //wps
    static public String getWPSEnableState(boolean is5G){
        String key;
        if(is5G){
            key = WSC5GENABLE;
        }else{
            key = WSC2GENABLE;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("nvget=").append(key);
        return sb.toString();
    }

    /**
     * Writes the same WPS flag for both bands; for example, true gives
     * "APwlanap2GWscEnable=1&APwlanap5GWscEnable=1&act=nvset".
     */
    static public String setWPSEnable(boolean isEnable) {
        StringBuilder sb = new StringBuilder();
        sb.append(WSC2GENABLE).append("=");
        sb.append(isEnable ? "1" : "0").append("&");
        sb.append(WSC5GENABLE).append("=");
        sb.append(isEnable ? "1" : "0").append(NVSET);
        return sb.toString();
    }

    //guest wifi
    static public String setGuestWifiSSIDCmd(String SSID) {
        SSID = encodeValue(SSID);
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gssid2=").append(SSID).append("&");
        sb.append("APwlanap2Ghidessid2=0").append("&");
        sb.append("APwlanap5Gssid2=").append(SSID).append("&");
        sb.append("APwlanap5Ghidessid2=0").append(NVSET);
        return sb.toString();
    }

    /**
     * Writes only the second-SSID passphrase on both bands; no encryption mode is sent with it.
     */
    static public String setGuestWifiPasswordCmd(String password) {
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gpassphrase2=").append(password).append("&");
        sb.append("APwlanap5Gpassphrase2=").append(password).append(NVSET);
        return sb.toString();
    }

    //for FW more then 0.7.1
    static public String setMoreThen071GuestWifiSSIDPWDCmd(String SSID, String password) {
        SSID = encodeValue(SSID);
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gssid2=").append(SSID).append("&");
        sb.append("APwlanap2Ghidessid2=0").append("&");
        sb.append("APwlanap5Gssid2=").append(SSID).append("&");
        sb.append("APwlanap5Ghidessid2=0").append("&");
        sb.append("APwlanap2Gencryption2=4").append("&");
        sb.append("APwlanap5Gencryption2=4").append("&");
        sb.append("APwlanap2Gpassphrase2=").append(password).append("&");
        sb.append("APwlanap5Gpassphrase2=").append(password).append(FwMoreThen71_NVSET);
        return sb.toString();
    }

    static public String setGuestWifiSSIDPWDCmd(String SSID, String password) {
        SSID = encodeValue(SSID);
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gssid2=").append(SSID).append("&");
        sb.append("APwlanap2Ghidessid2=0").append("&");
        sb.append("APwlanap5Gssid2=").append(SSID).append("&");
        sb.append("APwlanap5Ghidessid2=0").append("&");
        sb.append("APwlanap2Gencryption2=4").append("&");
        sb.append("APwlanap5Gencryption2=4").append("&");
        sb.append("APwlanap2Gpassphrase2=").append(password).append("&");
        sb.append("APwlanap5Gpassphrase2=").append(password).append(NVSET);
        return sb.toString();
    }

    //guest wifi time
    static public String setGuestWifiScheduleCmd(boolean enable, float startTime, float endTime, boolean[] days) {
        StringBuilder sb = new StringBuilder();
        sb.append("APwlanap2Gvap0schedenable=").append(enable? 1 : 0).append("&");
        sb.append("APwlanap2Gvap0sched=").append(makeScheduleCommand(1,startTime,endTime,days)).append("&");
        sb.append("APwlanap5Gvap0schedenable=").append(enable? 1 : 0).append("&");
        sb.append("APwlanap5Gvap0sched=").append(makeScheduleCommand(1,startTime,endTime,days)).append(NVSET);
        return sb.toString();
    }


    //wifi setting
    static public String setWifiCredentials(String ssid, String password, String encryptionMethod) {
        ssid = encodeValue(ssid);
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        if(encryptionMethod.equals("Disabled")) {
            sb.append("APwlanap2Gssid1=").append(ssid).append("&");
            sb.append("APwlanap5Gssid1=").append(ssid).append("&");
            sb.append("APwlanap2Gencryption1=0").append("&");
            sb.append("APwlanap5Gencryption1=0");
            sb.append("&wpsconfig=1");
            sb.append(NVSET);
        }else{
            sb.append("APwlanap2Gssid1=").append(ssid).append("&");
            sb.append("APwlanap5Gssid1=").append(ssid).append("&");
            if (encryptionMethod.equals("WPA2(AES)")) {
                sb.append("APwlanap2Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap5Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap2Gencryption1=3").append("&");
                sb.append("APwlanap5Gencryption1=3");
            } else {
                sb.append("APwlanap2Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap5Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap2Gencryption1=4").append("&");
                sb.append("APwlanap5Gencryption1=4");
            }
            sb.append("&wpsconfig=1");
            sb.append(NVSET);
        }
        return sb.toString();

    }

    /* for FW more then 0.7.1 */

    static public String setMoreThen071WifiCredentials(String ssid, String password, String encryptionMethod) {
        ssid = encodeValue(ssid);
        password = encodeValue(password);
        StringBuilder sb = new StringBuilder();
        if(encryptionMethod.equals("Disabled")) {
            sb.append("APwlanap2Gssid1=").append(ssid).append("&");
            sb.append("APwlanap5Gssid1=").append(ssid).append("&");
            sb.append("APwlanap2Gencryption1=0").append("&");
            sb.append("APwlanap5Gencryption1=0");
            sb.append(FwMoreThen71_NVSET);
        }else{
            sb.append("APwlanap2Gssid1=").append(ssid).append("&");
            sb.append("APwlanap5Gssid1=").append(ssid).append("&");
            if (encryptionMethod.equals("WPA2(AES)")) {
                sb.append("APwlanap2Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap5Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap2Gencryption1=3").append("&");
                sb.append("APwlanap5Gencryption1=3");
            } else {
                sb.append("APwlanap2Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap5Gpassphrase1=").append(password).append("&");
                sb.append("APwlanap2Gencryption1=4").append("&");
                sb.append("APwlanap5Gencryption1=4");
            }
            sb.append(FwMoreThen71_NVSET);
        }
        return sb.toString();

    }

    //parental control
    static public String getParentControlCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(NVGET).append("macfilter");
        return sb.toString();
    }

    /**
     * mac is appended unencoded as the leading text, so it must already be formatted as query
     * pairs; state becomes the macfilterNum value, and ACTION closes the write.
     */
    static public String setParentControlCmd(String mac, int state) {
        StringBuilder sb = new StringBuilder();
        sb.append(mac);
        sb.append(MACFILTERNUM).append(state);
        sb.append(ACTION);
        return sb.toString();
    }

    /* Mesh set and get */

    static public String setCmd(String value, String key) {
        if (value == null) {
            return "";
        }
        String retStr = value + NVSET;
        if (key != null) {
            if (key.equals(SSID)) {
                String encoded = encodeValue(value);
                retStr = "APwlanap5Gssid1=" + encoded + "&APwlanap2Gssid1=" + encoded + "&APwlanap2GWscConfStatus=2" + NVSET;
            }else if(key.equals(WIFI_KEY)){
                String encoded = encodeValue(value);
                retStr = "APwlanap2Gencryption1=4&APwlanap2Gpassphrase1=" + encoded + "&APwlanap5Gencryption1=4" + "&APwlanap5Gpassphrase1=" + encoded +"&APwlanap2GWscConfStatus=2&APwlanap2GWscEnable=1&config_disable=0" +NVSET;
            } else if (key.equals(ENCRYPTION)) {
                retStr = "APwlanap2Gencryption1=" + value + "&APwlanap5Gencryption1=" + value + "&APwlanap2GWscConfStatus=2&APwlanap2GWscEnable=1&config_disable=0" + NVSET;
            }
        }
        return retStr;
    }

    /**
     * Read command for one key; for example, "sysinfo" gives "nvget=sysinfo". A null key gives an
     * empty string, which execute would still send as a request carrying only the user parameter.
     */
    public static String getCmd(String key) {
        if (key == null) {
            return "";
        } else {
            return NVGET + key;
        }
    }

    /**
     * Sends cmd to the device and returns the response body. Instead of throwing, it returns one
     * of four strings starting with "error:", so callers must check that prefix before parsing.
     * The timeout applies separately to connecting and to each read.
     */
    static public String execute(String ipV4Address, String cmd, int timeoutInMillis){
        HttpURLConnection connection = null;
        try {
            // The command is placed verbatim after the user parameter, so any value inside it must
            // already be encoded, as the builders above do.
            String urlString = "http://" + ipV4Address + STATUS_CGI + APP_USER + cmd;
            // the command may carry Wi-Fi passphrases, so only the target is logged
            Log.i(TAG, "command : " + "http://" + ipV4Address + STATUS_CGI);
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutInMillis);
            connection.setReadTimeout(timeoutInMillis); // read time out
            connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
            // Asks for an uncompressed body, so the bytes read below are the plain reply.
            connection.addRequestProperty("Accept-Encoding", "identity");
            // Any status other than 200 yields error:not_ok_response without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                byte[] resBuff = new byte[2048];
                int readLen = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 2048-byte chunks until end of stream, so a reply of any length is
                // collected whole.
                while ((readLen = inputStream.read(resBuff)) != -1) {
                    baos.write(resBuff, 0, readLen);
                }
                byte[] resByte = baos.toByteArray();
                // The bytes are decoded with the platform default charset.
                String replyStr = new String(resByte);
                Log.i(TAG, "entry : " + replyStr);
                return replyStr;
            } else {
                return "error:not_ok_response";
            }
        } catch (SocketTimeoutException e) {
            LOG.e(TAG, "execute :" + ipV4Address);
            Log.e(TAG, "entry : " + "error:SocketTimeoutException");
            return "error:SocketTimeoutException";
        } catch (SocketException e) {
            LOG.e(TAG, "execute :" + ipV4Address);
            Log.e(TAG, "entry : " + "error:socket_exception");
            return "error:socket_exception";
        } catch (IOException e) {
            LOG.e(TAG, "execute :" + ipV4Address);
            e.printStackTrace();
            Log.e(TAG, "entry : " + "error:io_exception");
            return "error:io_exception";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
