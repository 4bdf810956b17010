/*
 * Account screen that shows the saved email and password, lets the user unlock the password field,
 * type and confirm a new one, and submit the change to AskeySimpleService. One button changes
 * role: log out, which returns PRESS_LOG_OUT to the caller; gray and not clickable while the input
 * is invalid; red to submit. The change runs on a worker thread whose result comes back to
 * mHandler on the main thread, which saves the new password on success. onPause interrupts any
 * running worker and closes the network dialog.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;

public class AccountSettingsActivity extends AppCompatActivity {

    private String TAG = "LOG_TAG_" + AccountSettingsActivity.class.getSimpleName();

    private EditText txtUserEmail, txtUserPwd, txtConfirmPwd;
    private RelativeLayout relayConfirmPwd;
    private ImageButton ibtnChangePwd, ibtnConfirmPwd;
    private TextView tvConfirmPwdLabel, tvChangeSuccess;
    private Button btnContinue;

    private String accountEmail, oldPwd, newPassword, confirmPassword, accountPwd;
    /**
     * Set when the field is unlocked and used once by the next focus change, which clears the
     * field and opens the confirm section.
     */
    private boolean isConfirmMode = false;
    /**
     * The running change-password thread; set to null by mHandler when a result arrives, or by
     * onPause.
     */
    private Thread workThread;
    private AlertDialog netWorkIssueDialog;

    /**
     * Extra key put into the result intent with value true when the user taps log out.
     */
    public static final String PRESS_LOG_OUT = "press.log.out";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_setting);
        Utility.keepScreenOn(this);
        HideKeyboardHelper.setupUI(AccountSettingsActivity.this,  findViewById(R.id.activity_accout_setting));
        TextFontHelper fontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        fontHelper.replaceFonts((ViewGroup) findViewById(android.R.id.content));
        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title), "Medium");
        txtUserEmail = (EditText) findViewById(R.id.txt_userEmail);
        txtUserPwd = (EditText) findViewById(R.id.txt_userPwd);
        txtConfirmPwd = (EditText) findViewById(R.id.txt_confirmPwd);
        relayConfirmPwd = (RelativeLayout) findViewById(R.id.relay_confirmPwd);
        ibtnChangePwd = (ImageButton) findViewById(R.id.ibtn_changePwd);
        ibtnConfirmPwd = (ImageButton) findViewById(R.id.ibtn_confirmPwd);
        tvConfirmPwdLabel = (TextView) findViewById(R.id.tv_confirmPwdLabel);
        tvChangeSuccess = (TextView) findViewById(R.id.tv_changeSuccess);
        btnContinue = (Button) findViewById(R.id.btn_continue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The button starts in log-out mode; it only changes role once the confirm section opens.
        setBtnLogoutMode();

        initUserData();
        setIbtnChangePwd();
        setTxtUserPwd();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Missing values default to ""; accountPwd is the value later sent as the old password.
     */
    private void initUserData() {
        SharedPreferences pres = getApplication().getSharedPreferences(SharedPreferencesData.LOCAL_KEY, MODE_PRIVATE);
        accountEmail = pres.getString(SharedPreferencesData.ACCOUNT_EMAIL_KEY, "");
        accountPwd = pres.getString(SharedPreferencesData.ACCOUNT_PASSWORD_KEY, "");
        txtUserEmail.setText(accountEmail);
        txtUserPwd.setText(accountPwd);
    }

    /**
     * Read back after changeSuccess has saved, so accountPwd becomes the new password and the next
     * change sends it as the old one.
     */
    private void updateUserPwd() {
        SharedPreferences pres = getApplication().getSharedPreferences(SharedPreferencesData.LOCAL_KEY, MODE_PRIVATE);
        accountPwd = pres.getString(SharedPreferencesData.ACCOUNT_PASSWORD_KEY, "");
        txtUserPwd.setText(accountPwd);
    }

    /**
     * Toggles lock and unlock. Unlocking arms isConfirmMode so the next focus change opens the
     * confirm section; locking again hides that section and disarms it. The vibration plays in
     * both cases.
     */
    private void setIbtnChangePwd() {
        Animation vibration = AnimationUtils.loadAnimation(AccountSettingsActivity.this, R.anim.vibration_anim);
        ibtnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!txtUserPwd.isEnabled()) {
                    ibtnChangePwd.setImageResource(R.drawable.ic_unlock);
                    txtUserPwd.setEnabled(true);
                    isConfirmMode = true;
                } else {
                    ibtnChangePwd.setImageResource(R.drawable.ic_lock);
                    txtUserPwd.setEnabled(false);
                    invisibleConfirmLayout();
                    isConfirmMode = false;
                }
                ibtnChangePwd.startAnimation(vibration);
            }
        });
    }

    private void setTxtUserPwd() {
        txtUserPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus listeners fire on both gain and loss; the one-shot flag means only the
                // first event after unlocking clears the text.
                if (isConfirmMode) {
                    isConfirmMode = false;
                    txtUserPwd.setText("");
                    visibleConfirmLayout();
                }
            }
        });
    }

    /**
     * Hides the lock button, puts the continue button in gray mode and adds the text watchers
     * through confirmPwd.
     */
    private void visibleConfirmLayout() {
        relayConfirmPwd.setVisibility(View.VISIBLE);
        tvConfirmPwdLabel.setVisibility(View.VISIBLE);
        ibtnChangePwd.setVisibility(View.GONE);
        txtUserPwd.setHint(R.string.activity_account_settings_password_hint);
        setBtnInGrayMode();
        confirmPwd();
    }

    private void invisibleConfirmLayout() {
        relayConfirmPwd.setVisibility(View.GONE);
        tvConfirmPwdLabel.setVisibility(View.GONE);
    }

    /**
     * Saves first and then re-reads through updateUserPwd, so accountPwd and the field both hold
     * the new password before the button returns to log-out mode.
     */
    private void changeSuccess(){
        invisibleConfirmLayout();
        txtUserPwd.setText(newPassword);
        SharedPreferencesData.saveKeyAndData(getApplication(), SharedPreferencesData.ACCOUNT_PASSWORD_KEY, newPassword);
        tvChangeSuccess.setVisibility(View.VISIBLE);
        updateUserPwd();
        setBtnLogoutMode();
    }

    /**
     * The listener sets result code DashboardActivity.ACCOUNT_SETTING_RESULT_CODE with
     * PRESS_LOG_OUT true and finishes; the calling activity acts on that result.
     */
    private void setBtnLogoutMode() {
        btnContinue.setBackgroundResource(R.drawable.selector_btn_states_hollow);
        btnContinue.setText(R.string.activity_account_settings_btn_log_out);
        btnContinue.setTextColor(getResources().getColorStateList(R.color.selector_text_states));
        btnContinue.setClickable(true);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(PRESS_LOG_OUT, true);
                setResult(DashboardActivity.ACCOUNT_SETTING_RESULT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * setClickable(false) comes after any earlier listener was set, so clicks are ignored even
     * though that listener stays attached. It also hides the confirm check icon.
     */
    private void setBtnInGrayMode() {
        btnContinue.setBackgroundResource(R.drawable.selector_btn_gray_states);
        btnContinue.setText(R.string.activity_account_settings_btn_continue);
        btnContinue.setTextColor(getResources().getColor(R.color.colorWhite));
        ibtnConfirmPwd.setVisibility(View.GONE);
        btnContinue.setClickable(false);
    }

    /**
     * Only the background and listener change; the label stays "continue" from gray mode, which
     * always comes before red mode.
     */
    private void setBtnInRedMode() {
        btnContinue.setBackgroundResource(R.drawable.selector_btn_set_up_done_states);
        btnContinue.setClickable(true);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }

    /**
     * Reuses the lock button as a check mark and makes it not clickable, so tapping it cannot
     * toggle the lock.
     */
    private void showPwdCheckIcon() {
        ibtnChangePwd.setImageResource(R.drawable.ic_email_check);
        ibtnChangePwd.setVisibility(View.VISIBLE);
        ibtnChangePwd.setClickable(false);
    }

    private void goneIbtnChangePwd() {
        ibtnChangePwd.setVisibility(View.GONE);
    }

    private void showConfirmCheckIcon() {
        ibtnConfirmPwd.setVisibility(View.VISIBLE);
        ibtnConfirmPwd.setClickable(false);
    }

    private void confirmPwd() {

        txtConfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button turns red only when the new password has at least 8 characters and
                // equals the confirm text: "abcd1234" and "abcd1234" gives red, "abcd123" gives
                // gray. The button state is checked again only when the confirm field changes.
                newPassword = txtUserPwd.getText().toString();
                confirmPassword = txtConfirmPwd.getText().toString();
                if (newPassword.length() >= 8 && newPassword != null && !newPassword.equals("") && newPassword.equals(confirmPassword)) {
                    showConfirmCheckIcon();
                    setBtnInRedMode();
                } else {
                    setBtnInGrayMode();
                }
            }
        });

        txtUserPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed text checked against VALID_PASSWORD_REGEX; this only shows or hides the
                // check mark and does not change the button.
                newPassword = txtUserPwd.getText().toString().trim();
                if (isValidData(Constant.VALID_PASSWORD_REGEX, newPassword)) {
                    showPwdCheckIcon();
                } else {
                    goneIbtnChangePwd();
                }
            }
        });
    }

    /**
     * String.matches needs the whole string to match the pattern, not just part of it.
     */
    private boolean isValidData(String patterns,String string){
        return string.matches(patterns);
    }

    private void changePassword() {
        // Checks connectivity before starting a worker; without a connection no thread is created
        // and the dialog is shown.
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            workThread = new Thread(changePwd);
            workThread.start();
        } else {

            showNetWorkIssueDialog();

        }
    }

    private void showNetWorkIssueDialog() {
        // Created once and reused; shown only if not already showing and the activity is not
        // finishing, so it is never shown twice.
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(AccountSettingsActivity.this);
        }

        if (!netWorkIssueDialog.isShowing() && !isFinishing()) {
            netWorkIssueDialog.show();
        }
    }
    private void dismissNetWorkIssueDialog() {
        if ((netWorkIssueDialog != null) && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
    }

    /**
     * Runs on the worker thread and reads accountEmail, accountPwd and newPassword as set on the
     * main thread. State 0 means success, 2 means the old password was rejected, and any other
     * state, a null reply or an IOException means failure.
     */
    Runnable changePwd = new Runnable() {
        @Override
        public void run() {
            // The old password sent is the last saved one, not what is shown in the field.
            oldPwd = accountPwd;

            try {

                AskeySimpleService.ChangePasswordState changepwd = AskeySimpleService.getInstance().changePassword(accountEmail, oldPwd, newPassword);

                if (changepwd != null) {
                    switch (changepwd.getState()) {
                        case 0:
                            MessageHandler.sendMessage(mHandler, MessageHandler.RESET_PASSWORD_FINISH, null);
                            break;
                        case 2:
                            MessageHandler.sendMessage(mHandler, MessageHandler.RESET_PASSWORD_OLD_PWD_INVALID, null);
                            break;
                        default:
                            MessageHandler.sendMessage(mHandler, MessageHandler.RESET_PASSWORD_FAILED, null);
                            break;
                    }
                } else {
                    MessageHandler.sendMessage(mHandler, MessageHandler.RESET_PASSWORD_FAILED, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.RESET_PASSWORD_FAILED, null);
            }
        }
    };

    /**
     * Created during field setup on the main thread, so worker messages are handled there and may
     * touch views. Each result case clears workThread before reacting.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.RESET_PASSWORD_FINISH:
                    workThread = null;
                    changeSuccess();
                    break;
                case MessageHandler.RESET_PASSWORD_FAILED:
                    workThread = null;
                    Toast.makeText(AccountSettingsActivity.this, "RESET_PASSWORD_FAILED", Toast.LENGTH_SHORT).show();
                    break;
                case MessageHandler.RESET_PASSWORD_OLD_PWD_INVALID:
                    workThread = null;
                    Toast.makeText(AccountSettingsActivity.this, "RESET_PASSWORD_OLD_PWD_INVALID", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupts the worker and drops the reference; the dialog is closed and the keyboard
        // hidden so neither stays open after the screen leaves.
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
            workThread = null;
        }
        dismissNetWorkIssueDialog();
        HideKeyboardHelper.hideSoftKeyboard(AccountSettingsActivity.this);
    }

    }
