/*
 * Same request builders and HTTP executor as the other CGI helper, plus connectMesh, which logs in
 * to a device before fetching data. connectMesh first asks for the login number. If that number is
 * 0 it logs in with the admin password, and only when the number is 1 does it run the caller's
 * command. A number above 1 posts an error message to the Handler. Here execCommand returns the
 * marker "socket_exception" for socket errors, which connectMesh passes back unchanged, while
 * other failures give null.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.LogInInfo;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class CGICommand2 {
    public static final String CGICOMMAND2LOG = "CGI_COMMAND_2_LOG";
    public static final String LOGINNUMBER = "/status.cgi?nvget=login";
    public static final String LOGOUT = "/status.cgi?login=3";
    public static final String ETHERSPEED = "/status.cgi?nvget=etherSpeed";
    public static final String MESH_NEIGHBOR_2G = "/status.cgi?nvget=meshNeighbor2g";
    public static final String MESH_NEIGHBOR_5G = "/status.cgi?nvget=meshNeighbor5g";
    public static final String NVGET_WLBASIC2G = "/status.cgi?nvget=wlbasic2g";
    public static final String NVGET_SYSINFO = "/status.cgi?nvget=sysinfo";
    public static final String STAINFO = "/status.cgi?nvget=get_stainfo";
    public static final String STAINFO5G = "/status.cgi?nvget=get_stainfo5g";
    public static final String RESTART_AFTER_NVSET = "/status.cgi?service=APwlancfg&act=nvset";
    public static final String UPGSTATUS = "/status.cgi?nvget=upgStatus";
    public static final String REBOOT = "/status.cgi?service=reset&act=nvset";

    /**
     * commandToGet is executed as given, so it must already be a full IP-plus-path string such as
     * one from makeCommand. The same timeout applies separately to each of up to three requests.
     */
    public static String connectMesh(Handler handler, String deviceIP, String userPwd, int time, String commandToGet) {
        String commandLoggingNumb = makeCommand(deviceIP, LOGINNUMBER);
        String loggingNumb = null;
        loggingNumb = execCommand(commandLoggingNumb, time);
        LOG.d("_mesh_connectMesh", "loggingNumbStr : " + loggingNumb);
        if(loggingNumb != null){
            // Checked before the reply is parsed, because the marker is not a login reply.
            if(loggingNumb.equals("socket_exception")){
                LOG.d("_mesh_connectMesh" , "socket_exception ");
                return "socket_exception";
            }
            int loginNumber = LogInInfo.getLoginNumber(loggingNumb);
            LOG.d("CGI_COMMAND_2_LOG_mesh_" , "check if login number is 0 or 1");
            // For 0, the device is logged in and the number is re-read from the login reply, so
            // that reply decides the branches below.
            if(loginNumber == 0) {
                LOG.d("CGI_COMMAND_2_LOG_mesh_" , "now logout, login");
                String entity = null;
                String command = makeLoginCommand(deviceIP, userPwd);
                entity = execCommand(command, time);
                loginNumber = LogInInfo.getLoginNumber(entity);
            }
            LOG.d("CGI_COMMAND_2_LOG_mesh_" , "now is log in status");
            // Only 1 leads to the fetch, whose body or null is returned; for example, number 2
            // posts ERROR_LOADING_NOTIFICATION and returns null.
            if(loginNumber == 1) {
                return  execCommand(commandToGet, time);// 去拿資料回來
            } else if(loginNumber > 1){
                MessageHandler.sendMessage(handler, MessageHandler.ERROR_LOADING_NOTIFICATION, null);
            }
        }
        // Reached when the first request gave null or the number was neither 1 nor above 1.
        return null;
    }

    public static String makeCommand(String deviceIP, String commandStr){
        LOG.d(CGICOMMAND2LOG, deviceIP + commandStr );
        return deviceIP + commandStr ;
    }

    public static String makeLoginCommand(String deviceIP, String userPwd){
        // The password is URL-encoded so it cannot break the query string.
        return deviceIP + "/status.cgi?login_user=admin&login_pwd=" + encodeParam(userPwd) + "&login=1";
    }

    public static String makeSetSsidCommand(String deviceIP, String targetSSID){
        String ssid = encodeParam(targetSSID);
        // The same encoded SSID is written to both bands in one request.
        return deviceIP + "/status.cgi?APwlanap5Gssid1=" + ssid + "&APwlanap2Gssid1=" + ssid + "&APwlanap2GWscConfStatus=2&act=nvset";
    }

    private static String encodeParam(String value){
        // Null is returned unchanged and then appears as the literal text "null" in the query.
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String makeSetSsidPwdCommand(String deviceIP, String targetPWD){
        String pwd = encodeParam(targetPWD);
        // One encoded passphrase is applied to both bands; every other query value is fixed text.
        return deviceIP + "/status.cgi?APwlanap2Gencryption1=4&APwlanap2Gpassphrase1=" + pwd + "&APwlanap5Gencryption1=4&APwlanap5Gpassphrase1=" + pwd + "&APwlanap2GWscConfStatus=2&APwlanap2GWscEnable=1&config_disable=0&act=nvset";
    }

    /**
     * Differs from the other helper's executor only in its logging and in returning
     * "socket_exception" on a SocketException.
     */
    public static String execCommand(String deviceIP_command, int time){
        /*-------------------set connection------------------*/
        HttpURLConnection connection = null;
        String entity = null;
        try {
            LOG.d("CGI_COMMAND_2_LOG_mesh_" , "execCommand : start");
            String url = "http://" + deviceIP_command;
            URL  commandURL = new URL(url);
            // keep the login password out of the log
            LOG.d("CGI_COMMAND_2_LOG_mesh_" , "execCommand : commandURL" + url.replaceAll("login_pwd=[^&]*", "login_pwd=***"));
            connection = (HttpURLConnection) commandURL.openConnection();
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
            /*-----------------get HttpResponse----------------*/
            int result = connection.getResponseCode();
            // The second getResponseCode call returns the cached status and does not resend the
            // request.
            LOG.d("CGI_COMMAND_2_LOG_mesh_" , "execCommand : connection.getResponseCode()" + connection.getResponseCode());
            if(result == HttpURLConnection.HTTP_OK) {
                /*-----------------get message (JSON)----------------*/
                InputStream in = connection.getInputStream();
                // Reads in 2048-byte chunks until end of stream, so a body of any length is
                // collected whole.
                byte[] bufferBytes = new byte[2048];
                int readSize = 0;
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                while((readSize = in.read(bufferBytes)) != -1) {
                    // write bytes from the buffer into output stream
                    outputstream.write(bufferBytes, 0, readSize);
                }
                byte[] bytes = outputstream.toByteArray();
                entity = new String(bytes);
                LOG.d("CGI_COMMAND_2_LOG_mesh_" , "entity : " + entity);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is not a SocketException, so a timeout falls through and
            // returns null rather than the marker.
            LOG.d("CGI_COMMAND_2_LOG_mesh_", "socket timeout!");
        } catch (SocketException e) {
            LOG.d("CGI_COMMAND_2_LOG_mesh_", "socket exception!");
            // The finally block still disconnects before this marker reaches the caller.
            return "socket_exception";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early marker return.
            if(connection != null) connection.disconnect();
        }
        return entity;
    }
}
