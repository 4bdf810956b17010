/*
 * Shows and edits the parental-control schedule of one device, which comes from the launching
 * intent, and sends changes to every mesh node. onResume copies the shared rule list from
 * DashboardActivity. getDeviceMode then maps the device's mode string onto the switch, the
 * ScheduleView, the status text and the edit button. Saving an edited schedule or turning the
 * switch off edits the local rule list, builds a command from it and runs
 * SetParentalContolCommand.executeCommand on a worker thread. mHandler then starts a
 * ParentalControlThread re-read and redraws from the refreshed lists once it reports. Turning the
 * switch on hands the schedule to ParentalControlExcludeActivity instead.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DeviceActivity;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;
import crop.computer.askey.scheduleview.ScheduleView;

import java.util.ArrayList;

public class ParentalControlsSettingActivity extends AppCompatActivity {
    private String TAG = "LOG_TAG_" + ParentalControlsSettingActivity.class.getSimpleName();
    /**
     * Static, so each new instance of this screen replaces it, and any reader sees the view of the
     * most recently created one.
     */
    public static ScheduleView scheduleView;

    /**
     * A schedule is seven semicolon-separated triples, 21 values in all. getDeviceMode draws this
     * one for Inactive_Mode, and isSkdChanged compares against it when the device has no rule.
     */
    private static final String DEFAULT_SKD = "1;8;18;1;8;18;1;8;18;1;8;18;1;8;18;0;0;24;0;0;24";
    /**
     * Drawn for Infinite_Mode in place of the device's stored rule.
     */
    private static final String INFINITE_SKD = "1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24;1;0;24";
    public static final String INTENT_SKD = "skd";
    /**
     * The only request code onActivityResult handles; the result code and returned data are not
     * read.
     */
    public static final int REQUEST_CODE_TO_EXCLUDE_ACTIVITY = 0;
    private WifiManager wifiManager;

    /**
     * Local copy of DashboardActivity.controlDeviceList. The command builders add to or remove
     * from it before sending, so its size after that edit is the cmdNum handed to executeCommand.
     */
    private ArrayList<Device> allParentalControlDeviceList = new ArrayList<>();

    /**
     * True from the first click on the edit button until a save or a cancel.
     */
    private boolean isEditMode = false;
    private boolean isApplyEditSetting = false;
    private String storedSSID = "";
    /**
     * Last schedule reported by the ScheduleView listener, with %3B decoded to ';'. It stays empty
     * until the view reports one.
     */
    private String currentViewSkd = "";
    /**
     * Schedule drawn for the current mode, set by getDeviceMode.
     */
    private String skd;

    /**
     * Set while a rule re-read is running. getParentalControlInfo checks it so a second read is
     * not started, and both outcomes of PARENTAL_CONTROLS_INFO_RECEIVED clear it.
     */
    private ParentalControlThread parentalControlThread;
    private Thread sendSKDCmdThread;

    //toolbar
    private Toolbar toolbar;
    private ImageButton ibtnCheck;

    //Switch
    private Switch swScheduler;

    //Layout
    private AlertDialog netWorkIssueDialog;
    private Button btnDeleteSkd;
    private TextView tvDeviceName, tvBlockStatus;
    private ProgressBar pbCmd;

    //Device
    public static Device selectedDevice;

    //Dialog
    private Dialog dialog;

    //Handler
    private Handler mHandler = new Handler() {

        // The handler is built with the activity on the main thread and runs there, so it may
        // touch views for messages posted from worker threads.
        @Override
        public void handleMessage(Message msg) {
            // PARENTAL_CONTROLS_INFO_RECEIVED and SET_PARENTAL_CONTROL_FINISH are the only messages
            // acted on; anything else is ignored.
            switch (msg.what) {
                // Refreshes the shared lists before upDateSelectDeviceRule reads them, and then
                // redraws. Relies on parentalControlThread still being set, which
                // updateControlDeviceInfo then clears. A failed read keeps the lists.
                case MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED:
                    if ((boolean) msg.obj) {
                        updateControlDeviceInfo();
                    } else {
                        parentalControlThread = null;
                        Toast.makeText(getApplicationContext(), "PARENTAL_CONTROLS_INFO_RECEIVED_ERROR", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                    upDateSelectDeviceRule();
                    // Runs after upDateSelectDeviceRule so the mode string reflects the refreshed
                    // rule. Its setChecked calls can fire the switch listener.
                    getDeviceMode();
                    break;
                // Sent by executeCommand. True means every mesh answered "ok". The progress dialog
                // stays up until the re-read finishes with PARENTAL_CONTROLS_INFO_RECEIVED.
                case MessageHandler.SET_PARENTAL_CONTROL_FINISH:
                    if ((boolean) msg.obj) {
                        getParentalControlInfo();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "SET_PARENTAL_CONTROL_ERROR", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_controls_setting);

        Utility.keepScreenOn(this);

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        TextFontHelper textFontHelper = new TextFontHelper(getAssets(),"fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts(rootView);

        TextView tv_toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(),tv_toolbarTitle,"Medium");

        initView();
    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Every later method dereferences selectedDevice, so the intent must carry it.
        selectedDevice = (Device) getIntent().getSerializableExtra(DeviceActivity.INTENT_DEVICE);

        btnDeleteSkd = (Button) findViewById(R.id.btn_delete_skd);
        scheduleView = (ScheduleView) findViewById(R.id.skdv_guest_wifi);

        swScheduler = (Switch) findViewById(R.id.sw_scheduler);
        // No listener is attached yet, so this emits no change event. onResume sets the real
        // state.
        swScheduler.setChecked(false);
        ibtnCheck = (ImageButton) findViewById(R.id.ibtn_check);
        tvBlockStatus = (TextView) findViewById(R.id.tv_blockStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        storedSSID = SharedPreferencesData.getCurrentSSID(this.getApplication());

        // Order matters: the rule list is copied before the mode is drawn, and the switch listener
        // is attached last. On the first resume, the setChecked calls in getDeviceMode and
        // setSwitchStatus therefore neither open the exclude screen nor send a delete. On later
        // resumes the listener is already attached and fires when the state changes.
        getDeviceListInfo();
        getDeviceMode();
        setSwitchStatus();
        setToolbar();
        setDeviceName();
        setBtnDeleteSkd();
        setScheduleView();
        setSwScheduler();

    }

    /**
     * Keeps the previous copy when the shared list is null.
     */
    private void getDeviceListInfo() {
        if (DashboardActivity.controlDeviceList != null) {
            allParentalControlDeviceList.clear();
            allParentalControlDeviceList.addAll(DashboardActivity.controlDeviceList);
        }
    }

    /**
     * Example: Schedule_free_Mode with a stored rule of 1%3B8%3B18… sets skd to 1;8;18…, checks
     * the switch and enables the edit button through setInitLayout. Infinite_Mode and Today_Mode
     * disable that button through setInfiniteLayout. Any other string, such as Expired_Mode, only
     * logs and keeps the previous skd and switch state.
     */
    private void getDeviceMode() {
        String mode = selectedDevice.deviceParentalControlMode();
        Log.d(TAG, "deviceParentalControlMode :" + mode);

        switch (mode) {
            case "Infinite_Mode":
                swScheduler.setChecked(true);

                skd = INFINITE_SKD;
                scheduleView.setIndefiniteMode();

                tvBlockStatus.setText(R.string.activity_parental_controls_block_forever);

                setInfiniteLayout();
                break;
            case "Schedule_blocked_Mode":
                swScheduler.setChecked(true);

                skd = selectedDevice.getSkdRule().replace("%3B", ";");
                scheduleView.setOnScheduleMode();

                tvBlockStatus.setText(R.string.activity_parental_controls_block_now);

                setInitLayout();
                break;
            case "Schedule_free_Mode":
                swScheduler.setChecked(true);

                skd = selectedDevice.getSkdRule().replace("%3B", ";");
                scheduleView.setOnScheduleMode();

                tvBlockStatus.setText(R.string.activity_parental_controls_free_now);

                setInitLayout();
                break;
            case "Today_Mode":
                swScheduler.setChecked(true);

                skd = selectedDevice.getSkdRule().replace("%3B", ";");
                scheduleView.setTodayMode();

                tvBlockStatus.setText(R.string.activity_parental_controls_block_now);

                setInfiniteLayout();
                break;
            case "Inactive_Mode":
                swScheduler.setChecked(false);

                skd = DEFAULT_SKD;
                scheduleView.setInactiveMode();

                tvBlockStatus.setText(getResources().getString(R.string.activity_parental_controls_inactive));

                setInitLayout();
                break;
            default:
                Log.i(TAG, "default");
        }
        // Runs after every case, including default, so the view is always redrawn from skd.
        scheduleView.setSchedule(skd);
    }

    private void setSwitchStatus() {
        // Only ever turns the switch on; the off state comes from getDeviceMode.
        if (selectedDevice.hasParentalControl()) swScheduler.setChecked(true);
    }

    private void setToolbar() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel in edit mode drops the edits by redrawing the stored schedule; outside
                // edit mode the button closes the screen.
                if (isEditMode) {
                    setInitLayout();
                    getDeviceMode();
                    isEditMode = false;
                } else finish();
            }
        });
    }

    private void setDeviceName() {
        tvDeviceName = (TextView) findViewById(R.id.tv_deviceName);
        tvDeviceName.setText(selectedDevice.getName());
    }

    /**
     * Greys out and disables the edit button; setInitLayout enables it again.
     */
    private void setInfiniteLayout() {
        btnDeleteSkd.setBackgroundResource(R.drawable.shape_btn_gray_light_hollow);
        btnDeleteSkd.setEnabled(false);
        btnDeleteSkd.setTextColor(getResources().getColor(R.color.colorAskeyGrayLight));
    }

    /**
     * The switch is disabled while editing so it cannot send a command mid-edit, and the button
     * now clears the selected schedule. The check button's listener is attached here each time
     * edit mode is entered.
     */
    private void setEditLayout() {
        btnDeleteSkd.setText(R.string.activity_parental_controls_btn_delete);
        swScheduler.setEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer_cancel);
        ibtnCheck.setVisibility(View.VISIBLE);
        btnDeleteSkd.setBackgroundResource(R.drawable.selector_btn_states);
        btnDeleteSkd.setTextColor(getResources().getColor(R.color.colorWhite));

        scheduleView.setOnEditMode(selectedDevice.hasParentalControl());

        setIbtnCheck();
    }

    private void setInitLayout() {
        btnDeleteSkd.setText(R.string.activity_parental_controls_btn_edit);
        swScheduler.setEnabled(true);
        btnDeleteSkd.setEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_navi);
        ibtnCheck.setVisibility(View.GONE);
        btnDeleteSkd.setBackgroundResource(R.drawable.selector_btn_states_hollow);
        btnDeleteSkd.setTextColor(getResources().getColorStateList(R.color.selector_text_states));
    }

    private void setBtnDeleteSkd() {

        btnDeleteSkd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEditMode) {
                    setEditLayout();
                    isEditMode = true;
                }else {
                    scheduleView.clearSelectedSchedule();
                }
            }
        });
    }

    private void setIbtnCheck() {
        ibtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditMode = false;
                // isApplyEditSetting makes the next switch-on event after this send clear the flag
                // instead of opening the exclude screen. A switch already on sends no such event.
                if (isSkdChanged()) {
                    // commandForSchedule is evaluated first and edits
                    // allParentalControlDeviceList, so sendScheduleSettingCommand counts the
                    // edited list.
                    sendScheduleSettingCommand(commandForSchedule());
                    isApplyEditSetting = !swScheduler.isChecked();
                } else {
                    // Nothing changed, so this leaves edit mode and redraws the stored schedule
                    // without sending.
                    setInitLayout();
                    getDeviceMode();
                }
            }
        });
    }

    /**
     * With no rule the baseline is DEFAULT_SKD, because that is what getDeviceMode draws for an
     * inactive device.
     */
    private boolean isSkdChanged() {
        if(selectedDevice.hasParentalControl()){
            return !currentViewSkd.equals(selectedDevice.getSkdRule().replace("%3B", ";"));
        }else{
            return !currentViewSkd.equals(DEFAULT_SKD);
        }

    }

    private void setScheduleView() {
        scheduleView.setOnScheduleChangedListener(new ScheduleView.OnScheduleChangedListener() {
            @Override
            public void onScheduleChanged(View view, String schedule) {
                currentViewSkd = schedule.replace("%3B", ";");
            }
        });
    }

    private void setSwScheduler() {

        swScheduler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    // During an applied edit, the flag absorbs the single switch-on event that
                    // getDeviceMode causes; otherwise turning on opens the exclude screen.
                    if (!isApplyEditSetting) turnOnSwitch();
                    else isApplyEditSetting = !isApplyEditSetting;
                } else {
                    // Deletes the device's rule when it has one; otherwise it only redraws.
                    turnOffSwitch();
                }
            }
        });
    }

    private void turnOnSwitch() {
        Intent intent = new Intent(this, ParentalControlExcludeActivity.class);
        // The view may not have reported a schedule yet, so this falls back to the one
        // getDeviceMode drew.
        if (currentViewSkd.equals("")) {
            currentViewSkd = skd;
        }
        intent.putExtra(INTENT_SKD, currentViewSkd);
        startActivityForResult(intent, REQUEST_CODE_TO_EXCLUDE_ACTIVITY);

        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TO_EXCLUDE_ACTIVITY) {
            // The exclude screen may have changed the shared rule list, so this rereads it and
            // redraws whatever the result code was.
            upDateSelectDeviceRule();
            setSwitchStatus();
            getDeviceMode();
        }
    }

    private void turnOffSwitch() {
        if (selectedDevice.hasParentalControl()) {
            deleteDeviceFromControlList();
        } else {
            getDeviceMode();
        }
    }

    private String commandForSchedule() {
        // Enable flag 1 and the on-screen schedule, re-encoded with %3B separators.
        return SetParentalContolCommand.setNewRuleList(1, SetParentalContolCommand.makeSkdRule(currentViewSkd), allParentalControlDeviceList, selectedDevice);
    }

    public void deleteDeviceFromControlList() {
        sendScheduleSettingCommand(commandForDelete());
    }


    private String commandForDelete() {
        return SetParentalContolCommand.deleteRuleList(allParentalControlDeviceList, selectedDevice);
    }

    private void sendScheduleSettingCommand(final String cmdRule) {
        // Read after the caller's command builder has edited the list, e.g. 2 rules minus a
        // deleted one gives 1.
        final int cmdNum = allParentalControlDeviceList.size();
        // With no connected account mesh nothing is sent; only the network dialog shows.
        if (DashboardActivity.isConectedAccountMesh) {
            showProgressBarDialog();
            // The blocking network calls run off the main thread, and the result comes back
            // through mHandler.
            sendSKDCmdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SetParentalContolCommand.executeCommand(mHandler, DashboardActivity.meshesList, cmdRule, cmdNum);
                }
            });
            sendSKDCmdThread.start();
        } else {
            showNetWorkIssueDialog();
        }
    }

    private void showNetWorkIssueDialog() {
        // Created once and reused. It is not shown while already showing or while the activity is
        // finishing.
        if (netWorkIssueDialog == null)
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        if (!netWorkIssueDialog.isShowing() && !isFinishing())
            netWorkIssueDialog.show();
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing())
            netWorkIssueDialog.dismiss();
    }

    private void upDateSelectDeviceRule() {
        getDeviceListInfo();

        if (allParentalControlDeviceList.size() == 0) {
            selectedDevice.initParentalControlData();
        } else {
            // Reset once; only the matching rule sets the device again.
            selectedDevice.initParentalControlData();
            // Devices are matched by MAC; a device with no matching rule stays reset.
            for (Device PCItem : allParentalControlDeviceList) {
                if (selectedDevice.getMac().equals(PCItem.getMac()))
                    FunctionModel.setDeviceSettingsInAllDeviceList(selectedDevice, PCItem);

            }
        }
    }

    private void updateControlDeviceInfo() {
        // Publishes the fresh rules and count to the DashboardActivity statics before
        // compareDevice uses them. It must run while parentalControlThread is still set.
        DashboardActivity.tempControlDeviceList = parentalControlThread.getRuleDeviceList();
        DashboardActivity.parentalControlRuleNum = ParentalControlThread.getCountrolNum();
        FunctionModel.compareDevice(mHandler, getApplication(), DashboardActivity.allDeviceList, DashboardActivity.tempControlDeviceList, DashboardActivity.controlDeviceList);
        parentalControlThread = null;
    }

    private void getParentalControlInfo() {
        if (parentalControlThread == null) {
            // Reads from the first mesh only, so meshesList must not be empty.
            String ip = DashboardActivity.meshesList.get(0).getIP();
            parentalControlThread = new ParentalControlThread(getApplication(), mHandler, ip);
            parentalControlThread.start();
        }
    }

    private void showProgressBarDialog() {
        // Not cancelable. It closes only through PARENTAL_CONTROLS_INFO_RECEIVED or a failed
        // SET_PARENTAL_CONTROL_FINISH.
        dialog = new Dialog(ParentalControlsSettingActivity.this, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_show_processbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        pbCmd = (ProgressBar) dialog.findViewById(R.id.pb_cmd);
        ProgressbarHelper.initProgressbar(this, pbCmd, R.color.colorAskeyRed);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the network dialog is closed here; a progress dialog for a pending command stays
        // up.
        dismissNetWorkIssueDialog();
    }
}
