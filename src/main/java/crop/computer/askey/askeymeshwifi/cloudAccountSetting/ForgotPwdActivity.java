/*
 * Lets a user ask the cloud account service for a password reset by email. As the user types, the
 * field is checked against an email pattern, and the result restyles the send button. A click
 * copies the trimmed text into emailAddr and starts a worker thread that calls
 * AskeySimpleService.forgetPassword. The result comes back through mHandler on the main thread,
 * which either shows a failure toast or opens ResetPasswordActivity with the address and closes
 * this screen. onPause interrupts a running request and dismisses the no-internet dialog.
 */
package crop.computer.askey.askeymeshwifi.cloudAccountSetting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;

public class ForgotPwdActivity extends AppCompatActivity {
    private static final String TAG = "LOG_TAG_" + ForgotPwdActivity.class.getSimpleName();
    private Toolbar toolbar;

    private EditText edtEmailAddr;
    private ImageButton ibtnForgotPwd;

    /**
     * Written on the main thread in sendForgotPwd and read by sendPwd on the worker thread, so it
     * must be assigned before the thread starts.
     */
    private String emailAddr;

    /**
     * Built the first time an offline click happens and reused afterwards, so repeated offline
     * clicks show the same dialog instead of creating new ones.
     */
    private AlertDialog netWorkIssueDialog;
    private ProgressBar progressbar;
    /**
     * Set while a request runs and cleared both by mHandler on completion and by onPause, so null
     * means no request is being tracked.
     */
    private Thread workThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        Utility.keepScreenOn(this);

        // Set up the listener for the hide soft keyboard
        HideKeyboardHelper.setupUI(this, findViewById(R.id.activity_forgot_pwd));

        // Init toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edtEmailAddr = findViewById(R.id.edt_email_addr);
        ibtnForgotPwd = findViewById(R.id.ibtn_forgot_pwd);
        progressbar = findViewById(R.id.progress_bar);

        setFontType();

        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);
    }

    private void setFontType() {
        TextFontHelper textFontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");

        textFontHelper.replaceFonts((ViewGroup) findViewById(android.R.id.content));

        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title),
                "Medium");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text watcher and click listener are attached on resume rather than in onCreate, so
        // they are in place before the user can type or tap.
        checkEdtEmailAddr();
        setIbtnForgotPwd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
        // The fin/fout transition is set after super so it applies to this close, and finish ends
        // the activity whether or not super already did.
        finish();
    }

    // Check the edt
    private void checkEdtEmailAddr() {
        // Accepts letters, digits, dot, underscore and hyphen before the @, then a host with at
        // least one dot, ending in 2 to 6 letters. A host with no dot, or a one-letter ending,
        // fails.
        String regex = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$";

        edtEmailAddr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so leading or trailing spaces do not make an
                // otherwise valid address fail. A match switches the button to the red style and
                // anything else to gray.
                if (isValidData(regex, edtEmailAddr.getText().toString().trim())) {
                    ibtnForgotPwd.setBackgroundResource(R.drawable.shape_ibtn_hollow_red);
                    ibtnForgotPwd.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_arrow_small));
                    ibtnForgotPwd.setClickable(true);
                } else {
                    ibtnForgotPwd.setBackgroundResource(R.drawable.shape_ibtn_hollow_gray);
                    ibtnForgotPwd.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_arrow_small_gray));
                    ibtnForgotPwd.setClickable(true);
                }
            }
        });
    }

    private void setIbtnForgotPwd() {
        ibtnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendForgotPwd();
            }
        });
    }

    private void sendForgotPwd() {
        // Captured here because sendPwd reads this field from the worker thread, not from the
        // view.
        emailAddr = edtEmailAddr.getText().toString().trim();

        // The connection is checked before the progress bar or thread is started, so when offline
        // nothing is sent and only the dialog appears.
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            ProgressbarHelper.showProgressbar(progressbar);
            workThread = new Thread(sendPwd);
            workThread.start();
        } else
            showNetWorkIssueDialog();
    }

    private void showNetWorkIssueDialog() {
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }

        // Skips showing while the dialog is already visible or while the activity is finishing, so
        // it is not attached to a closing window.
        if (!netWorkIssueDialog.isShowing() && !this.isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing())
            netWorkIssueDialog.dismiss();
    }

    private boolean isValidData(String regex, String data) {
        // String.matches tests the whole string rather than a substring, and data must not be
        // null.
        return data.matches(regex);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Interrupts a request still in flight when the screen leaves the foreground and drops the
        // reference.
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
            workThread = null;
        }

        dismissNetWorkIssueDialog();
        HideKeyboardHelper.hideSoftKeyboard(this);
    }

    /**
     * Runs on the worker thread and reports through SEND_RESET_PASSWORD_FINISH with a Boolean
     * result. An IOException reports false.
     */
    Runnable sendPwd = new Runnable() {
        @Override
        public void run() {
            try {
                boolean isGetResponse = AskeySimpleService.getInstance().forgetPassword(emailAddr);
                if (isGetResponse) {
                    MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, true);
                } else {
                    MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.SEND_RESET_PASSWORD_FINISH, false);
            }
        }
    };

    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MessageHandler.SEND_RESET_PASSWORD_FINISH) {
                // Clears the reference so onPause no longer tries to interrupt a finished request.
                workThread = null;
                ProgressbarHelper.goneProgressbar(progressbar);

                // msg.obj is the Boolean that sendPwd attaches; the cast and unboxing rely on
                // every SEND_RESET_PASSWORD_FINISH message carrying one.
                if (! ((boolean) msg.obj)) {
                    Toast.makeText(ForgotPwdActivity.this, "SEND_RESET_PASSWORD_FAILED", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ForgotPwdActivity.this, ResetPasswordActivity.class);

                    // ResetPasswordActivity reads this extra under the same "emailAddr" key in its
                    // onResume and uses it to resend the request.
                    intent.putExtra("emailAddr", emailAddr);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                    // Finishing removes this form from the back stack, so Back on the next screen
                    // does not return to it.
                    finish();
                }
            }
        }
    };
}
