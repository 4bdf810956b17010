/*
 * Background thread that sends the "service=APwlancfg" command to a device IP and reports the
 * outcome to a Handler as a message. The request runs entirely inside run, so the thread is meant
 * to be started, which keeps the network call off the caller's thread.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.NvSet;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import org.json.JSONException;

public class ApWlanConfigThread extends Thread {

    private Handler mHandler;
    private String mFirstIp;

    public ApWlanConfigThread(Handler handler, String firstIp){
        mHandler = handler;
        mFirstIp = firstIp;
    }

    @Override
    public void run() {
        // send the command
         String response = AdvancedCgiCmd.execute(mFirstIp,
                 AdvancedCgiCmd.setCmd("service=APwlancfg", null), 5000);

        try {
            // The success message is sent only when the parsed status is "ok"; a JSONException
            // while parsing the reply sends the failure message instead, and other statuses send
            // no message.
            if (NvSet.getNvsetStatus(response).equals("ok"))
                MessageHandler.sendMessage(mHandler, MessageHandler.AP_WLAN_CONFIG_SUCCESS, null);
        } catch (JSONException e) {
            e.printStackTrace();
            MessageHandler.sendMessage(mHandler, MessageHandler.AP_WLAN_CONFIG_FAILURE, null);
        }
    }
}
