/*
 * Sends a new attribute string for an account to AskeySimpleService on a background thread and
 * posts UPDATE_ATTR_DATA_FINISH to the Handler. The result is true only when the service returns
 * info whose attribute equals the string that was sent. A null reply, a different or missing
 * attribute, or an IOException all report false.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.IOException;

public class UpdateAttrThread extends Thread{
    private static final String TAG = "LOG_TAG_" + UpdateAttrThread.class.getSimpleName();
    private Handler mHandler;

    private String accountUuid;
    private String attr = "";

    public UpdateAttrThread(Handler handler, String accountUuid, String attr) {
        this.accountUuid = accountUuid;
        this.mHandler = handler;
        this.attr = attr;
    }

    @Override
    public void run() {
        try {
            // updateAttr
            AskeySimpleService.AttributeInfo updatedInfo =  AskeySimpleService.getInstance().updateAttribute(accountUuid, attr);
            if (updatedInfo != null) {
                String newAttr = updatedInfo.getAttributes().getAttr();
                // The echoed value must match exactly: sending "a" and getting back "b", or
                // getting back null, is reported as a failure even though the call returned.
                if (newAttr != null && newAttr.equals(attr)) {
                    MessageHandler.sendMessage(mHandler, MessageHandler.UPDATE_ATTR_DATA_FINISH, true);
                } else {
                    MessageHandler.sendMessage(mHandler, MessageHandler.UPDATE_ATTR_DATA_FINISH, false);
                }
            } else {
                MessageHandler.sendMessage(mHandler, MessageHandler.UPDATE_ATTR_DATA_FINISH, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MessageHandler.sendMessage(mHandler, MessageHandler.UPDATE_ATTR_DATA_FINISH, false);
        }
    }
}
