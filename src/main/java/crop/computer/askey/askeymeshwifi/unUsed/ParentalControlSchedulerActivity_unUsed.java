/*
 * Shows a scheduler screen where the user picks days of the week and a time range on a circular
 * selector for the devices passed in the launching intent, and can remove their parental-control
 * rules from the mesh. Each onResume attaches the listeners first and then loads device state from
 * the intent and from the static lists on DashboardActivity, so the switch changes made during
 * loading already redraw the view. Deleting runs showDeleteDialog, then activateDelete, then
 * sendScheduleSettingCommand, which sends the command on a background thread. ParentalSKDHandler
 * receives the results, writes the refreshed rule lists back into DashboardActivity's static
 * fields and starts a ParentalControlThread to read the rules again.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlThread;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.SetParentalContolCommand;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity is both the toolbar menu listener and the click listener for the seven day buttons
 * in the days-of-week dialog, so onClick here handles only those buttons.
 */
public class ParentalControlSchedulerActivity_unUsed extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private String TAG = ParentalControlSchedulerActivity_unUsed.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView txtActiveDays;
    private TextView txtDash;
    private TextView txtActiveTime;
    private Switch swScheduler;
    private LinearLayout schedulerGroup;
    /**
     * Both angles start at 270, so the selector begins with its start and end thumbs at the same
     * position until the selector or the user moves them.
     */
    private float mStartAngle = 270;
    private float mEndAngle = 270;
    private float mPeriod;
    private TextView txtBeginTime;
    private TextView txtUntilTime;
    private TextView txtPeriodTime;

    private CircularSeekerBar csbTimeSelector;

    private ProgressBar pbCmd;
    private Dialog dialog;


    private TextView txtDeviceName;
    private Button btnApplyDeviceNow;
    private Button btnDeleteAll;

    private WifiManager wifiManager;

    private Thread sendSKDCmdToConnectMeshThread;

    private ParentalControlThread parentalControlThread;
    /**
     * Created with the activity and passed to every background thread, so results from those
     * threads reach the main thread through this one handler.
     */
    private ParentalSKDHandler parentalSKDHandler = new ParentalSKDHandler(this);

    private Thread sendSKDCmdThread;


    private String deviceName = "";
    private String deviceSKD = "";
    private boolean isParentalControl = false;


    /**
     * 母機device list
     * -可含選取設備及未選取設備
     */
    private ArrayList<Device> allParentalControlDeviceList = new ArrayList<>();
    /**
     * 選取device list
     */
    private ArrayList<Device> selectedDeviceList;

    /**
     * Index 0 is Monday through index 6 for Sunday, matching daysButtonInit and getActiveDays;
     * every method that reads it expects exactly seven entries.
     */
    private boolean mdaysSelected[];
    /**
     * Working copy edited by the day buttons while the days dialog is open; it replaces
     * mdaysSelected only when the dialog is confirmed with at least one day chosen.
     */
    private boolean tmpDaysSelected[];
    private boolean isControlSKDEnable;

    /**
     * Holds 1 when the device's schedule is on; it is read from the device only for devices that
     * already have parental control, so other devices keep the previous value, which starts at 0.
     */
    private int skdEnable = 0;
    private String connectedMeshIp = "";

    private int sendCmdCount = 0;
    private String actionCommand = "";
    private ArrayList<String> ipList = new ArrayList<>();

    private boolean isSwitchChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_control_scheduler);
        Utility.keepScreenOn(this);
        initToolBar();
        initView();
        // Every day starts selected, so updateSchedulerView shows "Every day" until the user
        // changes the days.
        mdaysSelected = initDaysSelected();
        // 取得系統服務
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

    }

    private void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        toolbar.inflateMenu(R.menu.days_options);
        toolbar.setOnMenuItemClickListener(this);
        toolbarTitle.setText(getResources().getString(R.string.activity_scheduler_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void initView() {
        btnApplyDeviceNow = findViewById(R.id.btn_exclude_device_now);
        txtActiveTime = findViewById(R.id.txt_activity_scheduler_active_time);
        txtActiveDays = findViewById(R.id.txt_active_days);
        txtDash = findViewById(R.id.dash);
        txtBeginTime = findViewById(R.id.txt_begin_time);
        txtUntilTime = findViewById(R.id.txt_until_time);
        txtPeriodTime = findViewById(R.id.txt_period_time);
        swScheduler = findViewById(R.id.sw_scheduler);
        csbTimeSelector = findViewById(R.id.csb_time_selector);
        schedulerGroup = findViewById(R.id.scheduler_group);
        txtDeviceName = findViewById(R.id.txt_device_name);
        btnDeleteAll = findViewById(R.id.btn_deleteAll);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners must be attached before getParentalControData, because that method calls
        // swScheduler.setChecked and relies on the change listener to redraw the scheduler view.
        setListener();
        getParentalControData();
    }


    private void setListener() {
        // CompoundButton notifies only on a real change of state, so the setChecked(false) inside
        // initSchedulerView does not call this listener again when it runs from the unchecked
        // branch.
        swScheduler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LOG.d(TAG, "mStartAngle" + mStartAngle + " ; mEndAngle" + mEndAngle);
                if (isChecked) {

                    updateSchedulerView();
                } else {
                    initSchedulerView();
                }


                // Mirrors the switch so the enabled state is kept even after the view has been
                // redrawn.
                isControlSKDEnable = isChecked;

            }
        });

        // The selector reports angles, and Utility.covertTime turns them into text; its second
        // argument is true only for the period length.
        csbTimeSelector.setOnSeekBarChangeListener(new CircularSeekerBar.OnSeekBarChangeListener() {

            @Override
            public void onThumbsInit(float startAngle, float endAngle, float period) {
                mStartAngle = startAngle;
                mEndAngle = endAngle;
                txtBeginTime.setText(Utility.covertTime(startAngle, false));
                // −90 and 270 are the same point on the circle (they differ by 360), so an end
                // thumb there is shown as 24:00 instead of the converted time.
                if (endAngle == -90 || endAngle == 270) {
                    txtUntilTime.setText("24:00");
                } else {
                    txtUntilTime.setText(Utility.covertTime(endAngle, false));
                }
                txtPeriodTime.setText(Utility.covertTime(period, true));
            }

            @Override
            public void onStartThumbChange(float angle) {
                mStartAngle = angle;
                txtBeginTime.setText(Utility.covertTime(angle, false));
            }

            @Override
            public void onEndThumbChange(float angle) {
                mEndAngle = angle;
                txtUntilTime.setText(Utility.covertTime(angle, false));
            }

            @Override
            public void onPeriodChange(float time) {
                mPeriod = time;
                txtPeriodTime.setText(Utility.covertTime(time, true));
            }
        });

        // An empty day selection is refused with a toast before anything is applied.
        btnApplyDeviceNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(mdaysSelected)) {
                    applySetting();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.dialog_days_of_week_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });


    }

    /**
     * 取得ParentalControl資訊
     */
    private void getParentalControData() {
        // Read again on every resume; the single-device branch calls get(0), so the list must
        // contain at least one device.
        selectedDeviceList = (ArrayList) getIntent().getSerializableExtra("selectedDeviceList");
        // If the dashboard has not loaded its control list yet, nothing is shown and the switch
        // keeps its layout default.
        if (DashboardActivity.controlDeviceList != null) {
            LOG.d(TAG, "getParentalControData : controlDeviceList" + DashboardActivity.controlDeviceList);
            allParentalControlDeviceList.clear();
            allParentalControlDeviceList.addAll(DashboardActivity.controlDeviceList);
            //超過一台
            if (selectedDeviceList.size() > 1) {
                // With several devices the label becomes the count plus a label string (for
                // example "3 " followed by the string), and the scheduler is always switched on.
                isParentalControl = true;
                String parentalControlExcludeDialogName = getResources().getString(R.string.parental_control_exclude__dialog_Device);
                deviceName = selectedDeviceList.size() + " " + parentalControlExcludeDialogName;
                txtDeviceName.setText(deviceName);
                // Fires the switch listener, which calls updateSchedulerView, because the
                // listeners were attached earlier in onResume.
                swScheduler.setChecked(true);

            } else {
                Device device = selectedDeviceList.get(0);

                deviceName = device.getName();
                txtDeviceName.setText(deviceName);
                deviceSKD = device.getSkdRule();

                // A device without parental control keeps isParentalControl false, which later
                // makes activateDelete show a toast instead of sending a command.
                isParentalControl = device.hasParentalControl();
                if (isParentalControl) {
                    skdEnable = device.getSkdEnable();
                }

                // skdEnable 1 turns the switch on and shows the scheduler; any other value shows
                // the all-day state.
                if (skdEnable == 1) {
                    swScheduler.setChecked(true);
                } else {
                    initSchedulerView();
                }

                for (boolean b : mdaysSelected) {
                    LOG.d(TAG, "mdaysSelected :" + b);

                }

                LOG.d(TAG, "deviceSKD :" + deviceSKD);
                LOG.d(TAG, "isParentalControl :" + isParentalControl);
            }
        }


    }


    /**
     * Resets to the all-day state: hides the selector group and the time labels and hides the
     * toolbar group 0 so the days-of-week menu cannot be opened.
     */
    private void initSchedulerView() {
        swScheduler.setChecked(false);
        schedulerGroup.setVisibility(View.INVISIBLE);
        txtDash.setVisibility(View.INVISIBLE);
        txtBeginTime.setVisibility(View.INVISIBLE);
        txtUntilTime.setVisibility(View.INVISIBLE);
        txtActiveTime.setText(R.string.activity_scheduler_state_skd_all_day_long);
        txtActiveTime.setTextColor(Color.parseColor("#c9caca"));
        toolbar.getMenu().setGroupVisible(0, false);
        // With a stored schedule the days label is hidden; otherwise it shows the every-day text.
        if (skdEnable == 1)
            txtActiveDays.setVisibility(View.INVISIBLE);
        else
            txtActiveDays.setText(R.string.activity_scheduler_state_skd_everyday);

    }

    /**
     * Pushes the stored angles back into the selector before showing it, so toggling the switch
     * off and on keeps the last chosen range.
     */
    private void updateSchedulerView() {
        schedulerGroup.setVisibility(View.VISIBLE);
        txtDash.setVisibility(View.VISIBLE);
        txtBeginTime.setVisibility(View.VISIBLE);
        txtUntilTime.setVisibility(View.VISIBLE);
        csbTimeSelector.setStartAngle(mStartAngle);
        csbTimeSelector.setEndAngle(mEndAngle);
        txtActiveTime.setText(R.string.activity_scheduler_state_skd);
        txtActiveTime.setTextColor(Color.parseColor("#e2231a"));

        // Builds the label from the confirmed days only, not from the dialog's working copy.
        String activeDays = getActiveDays(mdaysSelected);
        txtActiveDays.setVisibility(View.VISIBLE);
        txtActiveDays.setText(activeDays);
        toolbar.getMenu().setGroupVisible(0, true);
    }

    @Override
    public void onBackPressed() {
        // finish and the transition call run after super, so the custom exit animation replaces
        // the default one.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only menu_options opens the days dialog; the method returns false for every item.
        if (item.getItemId() == R.id.menu_options) {
            View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
            TextView txtTitle = titleView.findViewById(R.id.txt_dialog_title);
            txtTitle.setText(R.string.dialog_days_of_week_title);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_days_of_the_week, null);
            Button[] daysButton = new Button[7];
            daysButtonInit(view, daysButton);
            // The dialog edits a clone, so Cancel or closing the dialog leaves mdaysSelected as it
            // was.
            tmpDaysSelected = mdaysSelected.clone();
            setDaysButtonState(tmpDaysSelected, daysButton);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(titleView)
                    .setView(view)
                    .setPositiveButton(R.string.dialog_days_of_week_btn_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // For example choosing Monday and Friday gives "Mon Fri "; if no day
                            // is chosen the toast appears and both the array and the label stay
                            // unchanged.
                            String active = getActiveDays(tmpDaysSelected);
                            if (isValid(tmpDaysSelected)) {
                                mdaysSelected = tmpDaysSelected;
                                txtActiveDays.setText(active);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.dialog_days_of_week_warning, Toast.LENGTH_SHORT).show();
                            }


                        }
                    })
                    .setNegativeButton(R.string.dialog_days_of_week_btn_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }

                    }).show();


        }
        return false;

    }

    /**
     * ORs all entries, so the result is true if at least one day is chosen; an empty array gives
     * false.
     */
    private boolean isValid(boolean[] days) {
        boolean result = false;
        for (boolean day : days) {
            result |= day;
        }
        return result;
    }

    private boolean[] initDaysSelected() {
        return new boolean[]{true, true, true, true, true, true, true};
    }


    /**
     * The button order fixes the index of each day in the arrays; all seven buttons use the
     * activity's onClick.
     */
    private void daysButtonInit(View view, Button[] daysButton) {
        daysButton[0] = view.findViewById(R.id.btn_mon);
        daysButton[1] = view.findViewById(R.id.btn_tue);
        daysButton[2] = view.findViewById(R.id.btn_wed);
        daysButton[3] = view.findViewById(R.id.btn_thu);
        daysButton[4] = view.findViewById(R.id.btn_fri);
        daysButton[5] = view.findViewById(R.id.btn_sat);
        daysButton[6] = view.findViewById(R.id.btn_sun);

        daysButton[0].setOnClickListener(this);
        daysButton[1].setOnClickListener(this);
        daysButton[2].setOnClickListener(this);
        daysButton[3].setOnClickListener(this);
        daysButton[4].setOnClickListener(this);
        daysButton[5].setOnClickListener(this);
        daysButton[6].setOnClickListener(this);


    }

    private void setDaysButtonState(boolean[] daysSelected, Button[] daysButton) {
        // A length mismatch leaves every button in its default state instead of indexing past the
        // end.
        if (daysSelected.length != daysButton.length) return;
        int idx = 0;
        for (boolean day : daysSelected) {
            daysButton[idx].setSelected(day);
            idx++;
        }


    }

    @Override
    public void onClick(View v) {

        // Flips the button's selected state first and then copies the new state into
        // tmpDaysSelected, which onMenuItemClick has already set before the dialog is shown.
        if (v.isSelected()) {
            v.setSelected(false);
        } else {
            v.setSelected(true);
        }

        switch (v.getId()) {
            case R.id.btn_sun:
                tmpDaysSelected[6] = v.isSelected();
                break;
            case R.id.btn_sat:
                tmpDaysSelected[5] = v.isSelected();
                break;
            case R.id.btn_fri:
                tmpDaysSelected[4] = v.isSelected();
                break;
            case R.id.btn_thu:
                tmpDaysSelected[3] = v.isSelected();
                break;
            case R.id.btn_wed:
                tmpDaysSelected[2] = v.isSelected();
                break;
            case R.id.btn_tue:
                tmpDaysSelected[1] = v.isSelected();
                break;
            case R.id.btn_mon:
                tmpDaysSelected[0] = v.isSelected();
                break;

        }

    }

    /**
     * Checks the fixed patterns first. Mon–Fri only gives "Weekdays", all seven gives "Every day",
     * exactly one gives "Every <day>", and any other mix lists the short names with a trailing
     * space, for example Mon, Wed and Sat give "Mon Wed Sat ". No days gives an empty string.
     */
    private String getActiveDays(boolean[] days) {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        if (days[0] && days[1] && days[2] && days[3] && days[4] && !days[5] && !days[6]) {
            return "Weekdays";
        } else if (days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && days[6]) {
            return "Every day";
        } else {
            for (int i = 0; i < 7; i++) {

                if (days[i]) {
                    count++;
                    if (i == 0) {
                        sb.append("Mon ");
                    } else if (i == 1) {
                        sb.append("Tue ");
                    } else if (i == 2) {
                        sb.append("Wed ");
                    } else if (i == 3) {
                        sb.append("Thu ");
                    } else if (i == 4) {
                        sb.append("Fri ");
                    } else if (i == 5) {
                        sb.append("Sat ");
                    } else {
                        sb.append("Sun ");
                    }
                }
            }
            // The short names collected in sb are discarded in this case, because the single day
            // is named in full instead.
            if (count == 1) {
                if (days[0]) {
                    return "Every Monday";
                } else if (days[1]) {
                    return "Every Tuesday";
                } else if (days[2]) {
                    return "Every Wednesday";
                } else if (days[3]) {
                    return "Every Thursday";
                } else if (days[4]) {
                    return "Every Friday";
                } else if (days[5]) {
                    return "Every Saturday";
                } else {
                    return "Every Sunday";
                }
            }
        }
        return sb.toString();


    }


    /**
     * 傳送SKD命令
     */
    private void sendScheduleSettingCommand(String action) {
        // The command count is the number of devices on the dashboard control list, not the number
        // of selected devices.
        int cmdNum = allParentalControlDeviceList.size();
        showProgressBarDialog();
        LOG.d("TEST", "cmdRule :" + action);

        final String cmdRule = action;
        // The command runs off the main thread while a progress dialog that cannot be cancelled
        // covers the screen; parentalSKDHandler receives what the command posts back, and onPause
        // interrupts the thread.
        sendSKDCmdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SetParentalContolCommand.executeCommand(parentalSKDHandler, DashboardActivity.meshesList, cmdRule, cmdNum);

            }
        });

        sendSKDCmdThread.start();
    }

    /**
     * 更新ParentalControl設備列表
     */
    private void updateControlDeviceInfo() {

        // Needs parentalControlThread to be set; it is reached only from the handler after that
        // thread has reported the received rules.
        DashboardActivity.tempControlDeviceList = parentalControlThread.getRuleDeviceList();
        DashboardActivity.parentalControlRuleNum = ParentalControlThread.getCountrolNum();
        //更新DashboardActivity 之ControlDeviceList
        FunctionModel.compareDevice(getApplication(), DashboardActivity.allDeviceList, DashboardActivity.tempControlDeviceList, DashboardActivity.controlDeviceList);
        // finish() does not stop the caller. After PARENTAL_CONTROLS_INFO_RECEIVED, the handler
        // still falls through to updateParentalControlInfo.
        finish();

    }


    /**
     * Confirming calls activateDelete; the dialog cannot be dismissed by back or by touching
     * outside it, so the user must choose one of its two buttons.
     */
    private void showDeleteDialog() {

        LOG.e(TAG, "showActionDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtTitle = titleView.findViewById(R.id.txt_dialog_title);
        TextView txtMsg = view.findViewById(R.id.txt_message);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        builder.setCancelable(false);
        txtTitle.setText(R.string.delete_cmd_dialog_title);
        // The device name or the device-count label is put into the HTML message string before it
        // is rendered.
        txtMsg.setText(Html.fromHtml(getString(R.string.delete_cmd_dialog_message, deviceName)));
        builder.setPositiveButton(R.string.delete_cmd_dialog_unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                activateDelete();
            }
        });
        builder.setNegativeButton(R.string.delete_cmd_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog actionDialog = builder.create();
        actionDialog.show();

    }

    /**
     * Maps the switch to skdEnable: checked gives 1, unchecked gives 0.
     */
    private void applySetting() {
        if (swScheduler.isChecked()) {
            skdEnable = 1;
        } else {
            skdEnable = 0;
        }
    }

    private void activatesSetNewSkd(String skdRule) {
        LOG.e(TAG, "activatesSetNewSkd");

        LOG.e(TAG, "activatesSetNewSkd");
    }

    /**
     * 解除包含該device內的 ParentalControl規則
     */
    private void activateDelete() {
        LOG.e(TAG, "activateDelete");

        // The delete command is built from the whole dashboard rule list together with the
        // selected devices, so deleteRuleList can keep the rules that belong to other devices.
        if (isParentalControl) {
            actionCommand = SetParentalContolCommand.deleteRuleList(allParentalControlDeviceList, selectedDeviceList);
            sendScheduleSettingCommand(actionCommand);
        } else {
            Toast.makeText(this, R.string.parental_control_delete_unblock_device, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Creates a new dialog on each call and stores it in dialog, which onDestroy later dismisses.
     */
    private void showProgressBarDialog() {
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_show_processbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        pbCmd = dialog.findViewById(R.id.pb_cmd);
        // Below API 21 the indeterminate drawable is tinted through a DrawableCompat wrapper;
        // later versions apply a SRC_IN color filter to it directly.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable drawable = DrawableCompat.wrap(pbCmd.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorAskeyGray));
            pbCmd.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            pbCmd.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.colorAskeyGray),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        dialog.show();


    }


    @Override
    protected void onPause() {
        super.onPause();

        // Interrupting only signals each thread, and the references are cleared so that a later
        // run starts new threads; listeners and data are set up again in onResume.
        if (parentalControlThread != null) {
            parentalControlThread.interrupt();
            parentalControlThread = null;
        }

        if (sendSKDCmdThread != null) {
            sendSKDCmdThread.interrupt();
            sendSKDCmdThread = null;
        }

        if (sendSKDCmdToConnectMeshThread != null) {
            sendSKDCmdToConnectMeshThread.interrupt();
            sendSKDCmdToConnectMeshThread = null;
        }


    }

    @Override
    protected void onDestroy() {
        LOG.e(TAG, "onDestroy");
        // The progress dialog is dismissed before the activity is destroyed so its window does not
        // outlive the activity.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }


    /**
     * Requests the rules again from the first mesh in DashboardActivity.meshesList, which must not
     * be empty.
     */
    private void updateParentalControlInfo() {
        LOG.e(TAG, "updateParentalControlInfo");
        LOG.e(TAG, "parentalControlThread :" + (parentalControlThread == null));
        // A running thread is not stopped; only its reference is dropped so that a new one can
        // start. A finished thread that is still referenced stays, and no new request starts in
        // that case.
        if (parentalControlThread != null && parentalControlThread.isAlive()) {
            parentalControlThread = null;
        }

        if (parentalControlThread == null) {
            String connectedMeshesIp = DashboardActivity.meshesList.get(0).getIP();
            parentalControlThread = new ParentalControlThread(getApplication(), parentalSKDHandler, connectedMeshesIp);
            parentalControlThread.start();
        }
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * in memory.
     */
    private static class ParentalSKDHandler extends Handler {
        private final WeakReference<ParentalControlSchedulerActivity_unUsed> mActivity;

        public ParentalSKDHandler(ParentalControlSchedulerActivity_unUsed activity) {
            mActivity = new WeakReference<ParentalControlSchedulerActivity_unUsed>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            ParentalControlSchedulerActivity_unUsed activity = mActivity.get();

            // Messages that arrive after the activity has been collected are ignored.
            if (activity != null) {
                switch (msg.what) {
                    // PARENTAL_CONTROLS_INFO_RECEIVED deliberately falls through, so receiving info
                    // also triggers a new info request.
                    case MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED:
                        LOG.i(activity.TAG, "PARENTAL_CONTROLS_INFO_RECEIVED ");
                        activity.updateControlDeviceInfo();
                        // falls through
                    case MessageHandler.SET_PARENTAL_CONTROL_FINISH: {
                        LOG.e(activity.TAG, " SET_PARENTAL_CONTROL_FINISH ");
                        activity.updateParentalControlInfo();
                        break;

                    }

                }
            }

        }
    }
}
