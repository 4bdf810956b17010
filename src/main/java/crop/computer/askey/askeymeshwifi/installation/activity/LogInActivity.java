/*
 * Signs a user in with email and password and then routes them to the right setup or dashboard
 * screen. A watcher on the password field enables the arrow button only while both fields match
 * their patterns. A click runs the loginAccount runnable on a worker thread, and its result comes
 * back to mHandler on the main thread. A success code starts GetAttrThread with the returned uuid,
 * and that result decides between the not-verified dialog and saving the login plus routing by
 * account status. onPause interrupts both workers and closes any open dialog.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.ForgotPwdActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.GetAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;

public class LogInActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LOG_TAG_" + LogInActivity.class.getSimpleName();
    private EditText edtAccountEmail, edtAccountPassword;
    /**
     * These are trimmed copies taken in login(). The worker sends them and they are saved later,
     * so edits made to the fields after the click do not change them.
     */
    private String accountEmail = "", accountPwd = "";
    private Button btnInstall, btnForgotPwd;
    private ImageButton ibtnLogIn;
    private ProgressBar progressbar;
    private AlertDialog incorrectAccountDialog, netWorkIssueDialog, verifiedDialog;
    private AccountData loginAccountData;
    private Thread workThread;
    private GetAttrThread getAttrThread;
    /**
     * The worker thread writes this on a successful login. The main thread then reads it to start
     * the attribute fetch and to save the account. Because it is static, it outlives this
     * activity.
     */
    public static String accountUuid = "";

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread. This handler is therefore where worker results are turned into view changes.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                // login result
                case MessageHandler.LOG_IN_ACCOUNT_FINISH:
                    // The codes come from loginAccount: 0 when the service returns a record, 1
                    // when it returns null, and 2 when the call throws IOException.
                    int loginResult = (int) msg.obj;
                    workThread = null;
                    switch (loginResult){
                        case 0:
                            // The progress bar stays visible on success because the attribute
                            // fetch is still to come. It is hidden only when that result arrives.
                            getAttrData();
                            break;
                        case 1:
                            showIncorrectAccountDialog();
                            ProgressbarHelper.goneProgressbar(progressbar);
                            break;
                        case 2:
                            showNetWorkIssueDialog();
                            ProgressbarHelper.goneProgressbar(progressbar);
                            break;
                    }
                    break;
                // attribute data result
                case MessageHandler.GET_ATTR_DATA_FINISH:
                    boolean getAttrResult = (boolean)msg.obj;
                    // The bar is hidden before the null check, so it also disappears when a fetch
                    // dropped by onPause reports late.
                    ProgressbarHelper.goneProgressbar(progressbar);
                    // onPause interrupted the fetch and dropped the thread: its late result is ignored.
                    if(getAttrThread == null) break;
                    if(!getAttrResult){
                        showNetWorkIssueDialog();
                        Toast.makeText(LogInActivity.this, "GET_ATTR_DATA_FAILED", Toast.LENGTH_LONG).show();
                    }else{
                        checkConfirmAndAttrData();
                    }

                break;
            }
        }
    };

    /**
     * This runs on workThread because the login call does network I/O. The null, non-null and
     * IOException paths each post exactly one LOG_IN_ACCOUNT_FINISH message.
     */
    Runnable loginAccount = new Runnable() {
        @Override
        public void run() {
            try {
                AskeySimpleService.Record accountData =
                AskeySimpleService.getInstance().login(accountEmail, accountPwd);
                if(accountData == null){
                    MessageHandler.sendMessage(mHandler, MessageHandler.LOG_IN_ACCOUNT_FINISH, 1);
                }else{
                    // The uuid is stored before the message is posted, so the handler can read it
                    // when it starts the attribute fetch.
                    accountUuid = accountData.getUuid();
                    MessageHandler.sendMessage(mHandler, MessageHandler.LOG_IN_ACCOUNT_FINISH, 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.LOG_IN_ACCOUNT_FINISH, 2);
            }
        }
    };

    private void checkConfirmAndAttrData() {
        // This is reached only after a true attribute result while getAttrThread is still set. An
        // unverified user gets the dialog, and nothing is saved or opened.
        if(getAttrThread.isUserVerify()) {
            checkAttr();
            // save Log In status
            saveLoginStatusAndAccountData();
        }else {
            showNoVerifiedDialog();
        }
    }

    private void checkAttr(){
        // Without attribute data the user is sent to FirstAccessPointActivity. Otherwise the
        // attributes are wrapped in AccountData and routed by status.
        if(getAttrThread.isGetAttrData()){
            loginAccountData = new AccountData(getAttrThread.getAttr());
            parDataToActivity(loginAccountData);
        }else{
            Intent intent = new Intent(this, FirstAccessPointActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void saveLoginStatusAndAccountData() {
        // Two separate edits are applied to the local_data file, and the uuid, email and password
        // go through SharedPreferencesData. These writes still run after checkAttr has called
        // finish(), because finish() does not end the current method.
        SharedPreferences loginStatusSP = getApplication().getSharedPreferences("local_data", MODE_PRIVATE);
        loginStatusSP.edit().putBoolean("log_in", true).apply();
        loginStatusSP.edit().putBoolean("first_launch", false).apply();
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_uuid", accountUuid);
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_email", accountEmail);
        SharedPreferencesData.saveKeyAndData(getApplication(), "account_password", accountPwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        Utility.keepScreenOn(this);
        Utility.keepScreenFull(this);

        ibtnLogIn = findViewById(R.id.ibtn_log_in);
        edtAccountEmail = findViewById(R.id.edt_account_email);
        edtAccountPassword = findViewById(R.id.edt_account_password);
        btnInstall = findViewById(R.id.btn_install);
        btnForgotPwd = findViewById(R.id.btn_forgot_pwd);

        edtAccountEmail.setShowSoftInputOnFocus(true);
        edtAccountPassword.setShowSoftInputOnFocus(true);
        // The arrow button gets no listener here. checkedtAccountPwd attaches it only once the
        // input is valid, so the button starts inert.
        btnInstall.setOnClickListener(this);
        btnForgotPwd.setOnClickListener(this);

        progressbar = findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);

        setTextType();
    }

    private void setTextType() {
        HideKeyboardHelper.setupUI(this, findViewById(R.id.activity_log_in));

        TextFontHelper tfh = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        ViewGroup vg = findViewById(android.R.id.content);
        tfh.replaceFonts(vg);

        TextView tv = findViewById(R.id.welcome);
        TextFontHelper.setSpecialFonts(getAssets(), tv, "Light");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The attribute thread is interrupted and nulled so the handler ignores its result. The
        // login thread is interrupted but kept, so its result message is still handled.
        if(getAttrThread != null && getAttrThread.isAlive()){
            getAttrThread.interrupt();
            getAttrThread = null;
        }
        if(workThread != null && workThread.isAlive()){
            workThread.interrupt();
        }
        dismissDialog();
        HideKeyboardHelper.hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are found again instead of being kept in fields. Their drawables are cleared
        // before a collection is requested.
        ImageView cisBG = findViewById(R.id.img_background_cis_1);
        ImageView askeyLogo = findViewById(R.id.img_logo_askey);

        cisBG.setBackgroundResource(0);
        askeyLogo.setImageResource(0);
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_log_in:
                // Connectivity is checked here and again inside login(). Without it, only the
                // network dialog is shown.
                if(WiFiHelper.isInternetConnected(getApplicationContext())){
                    login();
                    overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                }else {
                    showNetWorkIssueDialog();
                }
                break;
            case R.id.btn_forgot_pwd:
                Intent forgot = new Intent(this, ForgotPwdActivity.class);
                startActivity(forgot);
                overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                break;
            case R.id.btn_install:
                Intent intent = new Intent(this, InstallMeshActivity.class);
                startActivity(intent);
                // Unlike the forgot-password path, going back to the install screen finishes this
                // one.
                finish();
                overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cleanPwd();
        checkedtAccountPwd();
    }

    private boolean isValidData(String regex, String data){
        return data.matches(regex);
    }

    private void cleanPwd(){
        edtAccountEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the email clears the password. That fires the password watcher,
                // which disables the arrow until a password is typed again.
                int count = edtAccountPassword.getText().length();
                if(count > 0) edtAccountPassword.setText("");
            }
        });
    }

    private void checkedtAccountPwd(){
        edtAccountPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean emailCheck = isValidData("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$",
                        edtAccountEmail.getText().toString().trim());
                boolean pwdCheck = emailCheck && isValidData("^[a-zA-Z0-9._-]{8,16}$",
                        edtAccountPassword.getText().toString().trim());

                if (emailCheck && pwdCheck) {
                    ibtnLogIn.setBackgroundResource(R.drawable.shape_ibtn_hollow_red);
                    ibtnLogIn.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_arrow_small));
                    ibtnLogIn.setClickable(true);
                    // The activity itself becomes the listener, so a click reaches the ibtn_log_in
                    // case of onClick. Removing the listener on invalid input leaves the button
                    // inert.
                    ibtnLogIn.setOnClickListener(LogInActivity.this);
                }else {
                    ibtnLogIn.setBackgroundResource(R.drawable.shape_ibtn_hollow_gray);
                    ibtnLogIn.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_arrow_small_gray));
                    ibtnLogIn.setClickable(false);
                    ibtnLogIn.setOnClickListener(null);
                }
            }
        });
    }

    private void login(){
        // The values are captured before the thread starts, so the worker reads fixed strings
        // instead of the views.
        accountEmail = edtAccountEmail.getText().toString().trim();
        accountPwd = edtAccountPassword.getText().toString().trim();

        if(WiFiHelper.isInternetConnected(getApplicationContext())){
            ProgressbarHelper.showProgressbar(progressbar);

            // A new thread is made for each attempt. The handler sets workThread back to null when
            // the result arrives.
            workThread = new Thread(loginAccount);
            workThread.start();
        }else {
            showNetWorkIssueDialog();
        }
    }

    private void getAttrData() {
        // A new fetch thread is created each time and given mHandler plus the uuid stored by the
        // login worker.
        getAttrThread = new GetAttrThread(mHandler, accountUuid);
        getAttrThread.start();
    }


    private void dismissDialog(){
        if(incorrectAccountDialog != null && incorrectAccountDialog.isShowing()) {
            incorrectAccountDialog.dismiss();
        }
        if(netWorkIssueDialog != null && netWorkIssueDialog.isShowing()){
            netWorkIssueDialog.dismiss();
        }
        if(verifiedDialog != null && verifiedDialog.isShowing()){
            verifiedDialog.dismiss();
        }
    }

    private void showNetWorkIssueDialog(){
        // Each dialog is built once on first use and then reused. show() is skipped while the
        // dialog is already up or the activity is finishing, so repeated failures do not stack
        // dialogs.
        if(netWorkIssueDialog == null){
            netWorkIssueDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_login_account_no_internet_title)
                    .setMessage(R.string.dialog_login_account_no_internet_message)
                    .setPositiveButton(getString(R.string.dialog_login_account_no_internet_positive_button),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        if(!this.netWorkIssueDialog.isShowing() && !isFinishing()) netWorkIssueDialog.show();
    }

    private void showIncorrectAccountDialog(){
        if(incorrectAccountDialog == null){
            incorrectAccountDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_incorrect_account_title)
                    .setMessage(R.string.dialog_incorrect_account_message)
                    .setPositiveButton(getString(R.string.dialog_incorrect_account_positive_button),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        if(!this.incorrectAccountDialog.isShowing() && !isFinishing()) incorrectAccountDialog.show();
    }

    private void showNoVerifiedDialog(){
        if(verifiedDialog == null){
            // The dialog is not cancelable, so only its button dismisses it, and the user stays on
            // this screen.
            verifiedDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_account_not_verified_title)
                    .setMessage(R.string.dialog_account_not_verified_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_account_not_verified_button),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        if(!verifiedDialog.isShowing() && !isFinishing()) verifiedDialog.show();
    }

    private void parDataToActivity(AccountData accountData){
        // The account data is saved locally before any routing, whatever the status.
        accountData.saveDataInLocal(getApplication(), accountData);
        if(accountData.getStatus() != null){
            // "finish" opens DashboardActivity and "setNewSSID" opens AddMeshNodeActivity.
            // "installing", any other value, or a null status opens FirstAccessPointActivity.
            // Every branch finishes this screen.
            switch (accountData.getStatus()){
                case "finish":
                    startActivity(new Intent(this, DashboardActivity.class));
                    finish();
                    break;
                case "setNewSSID":
                    startActivity(new Intent(this, AddMeshNodeActivity.class));
                    finish();
                    break;
                case "installing":
                    startActivity(new Intent(this, FirstAccessPointActivity.class));
                    finish();
                    break;
                default:
                    startActivity(new Intent(this, FirstAccessPointActivity.class));
                    finish();
                    break;
            }
        }else {
            startActivity(new Intent(this, FirstAccessPointActivity.class));
            finish();
        }
    }
}
