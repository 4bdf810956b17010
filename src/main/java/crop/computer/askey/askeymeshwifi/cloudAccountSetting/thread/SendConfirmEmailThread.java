/*
 * Asks AskeySimpleService on a background thread to send a confirmation email for the given
 * account and address. Posts SEND_CONFIRM_FINISH to the Handler with the service's boolean result,
 * or false on IOException, so exactly one message arrives for each run.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.IOException;

public class SendConfirmEmailThread extends Thread {
    private static final String TAG = "LOG_TAG_" + SendConfirmEmailThread.class.getSimpleName();
    private Handler mHandler;

    private String accountUuid;
    private String accountEmail;

    public SendConfirmEmailThread(Handler handler, String accountUuid, String accountEmail) {
        mHandler = handler;
        this.accountUuid = accountUuid;
        this.accountEmail = accountEmail;
    }

    @Override
    public void run() {
        try {
            boolean isSendSuccess = AskeySimpleService.getInstance().confirmEmail(accountUuid, accountEmail);
            MessageHandler.sendMessage(mHandler, MessageHandler.SEND_CONFIRM_FINISH, isSendSuccess);
        } catch (IOException e) {
            e.printStackTrace();
            MessageHandler.sendMessage(mHandler, MessageHandler.SEND_CONFIRM_FINISH, false);
        }
    }
}
