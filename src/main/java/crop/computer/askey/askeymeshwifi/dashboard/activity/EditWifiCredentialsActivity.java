/*
 * Lets the user change the Wi-Fi name, key and encryption of the mesh whose nodes are held in
 * DashboardActivity.meshesList, then walks them through the reboot that follows. Each field starts
 * locked; the lock buttons unlock it, and the encryption is chosen from a NumberPicker overlay. On
 * OK the new values are validated, sent to the cloud by UpdateAttrThread and to the first node by
 * ResetWifiCredentialThread, while a CountDownTimer fills a progress bar for the expected reboot
 * time and then opens a dialog that points to the system Wi-Fi settings. When the reset thread
 * reports success through the shared handler, a connectivity receiver is registered. The first
 * usable network after that re-reads the node's sysinfo and posts a notification, and tapping it
 * brings this screen back showing the submitted values.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiEncryptionHelper;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.SysInfo;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.ResetWifiCredentialThread;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.Locale;

import org.json.JSONException;

public class EditWifiCredentialsActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "LOG_TAG_"+ EditWifiCredentialsActivity.class.getSimpleName();

    /**
     * Created and registered only after a successful reset. Non-null means it is registered, which
     * stops registerWiFiReceiver from registering it twice and tells onDestroy to unregister it.
     */
    private WifiSSIDBroadcastReceiver wifiSSIDBroadcastReceiver;

    private EditText edtWifiSsid, edtWifiKey;
    private TextView txtWifiEncryption;

    private ImageButton lockForSsid, lockForKey, lockForEncryptioin;
    private Button btnDone;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    /**
     * Decides whether tapping the encryption text opens the picker. The encryption lock button
     * flips it after checkToShowEncryptionPicker has read its old value.
     */
    private boolean isEnableEncyption = false;
    /**
     * Record which text fields are unlocked, so dismissPicker can re-enable just the fields that
     * showPicker turned off.
     */
    private boolean isEnableSsid = false;
    private boolean isEnableKey = false;

    /**
     * Values read from the form when OK is pressed. They are sent to the node and the cloud, and
     * they are put back into the form after the notification brings the activity back.
     */
    private String newSsid;
    private String newWifikey;
    private String choiceWifiEncryption;

    private AlertDialog netWorkIssueDialog, meshRestartDialog;

    private UpdateAttrThread updateAttrDataThread;
    private AccountData createData;

    private LinearLayout lvPicker;
    private Toolbar toolbar;
    private TextView tvOk, tvCancel;
    private NumberPicker wifiEncryptionPicker;

    private ProgressBar pbReboot;
    /**
     * Ticks counted by the reboot timer. It is reset to zero at each start and used as elapsed
     * seconds in getRebootingProgress.
     */
    private int count = 0;
    private CountDownTimer countDownTimer;

    /**
     * Values loaded from the first node. OK compares the form against them to decide whether
     * anything changed.
     */
    private String defaultMeshEncryptName;

    private String dafaultMeshSsid ;
    private String dafaultmeshWifiKey;

    /**
     * Set once, when the first usable network appears after the reset. It blocks further
     * notifications and makes onResume restore the submitted values instead of the node's values.
     */
    private boolean isSendNotification = false;

    @Override
    public void onClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.vibration_anim));
        switch (view.getId()){
            // Unlocking the SSID also unlocks the key, and locking it locks both. The key button
            // below toggles only the key.
            case R.id.ibtn_lock_for_ssid:
                if(!edtWifiSsid.isEnabled()) {
                    enableChangeWiFiSSID(R.drawable.ic_unlock, true, Color.parseColor("#727171"));
                    enableChangeWiFiKey(R.drawable.ic_unlock, true, Color.parseColor("#727171"));
                }else{
                    enableChangeWiFiSSID(R.drawable.ic_lock,false, Color.parseColor("#c9caca"));
                    enableChangeWiFiKey(R.drawable.ic_lock,false, Color.parseColor("#c9caca"));
                }
                break;
            case R.id.ibtn_lock_for_key:
                if(!edtWifiKey.isEnabled()){
                    enableChangeWiFiKey(R.drawable.ic_unlock,true,Color.parseColor("#727171"));
                }else{
                    enableChangeWiFiKey(R.drawable.ic_lock,false,Color.parseColor("#c9caca"));
                }

                break;

            case R.id.ibtn_lock_for_encryptioin:
                // checkToShowEncryptionPicker reads the flag before it flips. From the locked
                // state it prepares the picker and shows the unlock icon, and then the flag turns
                // true.
                checkToShowEncryptionPicker();
                isEnableEncyption = !isEnableEncyption;
                break;

        }
    }

    private void checkToShowEncryptionPicker(){
        // Unlocking fills the picker and, through setFirstItem, replaces the shown encryption with
        // the picker's current entry, which is the first entry until the picker has been moved.
        if(!isEnableEncyption){
           setWifiEncryption();
            enableChangeWiFiEncryptioin(R.drawable.ic_unlock,Color.parseColor("#727171"));
        }else{
            enableChangeWiFiEncryptioin(R.drawable.ic_lock,Color.parseColor("#c9caca"));
        }
    }


//region press OK, upload cloud, reset wifi credentials
    private void pressOK(){

        // Both checks must pass before anything is sent. The cloud update starts before the node
        // reset, then the fields are locked and the OK and Cancel labels hidden, so the form
        // cannot be edited or submitted again during the reboot.
        if(isValidSsid(newSsid) && isValidWifiKey(newWifikey)) {

            HideKeyboardHelper.hideSoftKeyboard(this);
            updateCloudData();
            reSetWiFiCredential();

            setNoteGone();

            enableChangeWiFiSSID(R.drawable.ic_lock,false, Color.parseColor("#c9caca"));
            enableChangeWiFiKey(R.drawable.ic_lock,false,Color.parseColor("#c9caca"));
            enableChangeWiFiEncryptioin(R.drawable.ic_lock,Color.parseColor("#c9caca"));

        }
        // Each failing check shows its own toast, so an invalid name and an invalid key together
        // give two toasts.
        if(!isValidSsid(newSsid)){
            Toast.makeText(getApplicationContext(),"The length of new name must larger than 5 without space.",Toast.LENGTH_SHORT).show();
        }
        if(!isValidWifiKey(newWifikey)){
            Toast.makeText(getApplicationContext(),"The length of new wifi key must larger than 8 without space.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits each node's firmware string on dots. A node counts as below 72 only when the string
     * has exactly three parts, the middle part is "01" and the last part is under 72. Results are
     * ORed, so one old node marks the whole list. For example, "1.01.65" gives true, while
     * "1.01.80", "1.02.10" and "1.01" give false.
     */
    private boolean checkIsFwLessThen72(){
        boolean isFwLessThen72 = false;
        for(Mesh mesh: DashboardActivity.meshesList) {
            String fwInfoS = mesh.getFirmwareInfo();
            String[] version_parts = fwInfoS.split("\\.");
            if(version_parts.length == 3 && version_parts[1].equals("01")){
                isFwLessThen72 |= ((Integer.parseInt(version_parts[2])) < 72);
            }else {
                isFwLessThen72 |= false;
            }
        }
        Log.e(TAG, "checkFWtoShowView  isFwLessThen72: " + isFwLessThen72);
        return isFwLessThen72;
    }


    private void reSetWiFiCredential(){
        // Old firmware uses REBOOTING_PERIOD for the progress timer and newer firmware uses
        // NEW_FW_REBOOTING_PERIOD, and the flag also goes to the thread. The reset targets only
        // the first node's IP. The progress bar starts at once and does not wait for the thread's
        // result.
        boolean isFwLessThen72 = checkIsFwLessThen72();
        int rebootTime = isFwLessThen72 ? Constant.REBOOTING_PERIOD : Constant.NEW_FW_REBOOTING_PERIOD;
        (new ResetWifiCredentialThread(handler,DashboardActivity.meshesList.get(0).getIP(), newSsid,newWifikey,choiceWifiEncryption,isFwLessThen72)).start();
        showRebootingProgressBar(rebootTime);
    }

//endregion

//region lock / unlock fields

    private void enableChangeWiFiSSID(int imageid, boolean enable, int color){
        // Keeps the icon, editability, text colour and isEnableSsid in step. showPicker and
        // dismissPicker rely on the flag, not on the field's enabled state.
        lockForSsid.setImageResource(imageid);
        edtWifiSsid.setEnabled(enable);
        edtWifiSsid.setTextColor(color);
        isEnableSsid = enable;
    }
    private void enableChangeWiFiKey(int imageid, boolean enable, int color){
        lockForKey.setImageResource(imageid);
        edtWifiKey.setEnabled(enable);
        edtWifiKey.setTextColor(color);
        isEnableKey = enable;
        // An unlocked key is shown as plain text, and a locked key is masked as a password.
        if(isEnableKey){
            edtWifiKey.setInputType(InputType.TYPE_CLASS_TEXT);
        }else{
            edtWifiKey.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void enableChangeWiFiEncryptioin(int imageid, int color){
        // Changes only the icon and the colour. Whether the picker can open depends on
        // isEnableEncyption, which is toggled in onClick.
        lockForEncryptioin.setImageResource(imageid);
        txtWifiEncryption.setTextColor(color);
    }
//endregion

    private void registerWiFiReceiver(){
        // Listens for connectivity changes. The null check keeps a second successful reset from
        // registering another receiver.
        IntentFilter wifiFilter  = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if(wifiSSIDBroadcastReceiver == null) {
            wifiSSIDBroadcastReceiver = new WifiSSIDBroadcastReceiver();
            registerReceiver(wifiSSIDBroadcastReceiver, wifiFilter);
        }
    }

//region life cycle
    @Override
    protected void onResume() {
        super.onResume();
        // Looks up the toolbar views and attaches their listeners on every resume. showPicker,
        // setNoteGone and setCanceledOnTouchOutside use the fields set here.
        setToolbarClick();
        // After a notification tap, the form shows the values submitted earlier and every
        // notification from this app is cleared. Otherwise the form is reloaded from the first
        // node.
        if(isSendNotification) {
            afterClickNotification();
            clearNotification();
        }else{
            initWifiCredential();
            initWifiEncryption();
        }

    }

    private void afterClickNotification(){
        btnDone.setVisibility(View.VISIBLE);
        setNoteGone();
        edtWifiSsid.setText(newSsid);
        edtWifiKey.setText(newWifikey);
        txtWifiEncryption.setText(choiceWifiEncryption);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running cloud upload when the screen leaves the foreground. The reset thread and
        // the reboot timer keep running.
        if(updateAttrDataThread!= null && updateAttrDataThread.isAlive()){
            updateAttrDataThread.interrupt();
            updateAttrDataThread = null;
        }
        HideKeyboardHelper.hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver only if it was registered, cancels the reboot timer so its
        // callbacks stop updating the views, and closes any open dialog.
        if(wifiSSIDBroadcastReceiver != null) {
            unregisterReceiver(wifiSSIDBroadcastReceiver);
            wifiSSIDBroadcastReceiver = null;
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wifi_credentials);
        Utility.keepScreenOn(this);
        HideKeyboardHelper.setupUI(this,findViewById(R.id.activity_edit_wifi_credentials));

        (new TextFontHelper(getAssets(),"fonts/Roboto-Regular.ttf")).replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
        // The regular Roboto face is applied to the views under the content root first, and then
        // the Medium face to the toolbar title.
        TextFontHelper.setSpecialFonts(getAssets(),(TextView)findViewById(R.id.toolbar_title),"Medium");

        edtWifiSsid = (EditText)findViewById(R.id.edt_edit_credentials_wifi_name);
        edtWifiKey = (EditText)findViewById(R.id.edt_edit_credentials_wifi_password);
        txtWifiEncryption = (TextView) findViewById(R.id.txt_edit_credentials_wifi_encryption);

        lockForSsid = (ImageButton)findViewById(R.id.ibtn_lock_for_ssid);

        // The picker opens only while encryption is unlocked. Each opening rebuilds it and copies
        // its current entry into the text, and a tap while locked just hides it.
        txtWifiEncryption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isEnableEncyption) {
                    showPicker();
                    setWifiEncryption();
                }else{
                    dismissPicker();
                }

            }
        });

        connectivityManager = (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        lockForSsid.setOnClickListener(this);

        lockForKey = (ImageButton)findViewById(R.id.ibtn_lock_for_key);
        lockForKey.setOnClickListener(this);

        lockForEncryptioin = (ImageButton)findViewById(R.id.ibtn_lock_for_encryptioin);
        lockForEncryptioin.setOnClickListener(this);


        btnDone = (Button)findViewById(R.id.btn_done);
        // Done only closes the screen. afterClickNotification makes it visible once the OK and
        // Cancel labels have been hidden.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initPicker();

        initProgressBar();

    }
//endregion

    private void setToolbarClick(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        tvOk = (TextView)findViewById(R.id.toolbar_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is read before the change check, so pressOK and the reset thread see
                // exactly these values.
                newSsid = edtWifiSsid.getText().toString();
                newWifikey = edtWifiKey.getText().toString();
                choiceWifiEncryption = txtWifiEncryption.getText().toString();
                // If nothing changed, the screen closes without submitting. When meshesList is
                // null or empty there is no node to change, so it closes too.
                if(DashboardActivity.meshesList == null || DashboardActivity.meshesList.isEmpty() || newSsid.equals(dafaultMeshSsid) && newWifikey.equals(dafaultmeshWifiKey) && choiceWifiEncryption.equals(defaultMeshEncryptName))
                {
                    finish();
                }else {
                    pressOK();
                }
            }
        });

        tvCancel  = (TextView)findViewById(R.id.toolbar_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Does nothing when meshesList is null or empty, which leaves the layout's text in place and
     * the comparison values null. Otherwise the first node's SSID and password fill both the form
     * and the comparison values.
     */
    private void initWifiCredential(){
        Mesh mesh;

        if(DashboardActivity.meshesList == null || DashboardActivity.meshesList.size() == 0){
            return;
        }else{
            mesh = DashboardActivity.meshesList.get(0);

            dafaultMeshSsid = mesh.getSSID();
            dafaultmeshWifiKey = mesh.getmPassword();

            edtWifiSsid.setText(dafaultMeshSsid);
            edtWifiKey.setText(dafaultmeshWifiKey);
        }
    }

    private void initWifiEncryption(){
        if(DashboardActivity.meshesList == null || DashboardActivity.meshesList.size() == 0){
            return;
        }else{
            // The node's numeric mode becomes a display name through WifiEncryptionHelper. That
            // name serves both as the default and as the current choice.
            int encryption = DashboardActivity.meshesList.get(0).getEncryptionMode();

            defaultMeshEncryptName = WifiEncryptionHelper.getEncryptName(encryption);

            txtWifiEncryption.setText(defaultMeshEncryptName);
            choiceWifiEncryption = defaultMeshEncryptName;
        }
    }

    //region broadcastReceiver
    class WifiSSIDBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The sticky broadcast delivered at registration is the state before the reboot.
            if (isInitialStickyBroadcast()) return;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                // Any available network of any type counts as connectivity coming back. Each such
                // event starts a new sysinfo read, but the notification is sent only once.
                if (netInfo != null && netInfo.isAvailable()) {
                    netInfo.getTypeName();
                    (new Thread(getWifiCredentials)).start();

                    if(!isSendNotification) {
                        isSendNotification = true;
                        sendNotification();
                    }
                }
            }else{
                LOG.d(TAG + "mark","沒有網路");
            }
        }
    }

    /**
     * Only RESET_WIFI_CREDENTIAL_FINISH (with its result) and RESET_WIFI_CREDENTIAL_FAILURE are
     * handled. UpdateAttrThread posts to this same handler, and any other code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MessageHandler.RESET_WIFI_CREDENTIAL_FAILURE:
                    LOG.e(TAG,"RESET_WIFI_CREDENTIAL_FAILURE");
                    break;

                // the thread sends true or false
                case MessageHandler.RESET_WIFI_CREDENTIAL_FINISH:
                    // A false result is only logged, so the receiver is not registered and no
                    // notification follows.
                    if (!(boolean) msg.obj) {
                        LOG.e(TAG,"RESET_WIFI_CREDENTIAL_FAILURE");
                        break;
                    }
                    // Stores the new name and key joined by a comma under NEW_SSID_PASSWORD_KEY,
                    // for example "MyMesh,secret123".
                    String newSSIDAuthen = newSsid + "," + newWifikey;
                    SharedPreferencesData.saveKeyAndData(getApplication(),SharedPreferencesData.NEW_SSID_PASSWORD_KEY,newSSIDAuthen);
                    // This loop only logs each saved network's id and SSID.
                    for(WifiConfiguration configuration: wifiManager.getConfiguredNetworks()){
                        LOG.i(TAG,String.format(Locale.US,"[%d][%s]",configuration.networkId,configuration.SSID));
                    }
                    registerWiFiReceiver();
                    break;
            }
        }
    };

    private boolean isValidWifiKey(String key){
        // A key needs at least 8 characters and no space. "abcd1234" passes, while "abcd 1234",
        // "abc123" and null fail.
        return key != null && key.length() >= 8 && !key.contains(" ");
    }

    private boolean isValidSsid(String ssid){
        // A name needs at least 5 characters and no space. "Mesh1" passes, while "Mesh" and "My
        // Mesh" fail.
        return ssid != null && ssid.length() >= 5 && !ssid.contains(" ");
    }
//endregion

    private void updateCloudData() {
        // Builds the cloud record with the new name and key, status "finish", and the stored
        // Wi-Fi, device list and room data kept as they are. It is uploaded only if the internet
        // is reachable; otherwise a dialog reports the missing connection, and pressOK still goes
        // on to reset the node.
        createData = new AccountData();
        createData.setCurrentSsid(newSsid);
        createData.setCurrentWiFiKey(newWifikey);
        createData.setStatus("finish");
        createData.setNoChangedDefaultWiFiData(getApplication());
        createData.setNoChangedDeviceListData(getApplication());
        createData.setNoChangedMeshRoomData(getApplication());
        String userUUID = AccountData.getUserUUID(getApplication());
        if(WiFiHelper.isInternetConnected(getApplicationContext())) {
            updateAttrDataThread = new UpdateAttrThread(handler, userUUID, createData.attrData());
            updateAttrDataThread.start();
        }
        else {
            showNetWorkIssueDialog();
        }
    }

    private void showNetWorkIssueDialog(){
        // The dialog is built once and reused. It is not shown again while visible or once the
        // activity is finishing.
        if(netWorkIssueDialog == null){
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }
        if(!netWorkIssueDialog.isShowing() && !isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissDialog(){
        if(netWorkIssueDialog != null){
            if(netWorkIssueDialog.isShowing()){
                netWorkIssueDialog.dismiss();
            }
        }
        if(meshRestartDialog != null){
            if(meshRestartDialog.isShowing()){
                meshRestartDialog.dismiss();
            }
        }
    }

 //region picker
    private void initPicker(){
        lvPicker = (LinearLayout)findViewById(R.id.lv_picker);
        wifiEncryptionPicker = (NumberPicker)findViewById(R.id.numberPicker1);
    }

    private void setWifiEncryption(){
        // The range 0 to length minus 1 matches the array, so newVal in the listener always
        // indexes it. Blocking descendant focus stops the picker's text from being edited with the
        // keyboard.
        final String[] encryptions = getResources().getStringArray(R.array.fragment_wifi_encryption_selections);

        wifiEncryptionPicker.setMinValue(0);
        wifiEncryptionPicker.setMaxValue(encryptions.length-1);
        wifiEncryptionPicker.setDisplayedValues(encryptions);
        wifiEncryptionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS );

        setFirstItem(encryptions);

        NumberPicker.OnValueChangeListener myValueChangedListener = new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Each scroll updates both the stored choice and the shown text at once, so OK
                // sees the last entry picked.
                choiceWifiEncryption = encryptions[newVal];
                txtWifiEncryption.setText(choiceWifiEncryption);

            }
        };

        wifiEncryptionPicker.setOnValueChangedListener(myValueChangedListener);
    }

    private void setFirstItem(String[] encryptions){
        choiceWifiEncryption = encryptions[wifiEncryptionPicker.getValue()];
        txtWifiEncryption.setText(choiceWifiEncryption);

    }

    private void setLvGrayPart(){
        // Tapping the picker's backdrop layout closes the picker. The listener is attached again
        // each time the picker is shown.
        lvPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPicker();

            }
        });
    }

    private void showPicker(){
        // While the picker is up, the lock buttons and OK/Cancel are disabled and unlocked fields
        // are turned off. isEnableSsid and isEnableKey stay set, so dismissPicker knows which
        // fields to restore.
        lvPicker.setVisibility(View.VISIBLE);
        lockForSsid.setClickable(false);
        lockForKey.setClickable(false);
        lockForEncryptioin.setClickable(false);
        tvOk.setEnabled(false);
        tvCancel.setEnabled(false);
        setLvGrayPart();
        if(isEnableSsid) {
            edtWifiSsid.setEnabled(false);
        }
        if(isEnableKey) {
            edtWifiKey.setEnabled(false);
        }

    }

    private void dismissPicker(){
        lvPicker.setVisibility(View.INVISIBLE);
        lockForSsid.setClickable(true);
        lockForKey.setClickable(true);
        lockForEncryptioin.setClickable(true);
        tvOk.setEnabled(true);
        tvCancel.setEnabled(true);
        // Re-enables only fields whose flags say they were unlocked and that are currently off, so
        // locked fields stay locked.
        if(isEnableSsid && !edtWifiSsid.isEnabled()) {
            edtWifiSsid.setEnabled(true);
        }
        if(isEnableKey && !edtWifiKey.isEnabled()) {
            edtWifiKey.setEnabled(true);
        }
    }
//endregion

//region rebooting progressbar
    private void initProgressBar(){
        pbReboot = (ProgressBar) findViewById(R.id.pb_reboot);
    }

    private int getRebootingProgress(int rebootTime, int countSec){
        // Percent of the reboot elapsed, from whole seconds: countSec times 100 divided by
        // rebootTime in seconds, with integer division. For rebootTime 120000 and countSec 30 that
        // is 3000/120 = 25. rebootTime must be at least 1000 so the divisor is not zero.
        return (countSec * 100)/(rebootTime/1000);
    }

    /**
     * Runs on its own thread when the network returns. It asks the first node for sysinfo and
     * copies the wlanap2Gssid1 and wlanap2Gpassphrase1 entries into DashboardActivity's static
     * fields; a parse failure is only logged and leaves those fields unchanged.
     */
    Runnable getWifiCredentials = new Runnable() {
        @Override
        public void run() {
            String cmdStr = AdvancedCgiCmd.getCmd("sysinfo");
            String ipAddr = DashboardActivity.meshesList.get(0).getIP();
            String meshSysInfo = AdvancedCgiCmd.execute(ipAddr,cmdStr,5000);
            try {
                SysInfo sysInfo = new SysInfo(meshSysInfo);
                DashboardActivity.meshSSID = sysInfo.get("wlanap2Gssid1");
                DashboardActivity.meshWifiKey = sysInfo.get("wlanap2Gpassphrase1");
            } catch (JSONException e) {
                LOG.e(TAG, String.format(Locale.US,"mesh[%d]: set sysInfo failed => meshSysInfo: %s ",0, meshSysInfo));
            }
        }
    };

    private void showRebootingProgressBar(final int rebootTime){
        visibleRebootProgressBar();
        // Shows the panel, removes the toolbar's navigation icon and disables the lock buttons
        // before counting starts, so the form stays as sent during the reboot.
        setCanceledOnTouchOutside();
        count = 0;
        // Ticks once a second for rebootTime milliseconds. onFinish forces 100 because the last
        // tick may fall short, hides the panel, and shows the restart dialog one second later.
        countDownTimer = (new CountDownTimer(rebootTime,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count++;
                int progress = getRebootingProgress(rebootTime,count);
                pbReboot.setProgress(progress);
                LOG.i(TAG, String.format(Locale.US,"rebooting progress[%d]",progress));
            }

            @Override
            public void onFinish() {
                count++;
                pbReboot.setProgress(100);
                hideProgressBar();
                delayToShowDialog();

            }
        });
        countDownTimer.start();
    }

    private void delayToShowDialog(){
        // Waits one second on the main thread. The dialog is then skipped if it is already showing
        // or the activity is finishing.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pbReboot.setVisibility(View.INVISIBLE);
                showMeshRestartDialog();
            }
        },1000);
    }


    private void showMeshRestartDialog(){
        // Built once and not cancelable, so its only button is the way out, and that button opens
        // the system Wi-Fi settings.
        if(meshRestartDialog == null){
            meshRestartDialog = (new AlertDialog.Builder(EditWifiCredentialsActivity.this))
                    .setTitle(R.string.dialog_mesh_all_set_title)
                    .setMessage(R.string.dialog_mesh_all_set_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_mesh_all_set_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            dialog.dismiss();
                        }
                    }).create();
        }

        if(!meshRestartDialog.isShowing() && !isFinishing()) {
            meshRestartDialog.show();
        }

    }

    private void setCanceledOnTouchOutside(){
        toolbar.setNavigationIcon(null);
        lockForSsid.setClickable(false);
        lockForKey.setClickable(false);
        lockForEncryptioin.setClickable(false);
    }


    private void visibleRebootProgressBar(){
        findViewById(R.id.lilay_reboot).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        findViewById(R.id.lilay_reboot).setVisibility(View.GONE);
    }
//endregion

//region notification

    private void sendNotification() {
        // Uses the fixed id 0, so a later notify replaces it. Auto-cancel removes it on tap, and
        // its intent reopens this activity.
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this);
        notificationCompat.setSmallIcon(R.mipmap.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.fragment_wifi_credentials_notification_title))
                .setContentText(getResources().getString(R.string.fragment_wifi_credentials_notification_text))
                .setAutoCancel(true)
                .setDefaults(setNotificationDefaults())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(setNotificationIntent());

        ( (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationCompat.build());
    }

    private PendingIntent setNotificationIntent(){
        Intent notifyIntent = new Intent(getApplicationContext(), EditWifiCredentialsActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an instance still in the task forward instead of
        // stacking a new one, so its fields, including isSendNotification, are still set when
        // onResume runs. The request code is the current time cast to int.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(),
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setNoteGone(){
        // Hides both notes and the OK and Cancel labels. It runs when the reset is sent and again
        // after returning from the notification.
        findViewById(R.id.note_2).setVisibility(View.GONE);
        findViewById(R.id.note_1).setVisibility(View.GONE);
        tvOk.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
    }

    private int setNotificationDefaults(){
        // Sound, vibration and lights all follow the device's default settings.
        return (NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_VIBRATE|NotificationCompat.DEFAULT_LIGHTS);
    }

    /**
     * Cancels every notification this app has posted, not only the one with id 0.
     */
    private void clearNotification(){
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

//endregion

}
