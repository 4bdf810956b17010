/*
 * Applies guest Wi-Fi settings to one device on a background thread through
 * AdvancedCgiCmd.execute. run makes three steps in a fixed order. It sends the configuration
 * command, then sends the wlan service restart command only if the first was accepted. Last, it
 * posts exactly one of GUEST_WIFI_SETTING_APPLY_ALL_SUCCESS or
 * GUEST_WIFI_SETTING_APPLY_ALL_FAILURE with the action code as obj. The constructor picks the
 * commands. In the credentials form, isFwLessThen72 chooses the command format and, when false,
 * prefixes the restart command with "app_set=1&". The enable form always uses the plain restart
 * command.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.NvSet;

import org.json.JSONException;

public class GuestWifiSettingThread extends Thread {
    private final String TAG = "LOG_TAG_" + GuestWifiSettingThread.class.getSimpleName();
    /**
     * Passed unchanged to both execute calls.
     */
    private static final int timeout = 5000;
    private boolean setSuccess;
    private boolean wlanConfigServiceSuccess;
    private Handler handler;
    private String targetIp;
    private String cgiCmd;
    private boolean isFwLessThen72 = false;
    private String restartServiceCmd = "";
    public static final int ACTION_APPLY_GUEST_WIFI_CREDENTIALS = 0;
    public static final int ACTION_ENABLE_GUEST_WIFI = 1;
    public static final int ACTION_SCHEDULE_GUEST_WIFI = 2;
    private int action;

    public GuestWifiSettingThread(Handler handler, String targetIp, String ssid, String pwd, boolean isFwLessThen72){
        this.handler = handler;
        this.targetIp = targetIp;
        this.isFwLessThen72 = isFwLessThen72;
        this.cgiCmd = isFwLessThen72 ? AdvancedCgiCmd.setGuestWifiSSIDPWDCmd(ssid, pwd)
                : AdvancedCgiCmd.setMoreThen071GuestWifiSSIDPWDCmd(ssid, pwd);
        this.setSuccess = false;
        this.wlanConfigServiceSuccess = false;
        this.restartServiceCmd = isFwLessThen72 ? AdvancedCgiCmd.setCmd("service=APwlancfg", "service=APwlancfg")
                :"app_set=1&"+AdvancedCgiCmd.setCmd("service=APwlancfg", "service=APwlancfg");
        this.action = ACTION_APPLY_GUEST_WIFI_CREDENTIALS;
    }

    /**
     * Leaves isFwLessThen72 false, so isStatusOk checks these responses by the rules for the false
     * case.
     */
    public GuestWifiSettingThread(Handler handler, String targetIp, boolean enable, String ssid, String pwd){
        this.handler = handler;
        this.targetIp = targetIp;
        this.cgiCmd = AdvancedCgiCmd.setGuestWifiEanbleSSIDPWDCmd(enable, ssid, pwd);
        this.setSuccess = false;
        this.wlanConfigServiceSuccess = false;
        this.restartServiceCmd = AdvancedCgiCmd.setCmd("service=APwlancfg", "service=APwlancfg");
        this.action = ACTION_ENABLE_GUEST_WIFI;
    }

    @Override
    public void run(){
        executeSetConfigCommand();
        executeServiceCommand();
        handleServiceMessage();
    }

    /**
     * A JSONException while reading the status counts as failure; other exceptions are not caught
     * here.
     */
    private void executeSetConfigCommand(){
        try {
            // Set ssid /password
            String setResponse = AdvancedCgiCmd.execute(targetIp, cgiCmd, timeout);
            setSuccess = isStatusOk(true, setResponse);
            LOG.e(TAG, "executeSetConfigCommand setSuccess :" + setSuccess);

        } catch (JSONException e) {
            setSuccess = false;
        }
    }

    /**
     * When the set step failed, wlanConfigServiceSuccess stays false from the constructor, so the
     * final result is failure.
     */
    private void executeServiceCommand(){
        if(setSuccess){
            try {
                String setResponse = AdvancedCgiCmd.execute(targetIp, restartServiceCmd, timeout);
                wlanConfigServiceSuccess = isStatusOk(false, setResponse);

            } catch (JSONException e) {
                wlanConfigServiceSuccess = false;
            }
        }
    }

    /**
     * Runs after both steps whatever happened, so the handler always gets a final result.
     */
    private void handleServiceMessage(){
        if(wlanConfigServiceSuccess){
            MessageHandler.sendMessage(handler, MessageHandler.GUEST_WIFI_SETTING_APPLY_ALL_SUCCESS, action);
        }
        else{
            MessageHandler.sendMessage(handler, MessageHandler.GUEST_WIFI_SETTING_APPLY_ALL_FAILURE, action);
        }
    }

    /**
     * With isFwLessThen72, both steps need an NvSet status of "ok". Otherwise, a rejected config
     * step also posts GUEST_WIFI_SETTING_FAILURE with the raw response, so the handler gets that
     * before the APPLY_ALL failure.
     */
    private boolean isStatusOk(boolean isSetConfig, String setResponse) throws JSONException {
        boolean ok;
        LOG.e(TAG, "isStatusOk setResponse :" + setResponse);
        if(isFwLessThen72){
            ok = NvSet.getNvsetStatus(setResponse).equals("ok");
        }
        else {
            if(isSetConfig){
                ok = NvSet.getNvsetStatus(setResponse).equals("ok");
                if (!ok) {
                    MessageHandler.sendMessage(handler, MessageHandler.GUEST_WIFI_SETTING_FAILURE, setResponse);
                }
            }
            else{
                // A dropped connection while the service restarts counts as success
                if(setResponse.contains("socket_exception") || setResponse.contains("SocketTimeoutException")){
                    ok = true;
                }
                else{
                    ok = NvSet.getNvsetStatus(setResponse).equals("ok");
                }
            }
        }
        return ok;
    }
}
