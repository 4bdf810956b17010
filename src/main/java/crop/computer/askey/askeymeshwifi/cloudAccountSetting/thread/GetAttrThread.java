/*
 * Fetches an account's attribute record from AskeySimpleService on a background thread and reports
 * to a Handler with GET_ATTR_DATA_FINISH and a success flag. When a record arrives, the
 * verification flag and attribute string are set before the message is sent, so the receiver can
 * read them through the getters once it handles the message. A null record or an IOException
 * reports false and leaves attr as "" and both flags false.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.IOException;

public class GetAttrThread extends Thread {
    private static final String TAG = "LOG_TAG_" + GetAttrThread.class.getSimpleName();
    private Handler mHandler;

    private String attr = "";
    private AskeySimpleService.Record record;
    private boolean isUserVerify = false;
    private boolean isGetAttrData = false;
    private String accountUuid;

    public GetAttrThread(Handler handler, String accountUuid) {
        this.accountUuid = accountUuid;
        mHandler = handler;
    }

    public String getAttr() {
        return attr;
    }

    public boolean isUserVerify() {
        return isUserVerify;
    }

    public boolean isGetAttrData() {
        return isGetAttrData;
    }

    @Override
    public void run() {
        try {
            // Get Attr
            record = AskeySimpleService.getInstance().getAttribute(accountUuid);
            if (record != null) {
                LOG.d(TAG, "record:" + record.toString());
                // check confirmstatus
                checkConfirmstatus();
                checkAttrData();
                // Sent only after both check methods have run, so the getters already hold the
                // final values when the handler reacts.
                MessageHandler.sendMessage(mHandler, MessageHandler.GET_ATTR_DATA_FINISH, true);
            } else {
                MessageHandler.sendMessage(mHandler, MessageHandler.GET_ATTR_DATA_FINISH, false);
            }

        } catch (IOException e) {
            e.printStackTrace();
            MessageHandler.sendMessage(mHandler, MessageHandler.GET_ATTR_DATA_FINISH, false);
        }
    }

    private void checkConfirmstatus() {
        // Only a confirm status of exactly 1 counts as verified; any other value leaves the flag
        // false.
        isUserVerify = (record.getConfirmstatus() == 1);
    }

    /**
     * attr keeps its initial "" when the record has none, so isGetAttrData is what separates "no
     * attribute" from an empty one.
     */
    private void checkAttrData() {
        if (record.getAttr() != null) {
            attr = record.getAttr();
        }
        isGetAttrData = record.getAttr() != null;
    }
}
