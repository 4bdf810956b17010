/*
 * Fetches the rule list from one mesh node on its own thread and hands the outcome to a Handler.
 * The macfilter JSON object carries a count under "num" and rules under "macfilterRule0" onward;
 * each rule that contains a ";" becomes a Device keyed by its upper-cased MAC. After the message
 * arrives, the caller reads getRuleDeviceList and the static getCountrolNum. That count is shared
 * by every instance, so the last fetch to parse sets it.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import android.app.Application;
import android.os.Handler;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot fetch of the macfilter rules from one mesh node. It reports to the handler as
 * PARENTAL_CONTROLS_INFO_RECEIVED, with a Boolean for success.
 */
public class ParentalControlThread extends Thread {
    private static final String TAG = "_mesh_" + ParentalControlThread.class.getSimpleName();
    private static final String MACFILTER = "macfilter";
    private static final String COUNTROL_NUM = "num";
    private boolean isStop;
    private static String mac;
    private static int controlNum;
    private JSONObject macFilterObject;
    private ArrayList<Device> ruleDeviceList = new ArrayList<>();
    private String mIp;
    private Application mApplication;
    private Handler mHandler;

    public ParentalControlThread(Application mApplication, Handler mHandler, String mIp) {
        this.mApplication = mApplication;
        this.mHandler = mHandler;
        this.mIp = mIp;
    }

    public static int getCountrolNum() {
        return controlNum;
    }

    /**
     * Returns the thread's own list, not a copy; it is complete by the time the success message is
     * sent.
     */
    public ArrayList<Device> getRuleDeviceList() {
        LOG.i(TAG, "getRuleDeviceList : " + ruleDeviceList);
        return ruleDeviceList;
    }

    public void terminate() {
        isStop = true;
        interrupt();
    }

    @Override
    public void run() {
        getParentalControl(mIp);
    }

    private void getParentalControl(String ip) {
        String ParentalControlString = AdvancedCgiCmd.execute(ip, AdvancedCgiCmd.getParentControlCmd(), 5000);
        // null and these four error strings all count as a failed fetch; any other text is parsed
        // as JSON.
        if ((ParentalControlString == null) ||
                ParentalControlString.equals("error:io_exception") ||
                ParentalControlString.equals("error:socket_exception") ||
                ParentalControlString.equals("error:SocketTimeoutException") ||
                ParentalControlString.equals("error:not_ok_response")) {
            MessageHandler.sendMessage(mHandler, MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED, false);
        } else {
            // A JSON error reports false, as the error strings do.
            try {
                parentalControlInfo(ParentalControlString);
                // true is sent only after every rule has parsed; a JSONException partway through
                // leaves the earlier devices in the list but reports false.
                MessageHandler.sendMessage(mHandler, MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED, true);
            } catch (JSONException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED, false);
            }
        }
    }

    private void parentalControlInfo(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        macFilterObject = jsonObject.getJSONObject(MACFILTER);
        getMacfilterRule(macFilterObject);
    }

    public void getMacfilterRule(JSONObject macFilterObject) throws JSONException {
        int controlNum = macFilterObject.getInt(COUNTROL_NUM);
        // The static count is written before the loop, so it holds the node's "num" even when
        // rules are skipped or parsing fails later.
        ParentalControlThread.controlNum = controlNum;
        if (controlNum != 0) {
            for (int i = 0; i < controlNum; i++) {
                String rule = macFilterObject.getString("macfilterRule" + i);
                String[] ruleTemp = rule.split(";");
                // A rule with no ";", such as "abc" or "", is skipped without error.
                if (ruleTemp.length > 1) {
                    mac = ruleTemp[0].toUpperCase();
                    // The Device gets the upper-cased MAC and the raw rule unchanged.
                    Device device = new Device(mac, rule);
                    ruleDeviceList.add(device);
                }
            }
        }
    }
}
