/*
 * Hosts the first-access-point setup pages in fab_fragment_container, starting with
 * GetStartFragment when created. A QR scan result arriving in onActivityResult is split into MAC,
 * SSID and password, kept in the static scanMeshInfo and in shared preferences, and leads to
 * WiFiCredentialsFragment. From onCreate to onDestroy a connectivity receiver checks the joined
 * Wi-Fi. When its SSID matches a known name while the page is in the background, a notification is
 * posted, guarded by a static flag. Tapping it relaunches this activity with a "FindAP" extra,
 * which getNotification in onResume turns into FindApFragment.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.fragment.FindApFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.GetStartFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.WiFiCredentialsFragment;
import crop.computer.askey.askeymeshwifi.model.HttpMeshInfo;
import crop.computer.askey.askeymeshwifi.model.ScanMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class FirstAccessPointActivity extends AppCompatActivity {

    private static final String TAG = "LOG_TAG_" + FirstAccessPointActivity.class.getSimpleName();
    /**
     * Starts true for each new instance, so every onCreate shows the start page once.
     */
    private boolean isFirstTimeLaunch = true;
    /**
     * Static so fragments can read the scanned MAC, SSID and password without a reference to this
     * activity; here it is set only by a successful QR parse.
     */
    public static ScanMeshInfo scanMeshInfo = null;
    public static HttpMeshInfo mHttpMeshInfo = null;

    private WiFiReceiver wiFiReceiver;
    private WifiManager wifiManager;

    /**
     * True between onResume and onPause; the receiver posts the notification only while it is
     * false.
     */
    private boolean isForeground = false;
    /**
     * Public static, and set here only after a notification is posted; once true,
     * findApNotification sends no more.
     */
    public static boolean isSendFindApNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_access_point);
        Utility.keepScreenOn(this);

        TextFontHelper textFontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts(this.findViewById(android.R.id.content));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Records in the local_data preferences that the first launch has happened as soon as this
        // page is created.
        postNotFirstLaunch();

        registerWiFiReceiver();

        checkIfGoToGetStartFragment();
    }

    private void checkIfGoToGetStartFragment() {
        if (isFirstTimeLaunch) {
            GetStartFragment getStartFragment = new GetStartFragment();
            FunctionModel.goToPage(this, R.id.fab_fragment_container, getStartFragment);
            isFirstTimeLaunch = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isForeground = true;
        // Read on every resume, so a notification tap that created this activity switches from the
        // start page shown in onCreate to FindApFragment.
        getNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerWiFiReceiver in onCreate, so the receiver also runs while the page is
        // paused.
        unRegisterWiFiReceiver();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Track that the activity is in the background
        isForeground = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for a result that is not from its scan request, and
        // getContents is null when no code was read; both cases are only logged.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null && scanningResult.getContents() != null) {
            qrcodeResultSplit(scanningResult.getContents());
        } else {
            LOG.d(TAG, "scanningResult_error" + scanningResult);
        }
    }

    private void qrcodeResultSplit(String qrcontent) {
        // split drops trailing empty strings, so "a,b,c," gives 3 parts and is rejected, while
        // "a,b,,d" gives 4 with an empty SSID that then fails isVaildSSID; the first field is
        // never read.
        String[] resultArray = qrcontent.split(",");

        if (resultArray.length == 4 && isVaildSSID(resultArray[2])) {
            String defaultMac = resultArray[1];
            String defaultSSID = resultArray[2];
            String defaultPassword = resultArray[3];

            // The MAC in colon form, under which the room of a set-up access point is stored, is
            // the key that marks it as already set up.
            if (SharedPreferencesData.getLocalKeyData(getApplication(), macType(defaultMac)) != null) {
                Toast.makeText(this, "This Access Point was set before", Toast.LENGTH_LONG).show();
            } else {
                // The MAC is kept in colon form and the password exactly as scanned.
                scanMeshInfo = new ScanMeshInfo(macType(defaultMac), defaultSSID, defaultPassword);
                // The scanned SSID is stored twice: joined with the password as "ssid,password"
                // and alone.
                SharedPreferencesData.saveKeyAndData(getApplication(), "Default_SSID_Password_KEY", defaultSSID + "," + defaultPassword);

                SharedPreferencesData.saveKeyAndData(getApplication(), "Default_SSID_KEY", defaultSSID);

                WiFiCredentialsFragment wiFiCredentialsFragment = new WiFiCredentialsFragment();
                FunctionModel.goToPage(this, R.id.fab_fragment_container, wiFiCredentialsFragment);
            }
        } else {
            Toast.makeText(this, "Your QR code format is not for Askey Mesh ", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isVaildSSID(String ssid) {

        // Case-sensitive substring test, so a name only has to contain one of the three markers;
        // surrounding quotes do not affect it.
        return (ssid.contains("Askey5100") || ssid.contains("Askey5120")
                || ssid.contains("SINGTEL"));

    }

    // Inserts ':' after every two characters to format a MAC address
    private String macType(String val) {
        StringBuilder sb = new StringBuilder(val.toUpperCase());

        // With "aabbccddeeff" the builder starts as "AABBCCDDEEFF" and colons go in at 2, 5, 8, 11
        // and 14, giving "AA:BB:CC:DD:EE:FF"; at i = 17 the bound 12 + 17/3 = 17 ends the loop.
        // Each insert lengthens the builder by one, hence the step of 3 and the i/3 added to the
        // bound.
        for (int i = 2; i < val.length() + (i / 3); i += 3) {
            sb.insert(i, ':');
        }
        return sb.toString();

    }

    private void postNotFirstLaunch() {
        getApplication().getSharedPreferences("local_data", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key opens the confirmation dialog; false is returned
        // for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            FunctionModel.backButtonDialog(this);
        }
        return false;
    }

    private void registerWiFiReceiver() {
        IntentFilter intentFilter;
        // 建立 WIFI 廣播接收
        intentFilter = new IntentFilter();
        wiFiReceiver = new WiFiReceiver();

        // 註冊 WIFI 廣播接收
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only the connectivity-change action is registered.
        registerReceiver(wiFiReceiver, intentFilter);
    }

    private void unRegisterWiFiReceiver() {
        // 註消 WIFI 廣播接收
        if (wiFiReceiver != null) {
            unregisterReceiver(wiFiReceiver);
            wiFiReceiver = null;
        }
    }


    // 監聽狀況
    private class WiFiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收訊息為網路連接變化時
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which falls to the
                // log branch.
                NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
                // 目前可連接狀態
                if (networkInfo != null && networkInfo.isAvailable()) {
                    // getSSID wraps a readable name in double quotes; the quoted value is tested
                    // and the unquoted one saved under Default_SSID_KEY, replacing any SSID a QR
                    // scan stored there.
                    String SSID = wifiManager.getConnectionInfo().getSSID();
                    String ssidName = SSID.replace("\"", "");
                    if (isVaildSSID(SSID)) {
                        SharedPreferencesData.saveKeyAndData(getApplication(), "Default_SSID_KEY", ssidName);
                        findApNotification();
                    }
                } else {
                    LOG.i(TAG, "info ");
                }
            }
        }

    }

    private void findApNotification() {
        // Posts only when no find-AP notification has been sent and the page is in the background;
        // a match in the foreground leaves the flag false, so a later background event can still
        // notify.
        if (!isSendFindApNotification) {
            if (!isForeground) {
                sendNotification("FindAP");
                isSendFindApNotification = true;
            }
        }
    }

    private void sendNotification(String value) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.fragment_wifi_credentials_notification_title))
                .setContentText(getResources().getString(R.string.fragment_wifi_credentials_notification_text))
                .setAutoCancel(true)
                .setDefaults(setNotificationDefaults())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(setNotificationIntent(value));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 0, so each post replaces the previous one from this page; auto-cancel removes
        // it when tapped.
        notificationManager.notify(0, mBuilder.build());
    }

    private PendingIntent setNotificationIntent(String value) {
        Intent notifyIntent = new Intent(this, FirstAccessPointActivity.class);
        // The extra names the page to open; getNotification reads it back.
        notifyIntent.putExtra("notification", value);

        // Builds the back stack from this activity's manifest parents; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(FirstAccessPointActivity.class);
        stackBuilder.addNextIntent(notifyIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void getNotification() {

        // This is the intent that created this instance, since onNewIntent is not overridden. The
        // extra is taken once, so a later resume keeps the page the user has moved on to.
        Intent intent = getIntent();
        String data = intent.getStringExtra("notification");
        intent.removeExtra("notification");
        // Only "FindAP" selects a page; any other value or a missing extra leaves the current page
        // as it is.
        if (data != null) {
            switch (data) {
                case "FindAP":
                    FindApFragment findApFragment = new FindApFragment();
                    FunctionModel.goToPage(this, R.id.fab_fragment_container, findApFragment);
                    break;
                default:
                    break;
            }
        }

    }

    private int setNotificationDefaults() {
        // Combines the default lights, sound and vibration into one flags value for setDefaults.
        int notificationDefaults = 0;
        notificationDefaults |= Notification.DEFAULT_LIGHTS;
        notificationDefaults |= Notification.DEFAULT_SOUND;
        notificationDefaults |= Notification.DEFAULT_VIBRATE;
        return notificationDefaults;
    }
}
