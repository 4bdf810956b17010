/*
 * Confirms that a reset email was sent and offers two actions. Continue clears locally stored
 * account data through SharedPreferencesData and closes the screen. Send again repeats the
 * forgetPassword request for the address passed in the "emailAddr" intent extra. The request runs
 * on workThread and reports back through mHandler on the main thread, which hides the progress bar
 * and then either shows a failure toast or clears local data and closes, the same as Continue.
 * onPause interrupts a running request and dismisses the no-internet dialog.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LOG_TAG_" + ResetPasswordActivity.class.getSimpleName();

    private Button btnContinue;
    private Button btnSendAgain;

    /**
     * Filled from the intent in onResume and read by sendPwd on the worker thread; it is null if
     * the starting intent had no "emailAddr" extra.
     */
    private String emailAddr;

    private AlertDialog netWorkIssueDialog;
    private ProgressBar progressbar;
    /**
     * Set while a resend runs and cleared by mHandler on completion or by onPause.
     */
    private Thread workThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Utility.keepScreenOn(this);

        setFontType();

        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        btnSendAgain = findViewById(R.id.btn_send_again);
        btnSendAgain.setOnClickListener(this);

        progressbar = findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);

    }

    private void setFontType() {
        TextFontHelper textFontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");

        textFontHelper.replaceFonts((ViewGroup) findViewById(android.R.id.content));

        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title), "Medium");
        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.subtitle), "Light");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on resume, which happens before either button can be clicked, so the address is in
        // place before sendPwd can run.
        emailAddr = getIntent().getStringExtra("emailAddr");
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id; Send again is the last
        // case, so it needs no break.
        switch (view.getId()) {
            case R.id.btn_continue:
                getApplication().getSharedPreferences("local_data", MODE_PRIVATE);
                // Clears stored account data before leaving; mHandler takes the same step after a
                // successful resend.
                SharedPreferencesData.logoutCleanLocalData(getApplication());
                onBackPressed();

                break;
            case R.id.btn_send_again:
                sendForgotPwd();
        }
    }

    // When click the android system's backward button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
        finish();
    }

    private void sendForgotPwd() {

        // When offline nothing is sent and only the no-internet dialog appears; the progress bar
        // is shown only when a request actually starts.
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            ProgressbarHelper.showProgressbar(progressbar);
            workThread = new Thread(sendPwd);
            workThread.start();
        } else
            showNetWorkIssueDialog();
    }

    private void showNetWorkIssueDialog() {
        // Built on the first offline click and reused afterwards, so repeated clicks do not create
        // new dialogs.
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }

        // Skips showing while the dialog is already visible or the activity is finishing, so it is
        // not attached to a closing window.
        if (!netWorkIssueDialog.isShowing() && !this.isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing())
            netWorkIssueDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Interrupts a resend still in flight when the screen leaves the foreground and drops the
        // reference.
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
            workThread = null;
        }

        dismissNetWorkIssueDialog();
    }

    Runnable sendPwd = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses the address from the intent unchanged; this screen has no field to edit, so
                // every resend goes to the same address.
                boolean isGetResponse = AskeySimpleService.getInstance().forgetPassword(emailAddr);

                // SEND_RESET_PASSWORD_FINISH carries the result: false on failure or IOException.
                if (isGetResponse) {
                    MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, true);
                } else {
                    LOG.d(TAG, "error forget password");
                    MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, false);
            }
        }
    };

    /**
     * On SEND_RESET_PASSWORD_FINISH the screen hides the progress bar. A failure is shown in a
     * toast; on success it clears local data the same way Continue does and leaves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MessageHandler.SEND_RESET_PASSWORD_FINISH) {
                // Clears the reference so onPause no longer tries to interrupt a finished request.
                workThread = null;
                ProgressbarHelper.goneProgressbar(progressbar);
                // msg.obj is the Boolean that sendPwd attaches; a false result returns early, so
                // local data is cleared only on success.
                if (!((boolean) msg.obj)) {
                    Toast.makeText(ResetPasswordActivity.this, "SEND_RESET_PASSWORD_FAILED", Toast.LENGTH_SHORT).show();
                    return;
                }

                getApplication().getSharedPreferences("local_data", MODE_PRIVATE);
                SharedPreferencesData.logoutCleanLocalData(getApplication());
                // Leaves through onBackPressed so the same fin/fout transition plays as for the
                // Back button.
                onBackPressed();
            }
        }
    };
}
