/*
 * Lets the user choose a new Wi-Fi name and key for the mesh network, or skip and keep the default
 * ones. Two text watchers show the create button only while both fields are valid. Create stores
 * the trimmed values in the static FirstAccessPointActivity.mHttpMeshInfo and moves to
 * ApplyWiFiSettingActivity. Skip loads the default name and key, saves them, and sends a
 * "setNewSSID" status to the cloud on an UpdateAttrThread. That thread reports back through
 * mHandler, which opens AddMeshNodeActivity on success and shows the no-internet dialog on
 * failure.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.ApplyWiFiSettingActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

public class ModifyWiFiSettingFragment extends Fragment {

    private EditText edtWifiSsid, edtWifiKey;
    private ImageButton ibtnCreateWifi;
    private Toolbar toolbar;
    private TextView subtitle, toolbarTitle;
    private Button btnSkip, btnCopyPwd;
    private ProgressBar progressbar;

    /**
     * Kept in a field so onPause can interrupt the upload while it is still alive.
     */
    private UpdateAttrThread updateAttrDataThread;
    private AccountData createData;

    /**
     * Set by either the create click or the skip click; updateCloudData reads them, so they must
     * be filled before it runs.
     */
    private String newWifiSsid, newWifikey;

    /**
     * Created on first use and reused, so repeated failures show the same dialog instead of
     * stacking new ones.
     */
    private AlertDialog netWorkIssueDialog;

    private static final String TAG = "LOG_TAG_" + ModifyWiFiSettingFragment.class.getSimpleName();

    /**
     * Receives the UpdateAttrThread result; msg.obj is cast straight to boolean, so that message
     * must carry a Boolean. Messages with any other what value are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // result of the cloud attribute update
            if (msg.what == MessageHandler.UPDATE_ATTR_DATA_FINISH) {
                // Hidden on both outcomes because updateCloudData showed the bar before starting
                // the thread.
                ProgressbarHelper.goneProgressbar(progressbar);
                if((boolean) msg.obj){

                    Intent intent = new Intent(getActivity(), AddMeshNodeActivity.class);
                    startActivity(intent);
                    // Finishing removes this setup screen, so pressing back in AddMeshNodeActivity
                    // does not return here.
                    getActivity().finish();
                }else{
                    showNetWorkIssueDialog();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_wifi_setting, container, false);
        HideKeyboardHelper.setupUI(getActivity(), view.findViewById(R.id.fragment_set_wifi_setting));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back arrow swaps SetLocationFragment into activity_fragment_container.
                FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.activity_fragment_container, new SetLocationFragment());
            }
        });
        initView(view);
        // Runs after initView, because progressbar is only bound there.
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);

        return view;
    }

    private void initView(View view) {
        ibtnCreateWifi = view.findViewById(R.id.ibtn_create_wifi);
        edtWifiSsid = view.findViewById(R.id.edt_wifi_ssid);
        edtWifiKey = view.findViewById(R.id.edt_wifi_key);
        btnSkip = view.findViewById(R.id.btn_skip);
        btnCopyPwd = view.findViewById(R.id.btn_copy_pwd);
        progressbar = view.findViewById(R.id.progress_bar);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        (new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf")).replaceFonts((ViewGroup) this.getView());

        // The two special fonts are set after the regular font is applied to the whole view tree,
        // so they take effect on the title and subtitle.
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached on every resume, after onCreateView has bound the views.
        setListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(updateAttrDataThread != null && updateAttrDataThread.isAlive()){
            updateAttrDataThread.interrupt();
        }

        dismissNetWorkIssueDialog();
        HideKeyboardHelper.hideSoftKeyboard(getActivity());
    }

    /**
     * set button listener method
     */
    private void setListener(){

        checkEditSSID();
        checkEditWiFi();
        setIbtnCreateWifi();
        setBtnCopyPwd();
        setBtnSkip();
    }

    private void checkEditSSID(){
        // check edt_wifi_ssid
        edtWifiSsid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Both fields are trimmed and then checked against the whole pattern. For example,
                // name "home" (4 chars) with key "abcd1234" (8 chars) shows the button. "my wifi"
                // fails because of the space, and key "abc123" fails because it is under 8 chars.
                if (isValidData("[_a-zA-Z0-9-]{4,20}", edtWifiSsid.getText().toString().trim()) &&
                        isValidData("[_a-zA-Z0-9-]{8,20}", edtWifiKey.getText().toString().trim())) {
                    ibtnCreateWifi.setVisibility(View.VISIBLE);
                } else {
                    ibtnCreateWifi.setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkEditWiFi(){
        // check edt_wifi_key
        edtWifiKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name watcher, so an edit in either field re-checks both.
                if (isValidData("[_a-zA-Z0-9-]{4,20}", edtWifiSsid.getText().toString().trim()) &&
                        isValidData("[_a-zA-Z0-9-]{8,20}", edtWifiKey.getText().toString().trim())) {
                    ibtnCreateWifi.setVisibility(View.VISIBLE);
                } else {
                    ibtnCreateWifi.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setIbtnCreateWifi(){

        ibtnCreateWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed the same way the watchers trimmed them, so the stored values are the
                // ones that were validated.
                newWifiSsid = edtWifiSsid.getText().toString().trim();
                newWifikey = edtWifiKey.getText().toString().trim();

                // Held in a static field of FirstAccessPointActivity, so the values outlive this
                // fragment after its activity finishes.
                FirstAccessPointActivity.mHttpMeshInfo.setUserNewWiFiSsid(newWifiSsid);
                FirstAccessPointActivity.mHttpMeshInfo.setUserNewWiFiKey(newWifikey);

                Intent intent = new Intent(getActivity(), ApplyWiFiSettingActivity.class);
                startActivity(intent);
                getActivity().finish();

                // Clears the static flag of ApplyWiFiSettingActivity to false for this new
                // attempt.
                ApplyWiFiSettingActivity.resetWiFiCredentialSuccess = false;
            }
        });
    }

    private void setBtnCopyPwd(){
        btnCopyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                 // The key is copied only while the create button is shown, that is, while both
                 // fields are valid. The copied text is not trimmed, so "abcd1234 " keeps its
                 // trailing space.
                 if(ibtnCreateWifi.isShown()){
                     String pwd = edtWifiKey.getText().toString();
                     ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                     ClipData clip = ClipData.newPlainText("PWD", pwd);
                     clipboard.setPrimaryClip(clip);
                 }else{
                     LOG.d(TAG,"btn is not show");
                 }

            }
        });
    }

    private void setBtnSkip(){
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // keep the default credentials and report them to the cloud
                newWifiSsid = SharedPreferencesData.getDefaultSSID(getActivity().getApplication());
                newWifikey = SharedPreferencesData.getDefaultWiFiKey(getActivity().getApplication());

                // Saved as one comma-joined string; for example, name "mesh" with key "abc12345"
                // is stored as "mesh,abc12345".
                SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), "New_SSID_Password_Key", newWifiSsid + "," + newWifikey);
                updateCloudData();
            }
        });
    }


    /**
     * Records status "setNewSSID" both in preferences and in the AccountData payload, then sends
     * that payload for the user's UUID.
     */
    private void updateCloudData() {

        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), "status", "setNewSSID");
        createData = new AccountData();
        createData.setStatus("setNewSSID");
        createData.setCurrentSsid(newWifiSsid);
        createData.setCurrentWiFiKey(newWifikey);
        createData.setNoChangedDefaultWiFiData(getActivity().getApplication());
        String userUUID = AccountData.getUserUUID(getActivity().getApplication());

        // With no connection, no thread is started; the dialog appears at once and the progress
        // bar stays hidden.
        if (WiFiHelper.isInternetConnected(getActivity().getApplicationContext())) {
            ProgressbarHelper.showProgressbar(progressbar);

            updateAttrDataThread = new UpdateAttrThread(mHandler, userUUID, createData.attrData());
            updateAttrDataThread.start();
        } else {

            showNetWorkIssueDialog();
        }
    }

    private void showNetWorkIssueDialog() {

        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }
        // Skips showing when the dialog is already up or when the activity is closing, since a
        // dialog cannot be shown on a finishing activity's window.
        if (!netWorkIssueDialog.isShowing() && !getActivity().isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissNetWorkIssueDialog() {

        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
    }

    private boolean isValidData(String regex, String data) {
        // String.matches must cover the whole input, so "home!" fails even though "home" alone
        // would pass.
        return data.matches(regex);
    }
}
