/*
 * Shows and edits the guest WiFi schedule: whether it is on, a begin and an until time picked on a
 * circular dial, and the days of the week. Each onResume reloads the day flags and dial angles
 * from the shared guest WiFi config in DashboardActivity. The switch, dial thumbs and days dialog
 * all update the same fields and summary texts, and the apply button turns those fields into a CGI
 * schedule command. When the handler gets the apply-all success message, it registers a
 * connectivity receiver. That receiver reconnects to the first mesh's SSID, or, once already on
 * it, reloads the guest WiFi config on a background thread and closes the screen after 90 seconds.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiAdminHelper;
import crop.computer.askey.askeymeshwifi.model.GuestWifiConfig;
import crop.computer.askey.askeymeshwifi.model.Wlvwlan2g;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.GuestWifiSettingThread;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class GuestWifiSchedulerActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, android.view.View.OnClickListener {
    public static final String TAG = "LOG_TAG_"+GuestWifiSchedulerActivity.class.getSimpleName();


    private Toolbar toolbar;
    private LinearLayout schedulerGroup;
    private LinearLayout bottomBtnList;
    /**
     * Seven day flags in the order Mon, Tue, Wed, Thu, Fri, Sat, Sun; getScheduleSetting,
     * getActiveDays, daysButtonInit and onClick all rely on this index order.
     */
    private boolean[] daysSelected;
    /**
     * Working copy used only while the days dialog is open; onClick writes into it, and it
     * replaces daysSelected only when the positive button is pressed with at least one day set.
     */
    private boolean[] tmpDaysSelected;

    private TextView txtActiveTime;
    private TextView txtActiveDays;
    private TextView txtBeginTime;
    private TextView txtUntilTime;
    private TextView txtPeriodTime;

    private Switch swScheduler;
    private CircularSeekerBar csbTimeSelector;

    private GuestWifiConfig guestWificonfig;
    /**
     * Mirrors the scheduler switch: getScheduleSetting loads it from the config, the switch
     * listener updates it, and the apply button passes it to the command.
     */
    private boolean isGuestWifiSKDEnable;
    private boolean isGuestWifiSKDEnableTemp;

    /**
     * Dial thumb angles; these defaults are overwritten from the stored schedule on every onResume
     * before the dial is drawn.
     */
    private float mStartAngle = 0;
    private float mEndAngle = 180;
    private float mPeriod;
    private GuestWifiSettingThread guestWifiSettingThread;
    /**
     * Set only by the handler after it registers the receiver, so onPause unregisters only a
     * registered receiver; unregisterReceiver throws IllegalArgumentException for one that is not
     * registered.
     */
    private boolean isReceiverRegistered = false;
    private AlertDialog waitingNotificationDialog;
    /**
     * Holds the activity only through a WeakReference, so a pending message or delayed runnable
     * does not keep a finished activity alive.
     */
    private GuestWifiSKDHandler guestWifiSKDHandler = new GuestWifiSKDHandler(this);
    private WifiSKDBroadcastReceiver wifiSKDBroadcastReceiver = new WifiSKDBroadcastReceiver();

    /**
     * Unregisters the connectivity receiver when the screen leaves the foreground; the flag is
     * reset so a later pause does not unregister it twice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            unregisterReceiver(wifiSKDBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Wires the toolbar, apply button, switch and dial listeners; the text views are looked up
     * before any listener can run, because listeners fire only on user input or later lifecycle
     * calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scheduler);

        Utility.keepScreenOn(this);
        daysSelected = initDaysSelected();
        // Keeps the config object read at creation; when getGuestWifiInfo later replaces the
        // static config, this field still points at the old one.
        guestWificonfig = DashboardActivity.mainGuestWifiConfig;

        Intent intent = getIntent();
        // With no extra, type is -1 and the toolbar title is left as the layout sets it.
        int type = intent.getIntExtra("scheduler_type", -1);
        String title = "";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.days_options);
        toolbar.setOnMenuItemClickListener(this);
        if (type != -1) {
            if (type == Constant.SCHEDULER_GUEST_WIFI) {
                title = getResources().getString(R.string.activity_scheduler_title, "Guest WiFi");
            } else if (type == Constant.SCHEDULER_PARENTAL_CONTROLS) {
                title = getResources().getString(R.string.activity_scheduler_title, "Parental Controls");
            }
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button btnApply = (Button) findViewById(R.id.btn_exclude_device_now);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the summary texts first so the toast shows the current times and days,
                // not stale ones.
                updateStartAndEndInfo();
                Toast.makeText(getApplicationContext(), txtActiveTime.getText().toString()+"\n"+txtActiveDays.getText().toString() , Toast.LENGTH_SHORT).show();
                sendScheduleSettingCommand(isGuestWifiSKDEnable, mStartAngle, mEndAngle, daysSelected);
            }
        });

        txtActiveTime = (TextView) findViewById(R.id.txt_activity_scheduler_active_time);
        txtActiveDays = (TextView) findViewById(R.id.txt_active_days);
        txtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
        txtUntilTime = (TextView) findViewById(R.id.txt_until_time);
        txtPeriodTime = (TextView) findViewById(R.id.txt_period_time);

        swScheduler = (Switch) findViewById(R.id.sw_scheduler);
        swScheduler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning off shows the all-day text, hides the day summary and hides menu group
                // 0, so days cannot be edited while the schedule is off.
                selectorGroup(checked);
                if (checked) {
                    updateStartAndEndInfo();
                } else {
                    txtActiveTime.setText(R.string.activity_scheduler_state_skd_all_day_long);
                    txtActiveTime.setTextColor(Color.parseColor("#c9caca"));
                    txtActiveDays.setVisibility(View.INVISIBLE);
                    toolbar.getMenu().setGroupVisible(0,false);
                }
                isGuestWifiSKDEnable = checked;
            }
        });

        csbTimeSelector = (CircularSeekerBar) findViewById(R.id.csb_time_selector);
        csbTimeSelector.setOnSeekBarChangeListener(new CircularSeekerBar.OnSeekBarChangeListener() {
            @Override
            public void onThumbsInit(float startAngle, float endAngle, float period) {
                mStartAngle = startAngle;
                mEndAngle = endAngle;
                txtBeginTime.setText(Utility.covertTime(startAngle, false));
                // -90 and 270 are the same point on a circle (270 - 360 = -90), so both mean the
                // end of the day.
                if(endAngle==-90 || endAngle == 270){
                    txtUntilTime.setText("24:00");
                }else{
                    txtUntilTime.setText(Utility.covertTime(endAngle, false));
                }
                txtPeriodTime.setText(Utility.covertTime(period, true));
            }

            @Override
            public void onStartThumbChange(float angle) {
                mStartAngle = angle;
                txtBeginTime.setText(Utility.covertTime(angle, false));
                updateStartAndEndInfo();
            }

            @Override
            public void onEndThumbChange(float angle) {
                mEndAngle = angle;
                if(angle==-90 || angle == 270){
                    txtUntilTime.setText("24:00");
                }else{
                    txtUntilTime.setText(Utility.covertTime(angle, false));
                }
                updateStartAndEndInfo();
            }

            @Override
            public void onPeriodChange(float period) {
                mPeriod = period;
                txtPeriodTime.setText(Utility.covertTime(period, true));
            }
        });

        schedulerGroup = (LinearLayout) findViewById(R.id.scheduler_group);
        bottomBtnList = (LinearLayout) findViewById(R.id.bottom_button_list);

        // Hides the time selector until onResume sets the switch from the stored schedule.
        selectorGroup(false);
    }

    private void sendScheduleSettingCommand(boolean isGuestWifiSKDEnable,float mStartAngle, float mEndAngle,boolean[] days) {
        // Builds the command from the switch state, both angles and the seven day flags, then only
        // logs it.
        String cgiCmd = AdvancedCgiCmd.setGuestWifiScheduleCmd(isGuestWifiSKDEnable,mStartAngle,mEndAngle,days);
        LOG.e("TAG","cgiCmd = "+cgiCmd);
        DashboardActivity.meshesList.get(0).getIP();
    }

    /**
     * Loads the stored schedule before pushing angles and switch state to the views, so unapplied
     * edits are replaced by stored values on every resume. setChecked fires the listener only when
     * the state changes, so the off branch repeats the listener's off-state work for when it does
     * not fire.
     */
    @Override
    public void onResume() {
        super.onResume();
        getScheduleSetting();
        csbTimeSelector.setStartAngle(mStartAngle);
        csbTimeSelector.setEndAngle(mEndAngle);
        swScheduler.setChecked(isGuestWifiSKDEnable);
        if (isGuestWifiSKDEnable){
            updateStartAndEndInfo();
        }else{
            txtActiveTime.setText(R.string.activity_scheduler_state_skd_all_day_long);
            txtActiveTime.setTextColor(Color.parseColor("#c9caca"));
            txtActiveDays.setVisibility(View.INVISIBLE);
            toolbar.getMenu().setGroupVisible(0,false);
        }
    }

    /**
     * INVISIBLE hides the dial but keeps its space in the layout, so the screen does not shift
     * when the switch toggles.
     */
    private void selectorGroup(boolean checked) {
        if (checked) {
            schedulerGroup.setVisibility(View.VISIBLE);
        } else {
            schedulerGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    /**
     * Rebuilds both summary lines from the current angles and days. For example, an end angle of
     * 270 gives "24:00" as the until text. The days line and menu group 0 are made visible even
     * when the switch is off.
     */
    private void updateStartAndEndInfo() {
        toolbar.getMenu().setGroupVisible(0,true);
        String mStart = Utility.covertTime(mStartAngle, false);

        String mEndStr;
        if(mEndAngle == -90 || mEndAngle ==270){
            mEndStr = "24:00";
        }else{
            mEndStr = Utility.covertTime(mEndAngle, false);
        }
        String strState;
        if (swScheduler.isChecked()) {
            strState = getResources().getString(R.string.activity_scheduler_state_skd_interval, mStart, mEndStr);
            txtActiveTime.setText(strState);
            txtActiveTime.setTextColor(Color.parseColor("#e2231a"));
        } else {
            txtActiveTime.setText(R.string.activity_scheduler_state_skd_all_day_long);
            txtActiveTime.setTextColor(Color.parseColor("#c9caca"));
        }

        // The days summary is shown after every update, including the all-day case.
        String activeDays = getActiveDays(daysSelected);
        txtActiveDays.setText(activeDays);
        txtActiveDays.setVisibility(View.VISIBLE);
    }



    /**
     * Parses the ';'-separated schedule string into the enable flag, day flags and dial angles. It
     * needs at least 20 fields and numeric fields at indices 2 and 3; otherwise split indexing or
     * Integer.valueOf throws.
     */
    private void getScheduleSetting() {
        String schedule = guestWificonfig.getSchedule();
        String[] scheduleAry = schedule.split(";");
        isGuestWifiSKDEnable = DashboardActivity.mainGuestWifiConfig.isScheduleEnable();
        // Begin and end hours are read only from indices 2 and 3, the two fields after the first
        // day flag at index 1.
        String strStartTime = scheduleAry[2];
        String strEndTime = scheduleAry[3];
        int startHour = Integer.valueOf(strStartTime);
        int endHour = Integer.valueOf(strEndTime);
        LOG.e(TAG, "endHour = " + endHour);
        // Day i is at index 1 + 3i, so Mon is at 1, Tue at 4, and Sun at 1 + 18 = 19; only the
        // exact text "1" counts as selected.
        for (int i = 0; i < 7; i++) {
            daysSelected[i] = scheduleAry[1 + (3 * i)].equals("1");
        }
        // The hours become dial angles so the dial and the summary texts can use the same values.
        mStartAngle = Utility.covertAngle(startHour);
        mEndAngle = Utility.covertAngle(endHour);
    }

    /**
     * Opens the days dialog on a copy of the current flags, so cancelling leaves the saved days
     * unchanged.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_options) {

            View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
            TextView title = (TextView) titleView.findViewById(R.id.txt_dialog_title);
            title.setText(R.string.dialog_days_of_week_title);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_days_of_the_week, null);
            Button[] daysBtnList = new Button[7];
            daysButtonInit(view, daysBtnList);
            // clone gives a separate array; without it, button taps would change daysSelected even
            // when cancelled.
            tmpDaysSelected = daysSelected.clone();

            setDaysButtonState(tmpDaysSelected, daysBtnList);

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCustomTitle(titleView)
                    .setView(view)
                    .setPositiveButton(R.string.dialog_days_of_week_btn_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String activeDays = getActiveDays(tmpDaysSelected);
                            // If every day is cleared, the choice is rejected with a toast and the
                            // previous days stay in place.
                            if (checkIfValid(tmpDaysSelected)) {
                                daysSelected = tmpDaysSelected;
                                txtActiveDays.setText(activeDays);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.dialog_days_of_week_warning, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_days_of_week_btn_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Returns false for every item, the dialog case included.
        return false;
    }

    /**
     * True when at least one flag is set; an all-false or empty array gives false.
     */
    private boolean checkIfValid(boolean[] daysSelected) {
        for (boolean b : daysSelected) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts with no day selected until getScheduleSetting fills the flags.
     */
    private boolean[] initDaysSelected() {
        return new boolean[]{false, false, false, false, false, false, false};
    }

    /**
     * Fills the array in Mon to Sun order to match daysSelected, and sends every button's clicks
     * to this activity's onClick.
     */
    private void daysButtonInit(View view, Button[] daysBtnList) {
        daysBtnList[0] = view.findViewById(R.id.btn_mon);
        daysBtnList[1] = view.findViewById(R.id.btn_tue);
        daysBtnList[2] = view.findViewById(R.id.btn_wed);
        daysBtnList[3] = view.findViewById(R.id.btn_thu);
        daysBtnList[4] = view.findViewById(R.id.btn_fri);
        daysBtnList[5] = view.findViewById(R.id.btn_sat);
        daysBtnList[6] = view.findViewById(R.id.btn_sun);

        daysBtnList[0].setOnClickListener(this);
        daysBtnList[1].setOnClickListener(this);
        daysBtnList[2].setOnClickListener(this);
        daysBtnList[3].setOnClickListener(this);
        daysBtnList[4].setOnClickListener(this);
        daysBtnList[5].setOnClickListener(this);
        daysBtnList[6].setOnClickListener(this);
    }

    /**
     * A length mismatch leaves every button as it is instead of indexing past either array.
     */
    private void setDaysButtonState(boolean[] daysState, Button[] daysBtnList) {
        if (daysState.length != daysBtnList.length) {
            return;
        }
        int len = daysState.length;
        for (int i = 0; i < len; i++) {
            daysBtnList[i].setSelected(daysState[i]);
        }
    }

    /**
     * Toggles the tapped day button, then stores its new state in tmpDaysSelected at that day's
     * index. It relies on onMenuItemClick having set tmpDaysSelected before the dialog appeared.
     */
    @Override
    public void onClick(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        // Each button id maps to its Mon=0 to Sun=6 slot; other ids change only the view's
        // selected state.
        switch (view.getId()) {
            case R.id.btn_fri: {
                tmpDaysSelected[4] = view.isSelected();
                break;
            }
            case R.id.btn_mon: {
                tmpDaysSelected[0] = view.isSelected();
                break;
            }
            case R.id.btn_sat: {
                tmpDaysSelected[5] = view.isSelected();
                break;
            }
            case R.id.btn_sun: {
                tmpDaysSelected[6] = view.isSelected();
                break;
            }
            case R.id.btn_thu: {
                tmpDaysSelected[3] = view.isSelected();
                break;
            }
            case R.id.btn_tue: {
                tmpDaysSelected[1] = view.isSelected();
                break;
            }
            case R.id.btn_wed: {
                tmpDaysSelected[2] = view.isSelected();
                break;
            }
        }
    }

    /**
     * Turns the flags into the summary text. Mon to Fri alone gives "Weekdays", all seven give
     * "Every day", and one day gives "Every <day>". Any other mix gives abbreviations with a
     * trailing space, e.g. Mon, Wed, Sat gives "Mon Wed Sat ".
     */
    private String getActiveDays(boolean[] daysSelected) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // The weekday check requires Sat and Sun off, so it never overlaps the every-day check
        // that follows.
        if (daysSelected[0] && daysSelected[1] && daysSelected[2] && daysSelected[3] && daysSelected[4]&& !daysSelected[5]&& !daysSelected[6]) {
            return "Weekdays";
        } else if (daysSelected[0] && daysSelected[1] && daysSelected[2] && daysSelected[3] && daysSelected[4]&& daysSelected[5]&& daysSelected[6]) {
            return "Every day";
        } else {
            for (int i = 0; i < 7; i++) {
                if (daysSelected[i]) {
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
                    } else if (i == 6) {
                        sb.append("Sun ");
                    }
                }
            }
            // A single day uses the long form instead of the abbreviation built in sb.
            if (count == 1) {
                if (daysSelected[0]) {
                    return "Every Monday";
                } else if (daysSelected[1]) {
                    return "Every Tuesday";
                } else if (daysSelected[2]) {
                    return "Every Wednesday";
                } else if (daysSelected[3]) {
                    return "Every Thursday";
                } else if (daysSelected[4]) {
                    return "Every Friday";
                } else if (daysSelected[5]) {
                    return "Every Saturday";
                } else {
                    return "Every Sunday";
                }
            }
        }
        // With no day selected, count stays 0 and the result is an empty string.
        return sb.toString();
    }

    /**
     * Builds a waiting dialog with a custom title and a one-line message.
     */
    private AlertDialog createNotificationDialog() {
        View titleView = LayoutInflater.from(GuestWifiSchedulerActivity.this).inflate(R.layout.dialog_title_layout, null);
        TextView notificationTitle = (TextView) titleView.findViewById(R.id.txt_dialog_title);
        notificationTitle.setText(R.string.dialog_waiting_notification_title);

        View datailView = LayoutInflater.from(GuestWifiSchedulerActivity.this).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtMessage = (TextView) datailView.findViewById(R.id.txt_message);
        txtMessage.setText(R.string.dialog_waiting_guest_wifi_schedule_notification_description);

        AlertDialog.Builder builder = new AlertDialog.Builder(GuestWifiSchedulerActivity.this);
        builder.setCustomTitle(titleView);
        builder.setView(datailView);
        // The dialog cannot be dismissed with back or an outside tap, so only code can close it.
        builder.setCancelable(false);
        return builder.create();
    }


    /**
     * Handles messages from the guest WiFi setting work on the main thread.
     */
    private static class GuestWifiSKDHandler extends Handler {
        private final WeakReference<GuestWifiSchedulerActivity> mActivity;

        public GuestWifiSKDHandler(GuestWifiSchedulerActivity activity) {
            mActivity = new WeakReference<GuestWifiSchedulerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuestWifiSchedulerActivity activity = mActivity.get();
            // The activity may have been collected after the message was posted; then the message
            // is dropped.
            if (activity == null) {
                return;
            }
            // guest WiFi setting applied to all meshes
            if (msg.what == MessageHandler.GUEST_WIFI_SETTING_APPLY_ALL_SUCCESS) {
                LOG.e(TAG, "GUEST_WIFI_SETTING_APPLY_ALL_SUCCESS");
                // Listens for connectivity changes after the new setting is applied, because the
                // phone may then need to rejoin the mesh network. The flag lets onPause unregister
                // this receiver.
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                activity.registerReceiver(activity.wifiSKDBroadcastReceiver, intentFilter);
                activity.guestWifiSettingThread = null;
                activity.isReceiverRegistered = true;
            }
        }
    }


    /**
     * Inner class, so it uses the enclosing activity's context, handler and runnable.
     */
    public class WifiSKDBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LOG.d(TAG, "CONNECTIVITY_ACTION");
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // networkInfo = null 時為沒有網路
                if (networkInfo != null && networkInfo.isAvailable()) {
                    String name = networkInfo.getTypeName();
                    LOG.d(TAG, "getTypeName：" + name);
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The first mesh in the shared list is the network the phone is expected to
                    // rejoin.
                    String currentSSID = DashboardActivity.meshesList.get(0).getSSID();
                    int networkId = WifiAdminHelper.getExistingSSIDNetId(currentSSID, wifiManager);
                    // already on the mesh's SSID: refresh guest WiFi info, otherwise reconnect to it
                    if (WifiAdminHelper.checkCurrentWifi(wifiManager, currentSSID)) {
                        LOG.i(TAG, "updated guest wifi schedule, reconnect to original wifi: " + currentSSID);
                        LOG.i(TAG, "wait until all mesh synchronization complete");
                        // The fetch runs off the main thread because getGuestWifiInfo makes a
                        // blocking network call.
                        Thread thread = new Thread(getGuestWifiInfo);
                        thread.start();
                        // postDelayed takes milliseconds, so the screen closes 90 seconds after
                        // the phone is confirmed on the mesh SSID.
                        guestWifiSKDHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waitingNotificationDialog.dismiss();
                                finish();
                            }
                        }, 90000);
                    } else {
                        // Asks to rejoin the saved mesh network; the connectivity broadcast that
                        // follows runs onReceive again and can then take the branch above.
                        WifiAdminHelper.reconnectNetwork(networkId, wifiManager);
                    }
                }
            } else {
                // Reached for any broadcast action other than a connectivity change.
                LOG.d(TAG + "mark", "沒有網路");
            }
        }
    }

    /**
     * Fetches the current 2.4 GHz guest WLAN data from the first mesh and replaces the shared
     * guest WiFi config with it.
     */
    Runnable getGuestWifiInfo = new Runnable() {
        @Override
        public void run() {
            String cmd = AdvancedCgiCmd.getCmd("wlvwlan2g");
            String mainIP = DashboardActivity.meshesList.get(0).getIP();
            // Sends the command to the first mesh's IP with a timeout of 5000.
            String response = AdvancedCgiCmd.execute(mainIP, cmd, 5000);
            try {
                Wlvwlan2g wlvwlan2g = new Wlvwlan2g(response);
                // Replaces the static config that onCreate and getScheduleSetting read, so the
                // next screen that opens sees the new settings.
                DashboardActivity.mainGuestWifiConfig = new GuestWifiConfig(wlvwlan2g);
                LOG.e(TAG, "New Guest WiFi SSID:" + DashboardActivity.mainGuestWifiConfig.getSsid());
            } catch (JSONException e) {
                // On a parse failure only the message is logged, and the previous shared config
                // stays in place.
                LOG.e(TAG, e.getMessage());
            }
        }
    };
}
