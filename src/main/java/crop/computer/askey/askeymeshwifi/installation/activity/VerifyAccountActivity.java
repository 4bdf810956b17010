/*
 * Handles email verification after account creation, before installation continues. The email,
 * password and uuid arrive as intent extras and are read again on every resume. Continue and the
 * next arrow start a GetAttrThread whose result comes back to mHandler. A verified account is
 * stored as logged in, its cloud status is set to "installing" through an UpdateAttrThread, and on
 * success FirstAccessPointActivity opens. "Send again" runs a SendConfirmEmailThread and switches
 * the page to the mail-sent text; isPressSendEmail records which of the two page states is
 * showing.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.GetAttrThread;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.SendConfirmEmailThread;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class VerifyAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LOG_TAG_" +
            VerifyAccountActivity.class.getSimpleName();

    private Toolbar toolbar;

    private TextView toolbarTitle;
    private TextView subtitle;
    private Button btnSendAgain;

    private String accountEmail;
    private String accountPwd;
    private String accountUuid;

    private GetAttrThread getAttrThread;
    private SendConfirmEmailThread sendConfirmEmailThread;
    private UpdateAttrThread updateAttrDataThread;

    /**
     * True from a "send again" tap until showVerifyPage resets it; it decides what the back arrow,
     * the Continue title and the failure dialog do.
     */
    private boolean isPressSendEmail = false;
    private AlertDialog verifyFailfDialog;
    private AlertDialog netWorkIssueDialog;
    private AccountData createData;
    private ProgressBar progressbar;

    /**
     * Created without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs there and may update views. Each message's what selects the step and its
     * obj must be a non-null Boolean success flag, or the unboxing casts throw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.SEND_CONFIRM_FINISH:
                    // A failed send only shows a toast; the page still switches to the mail-sent
                    // state below.
                    if(!(boolean) msg.obj) {
                        Toast.makeText(VerifyAccountActivity.this, "SEND_CONFIRM_FAILED", Toast.LENGTH_LONG).show();
                    }
                    ProgressbarHelper.goneProgressbar(progressbar);
                    // Clearing the reference lets the next "send again" start a new thread, since
                    // snedVerifyEmail ignores taps while one is set.
                    sendConfirmEmailThread = null;
                    afterPressSendEmail();
                    break;
                case MessageHandler.GET_ATTR_DATA_FINISH:
                    ProgressbarHelper.goneProgressbar(progressbar);
                    sendConfirmEmailThread = null;
                    // onPause interrupted the fetch and dropped the thread: its late result is ignored.
                    if(getAttrThread == null) break;
                    // First the fetch must have succeeded, then the verification flag decides.
                    // Verified leads to saving and the cloud update, unverified to the retry
                    // dialog, and a failed fetch to the network dialog.
                    if((boolean) msg.obj) {
                        if(getAttrThread.isUserVerify()) {
                            // Login status and credentials are written before the cloud update
                            // starts.
                            saveLoginStatusAndAccountData();
                            updateCloudData();
                        } else {
                            showVerifyFailfDialog();
                        }
                    } else {
                        showNetWorkIssueDialog();
                        Toast.makeText(VerifyAccountActivity.this, "GET_ATTR_DATA_FAILED", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MessageHandler.UPDATE_ATTR_DATA_FINISH:
                    if((boolean) msg.obj) {
                        // The next setup screen opens only after the cloud status update reports
                        // success, and this activity finishes so back does not return here.
                        startActivity(new Intent(VerifyAccountActivity.this, FirstAccessPointActivity.class));
                        finish();
                    } else {
                        showNetWorkIssueDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the account as installing locally first, then sends the attribute data of a new
     * AccountData whose status is "installing". The result arrives as UPDATE_ATTR_DATA_FINISH.
     */
    private void updateCloudData() {
        SharedPreferencesData.saveKeyAndData(getApplication(), "status", "installing");
        createData = new AccountData();
        createData.setStatus("installing");

        String attrId = AccountData.getUserUUID(getApplication());
        updateAttrDataThread = new UpdateAttrThread(mHandler, attrId, createData.attrData());
        updateAttrDataThread.start();
    }

    private void showNetWorkIssueDialog() {
        if (netWorkIssueDialog == null) {
            // Built lazily once and reused, so repeated failures show one dialog.
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }
        if (!netWorkIssueDialog.isShowing() && !isFinishing()) netWorkIssueDialog.show();
    }

    private void dismissDialog() {
        if(netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
        if(verifyFailfDialog != null && verifyFailfDialog.isShowing()) {
            verifyFailfDialog.dismiss();
        }
    }

    private void saveLoginStatusAndAccountData() {
        // Sets the "log_in" flag in the private "local_data" preferences; apply writes it
        // asynchronously.
        SharedPreferences accountInfo = getApplication()
                .getSharedPreferences(
                        "local_data",
                        MODE_PRIVATE
                );
        accountInfo.edit().putBoolean("log_in", true).apply();

        // Stores the uuid, email and password taken from the intent.
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_uuid", accountUuid);
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_email", accountEmail);
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_password", accountPwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);
        Utility.keepScreenOn(this);
        setFontType();

        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        btnSendAgain = findViewById(R.id.btn_send_again);
        btnSendAgain.setOnClickListener(this);
        ImageButton ibtnNext = findViewById(R.id.ibtn_next);
        ibtnNext.setOnClickListener(this);

        toolbarTitle = findViewById(R.id.toolbar_title);
        subtitle = findViewById(R.id.subtitle);
        toolbar = findViewById(R.id.toolbar);

        progressbar = findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);

    }

    private void setFontType() {
        TextFontHelper textFontUtility = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        textFontUtility.replaceFonts(findViewById(android.R.id.content));

        //set special font type
        TextFontHelper.setSpecialFonts(getAssets(), findViewById(R.id.subtitle), "Light");
        TextFontHelper.setSpecialFonts(getAssets(), findViewById(R.id.toolbar_title), "Medium");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbar();
        getUserData();
    }

    @Override
    public void onClick(View v) {
        // Shown for every button; the handler hides it when a send or fetch result arrives.
        ProgressbarHelper.showProgressbar(progressbar);
        switch (v.getId()) {
            case R.id.btn_continue:
                getAttrData();
                // After a resend, Continue also switches the title to the "resent" text while the
                // check runs.
                if (isPressSendEmail) toolbarTitle.setText(R.string.activity_verification_email_resent_title);
                break;
            case R.id.btn_send_again:
                snedVerifyEmail();
                // The flag is set even when a send is already in flight and the tap starts
                // nothing.
                isPressSendEmail = true;
                break;
            case R.id.ibtn_next:
                getAttrData();
                break;
        }
    }

    /**
     * Read again on each resume; any extra that CreateAccountActivity did not supply becomes null.
     */
    private void getUserData() {
        accountEmail = getIntent().getStringExtra(CreateAccountActivity.ACCOUNT_EMAIL);
        accountPwd = getIntent().getStringExtra(CreateAccountActivity.ACCOUNT_PWD);
        accountUuid = getIntent().getStringExtra(CreateAccountActivity.ACCOUNT_UUID);
    }

    /**
     * Each tap replaces the thread reference with a new fetch; an earlier thread may still post
     * its result, and the handler only checks that a reference exists.
     */
    private void getAttrData() {
        getAttrThread = new GetAttrThread(mHandler, accountUuid);
        getAttrThread.start();
    }

    private void snedVerifyEmail() {
        // Allows one send at a time; the reference is cleared when SEND_CONFIRM_FINISH arrives.
        if (sendConfirmEmailThread == null) {
            sendConfirmEmailThread = new SendConfirmEmailThread(mHandler, accountUuid, accountEmail);
            sendConfirmEmailThread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running fetch is interrupted and dropped so that its late result cannot open dialogs
        // for a paused screen; the dialogs are then closed for the same reason.
        if (getAttrThread != null && getAttrThread.isAlive()) {
            getAttrThread.interrupt();
            getAttrThread = null;
        }
        dismissDialog();
    }

    private void showVerifyFailfDialog() {
        if (verifyFailfDialog == null) {
            verifyFailfDialog = new AlertDialog
                    .Builder(this)
                    .setTitle(R.string.dialog_verify_title)
                    .setMessage(R.string.dialog_verify_message)
                    .setPositiveButton(getString(R.string.dialog_verify_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the mail-sent page is showing, OK returns to the verify page;
                            // otherwise it only closes the dialog.
                            if (isPressSendEmail) showVerifyPage();
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        if (!verifyFailfDialog.isShowing() && !isFinishing()) verifyFailfDialog.show();
    }

    private void afterPressSendEmail() {
        showMailSentPage();
    }

    /**
     * Restores the verify titles and brings "send again" back so another email can be requested.
     */
    private void showVerifyPage() {
        isPressSendEmail = false;
        toolbarTitle.setText(getResources().getString(R.string.activity_verify_email_title));
        subtitle.setText(getResources().getString(R.string.activity_verify_email_subtitle));
        btnSendAgain.setVisibility(View.VISIBLE);
    }

    private void showMailSentPage() {
        toolbarTitle.setText(getResources().getString(R.string.activity_verification_email_sent_title));
        subtitle.setText(getResources().getString(R.string.activity_verification_email_sent_subtitle));
        // Hidden so the user cannot resend from the mail-sent state until showVerifyPage runs.
        btnSendAgain.setVisibility(View.GONE);
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the verify page the back arrow reopens CreateAccountActivity; on the
                // mail-sent page it restores the verify texts. In both cases the activity then
                // finishes.
                if (!isPressSendEmail) {
                    Intent intent = new Intent(VerifyAccountActivity.this, CreateAccountActivity.class);
                    startActivity(intent);
                } else if (isPressSendEmail) {
                    showVerifyPage();
                }
                finish();
            }
        });
    }
}
