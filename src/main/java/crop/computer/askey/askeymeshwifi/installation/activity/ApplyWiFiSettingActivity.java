/*
 * Applies a new Wi-Fi name and key to a mesh node and shows a countdown while the node reboots. On
 * the first resume a background thread sends the new credentials, and a CountDownTimer moves the
 * reboot progress bar once per second. The thread's result returns through a Handler, which saves
 * the credentials locally and pushes them to the cloud. Static fields keep the countdown state and
 * the success flag, so a later instance, such as one opened from the notification, can resume the
 * timer or, once the countdown is over, move on to adding mesh nodes.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.ResetWifiCredentialThread;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;

public class ApplyWiFiSettingActivity extends AppCompatActivity {
    private String TAG = "LOG_TAG_" + ApplyWiFiSettingActivity.class.getSimpleName();
    private TextView toolbarTitle,subtitle;
    private ProgressBar progressbar,pbReboot;
    private ImageView imgBackground;
    private String newWifiKey, newSSID,meshIP = "",defaultSSID,defaultWifiKey;
    /**
     * Once true, applySettingNotification posts nothing more; this class sets it to true but never
     * back to false.
     */
    public static boolean isSendApplyNotification = false;
    /**
     * Written by the handler from the thread's result and read in onResume to choose between
     * starting a reset and continuing after one. Being static, it carries over to a new instance
     * of this screen.
     */
    public static boolean resetWiFiCredentialSuccess = false;
    private UpdateAttrThread updateAttrDataThread;
    private ResetWifiCredentialThread mResetWifiCredentialThread = null;
    private WifiManager wifiManager;
    private ApplyWifiSettingHandler mApplyWifiSettingHandler;
    private WiFiReceiver wiFiReceiver;
    private CountDownTimer rebootTimer;
    private AccountData createData;
    /**
     * Number of timer ticks, one per second; onFinish sets it to 100, which afterPressNotification
     * reads as the countdown being over.
     */
    private static int count;
    private AlertDialog netWorkIssueDialog;
    private AlertDialog goToSettingsDialog;
    /**
     * True between onResume and onPause; the finish dialog is shown only while it holds.
     */
    private boolean isForeground = false;
    /**
     * Milliseconds left at the last tick, set to 0 in onFinish; a later instance restarts the
     * countdown from it.
     */
    private static int timeLeft;
    /**
     * The whole countdown in ms, which the progress is counted against also when the countdown
     * goes on with timeLeft in a later resume.
     */
    private static int rebootPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The connectivity receiver is registered here and unregistered in onDestroy, so it keeps
        // listening while the screen is in the background.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_wifi_setting);
        Utility.keepScreenOn(this);
        initView();
        initDialog();
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);
        registerWiFiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // initData reads FirstAccessPointActivity.mHttpMeshInfo, which must be set before this
        // screen resumes; it also makes a fresh handler on each resume.
        initData();
        if(!resetWiFiCredentialSuccess){
            count = 0;
            // A reset thread is started only when this instance has none, so a repeated resume
            // does not send the credentials again.
            setNewWifiSSID();
        } else{
            // Reached after a successful reset, either on this instance or on one opened from the
            // notification; the countdown is continued or finished, and the credentials are saved
            // again.
            afterPressNotification();
            saveWiFiDataInLocal();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Dialogs are closed whenever the screen leaves the foreground.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its callbacks no longer update the views of a destroyed
        // screen.
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }
        if (mApplyWifiSettingHandler != null) {
            // Passing null removes every pending message and callback of the handler.
            mApplyWifiSettingHandler.removeCallbacksAndMessages(null);
            mApplyWifiSettingHandler = null;
        }
        if (mResetWifiCredentialThread != null && mResetWifiCredentialThread.isAlive()) {
            // interrupt only asks the thread to stop; how it reacts is up to the thread's own
            // code.
            mResetWifiCredentialThread.interrupt();
            mResetWifiCredentialThread = null;
        }
        if (updateAttrDataThread != null && updateAttrDataThread.isAlive()) {
            updateAttrDataThread.interrupt();
            updateAttrDataThread = null;
        }
        unRegisterWiFiReceiver();
        Runtime.getRuntime().gc();
    }

    private void initView() {
        // Taken from the application context so the WifiManager is not tied to this activity.
        wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        pbReboot = findViewById(R.id.pb_reboot);
        toolbarTitle = findViewById(R.id.toolbar_title);
        progressbar = findViewById(R.id.progress_bar);
        imgBackground = findViewById(R.id.img_background);
        subtitle = findViewById(R.id.subtitle);
    }

    private void initDialog() {
        netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        // Not cancelable; its only button opens the system Wi-Fi settings so the user can join the
        // network under its new name.
        goToSettingsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_mesh_all_set_title)
                .setMessage(R.string.dialog_mesh_all_set_message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_mesh_all_set_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    private void initData() {
        meshIP = FirstAccessPointActivity.mHttpMeshInfo.getMlanIp();
        newSSID = FirstAccessPointActivity.mHttpMeshInfo.getUserNewWiFiSsid();
        newWifiKey = FirstAccessPointActivity.mHttpMeshInfo.getUserNewWiFiKey();
        defaultSSID = FirstAccessPointActivity.mHttpMeshInfo.getmSSID();
        defaultWifiKey =FirstAccessPointActivity.mHttpMeshInfo.getmWiFiKey();
        mApplyWifiSettingHandler = new ApplyWifiSettingHandler(this);
    }

    /**
     * Static with a weak reference, so a pending message does not keep a finished activity alive.
     * It is built on the main thread in onResume, so messages are handled on the main thread.
     */
    private static class ApplyWifiSettingHandler extends Handler {
        WeakReference<ApplyWiFiSettingActivity> mActivity;

        ApplyWifiSettingHandler(ApplyWiFiSettingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ApplyWiFiSettingActivity activity = mActivity.get();
            super.handleMessage(msg);
            // A result that arrives after the activity has been collected is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MessageHandler.RESET_WIFI_CREDENTIAL_FINISH: // result of resetting the Wi-Fi credentials
                    // msg.obj must hold a Boolean; unboxing a null would throw.
                    resetWiFiCredentialSuccess = (boolean) msg.obj;
                    applySsidFinish(activity);
                    break;
                case MessageHandler.UPDATE_ATTR_DATA_FINISH: // result of updating the cloud attributes
                    ((Boolean) msg.obj).booleanValue();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerWiFiReceiver() {
        IntentFilter filter = new IntentFilter();
        wiFiReceiver = new WiFiReceiver();
        // CONNECTIVITY_ACTION is broadcast whenever the active network changes.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wiFiReceiver, filter);
    }

    private void unRegisterWiFiReceiver() {
        if (wiFiReceiver != null) {
            unregisterReceiver(wiFiReceiver);
            wiFiReceiver = null;
        }
    }

    private void afterPressNotification() {
        // onFinish sets count to 100, so this branch runs once the countdown has ended.
        if (count == 100) {
            isSendApplyNotification = true;
            clearNotification();
            // The find-AP view is shown first, and five seconds later the add-node screen opens.
            showFindApView();
            goToNextPage();
        } else {
            // The countdown is still running, so it is restarted with the milliseconds left from
            // the last tick; count keeps its value instead of going back to zero. A new instance
            // (from the notification) has no timer of its own yet.
            if (rebootTimer != null) {
                rebootTimer.cancel();
            }
            showRebootingProgressBar(timeLeft);
        }
    }

    private void setNewWifiSSID(){
        if (mResetWifiCredentialThread == null) {
            // The firmware flag chooses between the two reboot periods and is also passed to the
            // thread.
            boolean fwLessThen72 =FirstAccessPointActivity.mHttpMeshInfo.isFwLessThen72();
            int timePeriod;
            if (fwLessThen72) {
                timePeriod = Constant.REBOOTING_PERIOD;
            } else{
                timePeriod = Constant.NEW_FW_REBOOTING_PERIOD;
            }
            mResetWifiCredentialThread = new ResetWifiCredentialThread(mApplyWifiSettingHandler, meshIP, newSSID, newWifiKey, fwLessThen72);
            mResetWifiCredentialThread.start();
            // Kept in a static field so that progress is always measured against the full period,
            // even when the timer restarts with timeLeft.
            rebootPeriod = timePeriod;
            showRebootingProgressBar(timePeriod);
        }
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one from
        // sendNotification.
        notificationManager.cancelAll();
    }

    private void showFindApView() {
        pbReboot.setVisibility(View.GONE);
        subtitle.setText(getResources().getString(R.string.fragment_find_your_ap_subtitle));
        toolbarTitle.setText(getResources().getString(R.string.fragment_find_your_ap_title));
        imgBackground.setVisibility(View.VISIBLE);
        ProgressbarHelper.showProgressbar(progressbar);
    }

    private void goToNextPage() {
        // The add-node screen is opened after 5000 ms, and this one finishes so Back does not
        // return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ApplyWiFiSettingActivity.this, AddMeshNodeActivity.class);
                ApplyWiFiSettingActivity.this.startActivity(intent);
                ApplyWiFiSettingActivity.this.finish();
            }
        }, 5 * 1000);
    }

    private void showRebootingProgressBar(final int timePeriod) {
        // One tick per second. With a 120000 ms period, after 30 ticks the progress is 30 * 100 /
        // 120 = 25.
        rebootTimer = new CountDownTimer(timePeriod, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count++;
                int current = getRebootingProgress(rebootPeriod, count);
                pbReboot.setProgress(current);
                // Stored each tick so the countdown can be restarted from here.
                timeLeft = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Marks the countdown as finished for afterPressNotification.
                count = 100;
                pbReboot.setProgress(100);
                timeLeft =  0;
                subtitle.setText(getResources().getString(R.string.fragment_apply_wifi_setting_subtitle_after));
                // In the background only the bar and subtitle change; the dialog is left out.
                if(isForeground){
                    delayToShowDialog();
                }
            }
        };
        rebootTimer.start();
    }

    /**
     * Integer math with the multiplication done first. A 90000 ms period gives 90 s, and after 45
     * ticks the result is 45 * 100 / 90 = 50.
     */
    private int getRebootingProgress(int timePeriod, int count) {
        int timePeriodSecond = timePeriod / 1000;
        return count * 100 / timePeriodSecond;
    }

    private void delayToShowDialog() {
        // After 500 ms the bar is hidden and the dialog is requested. showDialogToSettingPage
        // checks the foreground state again, since it can change during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pbReboot.setVisibility(View.INVISIBLE);
                showDialogToSettingPage();
            }
        }, 500);
    }

    /**
     * Static so the handler can call it with the activity taken from its weak reference.
     */
    private static void applySsidFinish(ApplyWiFiSettingActivity activity) {
        // Data is saved and the cloud is updated when the reset succeeded, also when the screen is
        // in the background; only a failure shows the failure toast.
        if (resetWiFiCredentialSuccess) {
            activity.saveWiFiDataInLocal();
            activity.updateCloudData();
        } else {
            Toast.makeText(activity, "resetWiFi Credential Fail", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveWiFiDataInLocal(){
        // Stored as a single string of the SSID and key joined by a comma, under
        // "New_SSID_Password_Key".
        SharedPreferencesData.saveKeyAndData(this.getApplication(), "New_SSID_Password_Key", newSSID + "," + newWifiKey);
    }

    private void updateCloudData() {
        // The status is saved locally before the internet check, so it is kept even when the cloud
        // update is not sent.
        SharedPreferencesData.saveKeyAndData(getApplication(), "status", "setNewSSID");
        createData = new AccountData();
        createData.setCurrentSsid(newSSID);
        createData.setCurrentWiFiKey(newWifiKey);
        createData.setStatus("setNewSSID");
        createData.setNoChangedDefaultWiFiData(this.getApplication());
        String userUUID = AccountData.getUserUUID(this.getApplication());
        // Without internet only the dialog is shown; this method does not try again.
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            // The thread reports back to the handler as UPDATE_ATTR_DATA_FINISH.
            updateAttrDataThread = new UpdateAttrThread(mApplyWifiSettingHandler, userUUID, createData.attrData());
            updateAttrDataThread.start();
        } else {
            showNetWorkIssueDialog();
        }
    }

    private void showDialogToSettingPage() {
            if(isForeground && !isFinishing()) {
                if (!goToSettingsDialog.isShowing()) {
                    goToSettingsDialog.show();
                }
            }
    }

    private void showNetWorkIssueDialog(){
        // The network dialog is never placed over an open settings dialog.
        if (!isFinishing() && !netWorkIssueDialog.isShowing() && !goToSettingsDialog.isShowing()) {
            netWorkIssueDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the settings are being applied.
    }

    private void dismissDialog(){
        if(netWorkIssueDialog != null && netWorkIssueDialog.isShowing()){
            netWorkIssueDialog.dismiss();
        }
        if(goToSettingsDialog!= null && goToSettingsDialog.isShowing()){
            goToSettingsDialog.dismiss();
        }
    }

    private void applySettingNotification() {
        // A notification is sent only once, and only when a new SSID has been set.
        if (!isSendApplyNotification && FirstAccessPointActivity.mHttpMeshInfo != null
                &&FirstAccessPointActivity.mHttpMeshInfo.getUserNewWiFiSsid() != null) {
            sendNotification("ApplySetting");
            isSendApplyNotification = true;
        }
    }

    private void sendNotification(String notificationAction) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.fragment_wifi_credentials_notification_title))
                .setContentText(getResources().getString(R.string.fragment_wifi_credentials_notification_text))
                .setAutoCancel(true)
                .setDefaults(setNotificationDefaults())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(setNotificationIntent(notificationAction));
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with id 0; any later notify with id 0 replaces it.
        mNotificationManager.notify(0, mBuilder.build());
    }

    private PendingIntent setNotificationIntent(String notificationAction) {
        // The tapped notification reopens this activity with the extra "notification" set to the
        // given action.
        Intent notificationIntent = new Intent(ApplyWiFiSettingActivity.this , ApplyWiFiSettingActivity.class);
        notificationIntent.putExtra("notification", notificationAction);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The parent stack of FirstAccessPointActivity is put below this activity, so Back from
        // the reopened screen leads to its parents.
        stackBuilder.addParentStack(FirstAccessPointActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused with the new extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private int setNotificationDefaults() {
        // Uses the system default lights, sound and vibration.
        return Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    }

    private void getNotification() {
        Intent intent = this.getIntent();
        String notificationKey = intent.getStringExtra("notification");
        if (notificationKey != null) {
            switch (notificationKey) {
                case "ApplySetting":
                    LOG.e(TAG, "getNotification");
                    break;
            }
        }
    }

    private class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // getActiveNetworkInfo returns null when no network is active; in that case only a
                // log line is written.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    // The notification is sent once a network is available again, for example
                    // after the phone has rejoined the mesh.
                    applySettingNotification();
                } else {
                    LOG.i(TAG, "WiFiReceiver info :" + info);
                }
            }
        }
    }
}
