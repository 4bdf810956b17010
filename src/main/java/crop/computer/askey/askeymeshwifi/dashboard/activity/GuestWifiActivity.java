/*
 * Shows the guest Wi‑Fi settings screen: guest devices taken from DashboardActivity's static
 * device list, editable guest SSID and password fields, and an on/off switch. Both changes go to
 * the first entry of DashboardActivity.meshesList through a GuestWifiSettingThread, and at most
 * one such thread runs at a time. The thread reports back through a weak-reference Handler, which
 * either writes the result into the shared DashboardActivity.mainGuestWifiConfig or rolls the UI
 * back. While a request is pending, a CountDownTimer drives a progress panel that replaces the
 * controls. After a success, a connectivity receiver reconnects the phone to the first mesh node's
 * SSID, and the lifecycle methods remove that receiver again.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.adapter.DeviceListAdapter;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiAdminHelper;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.GuestWifiSettingThread;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles the full-screen, share and apply buttons in onClick; the switch and the text fields get
 * their own anonymous listeners.
 */
public class GuestWifiActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "LOG_TAG_" + GuestWifiActivity.class.getSimpleName();
    private TextView txtActiveStatus;
    /**
     * Last on/off state the screen asked for. Validation failures restore the switch to this
     * value, and a failed state change flips both the switch and this flag back.
     */
    private boolean isGuestWifiEnabled = false;
    private Switch swGuestWifiEnable;
    private RecyclerView rcGuestDeviceList;
    private ArrayList<Device> guestList;
    /**
     * Built during field initialisation so the setting thread can post to it; the activity is held
     * only weakly.
     */
    private GuestWifiActivityHandler guestWifiActivityHandler = new GuestWifiActivityHandler(this);
    /**
     * Non-null while a request is in flight. Both apply paths start a thread only when this is
     * null, and both result handlers reset it, which keeps requests to one at a time.
     */
    private GuestWifiSettingThread guestWifiSettingThread;
    private ProgressBar pbReboot;
    /**
     * Kept so onDestroy can cancel the countdown that is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Ticks counted since the current countdown started; showRebootingProgressBar resets it to
     * zero.
     */
    private int count = 0;
    private DeviceListAdapter deviceListAdapter;
    private EditText edtGuestWifiSSID;
    private EditText edtGuestWifiPassword;
    /**
     * Baseline loaded in onResume, with a default put in place of an empty value; the SSID watcher
     * compares edits against it.
     */
    private String currentGuestWifiSSID;
    /**
     * Password baseline, filled and used the same way as the SSID baseline.
     */
    private String currentGuestWifiPassword;
    private boolean isReceiverRegistered = false;
    private WifiSSIDBroadcastReceiver wifiSSIDBroadcastReceiver = new WifiSSIDBroadcastReceiver();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, so results posted by the setting thread are handled there, where views can be
     * updated.
     */
    private static class GuestWifiActivityHandler extends Handler {
        private final WeakReference<GuestWifiActivity> mActivity;

        public GuestWifiActivityHandler(GuestWifiActivity activity) {
            this.mActivity = new WeakReference<GuestWifiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected, and the message is then
            // dropped.
            GuestWifiActivity activity = this.mActivity.get();

            if (activity != null) {
                // GUEST_WIFI_SETTING_FAILURE carries a String reason and is treated as a failed
                // credential change (part 0). The two APPLY_ALL messages carry an int part: 0 is
                // SSID/password, 1 is the on/off state.
                switch (msg.what) {
                    case MessageHandler.GUEST_WIFI_SETTING_FAILURE:
                        Toast.makeText(activity, "Fail" + " :" + msg.obj, Toast.LENGTH_SHORT).show();
                        activity.updateApplyFailure(0);
                        break;

                    case MessageHandler.GUEST_WIFI_SETTING_APPLY_ALL_FAILURE:
                        // The cast unboxes msg.obj, so the sender has to put an Integer there.
                        int failurePart = (int) msg.obj;
                        activity.updateApplyFailure(failurePart);
                        break;
                    case MessageHandler.GUEST_WIFI_SETTING_APPLY_ALL_SUCCESS:
                        int updatePart = (int) msg.obj;
                        // Listening for connectivity changes from this point lets the receiver
                        // rejoin the mesh SSID once the network returns after the apply.
                        activity.registerDetectingTargetSSIDListener();
                        activity.updateWhenApplySuccess(updatePart);
                        break;
                }
            }
        }
    }

    /**
     * Rolls the UI back after a failed request. Part 0 refills both fields from the shared config.
     * Part 1 flips the switch and the flag. Example: the config says off, the user turns the
     * switch on and isGuestWifiEnabled becomes true. On failure setChecked(false) matches the
     * config, so the switch listener returns without sending anything, and the flag goes back to
     * false.
     */
    private void updateApplyFailure(int updatePart) {
        guestWifiSettingThread = null;
        if (updatePart == 0) {
            edtGuestWifiSSID.setText(DashboardActivity.mainGuestWifiConfig.getSsid());
            edtGuestWifiPassword.setText(DashboardActivity.mainGuestWifiConfig.getPassword());
        } else if (updatePart == 1) {
            swGuestWifiEnable.setChecked(!isGuestWifiEnabled);
            isGuestWifiEnabled = !isGuestWifiEnabled;
        }
    }

    /**
     * Commits a confirmed change to the shared config, which the switch listener compares against
     * and onResume reloads from. Part 0 reads the SSID and password back from the fields rather
     * than from the request.
     */
    private void updateWhenApplySuccess(int updatePart) {
        guestWifiSettingThread = null;

        if (updatePart == 0) {
            String ssid = edtGuestWifiSSID.getText().toString();
            String password = edtGuestWifiPassword.getText().toString();
            DashboardActivity.mainGuestWifiConfig.setSsid(ssid);
            DashboardActivity.mainGuestWifiConfig.setPassword(password);
        } else if (updatePart == 1) {
            DashboardActivity.mainGuestWifiConfig.setWifiEnable(isGuestWifiEnabled);
        }
    }

    /**
     * isReceiverRegistered lets onPause and onDestroy unregister the receiver only when it was
     * registered.
     */
    private void registerDetectingTargetSSIDListener() {
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiSSIDBroadcastReceiver, intentFilter);
        isReceiverRegistered = true;
    }

    /**
     * Inner, not static, so it can reach the activity's application context.
     */
    public class WifiSSIDBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

                // Acts only when there is an active network that is available. It reconnects using
                // the saved network id of the first mesh node's SSID, unless the phone is already
                // on that SSID.
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    // Index 0 of meshesList is treated as the master node here and in both apply
                    // paths.
                    String targetSSID = DashboardActivity.meshesList.get(0).getSSID();
                    int netId = WifiAdminHelper.getExistingSSIDNetId(targetSSID, wifiManager);
                    if (!WifiAdminHelper.checkCurrentWifi(wifiManager, targetSSID)) {
                        WifiAdminHelper.reconnectNetwork(netId, wifiManager);
                    }
                }
            } else {
                LOG.d(TAG + "mark", "no connection!");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver lives until the screen is paused; one registered while paused, until destroy.
        if (isReceiverRegistered) {
            unregisterReceiver(wifiSSIDBroadcastReceiver);
            isReceiverRegistered = false;
        }
        // Closes any open soft keyboard when the screen leaves the foreground.
        HideKeyboardHelper.hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from reaching this destroyed screen's
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A success handled while paused registers the receiver after onPause.
        if (isReceiverRegistered) {
            unregisterReceiver(wifiSSIDBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_wifi);
        Utility.keepScreenOn(this);
        HideKeyboardHelper.setupUI(this, findViewById(R.id.activity_guest_wifi)); //hide keyboard when touch outside of edittext
        TextFontHelper font = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        font.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        // initData has to run before initRecyclerView, which hands guestList to the adapter. The
        // switch and the fields are only bound here; onResume fills them.
        initData();
        initToolbar();
        initTxt();
        initProgressBar();
        initSwitch();
        initEdit();
        initRecyclerView();
        initButton();
    }


    /**
     * All three buttons are routed to this activity's onClick.
     */
    private void initButton() {
        findViewById(R.id.btn_full_screen).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.ibtn_apply_guest_credentials).setOnClickListener(this);
    }

    private void initProgressBar() {
        pbReboot = (ProgressBar) findViewById(R.id.pb_reboot);
    }

    private void initData() {
        guestList = new ArrayList<>();
    }

    private void initRecyclerView() {
        rcGuestDeviceList = (RecyclerView) findViewById(R.id.rc_guest_device_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcGuestDeviceList.setLayoutManager(layoutManager);
        // onResume fills this same guestList instance and then calls notifyDataSetChanged.
        deviceListAdapter = new DeviceListAdapter(guestList);
        rcGuestDeviceList.setAdapter(deviceListAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rcGuestDeviceList.getContext(),
                layoutManager.getOrientation());
        rcGuestDeviceList.addItemDecoration(dividerItemDecoration);
    }

    private void initEdit() {
        edtGuestWifiSSID = (EditText) findViewById(R.id.edt_guest_wifi_ssid);
        edtGuestWifiPassword = (EditText) findViewById(R.id.edt_guest_wifi_password);
    }

    /**
     * Adds watchers that compare every edit with its baseline and toggle the apply button. It also
     * adds click handlers that make a field focusable and open the keyboard. onClick clears
     * focusability after an apply, so tapping a field is what allows editing again.
     */
    private void judgeTextChanged() {
        edtGuestWifiSSID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s already holds the text as it is after the change.
                judgeSsidChanged(s, currentGuestWifiSSID);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtGuestWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtGuestWifiSSID.setFocusable(true);
                edtGuestWifiSSID.setFocusableInTouchMode(true);
                edtGuestWifiSSID.requestFocus();

                HideKeyboardHelper.showSoftKeyboard(GuestWifiActivity.this, edtGuestWifiSSID);
            }
        });
        edtGuestWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgePasswordChanged(s, currentGuestWifiPassword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtGuestWifiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtGuestWifiPassword.setFocusable(true);
                edtGuestWifiPassword.setFocusableInTouchMode(true);
                edtGuestWifiPassword.requestFocus();

                HideKeyboardHelper.showSoftKeyboard(GuestWifiActivity.this, edtGuestWifiPassword);
            }
        });
    }

    /**
     * True while the SSID field differs from currentGuestWifiSSID.
     */
    boolean isGuestSsidChanged = false;

    private void judgeSsidChanged(CharSequence s, String currentGuestWifiSSID) {
        isGuestSsidChanged = isCredentialChanged(s, currentGuestWifiSSID);
        ShowOrHideApplyButton();
    }

    /**
     * True while the password field differs from currentGuestWifiPassword.
     */
    boolean isGuestPasswordChanged = false;

    private void judgePasswordChanged(CharSequence s, String currentGuestWifiPassword) {
        isGuestPasswordChanged = isCredentialChanged(s, currentGuestWifiPassword);
        ShowOrHideApplyButton();
    }

    /**
     * Shows the button if either field differs from its baseline. Example: the baseline is
     * "Mesh-Guest" and the user types "Mesh-Guest2", so the button shows. Deleting the "2" hides
     * it again, as long as the password is unchanged.
     */
    private void ShowOrHideApplyButton() {
        if (isGuestPasswordChanged || isGuestSsidChanged) {
            showApplyButton();
        } else {
            hideApplyButton();
        }
    }

    /**
     * An exact, case-sensitive comparison without trimming, so added spaces count as a change. If
     * the baseline is still null, because no config was loaded, any text counts as changed.
     */
    private boolean isCredentialChanged(CharSequence s, String credential) {
        return !s.toString().equals(credential);
    }

    private void hideApplyButton() {
        findViewById(R.id.ibtn_apply_guest_credentials).setVisibility(View.INVISIBLE);
    }

    private void showApplyButton() {
        findViewById(R.id.ibtn_apply_guest_credentials).setVisibility(View.VISIBLE);
    }

    private void initTxt() {
        txtActiveStatus = (TextView) findViewById(R.id.txt_active_status);
    }

    private void initSwitch() {
        swGuestWifiEnable = (Switch) findViewById(R.id.sw_guest_wifi);
        swGuestWifiEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a loaded config there is nothing to compare with, so toggles are
                // ignored.
                if (DashboardActivity.mainGuestWifiConfig == null) {
                    return;
                }

                // Returns when the switch already matches the shared config. This is what keeps
                // the setChecked calls in onResume and in the failure rollback from sending a
                // request.
                if (DashboardActivity.mainGuestWifiConfig.isWifiEnable() == isChecked) {
                    return;
                }

                // The on/off request also carries the SSID and password, so both trimmed values
                // have to pass their regexes before the state is sent.
                final String guestWifiSSID = edtGuestWifiSSID.getText().toString().trim();
                final String guestWifiPassword = edtGuestWifiPassword.getText().toString().trim();

                if (isValidData(Constant.VALID_WIFI_SSID_REGEX, guestWifiSSID)
                        && isValidData(Constant.VALID_WIFI_KEY_REGEX, guestWifiPassword)) {
                    isGuestWifiEnabled = isChecked;
                    // Runs from the handler 100 ms later and reads isGuestWifiEnabled at that
                    // moment, not the captured isChecked.
                    guestWifiActivityHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateGuestWifiState(isGuestWifiEnabled, guestWifiSSID, guestWifiPassword);
                        }
                    }, 100);
                } else {
                    showWrongSSIDOrPasswordWarning();
                }
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * time is in milliseconds, and the timer ticks once a second. Every tick raises count, which
     * is turned into a percentage. onFinish forces 100% and brings back the controls. The panel
     * closes when the timer ends, whenever the setting thread reports.
     */
    private void showRebootingProgressBar(final int time) {
        showProgressBar();
        count = 0;
        countDownTimer = new CountDownTimer(time, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                count++;
                int percent = getRebootingProgress(time, count);  // time[ms] to percentage[%]
                pbReboot.setProgress(percent);
                LOG.i(TAG, String.format(Locale.US, "rebooting progress[%d]", percent));
            }

            @Override
            public void onFinish() {
                count++;
                pbReboot.setProgress(100);
                hideProgressBar();
            }
        };
        countDownTimer.start();
    }

    private int getRebootingProgress(int time, int currentCount) {
        // Integer arithmetic with time as whole seconds, so time must be at least 1000 to keep the
        // divisor nonzero. Example: time 90000 gives 90 seconds, and tick 9 gives 900 / 90 = 10%.
        return currentCount * 100 / (time / 1000);
    }

    /**
     * Hides the switch row, the bottom buttons and the divider behind the reboot panel;
     * hideProgressBar reverses each visibility.
     */
    private void showProgressBar() {
        findViewById(R.id.lilay_reboot).setVisibility(View.VISIBLE);
        findViewById(R.id.relay_switch).setVisibility(View.GONE);
        findViewById(R.id.bottom_button_list).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        findViewById(R.id.lilay_reboot).setVisibility(View.GONE);
        findViewById(R.id.relay_switch).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_button_list).setVisibility(View.VISIBLE);
        findViewById(R.id.view_line).setVisibility(View.VISIBLE);
    }

    private void showWrongSSIDOrPasswordWarning() {
        Toast alert = Toast.makeText(getApplicationContext(),
                "The SSID should includes at least 5 characteristics, and the password should includes at least 8 characteristics.",
                Toast.LENGTH_SHORT);
        alert.show();
        // Puts the switch back to the last accepted state. The flag was not changed on this path,
        // so the callback this fires usually matches the config and returns early.
        swGuestWifiEnable.setChecked(isGuestWifiEnabled);
    }

    private void updateGuestWifiState(boolean isEnabled, String guestWifiSSID, String guestWifiPassword) {
        // The status label changes at once, before any result comes back from the thread.
        if (isEnabled) {
            txtActiveStatus.setText(R.string.activity_guest_wifi_activated);
            txtActiveStatus.setTextColor(Color.parseColor("#e2231a"));
        } else {
            txtActiveStatus.setText(R.string.activity_guest_wifi_inactive);
            txtActiveStatus.setTextColor(Color.parseColor("#c9caca"));
        }
        String masterIP = DashboardActivity.meshesList.get(0).getIP();
        LOG.d(TAG, guestWifiSSID + "2");
        // If a request is already running, only the label changes; no thread or timer starts.
        if (guestWifiSettingThread == null) {
            guestWifiSettingThread = new GuestWifiSettingThread(guestWifiActivityHandler,
                    masterIP,
                    isEnabled,
                    guestWifiSSID,
                    guestWifiPassword);
            guestWifiSettingThread.start();
            this.isGuestWifiEnabled = isEnabled;
            // true picks the title and message pair used by the on/off path.
            setRebootingProgressBarMessage(true);
            showRebootingProgressBar(Constant.REBOOTING_PERIOD);
        }
    }

    private void applyNewSsidOrPassword() {
        final String guestWifiSSID = edtGuestWifiSSID.getText().toString().trim();
        final String guestWifiPassword = edtGuestWifiPassword.getText().toString().trim();
        applyNewSsidOrPassword(guestWifiSSID, guestWifiPassword);
    }

    /**
     * Checks the SSID first and then the password, and shows a toast for the first one that fails.
     * Nothing is sent, and the fields keep the edited text.
     */
    private void applyNewSsidOrPassword(String guestWifiSSID, String guestWifiPassword) {
        if (!isValidData(Constant.VALID_WIFI_SSID_REGEX, guestWifiSSID)) {
            Toast.makeText(this, "Invalid SSID", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValidData(Constant.VALID_WIFI_KEY_REGEX, guestWifiPassword)) {
            Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (guestWifiSettingThread == null) {
            String masterIP = DashboardActivity.meshesList.get(0).getIP();
            // One firmware check picks both the countdown length and the flag passed to the
            // thread.
            boolean isFwLessThen72 = checkIsFwLessThen72();
            int time = isFwLessThen72 ? Constant.REBOOTING_PERIOD : Constant.NEW_FW_REBOOTING_PERIOD;
            guestWifiSettingThread = new GuestWifiSettingThread(guestWifiActivityHandler,
                    masterIP,
                    guestWifiSSID,
                    guestWifiPassword,
                    isFwLessThen72);
            guestWifiSettingThread.start();
            setRebootingProgressBarMessage(false);
            showRebootingProgressBar(time);
        }
    }

    /**
     * True if any node reports firmware in the three-part form whose middle part is exactly "01"
     * and whose last part is below 72. Example: "x.01.65" gives true, while "x.02.10" and two-part
     * strings are skipped. Each firmwareInfo has to be non-null, and a matching last part has to
     * be numeric.
     */
    private boolean checkIsFwLessThen72() {
        boolean isFwLessThen72 = false;
        for (Mesh mesh : DashboardActivity.meshesList) {
            String firmwareInfo = mesh.getFirmwareInfo();
            String[] firmwares = firmwareInfo.split("\\.");
            if (firmwares.length == 3) {
                if (firmwares[1].equals("01")) {
                    isFwLessThen72 |= (Integer.parseInt(firmwares[2]) < 72);
                }
            }
        }

        Log.e(TAG, "checkFWtoShowView  isFwLessThen72: " + isFwLessThen72);
        return isFwLessThen72;
    }

    /**
     * true comes from the on/off path and false from the credential path; the title and message
     * views are both filled from the same flag.
     */
    private void setRebootingProgressBarMessage(boolean isUpdateGuestState) {
        final String title = getString(isUpdateGuestState ? R.string.apply_guest_wifi_settings_reboot_title :
                R.string.apply_wifi_settings_title);
        final String msg = getString(isUpdateGuestState ? R.string.activity_guest_wifi_reboot_message_change_wifi_credentials :
                R.string.apply_guest_wifi_settings_msg);
        TextView txtRebootMsg = (TextView) findViewById(R.id.txt_reboot_msg);
        txtRebootMsg.setText(msg);
        TextView txtRebootTitle = (TextView) findViewById(R.id.txt_reboot_title);
        txtRebootTitle.setText(title);
    }

    private boolean isValidData(String regex, String data) {
        // String.matches needs the whole string to match the regex, not just a part of it.
        return data.matches(regex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGuestDevices();
        updateGuestDeviceListUI();
        updateWiFiCredentialUI();
        judgeTextChanged();
    }

    /**
     * Adds only devices flagged as guests that are not already listed; contains relies on
     * Device.equals. Devices that drop out of allDeviceList are not removed here.
     */
    private void updateGuestDevices() {
        if (DashboardActivity.allDeviceList == null) {
            return;
        }
        for (Device device : DashboardActivity.allDeviceList) {
            if (device.isGuest()) {
                if (!guestList.contains(device)) {
                    guestList.add(device);
                }
            }
        }
    }

    private void updateGuestDeviceListUI() {
        deviceListAdapter.notifyDataSetChanged();
    }

    private void updateWiFiCredentialUI() {

        // With no guest config loaded, the fields and baselines stay as they are, and the
        // baselines stay null on the first resume.
        if (DashboardActivity.mainGuestWifiConfig == null) return;
        final String ssid = getCurrentGuestWifiSsid();
        final String password = getCurrentGuestWifiPassword();
        final boolean activeState = DashboardActivity.mainGuestWifiConfig.isWifiEnable();
        edtGuestWifiSSID.setText(ssid);
        edtGuestWifiPassword.setText(password);
        swGuestWifiEnable.setChecked(activeState);
        if (activeState) {
            txtActiveStatus.setText(R.string.activity_guest_wifi_activated);
            txtActiveStatus.setTextColor(Color.parseColor("#e2231a"));
        } else {
            txtActiveStatus.setText(R.string.activity_guest_wifi_inactive);
            txtActiveStatus.setTextColor(Color.parseColor("#c9caca"));
        }
    }

    /**
     * Also stores the baseline. A null or empty stored password falls back to
     * Constant.DEFAULT_GUEST_WIFI_PASSWORD.
     */
    private String getCurrentGuestWifiPassword() {
        currentGuestWifiPassword = DashboardActivity.mainGuestWifiConfig.getPassword();
        if (isEmptyString(currentGuestWifiPassword)) {
            currentGuestWifiPassword = Constant.DEFAULT_GUEST_WIFI_PASSWORD;
        }
        return currentGuestWifiPassword;
    }

    private String getCurrentGuestWifiSsid() {
        // Also stores the baseline; a null or empty SSID becomes "Mesh-Guest".
        currentGuestWifiSSID = DashboardActivity.mainGuestWifiConfig.getSsid();
        if (isEmptyString(currentGuestWifiSSID)) {
            currentGuestWifiSSID = "Mesh-Guest";
        }
        return currentGuestWifiSSID;
    }

    private boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_full_screen) {
            fullscreen();
        } else if (id == R.id.btn_share) {
            share();
        } else if (id == R.id.ibtn_apply_guest_credentials) {
            // After any apply attempt, valid or not, the keyboard closes, the button hides and
            // both fields lose focusability until they are tapped again.
            applyNewSsidOrPassword();
            HideKeyboardHelper.hideSoftKeyboard(this);
            hideApplyButton();
            edtGuestWifiPassword.setFocusable(false);
            edtGuestWifiSSID.setFocusable(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the activity finishes.
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    private void fullscreen() {
        Intent intent = new Intent(this, FullScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * Sends plain text through the system chooser, so the user picks the target app.
     */
    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getSharedGuestWifiCredentials());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.activity_guest_wifi_chooser_share_title)));
    }

    /**
     * Uses the current field text, which may hold edits that were never applied. Example: "GUEST
     * WIFI SSID: Mesh-Guest" and then the password on a second line.
     */
    private String getSharedGuestWifiCredentials() {
        String ssid = edtGuestWifiSSID.getText().toString();
        String password = edtGuestWifiPassword.getText().toString();
        return String.format(Locale.US, "GUEST WIFI SSID: %s\nGUEST WIFI PASSWORD: %s", ssid, password);
    }


}
