/*
 * Shows the mesh network screen: each time the screen resumes, and on Refresh, it starts a
 * discovery thread, gathers the nodes' JSON replies through meshNetworkHandler, and then polls the
 * replying IPs on a PollingMeshNetworkThread. When polling succeeds, the handler rebuilds
 * DashboardActivity's shared static lists and redraws the page from DashboardActivity.meshesList,
 * isOnline, meshSSID and meshWifiKey. Up to four nodes are drawn as a topology view; more than
 * four use a ListView, and both layouts bind the same text fields through initView. A data-changed
 * receiver, registered only between onResume and onPause, also redraws the page and shows or
 * closes the wrong-network dialog.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.MeshItem;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiAdminHelper;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiEncryptionHelper;
import crop.computer.askey.askeymeshwifi.dashboard.view.MeshNetworkView;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.IpcHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.PollingMeshNetworkThread;
import crop.computer.askey.askeymeshwifi.utility.SimpleDiscoveryMeshNodeTask;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and text fields, and for the nodes and health
 * indicators of the topology view.
 */
public class MeshNetworkActivity extends AppCompatActivity
        implements View.OnClickListener, MeshNetworkView.OnHealthIndicatorClickListener, MeshNetworkView.OnMeshClickListener {
    public static final String TAG = "LOG_TAG_" + MeshNetworkActivity.class.getSimpleName();
    /**
     * Node models for the topology view, rebuilt from meshesList by createMeshItems on each
     * updateMeshNetwork call.
     */
    private MeshItem[] meshItems;
    private IpcHelper dataChangedNotificationHelper;
    private ProgressBar progressbar;
    /**
     * Set while a poll thread is running; cleared on POLLING_SUCCESS, and interrupted and cleared
     * in onDestroy.
     */
    private PollingMeshNetworkThread pollingMeshNetworkTask;
    /**
     * lLayTopology holds the four-node-or-fewer layout and lLayList the list layout; only one is
     * visible at a time.
     */
    private LinearLayout lLayTopology;
    private LinearLayout lLayList;
    private MeshNetworkView meshNetworkView;

    private TextView txtSpeedTestTime;

    private LinearLayout wifiCredentialsLayout;
    private Button btnRefresh;
    private TextView txtSpeedTestDay;
    private TextView txtDownloadSpeed;
    private TextView txtUploadSpeed;

    /**
     * Rebuilt on each health-indicator click; notFoundMeshNodeDialog is built once and reused.
     */
    private AlertDialog nodeStatusDialog;
    private AlertDialog notFoundMeshNodeDialog;
    private WifiManager wifiManager;
    /**
     * Replaced by a new list at each discovery and filled on the main thread as
     * MESH_NODE_DISCOVERED messages arrive.
     */
    private List<BroadcastPacket> broadcastPacketList;
    /**
     * Built during field initialisation, so the handler is tied to the thread that creates the
     * activity; the discovery and polling threads post their results through it.
     */
    private MeshNetworkHandler meshNetworkHandler = new MeshNetworkHandler(this);
    private TextView txtMessage;
    private TextView txtMeshSSID;

    private TextView txtMeshWifiKey;


    /**
     * Works only while registered, from onResume to onPause, so broadcasts sent while the screen
     * is paused are not seen.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.e(TAG, "IpcHelper action:" + action);

            if (IpcHelper.ACTION_DATA_CHANGED.equals(action)) {

                LOG.e(TAG, "IpcHelper.ACTION_DATA_CHANGED :"+  DashboardActivity.meshesList.size());
                // The shared lists are rebuilt first, because updateUIContent reads
                // DashboardActivity.meshesList directly.
                DashboardActivity.updateMeshNetworkAndDeviceList();
                updateUIContent();
                closeNotFoundMeshNodeDialog();

                // Ends the busy state in the same way a POLLING_SUCCESS message does.
                progressbar.setVisibility(View.GONE);
                btnRefresh.setEnabled(true);

            } else if (IpcHelper.ACTION_WRONG_NETWORK.equals(action)) {
                showNotFoundMeshNodeDialog();
            }
        }
    };



    /**
     * Receives the backhaul details of one node from the topology view and hands them to the
     * status dialog.
     */
    @Override
    public void onHeathIndicatorClick(View view, int position, int meshConnectionLevel, int backhaulType, int backhaulRssi, int ethernetSpeed, String etherSpeedToRG) {
        Log.d(TAG, "backhaulType :" + backhaulType);
        Log.d(TAG, "dataRate :" + ethernetSpeed);
        Log.d(TAG, "rssi :" + backhaulRssi);
        Log.d(TAG, "etherSpeedToRG :" + etherSpeedToRG);
        showNodeStatusDialog(backhaulType, ethernetSpeed, backhaulRssi, etherSpeedToRG);
    }

    @Override
    public void onMeshClick(View view, int meshIndex) {
        // meshIndex is used as an index into meshesList; the view's items are built from that list
        // in the same order by createMeshItems.
        startMeshActivityByMac(DashboardActivity.meshesList.get(meshIndex).getMAC());
    }

    /**
     * Runs on MESH_NODE_DISCOVERY_FINISHED. When no node replied, no poll will report back, so the
     * progress bar and Refresh button are reset here.
     */
    private void startToPolling() {
        Log.w("TAG", "Found mesh node count: " + broadcastPacketList.size());
        if (broadcastPacketList.size() > 0) {
            pollFoundMeshNodes(broadcastPacketList);
        } else {
            progressbar.setVisibility(View.GONE);
            btnRefresh.setEnabled(true);
        }
    }

    /**
     * Drops repeat replies from the same node, by MAC, so each node is polled only once per
     * discovery. A reply that could not be parsed has no MAC and is dropped too.
     */
    private void addBroadcastList(String content) {
        // A parse failure leaves mesh_lan_mac null, and the check below then drops the packet.
        BroadcastPacket broadcastPacket = new BroadcastPacket(content);
        if (broadcastPacket.mesh_lan_mac != null && broadcastPacketList.contains(broadcastPacket) == false) {
            broadcastPacketList.add(broadcastPacket);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_network);
        Utility.keepScreenOn(this);
        TextFontHelper fontHelper = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        fontHelper.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title),"Medium");

        // The helper is only looked up here; the receiver is registered later, in onResume.
        dataChangedNotificationHelper = IpcHelper.getInstance(getApplicationContext());


        progressbar = (ProgressBar) findViewById(R.id.progress_bar);

        // Taken from the application context; the same WifiManager is used for discovery and for
        // reading the current BSSID.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ProgressbarHelper.initProgressbar(this, progressbar, R.color.colorAskeyRed);

        initToolbar();
        initButton();

        // Both containers are found once here; checkNodeNoAndSetView decides which one is shown on
        // each redraw.
        lLayTopology = (LinearLayout) findViewById(R.id.lLay_content);
        lLayList = (LinearLayout) findViewById(R.id.lLay_content_list);

    }


        /**
         * Five or more nodes pick the list layout and four or fewer pick the topology layout, so 5
         * gives the list and 4 gives the topology. initView runs first in both branches because
         * the later update methods write to the fields it binds. Only the topology branch calls
         * updateMeshNetwork, since the list adapter reads meshesList itself.
         */
        private void checkNodeNoAndSetView() {

        if (DashboardActivity.meshesList.size() > 4) {
            initView(lLayList);
            lLayTopology.setVisibility(View.GONE);
            lLayList.setVisibility(View.VISIBLE);
            initListViewLayout();
        } else {
            initView(lLayTopology);
            lLayTopology.setVisibility(View.VISIBLE);
            lLayList.setVisibility(View.GONE);
            initTopologyLayout();
            updateMeshNetwork();
        }

    }

    /**
     * Both containers use the same view ids, so these fields end up pointing at the views inside
     * whichever root is passed in. Calling this again repoints them.
     */
    private void initView(View rootView){
        txtMessage = (TextView) rootView.findViewById(R.id.txt_mesh_network_message);
        txtMeshSSID = (TextView) rootView.findViewById(R.id.txt_mesh_network_mesh_wifi);
        txtMeshWifiKey = (TextView) rootView.findViewById(R.id.txt_mesh_network_mesh_password);
        txtMeshWifiKey.setOnClickListener(this);

        wifiCredentialsLayout = (LinearLayout) rootView.findViewById(R.id.wifi_credentials_layout);
        wifiCredentialsLayout.setOnClickListener(this);

        txtDownloadSpeed = (TextView) rootView.findViewById(R.id.txt_internet_download_speed);
        txtUploadSpeed = (TextView) rootView.findViewById(R.id.txt_internet_upload_speed);
        txtSpeedTestDay = (TextView) rootView.findViewById(R.id.txt_speed_test_update_day);
        txtSpeedTestTime = (TextView) rootView.findViewById(R.id.txt_speed_test_update_time);
    }

    /**
     * Uses the same more-than-four rule as checkNodeNoAndSetView to hide the container that is
     * currently in use while new results are loaded.
     */
    private void goneContent() {
        if(DashboardActivity.meshesList!=null && DashboardActivity.meshesList.size() > 4){
            lLayList.setVisibility(View.GONE);
        }else {
            lLayTopology.setVisibility(View.GONE);
        }
    }

    /**
     * Old views are cleared first, so each redraw does not stack a new topology view on top of the
     * old one. The view starts with an array of empty slots the size of meshesList;
     * updateMeshNetwork fills it in afterwards.
     */
    private void initTopologyLayout() {
        LinearLayout layNetworkOverview = (LinearLayout) findViewById(R.id.mesh_network_overview);
        layNetworkOverview.removeAllViews();
        if (DashboardActivity.meshesList != null) {
            meshItems = new MeshItem[DashboardActivity.meshesList.size()];
        }
        meshNetworkView = new MeshNetworkView(this, getApplication(), meshItems, DashboardActivity.isOnline);
        meshNetworkView.setOnMeshClickListener(this);
        meshNetworkView.setOnHealthIndicatorClickListener(this);
        meshNetworkView.setTopologySupported(true);

        // If checkIsFwLessThen72 reports true for any node, the connecting line is hidden and mesh
        // blocking detection is turned off in the view.
        LinearLayout meshLine = (LinearLayout) lLayTopology.findViewById(R.id.mesh_network_line);
        if(checkIsFwLessThen72()){
            meshLine.setVisibility(View.GONE);
            meshNetworkView.setSupportedMeshBlockingDetection(false);
        }else {
            meshLine.setVisibility(View.VISIBLE);
            meshNetworkView.setSupportedMeshBlockingDetection(true);
        }

        layNetworkOverview.addView(meshNetworkView);
    }

    /**
     * A new adapter is built over meshesList itself on each redraw, so a clicked row position is
     * also an index into meshesList.
     */
    private void initListViewLayout() {
        ListView lvMesh = (ListView) findViewById(R.id.lv_mesh);


        MeshItemsAdapter adapter = new MeshItemsAdapter(this, DashboardActivity.meshesList);
        lvMesh.setAdapter(adapter);
        lvMesh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                startMeshActivityByMac(DashboardActivity.meshesList.get(position).getMAC());
            }
        });
    }


    /**
     * One discovery reply: a JSON object whose mesh_lan_mac, mesh_name and ip strings are trimmed
     * and stored.
     */
    public class BroadcastPacket {
        public String mesh_lan_mac;
        public String mesh_name;
        public String ip;

        public BroadcastPacket(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                mesh_lan_mac = jsonObject.getString("mesh_lan_mac").trim();
                mesh_name = jsonObject.getString("mesh_name").trim();
                ip = jsonObject.getString("ip").trim();
            } catch (JSONException e) {
                mesh_lan_mac = null;
                mesh_name = null;
                ip = null;
            }
        }

        /**
         * Packets are compared by MAC alone, so contains() in addBroadcastList drops later replies
         * from the same node. For example, two replies with the same MAC and different IPs keep
         * only the first IP.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BroadcastPacket) {
                BroadcastPacket broadcastPacket = (BroadcastPacket) obj;
                return mesh_lan_mac.equals(broadcastPacket.mesh_lan_mac);
            }

            return false;
        }

        /**
         * Hashes the same MAC that equals compares, so the two stay consistent.
         */
        @Override
        public int hashCode() {
            return (mesh_lan_mac.hashCode());
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar arrow goes through onBackPressed, so it gets the same finish and exit
        // animation as the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initButton() {
        findViewById(R.id.btn_speed_test).setOnClickListener(this);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Opens the detail screen for one node, passing that node's MAC as the Constant.MESH_MAC
     * extra.
     */
    private void startMeshActivityByMac(String mac) {
        Intent intent = new Intent(this, MeshActivity.class);

        intent.putExtra(Constant.MESH_MAC, mac);
        startActivity(intent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }





    /**
     * Every return to this screen starts a fresh discovery, and the data-changed receiver is
     * registered only while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        detectMeshNetwork();
        dataChangedNotificationHelper.registerDataChangedHelper(dataChangedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataChangedNotificationHelper.unregisterDataChangedHelper(dataChangedReceiver);
    }

    /**
     * checkNodeNoAndSetView must run first, because it picks the layout and rebinds the text
     * fields that the next three calls write into.
     */
    private void updateUIContent() {
        checkNodeNoAndSetView();
        updateOnlineAndEncryptionInfo();
        updateWifiCredential();
        updateSpeedTestResult();
    }

    /**
     * With no nodes, the method returns early and the message keeps its previous text. The
     * encryption name is taken from the first node only.
     */
    private void updateOnlineAndEncryptionInfo() {
        if (DashboardActivity.meshesList == null || DashboardActivity.meshesList.size() == 0)
            return;

        String onlineStatus;
        String encrpytionMode = WifiEncryptionHelper.getEncryptName(DashboardActivity.meshesList.get(0).getEncryptionMode());
        if (DashboardActivity.isOnline)
            onlineStatus = "online";
        else
            onlineStatus = "offline";
        String message = getResources().getString(R.string.fragment_mesh_network_message_template, onlineStatus, encrpytionMode);
        txtMessage.setText(message);
    }

    /**
     * Both values must be present; otherwise the fields keep whatever they showed before.
     */
    private void updateWifiCredential(){
        if(DashboardActivity.meshSSID==null || DashboardActivity.meshWifiKey==null){
            return;
        }
        txtMeshSSID.setText(DashboardActivity.meshSSID);
        txtMeshWifiKey.setText(DashboardActivity.meshWifiKey);
    }

    private void updateMeshNetwork() {
        LOG.e(TAG, "updateMeshNetwork");
        meshItems = createMeshItems(DashboardActivity.meshesList);
        meshNetworkView.updateMeshes(meshItems);
        meshNetworkView.updateOnlineState(DashboardActivity.isOnline);
        LOG.e(TAG, "meshItems"+meshItems.toString());
    }

    /**
     * For each node, the device count is the sum of its 2.4G and 5G client numbers, so 3 and 2
     * give 5. The item shows the node's 5G MAC, and a node counts as connected when either its 5G
     * or its 2.4G MAC matches the current BSSID, ignoring case.
     */
    private MeshItem[] createMeshItems(List<Mesh> meshesList) {
        int meshCount = meshesList.size();
        MeshItem[] meshItems = new MeshItem[meshCount];
        // The node the phone is joined to is the one whose 2.4G or 5G MAC is the current BSSID.
        String bssid = WifiAdminHelper.getCurrentBSSID(wifiManager);
        for (int i = 0; i < meshCount; ++i) {
            Mesh mesh = meshesList.get(i);
            String name = mesh.getName();
            String mac = mesh.get5GMAC();
            int deviceCount = mesh.getClientNumber() + mesh.getClientNumber5G();
            meshItems[i] = new MeshItem(name, mac, deviceCount, bssid.equalsIgnoreCase(mac) || bssid.equalsIgnoreCase(mesh.get2GMAC()));
            meshItems[i].setRgConnected(mesh.isConnectedToRG());
            meshItems[i].setEtherSpeedToRG(mesh.getEtherSpeedToRG());
            meshItems[i].setMeshBlocking(mesh.isMeshBlocking());
            meshItems[i].setNeighborTableString(mesh.getNeighborTable());
            meshItems[i].setRoutingTableString(mesh.getMeshRoutingTable());
        }
        return meshItems;
    }

    /**
     * Reads the last speed-test record and shows "0" for a speed that was never saved. The list
     * layout puts the whole time string into the day field. The topology layout splits it on one
     * space, so "<day> <time>" fills both fields, and any other shape leaves them unchanged.
     */
    private void updateSpeedTestResult() {
        SharedPreferences result = getApplicationContext().getSharedPreferences(Constant.SPEED_TEST_RECORD, Context.MODE_PRIVATE);
        String downloadSpeed = result.getString(Constant.I2M_DOWNLOAD_SPEED, "0");
        String uploadSpeed = result.getString(Constant.I2M_UPLOAD_SPEED, "0");

        if(DashboardActivity.meshesList!=null && DashboardActivity.meshesList.size()>4){
            String time = result.getString(Constant.SPEED_TEST_TIME, "" );
            txtSpeedTestDay.setText(time);
        }else {
            topologySpeedView(downloadSpeed,uploadSpeed);
            String date_time = result.getString(Constant.SPEED_TEST_TIME, "" );
            String[] date_time_array = date_time.split(" ");
            if(date_time_array.length == 2){
                txtSpeedTestDay.setText(date_time_array[0]);
                txtSpeedTestTime.setText(date_time_array[1]);
            }
        }
        // With no record, both fields read "0 Mbps".
        txtDownloadSpeed.setText(String.format(Locale.US, "%s Mbps",downloadSpeed ));
        txtUploadSpeed.setText(String.format(Locale.US, "%s Mbps",uploadSpeed ));
    }

    /**
     * Gives each speed field a wrap-content size with zero margins, but only when its value is not
     * empty.
     */
    private void topologySpeedView(String downloadSpeed, String uploadSpeed){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        if(downloadSpeed.length() != 0){
            txtDownloadSpeed.setLayoutParams(layoutParams);
        }
        if(uploadSpeed.length() != 0){
           txtUploadSpeed.setLayoutParams(layoutParams);
        }
    }



    /**
     * Interrupts any poll that is still running, so it stops reporting to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pollingMeshNetworkTask != null) {
            pollingMeshNetworkTask.interrupt();
            pollingMeshNetworkTask = null;
        }
    }

    /**
     * finish() is called after super, and then the exit animation replaces the default one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    /**
     * Refresh runs the same discovery as onResume. Tapping the password text or the credentials
     * block opens the same editor screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                detectMeshNetwork();
                break;

            case R.id.btn_speed_test:
                Intent speedTestIntent = new Intent(this, SpeedTestActivity.class);
                startActivity(speedTestIntent);
                break;

            case R.id.txt_mesh_network_mesh_password:
                Intent editWifiIntent = new Intent(this, EditWifiCredentialsActivity.class);
                startActivity(editWifiIntent);
                overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                break;

            case R.id.wifi_credentials_layout:
                Intent WifiIntent = new Intent(this, EditWifiCredentialsActivity.class);
                startActivity(WifiIntent);
                overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                break;
        }
    }

    private void showNodeStatusDialog(int backhaulType, int ethernetSpeed, int backhaulRssi, String etherSpeedToRG) {
        String message;
        // WIFI_BACKHAUL formats the message with ethernetSpeed and backhaulRssi. Any other value
        // uses etherSpeedToRG.
        if(backhaulType == MeshNetworkView.WIFI_BACKHAUL){
            message = String.format(getResources().getString(R.string.dialog_node_connection_message), ethernetSpeed, backhaulRssi);
        }else {
            message = String.format(getResources().getString(R.string.dialog_node_connection_message_ethe), etherSpeedToRG);
        }
        // Not cancelable, so only one of the two buttons closes it.
        nodeStatusDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_node_connection_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_node_connection_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setNegativeButton(getString(R.string.dialog_node_connection_btn_troubleshoot), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(MeshNetworkActivity.this, TroubleshootActivity.class));

                }
            })
            .create();

        // The dialog is not shown when the activity is finishing.
        if (!isFinishing() && !nodeStatusDialog.isShowing()) {
            nodeStatusDialog.show();
        }
    }

    /**
     * Refresh stays disabled until one of three things happens: POLLING_SUCCESS, the
     * update.ui.action broadcast, or a discovery that finds no nodes.
     */
    private void detectMeshNetwork() {
        // The progress bar stays visible until the same events that re-enable Refresh.
        progressbar.setVisibility(View.VISIBLE);
        btnRefresh.setEnabled(false);

        try {
            // discoveryMeshNodes catches its own IOException, so this catch only covers the
            // declared UnknownHostException.
            discoveryMeshNodes();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }


        // Hides the current content area while new results are loading.
        goneContent();
    }

    private void discoveryMeshNodes() throws UnknownHostException {
        try {
            // A new list for each discovery, so replies from an earlier run are not polled again.
            broadcastPacketList = new ArrayList<BroadcastPacket>();

            // The discovery thread reports through meshNetworkHandler: one MESH_NODE_DISCOVERED per
            // reply, then MESH_NODE_DISCOVERY_FINISHED when it finishes.
            Thread simpleDiscoveryMeshNodeTask =
                    new Thread(new SimpleDiscoveryMeshNodeTask(meshNetworkHandler, wifiManager));

            progressbar.setVisibility(View.VISIBLE);

            goneContent();

            simpleDiscoveryMeshNodeTask.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * IPs are polled in the order the replies arrived. Results go into
     * DashboardActivity.tempMeshesList and end with POLLING_SUCCESS. The thread is kept in a field so
     * onDestroy can interrupt it.
     */
    private void pollFoundMeshNodes(List<BroadcastPacket> broadcastPacketList) {

        Log.d(TAG, "pollFoundMeshNodes ");
        // One IP per distinct node, in the order its first reply arrived.
        List<String> ipList = getIpList(broadcastPacketList);

        PollingMeshNetworkThread.PollingOptions options = null;
        // A new list, as the dashboard's polls get: the old one may be meshesList itself.
        DashboardActivity.tempMeshesList = new ArrayList<>();
        try {
            options = new PollingMeshNetworkThread.PollingOptions(this, meshNetworkHandler, ipList, DashboardActivity.tempMeshesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the poll to also fetch guest Wi-Fi, parental controls, mesh routing, neighbor and
        // internet status for every IP.
        options.needUpdataGuestWifiStatus();
        options.needUpdateParentalControlsStatus();
        options.needToPollingMeshRoutingInfo();
        options.needToPollingNeighborInfo();
        options.needUpdateInternetStatus();

        pollingMeshNetworkTask = new PollingMeshNetworkThread(options);
        pollingMeshNetworkTask.start();
    }

    private List<String> getIpList(List<BroadcastPacket> broadcastPacketList) {
        List<String> ipList = new ArrayList<String>();
        for (BroadcastPacket broadcastPacket : broadcastPacketList) {
            ipList.add(broadcastPacket.ip);
        }
        return ipList;
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a closed screen alive; once the activity is gone, messages are ignored.
     */
    private static class MeshNetworkHandler extends Handler {
        private final WeakReference<MeshNetworkActivity> mActivity;

        public MeshNetworkHandler(MeshNetworkActivity activity) {
            mActivity = new WeakReference<MeshNetworkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeshNetworkActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MessageHandler.MESH_NODE_DISCOVERED:
                        Log.i("TAG", "<Mesh Node Discovered>");
                        activity.addBroadcastList((String) msg.obj);
                        break;

                    case MessageHandler.PING_FINISHED:
                        // Stores the online state in the shared static field, where the next
                        // redraw reads it.
                        DashboardActivity.isOnline = (boolean) msg.obj;
                        break;

                    case MessageHandler.MESH_NODE_DISCOVERY_FINISHED:
                        activity.startToPolling();
                        break;

                    // The shared lists are rebuilt before the redraw, then the finished poll is
                    // released and the busy state ends.
                    case MessageHandler.POLLING_SUCCESS:
                        DashboardActivity.updateMeshNetworkAndDeviceList();
                        LOG.e(TAG, "POLLING_SUCCESS :" +  DashboardActivity.meshesList.size());
                        activity.updateUIContent();
                        activity.pollingMeshNetworkTask = null;
                        activity.progressbar.setVisibility(View.GONE);
                        activity.btnRefresh.setEnabled(true);
                        break;

                    // msg.obj is shown as the failing IP. This case does not end the busy state;
                    // only POLLING_SUCCESS does that.
                    case MessageHandler.IO_EXCEPTION:
                        Log.i("TAG", "<IO Exception Occurred>");
                        Toast.makeText(activity,
                                String.format("[ip: %s] occurred IO Exception!", msg.obj),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Built on first use and reused; it is not shown again while it is already on screen or while
     * the activity is finishing.
     */
    private void showNotFoundMeshNodeDialog() {
        Log.d(TAG, "showNotFoundMeshNodeDialog");
        if (notFoundMeshNodeDialog == null) {
            notFoundMeshNodeDialog = DialogUtility.noInternetAccessDialog(this);
        }
        if (!isFinishing() && !notFoundMeshNodeDialog.isShowing()) {
            notFoundMeshNodeDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is not showing.
     */
    private void closeNotFoundMeshNodeDialog() {
        if (notFoundMeshNodeDialog != null && notFoundMeshNodeDialog.isShowing()) {
            notFoundMeshNodeDialog.dismiss();
        }
    }

    /**
     * Fills the list layout, one row per node, showing its name and a device count; the adapter
     * shares the list it is given with its ArrayAdapter base.
     */
    private class MeshItemsAdapter extends ArrayAdapter {
        private LayoutInflater mInflater;
        private List<Mesh> data = new ArrayList<>();
        private String TAG = MeshItemsAdapter.class.getSimpleName();
        private ArrayList<Device> deviceListFromMesh = null;


        public MeshItemsAdapter(Context context, List<Mesh> data) {
            super(context, 0, data);
            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            deviceListFromMesh = new ArrayList<Device>();
        }

        /**
         * Collects the node's 2.4G, 5G, guest 2.4G and guest 5G devices into one reused list and
         * returns its size. An array that is null is skipped, so 2, 1, empty and null give 3.
         */
        public int updateMeshDevices(int position) {
            deviceListFromMesh.clear();
            addDevicesConnectedToMeshNode(data.get(position).getDevices());
            addDevicesConnectedToMeshNode(data.get(position).getDevices5g());
            addDevicesConnectedToMeshNode(data.get(position).getGuests2g());
            addDevicesConnectedToMeshNode(data.get(position).getGuests5g());
            return deviceListFromMesh.size();
        }

        private void addDevicesConnectedToMeshNode(Device[] devicesWiredList) {
            if (devicesWiredList != null) {
                deviceListFromMesh.addAll(Arrays.asList(devicesWiredList));
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; clicks are matched by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.lv_item_mesh_list, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.mesh_name);
                holder.txtDeviceNO = (TextView) convertView.findViewById(R.id.devcie_no);
                convertView.setTag(holder);
            } else {
                // A recycled row is bound again to the node at this position.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtName.setText(data.get(position).getName());

            int deviceCount = updateMeshDevices(position);
            // Plural only above one, so both 0 and 1 read as "device".
            if (deviceCount > 1) {
                holder.txtDeviceNO.setText(deviceCount + "  devices");
            } else {
                holder.txtDeviceNO.setText(deviceCount + "  device");
            }
            return convertView;
        }


    }

    /**
     * For each node, the firmware string is split on dots. Only a string with exactly three parts
     * and a middle part of "01" is checked, by testing whether its third part is below 72. The
     * results are OR-ed across all nodes, so one matching node is enough: "a.01.70" gives true,
     * while "a.02.10" or "a.01" are ignored. An empty node list gives false.
     */
    private boolean checkIsFwLessThen72(){

        boolean isFwLessThen72 = false;
        for (Mesh mesh :DashboardActivity.meshesList) {
            String fwInfo = mesh.getFirmwareInfo();
            String[] fwInfoArray = fwInfo.split("\\.");
            if(fwInfoArray.length == 3){
                if (fwInfoArray[1].equals("01")) {
                    boolean versionLessThen72 = Integer.parseInt(fwInfoArray[2]) < 72;
                    isFwLessThen72 = isFwLessThen72 | versionLessThen72;
                    Log.d(TAG,"checkFWtoShowView  isFwLessThen72_2 :"+ isFwLessThen72);
                }else{
                    isFwLessThen72 = isFwLessThen72 | false;
                }
            }else {
                isFwLessThen72 = isFwLessThen72 | false;
            }
            Log.i(TAG,"checkFWtoShowView  isFwLessThen72_3 :"+ isFwLessThen72);
        }

        Log.e(TAG,"checkFWtoShowView  isFwLessThen72: "+ isFwLessThen72);

        return isFwLessThen72;
    }

    /**
     * Caches a row's two text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView txtName;
        public TextView txtDeviceNO;
    }
}
