/*
 * Runs the main dashboard screen. While the screen is resumed it searches for mesh nodes every 20
 * seconds and, once a round ends, polls the nodes that were found. The results are shown as
 * feature cards, a bulletin text and a network-issue layout. Discovery and polling results reach
 * the screen only as messages on DashBoardHandler: discovered payloads build foundMeshList, the
 * end of a round turns it into ipList and starts one polling thread, and a polling success swaps
 * the temp lists into the published lists, rebuilds offline devices, uploads device data and
 * refreshes the UI. The mesh, device, IP and parental-control lists are public statics shared with
 * other screens, and onDestroy sets several of them to null. The card order comes from
 * preferences, and the edit, account and Wi-Fi settings screens report back through
 * onActivityResult.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.adapter.CardGridAdapter;
import crop.computer.askey.askeymeshwifi.dashboard.decorator.ItemDecorationAlbumColumns;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Card;
import crop.computer.askey.askeymeshwifi.dashboard.model.ConnectedDevicesCard;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.GuestWifiCard;
import crop.computer.askey.askeymeshwifi.dashboard.model.Issue;
import crop.computer.askey.askeymeshwifi.dashboard.model.MeshNetworkCard;
import crop.computer.askey.askeymeshwifi.dashboard.model.ParentalControlCard;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiAdminHelper;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.model.GuestWifiConfig;
import crop.computer.askey.askeymeshwifi.model.IpcHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.json_converter.CardJsonConverter;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.PollingMeshNetworkThread;
import crop.computer.askey.askeymeshwifi.utility.SimpleDiscoveryMeshNodeTask;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for drawer items, card taps and plain view clicks, so a click on any
 * registered view is routed through the view-id switch in onClick.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        CardGridAdapter.OnCardItemClickListener, View.OnClickListener {
    /**
     * Log tag, also used from the static handler class, which cannot reach instance fields without
     * its activity reference.
     */
    private static final String TAG = "LOG_TAG_" + DashboardActivity.class.getSimpleName();
    public static boolean isOnline = true;
    /**
     * Published mesh list. After a successful poll it becomes the same object as tempMeshesList,
     * and its first entry supplies the SSID and key that updateWiFiCredentials saves. onDestroy
     * sets it to null.
     */
    public static List<Mesh> meshesList;
    public static GuestWifiConfig mainGuestWifiConfig;
    public static List<Issue> mainIssuesList;
    /**
     * Online devices followed by offline devices restored from the stored list.
     * updateOfflineDevice rebuilds it in place, and the parental-controls card counts over it.
     */
    public static List<Device> allDeviceList;
    public static List<Device> controlDeviceList;
    /**
     * Devices reported by the latest successful poll. It is cleared and refilled rather than
     * replaced, so any holder of this list object sees the new content. Its size is the
     * connected-devices count.
     */
    public static List<Device> onlineDeviceList;
    /**
     * IP of each node found in the last discovery round, in discovery order. It is handed to the
     * polling options when a poll starts.
     */
    public static List<String> ipList;
    /**
     * Target list for the polling thread. It is replaced with a new list before each poll and
     * becomes meshesList only when the poll fills it with at least one mesh.
     */
    public static List<Mesh> tempMeshesList;
    /**
     * All devices gathered from tempMeshesList. It stays null until the first successful poll,
     * which keeps updateOfflineDevice from rebuilding allDeviceList before then. It also serves as
     * the online set when offline devices are detected.
     */
    public static List<Device> tempAllDeviceList;
    public static List<Issue> tempMainIssuesList;
    /**
     * Read when a parental-controls message arrives, giving the rule count, and when offline
     * devices are flagged as having parental control.
     */
    public static List<Device> tempControlDeviceList;
    /**
     * Set at the end of each discovery round to whether any stored node answered. While false, the
     * cards keep their previous counts and guest Wi-Fi state. The value is also passed to the card
     * editor.
     */
    public static boolean isConectedAccountMesh = false;
    public static String meshSSID;
    public static String meshWifiKey;
    /**
     * Number of entries in tempControlDeviceList at the last parental-controls message.
     */
    public static int parentalControlRuleNum;
    public static final int ACCOUNT_SETTING_RESULT_CODE = 17;
    public static final int EDIT_CARDS_MODE_RESULT_CODE = 16;
    public static final String IS_SWITCH_TO_PARENTAL_CONTROL = "switchToParentalControls";
    /**
     * Count of devices in allDeviceList with parental control, recomputed from zero on every card
     * refresh.
     */
    private int parentalNumber = 0;
    /**
     * Online device count shown on the connected-devices card. showNetWorkIssue resets it to 0.
     */
    private int deviceNumber = 0;
    private DrawerLayout drawerNaviMenu;
    private NavigationView navigationView;
    private FloatingActionsMenu fabMenu;
    private Toolbar toolbar;
    private RecyclerView rcCardGrid;
    /**
     * Cards in the stored display order. The four card objects are created once, and only this
     * list is rebuilt, so changes to the card fields show through the adapter.
     */
    private ArrayList<Card> cardList;
    private CardGridAdapter mCardAdapter;
    private GuestWifiCard guestWifiCard;
    private ParentalControlCard parentalControlCard;
    private ConnectedDevicesCard connectedDevicesCard;
    private MeshNetworkCard meshNetworkCard;
    private IpcHelper ipcHelper;
    /**
     * A non-null value means discovery is scheduled. This keeps repeated onResume calls from
     * starting a second executor.
     */
    private ScheduledExecutorService scheduledExecutor;
    private AlertDialog netWorkIssueDialog;
    private TextView txtBulletinBoard;
    private ProgressBar progressbar;
    private LinearLayout lLayNetworkOk;
    private LinearLayout lLayNetworkError;
    private Button btnGoSettings;
    private WifiManager wifiManager;
    private RelativeLayout rLayProgressbar;
    /**
     * SSID saved for this installation. When no node answers, it is compared with the current
     * Wi-Fi to decide whether to show the network-issue layout.
     */
    private String storedSSID = "";
    private TextView versionName;
    /**
     * Created with the activity so the discovery task and polling thread can post to it. onDestroy
     * clears its queue and sets it to null.
     */
    private DashBoardHandler dashBoardHandler = new DashBoardHandler(this);
    /**
     * A non-null value means a poll is in flight, and pollingMeshNetwork will not start another.
     * It is cleared on success, on failure and on destroy.
     */
    private PollingMeshNetworkThread pollingMeshNetworkTask;
    /**
     * Nodes accepted in the current discovery round. It is null between rounds, created by the
     * first discovered message and set back to null once its IPs have been copied.
     */
    private ArrayList<BroadcastMeshInfo> foundMeshList;
    private AccountData createData;
    private UpdateAttrThread updateAttrDataThread;

    /**
     * Resolves a display name for the current Wi-Fi. The access point BSSID is the key into local
     * key data. If no name is stored for it, the result is an "unknown name" string. If there is
     * no BSSID, the result is a "no network" string. If WifiManager is missing, the result is an
     * "unknown network" string.
     */
    public String getConnectedMesh() {
        String connectedMeshSSID;
        if (wifiManager != null) {
            if (wifiManager.getConnectionInfo().getBSSID() != null) {
                // Upper-cased so the stored-key lookup always uses one letter case for the hex
                // digits of the BSSID.
                String connectedBSSID = (wifiManager.getConnectionInfo().getBSSID()).toUpperCase();
                connectedMeshSSID = SharedPreferencesData.getLocalKeyData(getApplication(), connectedBSSID);
                if (connectedMeshSSID == null) {
                    connectedMeshSSID = getString(R.string.connected_mesh_unknown_name);
                }
            } else {
                connectedMeshSSID = getString(R.string.connected_mesh_no_network);
            }
        } else {
            connectedMeshSSID = getString(R.string.connected_mesh_unknown_network);
        }
        LOG.d(TAG, "connected Mesh: " + connectedMeshSSID);
        return connectedMeshSSID;
    }

    /**
     * Called only after a discovery round ends. The emptiness check means polling starts only when
     * at least one stored node answered.
     */
    private void updateIpListAndStartPooling() {
        if (isAnyMeshNodeFound()) {
            updateIpListFromFoundMeshNodeAndStartPooling();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Utility.keepScreenOn(this);
        versionName = findViewById(R.id.version_name);
        versionName.setText(String.format(Locale.US, "%s", getAppVersion()));
        initWiFiService();
        initData();
        initUIs();
        setFontType();
        initPoolingProgressbar();
        postNotFirstLaunch();
    }

    /**
     * Falls back to an empty version string if the package lookup fails.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The regular font is applied to the whole content tree first. The light and medium weights
     * are set afterwards on individual views so the blanket pass does not replace them.
     */
    private void setFontType() {
        TextFontHelper txtFontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        ViewGroup rootView = findViewById(android.R.id.content);
        txtFontHelper.replaceFonts(rootView);
        TextFontHelper.setSpecialFonts(getAssets(), versionName, "Light");
        TextView txtWelcome = findViewById(R.id.txt_welcome);
        TextFontHelper.setSpecialFonts(getAssets(), txtWelcome, "Light");
        // A local view reference that shadows the field but points to the same bulletin view.
        TextView txtBulletinBoard = findViewById(R.id.txt_bulletin_board);
        TextFontHelper.setSpecialFonts(getAssets(), txtBulletinBoard, "Light");
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(), toolbarTitle, "Medium");
    }

    /**
     * Records that setup has finished, with the first-launch flag set to false and the status set
     * to "finish". Each value is written in its own asynchronous edit.
     */
    private void postNotFirstLaunch() {
        final SharedPreferences pref = getApplication().getSharedPreferences(SharedPreferencesData.LOCAL_KEY, MODE_PRIVATE);
        pref.edit().putBoolean(SharedPreferencesData.FIRST_LAUNCH_KEY, false).apply();
        pref.edit().putString(SharedPreferencesData.STATUS_KEY, "finish").apply();
    }

    /**
     * Builds the executor only once. The discovery task runs at once and then every 20 seconds (0
     * s, 20 s, 40 s and so on) on a pool sized to the processor count, posting its progress to
     * dashBoardHandler.
     */
    private void startPeriodicalDiscoveryMeshNetwork() throws IOException {
        if (scheduledExecutor == null) {
            int numberProcessors = Runtime.getRuntime().availableProcessors();
            SimpleDiscoveryMeshNodeTask simpleDiscoveryMeshNodeTask = new SimpleDiscoveryMeshNodeTask(dashBoardHandler, wifiManager);
            scheduledExecutor = Executors.newScheduledThreadPool(numberProcessors);
            scheduledExecutor.scheduleAtFixedRate(simpleDiscoveryMeshNodeTask, 0, 20, TimeUnit.SECONDS);
        }
    }

    private void initWiFiService() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    /**
     * Replaces the shared static lists with empty ones each time the activity is created.
     * tempAllDeviceList and mainGuestWifiConfig are left untouched here, so their values depend on
     * earlier polls.
     */
    private void initData() {
        meshesList = new ArrayList<>();
        allDeviceList = new ArrayList<>();
        mainIssuesList = new ArrayList<>();
        onlineDeviceList = new ArrayList<>();
        controlDeviceList = new ArrayList<>();
        tempMeshesList = new ArrayList<>();
        tempMainIssuesList = new ArrayList<>();
        tempControlDeviceList = new ArrayList<>();
        ipList = new ArrayList<>();
        ipcHelper = IpcHelper.getInstance(getApplicationContext());
        storedSSID = SharedPreferencesData.getCurrentSSID(getApplication());
    }

    private void initUIs() {
        initToolbar();
        initBulletinBoard();
        initDrawerNaviMenu();
        initFeatureCards();
        initFAB();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Only binds views and sets the bulletin text size. The bulletin text is filled later by
     * updateBulletinBoard.
     */
    private void initBulletinBoard() {
        txtBulletinBoard = findViewById(R.id.txt_bulletin_board);
        txtBulletinBoard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        lLayNetworkOk = findViewById(R.id.lLay_network_ok);
        lLayNetworkError = findViewById(R.id.lLay_network_error);
        rLayProgressbar = findViewById(R.id.rLay_progressbar);
        btnGoSettings = findViewById(R.id.btn_goSettings);
    }

    /**
     * Switches to the error layout and wires the button that opens Wi-Fi settings. It then marks
     * every card as affected, idle and at zero devices, disables the add-node drawer entry and
     * runs a full refresh.
     */
    private void showNetWorkIssue() {
        lLayNetworkError.setVisibility(View.VISIBLE);
        lLayNetworkOk.setVisibility(View.GONE);
        btnGoSettings.setOnClickListener(this);
        deviceNumber = 0;
        for (Card card : cardList) {
            card.setNetWorkIssue(true);
            card.setExecuted(false);
            card.setDeviceNumber(0);
        }
        setNavigationItemWithNetWorkIssue();
        updateDataAndUIContent();
    }

    /**
     * Greys out and disables the first drawer entry, whose icon shows it is the add-mesh-node
     * item, while the network is unusable.
     */
    private void setNavigationItemWithNetWorkIssue() {
        navigationView.getMenu().getItem(0).setIcon(R.drawable.ic_add_mesh_node_light);
        setTextColorForMenuItem(navigationView.getMenu().getItem(0), R.color.colorAskeyGrayLight);
        navigationView.getMenu().getItem(0).setEnabled(false);
    }

    private void setNavigationItemDefaultType() {
        navigationView.getMenu().getItem(0).setIcon(R.drawable.ic_add_mesh_node);
        setTextColorForMenuItem(navigationView.getMenu().getItem(0), R.color.colorAskeyGrayDark);
        navigationView.getMenu().getItem(0).setEnabled(true);
    }

    /**
     * Restores the normal layout and clears the issue flag on every card. The executed state and
     * device counts are left for the next refresh to set, and that refresh updates them only while
     * a stored mesh is connected.
     */
    private void dismissNetWorkIssue() {
        LOG.e(TAG, "dismissNetWorkIssue - ERROR SHOW: " + lLayNetworkError.isShown());
        LOG.e(TAG, "dismissNetWorkIssue - OK SHOW: " + lLayNetworkOk.isShown());
        lLayNetworkError.setVisibility(View.GONE);
        lLayNetworkOk.setVisibility(View.VISIBLE);
        for (Card card : cardList) {
            card.setNetWorkIssue(false);
        }
        guestWifiCard.setMainIcon(R.drawable.ic_guest_wifi);
        setNavigationItemDefaultType();
        updateDataAndUIContent();
    }

    /**
     * The progress bar stays visible and the bulletin stays hidden until the first successful poll
     * calls showBulletinBoardText.
     */
    private void initPoolingProgressbar() {
        progressbar = findViewById(R.id.toolbar_progress_bar);
        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);
        ProgressbarHelper.showProgressbar(progressbar);
        txtBulletinBoard.setVisibility(View.GONE);
    }

    /**
     * Hides the progress views and fades the bulletin in. It is only called while the progress bar
     * is still visible, so the fade happens once per loading phase.
     */
    private void showBulletinBoardText() {
        ProgressbarHelper.goneProgressbar(progressbar);
        rLayProgressbar.setVisibility(View.GONE);
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        txtBulletinBoard.startAnimation(animFadeIn);
        txtBulletinBoard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissNetWorkIssue();
        try {
            startPeriodicalDiscoveryMeshNetwork();
        } catch (IOException e) {
            LOG.d(TAG, "Failed to Get Broadcast IP");
        }
    }

    /**
     * Saves the credentials before the cards and bulletin are redrawn from the same static state.
     */
    private void updateDataAndUIContent() {
        updateWiFiCredentials();
        updateCards();
        updateBulletinBoard();
    }

    /**
     * Saves the first mesh's credentials as "SSID,key". For example, SSID "MyMesh" with key
     * "pass1234" is stored as "MyMesh,pass1234". Nothing is saved while the mesh list is null or
     * empty.
     */
    private void updateWiFiCredentials() {
        if (meshesList != null && meshesList.size() != 0) {
            Mesh mesh = meshesList.get(0);
            meshSSID = mesh.getSSID();
            meshWifiKey = mesh.getmPassword();
            String newSSIDPasswordKey = meshSSID + "," + meshWifiKey;
            SharedPreferencesData.saveKeyAndData(getApplication(), SharedPreferencesData.NEW_SSID_PASSWORD_KEY, newSSIDPasswordKey);
        }
    }

    /**
     * Combines the connected-mesh line, the installed count and the guest Wi-Fi state into one
     * HTML string. A count of 0 gives the zero-mesh string. A count of 1 gives the singular
     * string. A count of 3 gives the plural string formatted with 3. The guest part is empty until
     * a guest config exists.
     */
    private void updateBulletinBoard() {
        StringBuilder bulletinBoardStrBuilder = new StringBuilder();
        String connectedMeshMessage = getResources().getString(R.string.activity_dashboard_connected_mesh, getConnectedMesh());
        int numberOfMeshInstalled = (meshesList != null && meshesList.size() > 0) ? meshesList.size() : 0;
        String meshInstalledMessage = numberOfMeshInstalled > 0 ?
                numberOfMeshInstalled == 1 ? " " + getResources().getString(R.string.numberOfMeshInstalled_single, numberOfMeshInstalled) :
                        " " + getResources().getString(R.string.numberOfMeshInstalled_multiple, numberOfMeshInstalled) : getString(R.string.zero_mesh_state);
        String guestWifiMessage = mainGuestWifiConfig != null ? (mainGuestWifiConfig.isWifiEnable()) ? getResources().getString(R.string.guest_wifi_active) : getResources().getString(R.string.guest_wifi_inactive) : "";
        bulletinBoardStrBuilder.append(connectedMeshMessage).append(meshInstalledMessage).append(guestWifiMessage);
        // Parsed as HTML, so markup inside the resource strings is rendered as styled text.
        Spanned bulletinBoardText = Html.fromHtml(bulletinBoardStrBuilder.toString());
        txtBulletinBoard.setText(bulletinBoardText);
    }

    private void updateIpListFromFoundMeshNodeAndStartPooling() {
        updateIpListFromDiscoveryResult();
        pollingMeshNetwork();
    }

    private boolean isAnyMeshNodeFound() {
        return foundMeshList != null && foundMeshList.size() > 0;
    }

    /**
     * Parses the JSON payload of one discovery reply. The list is created lazily, so a round with
     * no replies leaves it null.
     */
    private void updateFoundMeshNodeList(String jsData) {
        BroadcastMeshInfo payloadData = new BroadcastMeshInfo(jsData);
        if (foundMeshList == null) {
            foundMeshList = new ArrayList<BroadcastMeshInfo>();
        }
        checkUserMeshList(payloadData);
    }

    /**
     * Accepts a reply only if it equals one of the nodes stored for this user. The contains check
     * drops repeat replies within a round. For example, two replies from the same stored node add
     * one entry.
     */
    private void checkUserMeshList(BroadcastMeshInfo payloadData) {
        for (BroadcastMeshInfo info : SharedPreferencesData.existedMeshMac(this)) {
            if (!foundMeshList.contains(payloadData) && payloadData.equals(info)) {
                foundMeshList.add(payloadData);
            }
        }
    }

    /**
     * Reuses or recreates ipList and copies each found node's IP into it. foundMeshList is then
     * set to null so the next round starts empty and isAnyMeshNodeFound stays false until new
     * replies arrive.
     */
    private void updateIpListFromDiscoveryResult() {
        if (ipList != null && ipList.size() != 0) {
            ipList.clear();
        } else {
            ipList = new ArrayList<>();
        }

        for (BroadcastMeshInfo info : foundMeshList) {
            ipList.add(info.getIp());
        }
        foundMeshList.clear();
        foundMeshList = null;
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null) {
            if (netWorkIssueDialog.isShowing()) {
                netWorkIssueDialog.dismiss();
            }
        }
    }

    /**
     * Starts a poll only when none is in flight. Any exception while starting is logged, and the
     * next discovery round tries again.
     */
    private void pollingMeshNetwork() {
        try {
            if (pollingMeshNetworkTask == null) {
                generateTempListForPolling();
                startPollingMeshNetwork();
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
    }

    /**
     * A new list for each poll, so meshesList, which may be the previous temp list, is not changed
     * while the thread fills the new one.
     */
    private void generateTempListForPolling() {
        tempMeshesList = new ArrayList<>();
    }

    /**
     * Requests guest Wi-Fi status, parental-controls status, routing info and neighbor info for
     * every IP in ipList. Results are posted to dashBoardHandler.
     */
    private void startPollingMeshNetwork() throws Exception {
        PollingMeshNetworkThread.PollingOptions pollingOptions = new PollingMeshNetworkThread.PollingOptions(this, dashBoardHandler, ipList, tempMeshesList);
        pollingOptions.needUpdataGuestWifiStatus();
        pollingOptions.needUpdateParentalControlsStatus();
        pollingOptions.needToPollingMeshRoutingInfo();
        pollingOptions.needToPollingNeighborInfo();
        pollingMeshNetworkTask = new PollingMeshNetworkThread(pollingOptions);
        pollingMeshNetworkTask.start();
    }


    /**
     * An empty or missing poll result keeps the previous mesh and device lists unchanged.
     */
    public static void updateMeshNetworkAndDeviceList() {
        if (tempMeshesList != null && tempMeshesList.size() > 0) {
            meshesList = tempMeshesList;
            updateDevicesInfo();
        }
    }

    /**
     * Gathers the 2.4 GHz devices, 5 GHz devices and both guest arrays of every mesh. For example,
     * one mesh with 3, 2, 1 and 0 entries gives 6 online devices.
     */
    private static void updateDevicesInfo() {
        tempAllDeviceList = new ArrayList<>();
        for (Mesh mesh : tempMeshesList) {
            addToAllDeviceList(mesh.getDevices());
            addToAllDeviceList(mesh.getDevices5g());
            addToAllDeviceList(mesh.getGuests2g());
            addToAllDeviceList(mesh.getGuests5g());
        }
        onlineDeviceList.clear();
        onlineDeviceList.addAll(tempAllDeviceList);
    }

    /**
     * Builds the dialog on first use. It shows the dialog only if it is not already visible and
     * the activity is not finishing.
     */
    private void showNetWorkIssueDialog() {
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(this);
        }
        if (!netWorkIssueDialog.isShowing() && !isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    /**
     * Rebuilds allDeviceList as the online devices followed by the restored offline ones, but only
     * after a poll has produced tempAllDeviceList. The cloud update runs in either case.
     */
    private void updateOfflineDevice() {
        if (allDeviceList != null && tempAllDeviceList != null) {
            allDeviceList.clear();
            allDeviceList.addAll(onlineDeviceList);
            allDeviceList.addAll(offLineDeviceList());
        }
        updateCloudData();
    }

    /**
     * Builds account data with the status, room and Wi-Fi fields kept as they are and the device
     * list replaced. The upload runs only while the internet is reachable; otherwise the
     * no-internet dialog is shown. Either way the device list is saved locally, and the next
     * offline check reads that saved list.
     */
    private void updateCloudData() {
        createData = new AccountData();
        createData.setNoChangedStatusFinish();
        createData.setNoChangedMeshRoomData(getApplication());
        createData.setNoChangedDefaultWiFiData(getApplication());
        createData.setNoChangedNewWiFiData(getApplication());
        createData.setDeviceInfo(allDeviceList);
        String uuid = AccountData.getUserUUID(getApplication());
        if (WiFiHelper.isInternetConnected(getApplicationContext())) {
            updateAttrDataThread = new UpdateAttrThread(dashBoardHandler, uuid, createData.attrData());
            updateAttrDataThread.start();
        } else {
            showNetWorkIssueDialog();
        }
        SharedPreferencesData.saveKeyAndData(getApplication(), SharedPreferencesData.CONNECTED_DEVICE_LIST_KEY, createData.getDeviceInfo().toString());
    }

    /**
     * Restores devices from the saved list that are missing from the latest poll. Each one is
     * marked offline and has its name and type re-derived, and any device also in the
     * parental-control list is flagged and updated from it. For example, saved A, B and C with A
     * and C online returns only B, marked offline.
     */
    private List<Device> offLineDeviceList() {
        List<Device> oldDevices = new ArrayList<>();
        List<Device> oldDevicesList = new ArrayList<>();
        if (SharedPreferencesData.getLocalKeyData(getApplication(), SharedPreferencesData.CONNECTED_DEVICE_LIST_KEY) != null) {
            oldDevices.addAll(FunctionModel.getOldDeviceList(SharedPreferencesData.getLocalKeyData(getApplication(), SharedPreferencesData.CONNECTED_DEVICE_LIST_KEY)));
        }
        for (Device device : oldDevices) {
            if (oldDevices.size() != 0 && !tempAllDeviceList.contains(device)) {
                device.isOnline = false;
                device.setName(Device.checkDeviceName(getApplication(), device));
                device.setType(Utility.getDeviceType(getApplication(), device.getMac()));
                oldDevicesList.add(device);
            }
        }
        for (Device device : oldDevicesList) {
            if (oldDevicesList.size() != 0 && tempControlDeviceList.contains(device)) {
                device.setHasParentalControl(true);
                FunctionModel.updateOfflineParentalControlInfo(device, tempControlDeviceList);
            }
        }
        return oldDevicesList;
    }


    /**
     * Null arrays are skipped, so a mesh without guest clients adds nothing for those bands.
     */
    private static void addToAllDeviceList(Device[] devicesList) {
        if (devicesList != null) {
            for (Device device : devicesList) {
                tempAllDeviceList.add(device);
            }
        }
    }

    /**
     * The grid uses the column count from Constant. The card list must exist before the adapter is
     * created around it.
     */
    private void initFeatureCards() {
        rcCardGrid = findViewById(R.id.rc_card_grid);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,
                Constant.CARD_COLUMN_NUMBER);
        rcCardGrid.setLayoutManager(layoutManager);
        initCardOrder();
        mCardAdapter = new CardGridAdapter(cardList);
        mCardAdapter.setOnCardItemClickListener(this);
        rcCardGrid.setAdapter(mCardAdapter);
        rcCardGrid.addItemDecoration(new ItemDecorationAlbumColumns(
                1));
    }

    /**
     * Each card is created once with a count of zero. The guest card also starts as not scheduled.
     */
    private void initCardOrder() {
        cardList = new ArrayList<>();
        guestWifiCard = new GuestWifiCard(0, false);
        parentalControlCard = new ParentalControlCard(0);
        connectedDevicesCard = new ConnectedDevicesCard(0);
        meshNetworkCard = new MeshNetworkCard(0);
        arrangeCardsInStoredOrder();
    }

    /**
     * The order is read from preferences as comma-separated card names, with the default order
     * used when nothing is stored. Unknown names are skipped. For example, a stored value naming
     * only two cards shows only those two.
     */
    private void arrangeCardsInStoredOrder() {
        // 依照儲存排列順序，從儲存的 sharedPreference 抓出來組成 cardList
        if(cardList.size() > 0) cardList.clear();
        SharedPreferences pref = getApplication().getSharedPreferences(Constant.PREF_KEY, MODE_PRIVATE);
        String[] arrStoredCardOrder = pref.getString(Constant.CARDS_ORDER,
                Constant.DEFAULT_CARD_ORDER).split(",");

        for (String item : arrStoredCardOrder) {
            switch (item) {
                case EditCardsActivity.CARD_GUEST_WIFI:
                    cardList.add(guestWifiCard);
                    break;
                case EditCardsActivity.CARD_PARENTAL_CONTROLS:
                    cardList.add(parentalControlCard);
                    break;
                case EditCardsActivity.CARD_CONNECTED_DEVICES:
                    cardList.add(connectedDevicesCard);
                    break;
                case EditCardsActivity.CARD_MESH_NETWORK:
                    cardList.add(meshNetworkCard);
                    break;
            }
        }
    }
    private void updateCards() {
        updateGuestWifiCard();
        updateParentalControlsCard();
        updateConnectedDevicesCard();
        updateCardAdapter();
    }

    /**
     * The guest card changes only when a guest config exists and a stored mesh answered. Otherwise
     * it keeps its last scheduled and executed state.
     */
    private void updateGuestWifiCard() {
        if (mainGuestWifiConfig != null && isConectedAccountMesh) {
            guestWifiCard.setScheduled(mainGuestWifiConfig.isScheduleEnable());
            guestWifiCard.setExecuted(mainGuestWifiConfig.isWifiEnable());
        }
    }

    /**
     * Counts offline as well as online devices, because allDeviceList holds both. For example, 2
     * controlled devices out of 5 gives 2. The card receives the count only while a stored mesh is
     * connected.
     */
    private void updateParentalControlsCard() {
        parentalNumber = 0;
        if (allDeviceList != null && allDeviceList.size() >= 0) {
            for (Device device : allDeviceList) {
                if (device.hasParentalControl()) {
                    parentalNumber++;
                }
            }
            if (isConectedAccountMesh) {
                parentalControlCard.setDeviceNumber(parentalNumber);
            }
        }
    }

    /**
     * The count follows the size of the online list. It is pushed to the card only while a stored
     * mesh is connected.
     */
    private void updateConnectedDevicesCard() {
        if (deviceNumber != onlineDeviceList.size()) {
            deviceNumber = onlineDeviceList.size();
        }
        if (isConectedAccountMesh) {
            connectedDevicesCard.setDeviceNumber(deviceNumber);
        }
    }

    private void updateCardAdapter() {
        if (mCardAdapter != null) {
            mCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expanding the floating menu shows the dimming overlay and collapsing it hides the overlay
     * again. The logout and edit buttons route to onClick.
     */
    private void initFAB() {
        fabMenu = findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                showDimming();
            }

            @Override
            public void onMenuCollapsed() {
                hideDimming();
            }
        });
        findViewById(R.id.fab_logout).setOnClickListener(this);
        findViewById(R.id.fab_edit_card).setOnClickListener(this);
    }

    private void showDimming() {
        findViewById(R.id.dimming).setVisibility(View.VISIBLE);
    }

    private void hideDimming() {
        findViewById(R.id.dimming).setVisibility(View.GONE);
    }

    /**
     * The editor receives the current order as JSON plus the connection flag. It answers with
     * EDIT_CARDS_MODE_RESULT_CODE under ACTIVITY_DASHBOARD_REQUEST_CODE.
     */
    private void switchCardEditedMode() {
        // Collapsed first so the menu and its dimming overlay are not left open when the user
        // returns.
        fabMenu.collapse();
        String cardListJson = CardJsonConverter.convertToJsonArr(cardList);
        Intent editCardsActivityIntent = new Intent(this, EditCardsActivity.class);
        editCardsActivityIntent.putExtra(CardJsonConverter.CARD_LIST_JSON, cardListJson);
        editCardsActivityIntent.putExtra("isConectedAccountMesh", isConectedAccountMesh);
        startActivityForResult(editCardsActivityIntent, Constant.ACTIVITY_DASHBOARD_REQUEST_CODE);
    }

    /**
     * The header's cancel button closes the drawer. Checked marks are cleared at startup, after
     * each selection and whenever the drawer closes, so no item stays highlighted.
     */
    private void initDrawerNaviMenu() {
        drawerNaviMenu = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.ibtn_nav_drawer_cancel).setOnClickListener(this);

        clearSelectedItems();
        /**
         * Set toolbar hamburger menu and Listener
         */
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerNaviMenu, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                clearSelectedItems();
            }
        };
        // syncState aligns the hamburger icon with the drawer's current open or closed state.
        drawerNaviMenu.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Recolours a menu title by spanning the whole title text with the given colour resource.
     */
    private void setTextColorForMenuItem(MenuItem menuItem, int color) {
        SpannableString spanString =
                new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0,
                spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    private void closeDrawerMenu() {
        drawerNaviMenu.closeDrawer(Gravity.START);
    }

    private void clearSelectedItems() {
        if (navigationView != null) {
            int size = navigationView.getMenu().size();
            for (int i = 0; i < size; i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_mesh_node:
                closeDrawerMenu();
                Intent addMeshNodeIntent = new Intent(this, AddMeshNodeActivity.class);
                addMeshNodeIntent.putExtra("From_Dashboard", true);
                startActivity(addMeshNodeIntent);
                finish();
                break;
            case R.id.account_settings:
                closeDrawerMenu();
                startActivityForResult(new Intent(this, AccountSettingsActivity.class), Constant.ACTIVITY_DASHBOARD_REQUEST_CODE);
                break;
            case R.id.log_out:
                logout();
                break;
        }

        clearSelectedItems();
        return true;
    }

    @Override
    public void onCardClick(View view, final Card theCard) {
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
        switch (theCard.getName()) {
            case R.string.activity_dashboard_card_guest_wifi:
                switchToGuestWiFi();
                break;
            case R.string.activity_dashboard_card_parental_controls:
                switchToParentalControls();
                break;
            case R.string.activity_dashboard_card_connected_devices:
                switchConnectedDevices();
                break;
            case R.string.activity_dashboard_card_mesh_network:
                switchMeshNetwork();
                break;
        }
    }

    private void switchToGuestWiFi() {
        startActivity(new Intent(this, GuestWifiActivity.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * Opens the same screen as the connected-devices card, with an extra that asks it to show
     * parental controls.
     */
    private void switchToParentalControls() {
        Intent connectedDevicesIntent = new Intent(this, ConnectedDevicesActivity.class);
        connectedDevicesIntent.putExtra(IS_SWITCH_TO_PARENTAL_CONTROL, true);
        startActivity(connectedDevicesIntent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void switchConnectedDevices() {
        startActivity(new Intent(this, ConnectedDevicesActivity.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void switchMeshNetwork() {
        startActivity(new Intent(this, MeshNetworkActivity.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    @Override
    public void onBackPressed() {
        if (drawerNaviMenu != null && drawerNaviMenu.isDrawerOpen(Gravity.START)) {
            closeDrawerMenu();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Clears the local login data before opening the login screen, and finishes so back cannot
     * return here.
     */
    private void logout() {
        SharedPreferencesData.logoutCleanLocalData(getApplication());
        startActivity(new Intent(this, LogInActivity.class));
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCardAdapterListener();
        stopPeriodicalDiscoveryMeshNetwork();
        stopPollingMeshNetwork();
        removeHandledMessages();
        releaseDeviceList();
        releaseMeshNodeList();
        releaseIpList();
    }

    /**
     * shutdownNow interrupts any running discovery pass. Setting the field to null lets a later
     * call start discovery again.
     */
    private void stopPeriodicalDiscoveryMeshNetwork() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * Terminates the thread only while it runs. The reference is cleared in both cases so
     * pollingMeshNetwork can start a new poll.
     */
    private void stopPollingMeshNetwork() {
        if (pollingMeshNetworkTask != null) {
            if (pollingMeshNetworkTask.isAlive()) {
                pollingMeshNetworkTask.terminate();
            }
            pollingMeshNetworkTask = null;
        }
    }

    private void releaseDeviceList() {
        if (allDeviceList != null) allDeviceList = null;
    }

    private void releaseMeshNodeList() {
        if (meshesList != null) meshesList = null;
    }

    private void releaseIpList() {
        if (ipList != null) ipList = null;
    }

    private void unregisterCardAdapterListener() {
        if (mCardAdapter != null) {
            mCardAdapter.setOnCardItemClickListener(null);
            mCardAdapter = null;
        }
    }

    /**
     * Clearing all callbacks and messages keeps queued discovery or polling results from reaching
     * this activity after it is destroyed.
     */
    private void removeHandledMessages() {
        if (dashBoardHandler != null) {
            dashBoardHandler.removeCallbacksAndMessages(null);
            dashBoardHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissNetWorkIssueDialog();
        Runtime.getRuntime().gc();
    }

    /**
     * Number of entries in the parental-control list, stored as the rule count. It keeps the last
     * value if the list is null.
     */
    private void getParentalControlInfo() {
        if (tempControlDeviceList != null) {
            parentalControlRuleNum = tempControlDeviceList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_logout:
                logout();
                break;
            case R.id.fab_edit_card:
                switchCardEditedMode();
                break;
            case R.id.ibtn_nav_drawer_cancel:
                closeDrawerMenu();
                break;
            case R.id.btn_goSettings:
                // 前往 WIFI 設定界面
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), Constant.ACTIVITY_WIFI_REQUEST_CODE);
                dismissNetWorkIssue();
                break;
        }
    }

    /**
     * ACTIVITY_DASHBOARD_REQUEST_CODE serves both the card editor and account settings; the result
     * code tells them apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.ACTIVITY_DASHBOARD_REQUEST_CODE) {
            switch (resultCode) {
                case EDIT_CARDS_MODE_RESULT_CODE:
                    boolean isCardOrderChanged = data.getBooleanExtra(EditCardsActivity.CHANGE_CARDS_ORDER, false);
                    if (isCardOrderChanged) {
                        Toast.makeText(this, "Card Order Changed", Toast.LENGTH_SHORT).show();
                        // The new order is read again from preferences rather than from the result
                        // intent, and the adapter is redrawn from the rebuilt list.
                        arrangeCardsInStoredOrder();
                        updateCardAdapter();
                    }
                    break;
                case ACCOUNT_SETTING_RESULT_CODE:
                    boolean isPressedLogout = data.getBooleanExtra(AccountSettingsActivity.PRESS_LOG_OUT, false);
                    if (isPressedLogout) {
                        logout();
                    }
                    break;
            }
        } else if (requestCode == Constant.ACTIVITY_WIFI_REQUEST_CODE) {
            // 對應上面由於裝置無網路，前往網路設定後「返回」時的 activity result
            txtBulletinBoard.setVisibility(View.GONE);
            // Reopens the loading state. The next polling success finds the progress bar shown and
            // fades the bulletin back in.
            rLayProgressbar.setVisibility(View.VISIBLE);
            ProgressbarHelper.showProgressbar(progressbar);
        }
    }

    /**
     * Holds only a weak reference to the activity, so queued messages do not keep a destroyed
     * activity alive. A message that arrives after the activity is gone is ignored. Created on the
     * main thread, it handles messages on that thread's looper.
     */
    private static class DashBoardHandler extends Handler {
        private final WeakReference<DashboardActivity> mActivity;

        public DashBoardHandler(DashboardActivity dashboardActivity) {
            mActivity = new WeakReference<>(dashboardActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DashboardActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // The message object is the JSON string of one node's discovery reply.
                    case MessageHandler.MESH_NODE_DISCOVERED:
                        String jsData = (String) msg.obj;
                        LOG.d(TAG, "Mesh Node Discovered: " + jsData);
                        activity.updateFoundMeshNodeList(jsData);
                        break;
                    // Ends a round in one of three ways. If no node answered and the Wi-Fi is not
                    // the stored SSID, the issue layout is shown and the IPC helper is notified.
                    // If no node answered but the SSID matches, only the IPC helper is notified.
                    // If a node answered, polling starts and the normal layout is restored.
                    case MessageHandler.MESH_NODE_DISCOVERY_FINISHED:
                        LOG.i(TAG, "===== Mesh Node Discovery Finished =====");
                        isConectedAccountMesh = activity.isAnyMeshNodeFound();
                        LOG.d(TAG, "Mesh Nodes found: " + activity.isAnyMeshNodeFound());
                        boolean checkMatchSSID = WifiAdminHelper.checkCurrentWifi(activity.wifiManager, activity.storedSSID);
                        LOG.d(TAG, "Stored SSID: " + activity.storedSSID + ", match current SSID: " + checkMatchSSID);
                        if (!activity.isAnyMeshNodeFound() && !WifiAdminHelper.checkCurrentWifi(activity.wifiManager, activity.storedSSID)) {
                            activity.showNetWorkIssue();
                            activity.ipcHelper.notifyWrongNetwork();
                        } else if (!activity.isAnyMeshNodeFound()) {
                            activity.ipcHelper.notifyWrongNetwork();
                        } else {
                            // Must run while foundMeshList is still filled, because it copies the
                            // IPs and then resets the list for the next round.
                            activity.updateIpListAndStartPooling();
                            activity.dismissNetWorkIssue();

                        }
                        break;
                    case MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED:
                        activity.getParentalControlInfo();
                        break;
                    // A failed discovery is treated like a wrong network: the issue layout is
                    // shown and the IPC helper is notified.
                    case MessageHandler.MESH_NODE_DISCOVERY_ERROR:
                        LOG.e(TAG, "===== Mesh Node Discovery Error =====");
                        activity.showNetWorkIssue();
                        activity.ipcHelper.notifyWrongNetwork();
                        break;
                    // Promotes the poll result and clears the polling thread so the next discovery
                    // round can start another poll. It then merges offline devices, uploads them,
                    // compares controlled devices, reveals the bulletin on the first success and
                    // refreshes the UI.
                    case MessageHandler.POLLING_SUCCESS:
                        LOG.i(TAG, "Polling Success:");
                        // Must run before updateOfflineDevice, which relies on the
                        // tempAllDeviceList built here to tell online from offline devices.
                        updateMeshNetworkAndDeviceList();
                        activity.stopPollingMeshNetwork();
                        activity.updateOfflineDevice();
                        if (allDeviceList != null && allDeviceList.size() != 0) {
                            FunctionModel.compareDevice(activity.getApplication(), allDeviceList, tempControlDeviceList, controlDeviceList);
                        }
                        if (activity.progressbar.isShown()) {
                            activity.showBulletinBoardText();
                        }
                        activity.updateDataAndUIContent();
                        activity.ipcHelper.notifyDataChanged();
                        break;
                    case MessageHandler.MESH_SYSINFO_RECEIVED:
                        break;
                    // A failed poll only clears the thread, so the next discovery round retries
                    // with fresh IPs.
                    case MessageHandler.POLLING_FAILURE:
                        activity.stopPollingMeshNetwork();
                        break;
                    case 320:
                        activity.stopPollingMeshNetwork();
                        break;
                    // The message object here is a status string that is only logged.
                    case MessageHandler.MESH_NODE_DISCOVERY_STARTED:
                        LOG.i(TAG, "===== Mesh Node Discovery Started =====");
                        String message = (String) msg.obj;
                        LOG.d(TAG, message);
                        break;
                }
            }
        }
    }
}
