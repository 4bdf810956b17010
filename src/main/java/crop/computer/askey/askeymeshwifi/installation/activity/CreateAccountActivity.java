/*
 * Creates an account through AskeySimpleService.createRecord from an email and password form, then
 * hands the result to VerifyAccountActivity. Text watchers test each field against a regex and
 * show a tick icon when it passes. setibtnCreateAccountClickable reads those icons' visibility and
 * the agree checkbox to set isAllValid and the button's look. A tap with isAllValid true re-checks
 * both fields and, when the device is online, runs singUpAccount on a worker thread. Its outcome
 * comes back through mHandler on the main thread, which either opens the verify page or shows one
 * of two reusable dialogs.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class CreateAccountActivity extends AppCompatActivity {


    /**
     * Extra keys under which the success path passes email, password and uuid to
     * VerifyAccountActivity; FROM_SINGUP is always put as true there.
     */
    public static final String ACCOUNT_EMAIL = "accountEmail";
    public static final String ACCOUNT_PWD = "accountPwd";
    public static final String ACCOUNT_UUID = "accountUuid";
    public static final String FROM_SINGUP = "fromSingUp";
    /**
     * Uuid of the last successful sign-up, written in mHandler on the main thread; being static,
     * it outlives this activity instance and can be read without one.
     */
    public static String accountUuid = "";
    private static final String TAG = "LOG_TAG_" + CreateAccountActivity.class.getSimpleName();

    private ImageButton ibtnCorrectEmail, ibtnCorrectPassword, ibtnCreateAccount;
    private CheckBox chbAgree;
    private TextView tvTerms;
    private ProgressBar progressbar;
    private EditText edtAccountEmail, edtAccountPassword;
    private AlertDialog netWorkIssueDialog, incorrectAccountDialog;
    private String accountPwd;
    private String accountEmail;
    /**
     * Worker running singUpAccount, kept so onPause can interrupt it.
     */
    private Thread workThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the later steps because each of them looks views up in
        // this layout; findViews fills the EditText and icon fields that onResume's watchers use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        Utility.keepScreenOn(this);

        HideKeyboardHelper.setupUI(this, findViewById(R.id.activity_sing_up));

        setFontType();

        findViews();

        setToolbar();

        initProgressButton();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so the fin/fout animations replace the default exit transition.
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    private void findViews() {
        //find EditText
        edtAccountEmail = findViewById(R.id.edt_account_email);
        edtAccountPassword = findViewById(R.id.edt_account_password);

        //find ImageButton
        ibtnCorrectEmail = findViewById(R.id.ibtn_correct_email);
        ibtnCorrectPassword = findViewById(R.id.ibtn_correct_password);
    }

    private Toolbar toolbar;

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation opens the install page and then closes this one through
                // onBackPressed, with its exit animation.
                Intent toInstallMeshPage = new Intent(CreateAccountActivity.this, InstallMeshActivity.class);
                startActivity(toInstallMeshPage);
                onBackPressed();
            }
        });
    }

    private void initProgressButton() {
        progressbar = findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);
    }

    private void setFontType() {
        TextFontHelper textFontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts(this.findViewById(android.R.id.content));

        // The Medium and Light faces are applied to the title and subtitle after the general
        // Roboto pass over the whole content tree.
        TextFontHelper.setSpecialFonts(getAssets(), findViewById(R.id.toolbar_title), "Medium");
        TextFontHelper.setSpecialFonts(getAssets(), findViewById(R.id.subtitle), "Light");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The checkbox and create button are first looked up here, so chbAgree and
        // ibtnCreateAccount stay null until the first onResume; setibtnCreateAccountClickable
        // needs both.
        setChbAgree();

        setTvTerms();

        setIbtnCreateAccount();

        checkEdtAccountEmail();

        checkEdtAccountPassword();
    }

    private void setChbAgree() {
        chbAgree = findViewById(R.id.chb_agree);
        chbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or unticking re-evaluates the button against the two tick icons.
                setibtnCreateAccountClickable();
            }
        });
    }

    private void setTvTerms() {
        tvTerms = findViewById(R.id.tv_terms);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopUpView();
            }
        });
    }

    private void setIbtnCreateAccount() {
        ibtnCreateAccount = findViewById(R.id.ibtn_create_account);
        ibtnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener makes a view clickable again, so this flag, not the clickable
                // state, decides whether a tap goes ahead.
                if (isAllValid) {
                    HideKeyboardHelper.hideSoftKeyboard(CreateAccountActivity.this);
                    checkAccountAndGoToNextPage();
                }
            }
        });
    }

    /**
     * Written only by setibtnCreateAccountClickable and read by the create-button listener.
     */
    private boolean isAllValid = false;

    private void checkEdtAccountPassword() {
        edtAccountPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Allows 8 to 16 characters, each a letter, digit, dot, underscore or hyphen;
                // after trimming, "abc_1234" (8) passes, "abc 1234" fails on the inner space and
                // any 17-character value fails on length.
                String passwordRegex = "^[a-zA-Z0-9._-]{8,16}$";
                String password = edtAccountPassword.getText().toString().trim();
                if (isValidData(passwordRegex, password)) {
                    // The icon is shown before the button is re-evaluated, because
                    // setibtnCreateAccountClickable reads the icon's isShown rather than the text.
                    ibtnCorrectPassword.setVisibility(View.VISIBLE);
                    setibtnCreateAccountClickable();
                } else {
                    ibtnCorrectPassword.setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkEdtAccountEmail() {
        edtAccountEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the email clears the password; the password watcher then sees "" and
                // hides its tick, so the password must be typed again after the email changes.
                if (edtAccountPassword.getText().length() > 0) {
                    edtAccountPassword.setText("");
                }


                String emailRegex = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$";
                String email = edtAccountEmail.getText().toString().trim();
                if (isValidData(emailRegex, email)) {
                    ibtnCorrectEmail.setVisibility(View.VISIBLE);
                    setibtnCreateAccountClickable();
                } else {
                    ibtnCorrectEmail.setVisibility(View.GONE);
                }


            }
        });
    }

    private void setibtnCreateAccountClickable() {
        // isShown is true only when the icon and all its ancestors are visible and it is attached,
        // so a GONE icon from a failed check counts as invalid; all three conditions must hold.
        if (ibtnCorrectEmail.isShown() && ibtnCorrectPassword.isShown() && chbAgree.isChecked()) {
            isAllValid = true;
            // Passing gives the active look and a clickable button; otherwise the gray look and a
            // non-clickable one.
            ibtnCreateAccount.setBackgroundResource(R.drawable.selector_btn_next_states);
            ibtnCreateAccount.setClickable(true);
        } else {
            isAllValid = false;
            ibtnCreateAccount.setBackgroundResource(R.drawable.shape_ibtn_solid_gray);
            ibtnCreateAccount.setClickable(false);
        }

    }

    private boolean isValidData(String regex, String data) {
        // String.matches needs the whole string to match the pattern, and compiles the regex on
        // every call.
        return data.matches(regex);
    }

    private void checkAccountAndGoToNextPage() {
        // Both fields are read and validated again at tap time, so the text sent is checked
        // independently of the watchers' last result.
        accountEmail = edtAccountEmail.getText().toString().trim();
        accountPwd = edtAccountPassword.getText().toString().trim();

        String emailPattern = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$";
        String passwordPattern = "^[a-zA-Z0-9._-]{8,16}$";
        // If either check fails nothing happens and no message is shown.
        if ((isValidData(emailPattern, accountEmail)) && (isValidData(passwordPattern, accountPwd))) {
            singUp();
        }
    }

    private void showIncorrectAccountDialog() {
        if (incorrectAccountDialog == null) {
            // Built once and reused; not cancelable, so only its positive button closes it.
            incorrectAccountDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_signUp_account_title)
                    .setMessage(R.string.dialog_signUp_account_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_signUp_account_positive_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
        }
        // Avoids a second show while already visible and any show once the activity is finishing.
        if (!incorrectAccountDialog.isShowing() && !isFinishing()) {
            incorrectAccountDialog.show();
        }
    }


    private void singUp() {
        // These reads are trimmed like the values checkAccountAndGoToNextPage checked. The checked
        // text is what createRecord receives and what is passed to VerifyAccountActivity.
        accountEmail = edtAccountEmail.getText().toString().trim();
        accountPwd = edtAccountPassword.getText().toString().trim();
        // Offline, no thread starts and the network dialog shows at once; online, the progress bar
        // stays up until mHandler hides it for whichever of the three outcomes arrives.
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            ProgressbarHelper.showProgressbar(progressbar);
            workThread = new Thread(singUpAccount);
            workThread.start();
        } else {
            showNetWorkIssueDialog();
        }
    }

    /**
     * Runs on workThread and touches no views; it reports its outcome to mHandler as one of three
     * message codes.
     */
    Runnable singUpAccount = new Runnable() {
        @Override
        public void run() {
            try {
                AskeySimpleService.Record record = AskeySimpleService.getInstance().createRecord(accountEmail, accountPwd);
                // A null record or one without a uuid is reported as SIGNUP_DUPLICATE_ACCOUNT and
                // shown as the incorrect-account dialog; an IOException becomes
                // SIGNUP_ACCOUNT_FAILURE and the network dialog.
                if (record != null && record.getUuid() != null) {
                    MessageHandler.sendMessage(mHandler, MessageHandler.SIGNUP_ACCOUNT_SUCCESS, record.getUuid());
                } else {
                    MessageHandler.sendMessage(mHandler, MessageHandler.SIGNUP_DUPLICATE_ACCOUNT, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageHandler.sendMessage(mHandler, MessageHandler.SIGNUP_ACCOUNT_FAILURE, null);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main thread's looper and handleMessage may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MessageHandler.SIGNUP_ACCOUNT_SUCCESS: //Connect to Server and get accountUuid
                    // msg.obj carries the uuid string that singUpAccount sent; it is kept in the
                    // static field and also put in the extras.
                    CreateAccountActivity.accountUuid = (String) msg.obj;
                    ProgressbarHelper.goneProgressbar(progressbar);
                    Intent intent = new Intent(CreateAccountActivity.this, VerifyAccountActivity.class);
                    intent.putExtra(ACCOUNT_EMAIL, accountEmail);
                    intent.putExtra(ACCOUNT_PWD, accountPwd);
                    intent.putExtra(ACCOUNT_UUID, CreateAccountActivity.accountUuid);
                    intent.putExtra(FROM_SINGUP, true);
                    startActivity(intent);
                    // finish removes this page, so back from the verify page does not return to
                    // the form.
                    finish();
                    break;
                case MessageHandler.SIGNUP_DUPLICATE_ACCOUNT: //No account record was returned
                    ProgressbarHelper.goneProgressbar(progressbar);
                    showIncorrectAccountDialog();
                    break;
                case MessageHandler.SIGNUP_ACCOUNT_FAILURE: //Network issue
                    ProgressbarHelper.goneProgressbar(progressbar);
                    showNetWorkIssueDialog();
                    break;
                default:

                    break;
            }
        }
    };



    private void showNetWorkIssueDialog() {
        if (netWorkIssueDialog == null) {
            // Created through DialogUtility once and kept for reuse, with the same show guards as
            // the incorrect-account dialog.
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }

        if (!netWorkIssueDialog.isShowing() && !isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    /**
     * Closes whichever of the two cached dialogs is showing; called from onPause.
     */
    private void dismissDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
        if (incorrectAccountDialog != null && incorrectAccountDialog.isShowing()) {
            incorrectAccountDialog.dismiss();
        }
    }


    private void createPopUpView() {

        // A new terms dialog is built on every tap and not kept in a field, so dismissDialog does
        // not reach it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popupwindow_layout, null);

        TextView tv = dialogView.findViewById(R.id.tv_showTerms);
        // The terms string resource is rendered as HTML by Html.fromHtml.
        tv.setText(Html.fromHtml(getResources().getString(R.string.terms_and_conditions)));

        dialogBuilder.setView(dialogView);

        ImageButton ibtnCancel = dialogView.findViewById(R.id.ibtn_cancel);
        // create must come before the listener is set so the cancel button dismisses this exact
        // dialog through the final local.
        final AlertDialog alertDialog = dialogBuilder.create();
        ibtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A sign-up still running is interrupted and its reference dropped, and the dialogs and
        // keyboard are closed as the page leaves the foreground.
        if ((workThread != null) && (workThread.isAlive())) {
            workThread.interrupt();
            workThread = null;
        }

        dismissDialog();

        HideKeyboardHelper.hideSoftKeyboard(this);

    }
}
