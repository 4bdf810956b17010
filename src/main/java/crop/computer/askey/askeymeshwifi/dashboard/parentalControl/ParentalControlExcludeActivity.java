/*
 * A dialog-styled screen that sets a parental-control rule for the shared selected device and
 * closes once the router's rule list has been reloaded. A button picks today-only, scheduled or
 * always-blocked. The matching command string is built from a copy of the dashboard's
 * control-device list and sent to the meshes on a worker thread. ParentalExcludeHandler then
 * drives the rest on the main thread: a good send starts a ParentalControlThread fetch from the
 * first mesh node, its rules replace the dashboard's static temp list and rule count, and the
 * compare step's finish message ends the screen. Any failure shows a toast and finishes at once.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.allDeviceList;
import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.controlDeviceList;
import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.isConectedAccountMesh;
import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.meshesList;
import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.parentalControlRuleNum;
import static crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity.tempControlDeviceList;
import static crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsSettingActivity.selectedDevice;

public class ParentalControlExcludeActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "LOG_TAG_" + ParentalControlExcludeActivity.class.getSimpleName();
    private Button btnCancel, btnSchedule, btnUntil, btnToday;
    private ProgressBar progressbar;
    private Dialog dialog;
    private AlertDialog netWorkIssueDialog;
    private ArrayList<Device> allParentalControlDeviceList = new ArrayList<>();
    private Thread sendSKDCmdToConnectMeshThread, sendSKDCmdThread;
    private ParentalControlThread parentalControlThread;
    /**
     * Created together with the activity on the main thread, so messages posted from the worker
     * threads are handled on the main thread.
     */
    private ParentalExcludeHandler parentalExcludeHandler = new ParentalExcludeHandler(this);
    private String skd;
    private int resultCode = 0;
    private WifiManager wifiManager;
    private String storedSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the window takes
        // the dialog style; the same call stops a touch outside from closing the screen.
        initDialogSetting();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_control_exclude);
        Utility.keepScreenOn(this);
        TextFontHelper font = new TextFontHelper(this.getAssets(), "fonts/Roboto-Regular.ttf");
        font.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
        initView();
    }

    private void initDialogSetting() {
        setTheme(R.style.AppDialogTheme);
        setFinishOnTouchOutside(false);
    }

    private void initView() {
        btnSchedule = findViewById(R.id.btn_schedule);
        btnSchedule.setOnClickListener(this);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnUntil = findViewById(R.id.btn_until);
        btnUntil.setOnClickListener(this);

        btnToday = findViewById(R.id.btn_today);
        btnToday.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the skd extra and the device snapshot are read again each time
        // the screen comes back.
        getDeviceListInfo();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        storedSSID = SharedPreferencesData.getCurrentSSID(this.getApplication());
    }

    private void getDeviceListInfo() {
        // skd is null when the launching intent has no INTENT_SKD extra; both the schedule and
        // always-blocked commands pass it on.
        skd = this.getIntent().getStringExtra(ParentalControlsSettingActivity.INTENT_SKD);
        // The copy is cleared before refilling so entries are not doubled; when the dashboard list
        // is null, the previous copy, possibly empty, is kept.
        if (controlDeviceList != null) {
            allParentalControlDeviceList.clear();
            allParentalControlDeviceList.addAll(controlDeviceList);
        }
    }

    private void sendCommand(final String cmdRule) {
        // The count comes from the copy at the moment the button is pressed, before the worker
        // thread starts.
        final int cmdNum = allParentalControlDeviceList.size();
        // Without a connected account mesh nothing is sent and only the no-internet dialog is
        // shown; the progress dialog appears only when a send really starts.
        if (isConectedAccountMesh) {
            showProgressBarDialog();
            sendSKDCmdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the screen only moves on when a
                    // SET_PARENTAL_CONTROL_FINISH message reaches the handler.
                    SetParentalContolCommand.executeCommand(parentalExcludeHandler, meshesList, cmdRule, cmdNum);
                }
            });
            sendSKDCmdThread.start();
        } else
            showNetWorkIssueDialog();
    }

    private void showNetWorkIssueDialog() {
        // Built once and then reused; the finishing check keeps it from being shown on a screen
        // that is already closing.
        if (netWorkIssueDialog == null)
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        if (!netWorkIssueDialog.isShowing() && !this.isFinishing())
            netWorkIssueDialog.show();
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing())
            netWorkIssueDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without sending anything; each of the other three sends one command and
        // leaves the closing to the handler.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_schedule:
                sendCommand(commandForSchedule());
                break;
            case R.id.btn_today:
                sendCommand(commandForToday());
                break;
            case R.id.btn_until:
                sendCommand(commandForAlwaysBlocked());
                break;
            default:
                break;
        }
    }

    private String commandForToday() {
        String thisMonth = getMonth();
        String thisDate = getDate();
        // Seven day triples of enable, start and end, all off here with a 0 to 24 span, then a
        // flag of 1 and today's month and day; for month 3, day 5 the tail is ";1;03;05".
        // ParentalControlInfo reads a 26-field rule whose 24th field is 1 as the today mode.
        String defaultSkdRule = "0;0;24;0;0;24;0;0;24;0;0;24;0;0;24;0;0;24;0;0;24";
        return SetParentalContolCommand.setNewRuleList(1, SetParentalContolCommand.makeSkdRule(defaultSkdRule + ";1;" + thisMonth + ";" + thisDate), allParentalControlDeviceList, selectedDevice);
    }

    private String getMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; values under 10 get a leading zero, so
        // January gives "01" and November "11".
        return (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + Integer.toString((calendar.get(Calendar.MONTH) + 1)) : Integer.toString((calendar.get(Calendar.MONTH) + 1));
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DATE is the day of the month counted from 1, so 7 gives "07" and 23 stays "23".
        return calendar.get(Calendar.DATE) < 10 ? "0" + Integer.toString((calendar.get(Calendar.DATE))) : Integer.toString((calendar.get(Calendar.DATE)));
    }

    private String commandForAlwaysBlocked() {
        // Keeps the device's current schedule when it already has parental control, otherwise
        // builds one from skd; its first argument is 0 where the other two commands pass 1.
        // selectedDevice must be set, or this call throws.
        return SetParentalContolCommand.setNewRuleList(0, selectedDevice.hasParentalControl() ? selectedDevice.getSkdRule() : SetParentalContolCommand.makeSkdRule(skd), allParentalControlDeviceList, selectedDevice);
    }

    private String commandForSchedule() {
        // Like the today command it passes 1, but the schedule comes from skd and carries no date
        // tail.
        return SetParentalContolCommand.setNewRuleList(1, SetParentalContolCommand.makeSkdRule(skd), allParentalControlDeviceList, selectedDevice);
    }

    private void setResult() {
        Intent intent = new Intent();
        // Every end path of the handler comes through here, so the result is set and the screen
        // finished together.
        setResult(resultCode, intent);
        finish();
    }

    private void updateControlDeviceInfo() {
        // The fetched rules become the dashboard's temp list, and the count is whatever the last
        // parsed fetch stored in the static field.
        tempControlDeviceList = parentalControlThread.getRuleDeviceList();
        parentalControlRuleNum = ParentalControlThread.getCountrolNum();
        FunctionModel.compareDevice(parentalExcludeHandler, this.getApplication(), allDeviceList, tempControlDeviceList, controlDeviceList);
        // Clearing the reference lets updateParentalControlInfo start a fresh fetch next time.
        parentalControlThread = null;
    }

    private void updateParentalControlInfo() {
        // The null check allows one fetch at a time; the reference stays set until that fetch's
        // result is handled.
        if (parentalControlThread == null) {
            // meshesList must hold at least one node, or get(0) throws.
            String ip = meshesList.get(0).getIP();
            parentalControlThread = new ParentalControlThread(this.getApplication(), parentalExcludeHandler, ip);
            parentalControlThread.start();
        }
    }

    private void showProgressBarDialog() {
        // A new dialog is made for each send; it cannot be cancelled or closed by touch, so the
        // user waits for the outcome. It is dismissed on a failure message or when the screen is
        // destroyed.
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_show_processbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progressbar = dialog.findViewById(R.id.pb_cmd);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Background threads are interrupted on pause and the command threads dropped. A running
        // fetch still reports its PARENTAL_CONTROLS_INFO_RECEIVED, which reads its rules, so it is kept until then.
        if (parentalControlThread != null) {
            parentalControlThread.interrupt();
        }

        if (sendSKDCmdThread != null) {
            sendSKDCmdThread.interrupt();
            sendSKDCmdThread = null;
        }

        if (sendSKDCmdToConnectMeshThread != null) {
            sendSKDCmdToConnectMeshThread.interrupt();
            sendSKDCmdToConnectMeshThread = null;
        }

        dismissNetWorkIssueDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away so the dialog is not left attached to a destroyed
        // activity.
        dismissProgressBarDialog();
        super.onDestroy();
    }

    private void dismissProgressBarDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Static, and holding the activity only through a weak reference, so queued messages do not
     * keep a closed screen in memory; messages arriving after the activity is collected are
     * dropped.
     */
    private static class ParentalExcludeHandler extends Handler {

        private final WeakReference<ParentalControlExcludeActivity> mActivity;

        public ParentalExcludeHandler(ParentalControlExcludeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ParentalControlExcludeActivity activity = mActivity.get();
            if (activity != null) {
                // Message codes other than these three are ignored.
                switch (msg.what) {
                    case MessageHandler.SET_PARENTAL_CONTROL_FINISH:
                        // msg.obj must be a Boolean; any other object makes the cast throw, and
                        // null fails on unboxing.
                        boolean isSuccess = (boolean) msg.obj;
                        if (isSuccess) {
                            // Success starts a rule fetch whose result comes back as
                            // PARENTAL_CONTROLS_INFO_RECEIVED.
                            activity.updateParentalControlInfo();
                        } else {
                            activity.dismissProgressBarDialog();
                            Toast.makeText(activity.getApplicationContext(), "SET_PARENTAL_CONTROL_ERROR", Toast.LENGTH_LONG).show();
                            activity.setResult();
                        }
                        break;
                    case MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED:
                        boolean isOk = (boolean) msg.obj;
                        if (isOk) {
                            // The success path does not finish the screen; closing waits for
                            // COMPARE_CONTROL_INFO_FINISH.
                            activity.updateControlDeviceInfo();
                        } else {
                            activity.dismissProgressBarDialog();
                            Toast.makeText(activity.getApplicationContext(), "PARENTAL_CONTROLS_INFO_RECEIVED_ERROR", Toast.LENGTH_LONG).show();
                            activity.setResult();
                        }
                        break;
                    case MessageHandler.COMPARE_CONTROL_INFO_FINISH:
                        activity.setResult();
                        break;
                }
            }
        }
    }
}
