/*
 * Searches the local network for a newly powered mesh node, checks its Wi-Fi settings, and moves
 * to a success or out-of-range page. Each resume that has no pending result starts a broadcast
 * discovery thread and a 180-second countdown. Results return as messages to FindMeshNodeHandler,
 * which is built on the main thread. The handler retries discovery every 10 s, fetches the new
 * node's sysinfo through GetSystemInfoThread, and starts a ResetWifiCredentialThread when the
 * node's SSID or key differ from the stored pair. Outcomes reached while paused are kept in static
 * flags and acted on at the next resume.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.model.HttpMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.DiscoveryMeshNodeTask;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.ResetWifiCredentialThread;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FindNodeKitFragment extends Fragment {
    private static final String TAG = "LOG_TAG_" + FindNodeKitFragment.class.getSimpleName();
    /**
     * Static, so both flags outlive this fragment instance. findNodeSuccess and findNodeFail set
     * them while the page is in the background, and checkFindApStep consumes them on the next
     * resume.
     */
    private static boolean isFindNodeFinished = false;
    private static boolean isFindNode = false;

    private ProgressBar progressbar;
    private ImageView img_manual;
    private TextView  toolbarTitle,subtitle;

    /**
     * Holds the nodes heard in the current discovery round. BroadcastMeshInfo equality decides
     * duplicates, and the list is cleared when a new round starts.
     */
    private final List<BroadcastMeshInfo> meshList = new ArrayList<>();
    private DiscoveryMeshNodeTask discoveryMesh;
    private GetSystemInfoThread thread_GUICmdGetsysInfo;
    private FindMeshNodeHandler mFindMeshNodeHandler;
    private WifiManager wifiManager;
    private CountDownTimer timer;
    /**
     * 180000 ms is the 3-minute overall limit on the search.
     */
    private final long millisInFuture=180000;
    /**
     * Counts DISCOVERY_FINISH messages of every kind. It goes back to 0 only when the search gives
     * up after rounds that found no new node.
     */
    private int findApCount = 0;
    private AlertDialog netWorkIssueDialog;
    /**
     * Static; holds the IP of the new node isFindMesh found. Sysinfo retries and the credential
     * reset reuse it.
     */
    private static String newMeshIp;
    private String storedSSID, storedWiFiKey;
    private Thread thread_DiscoveryMesh;
    /**
     * True between onResume and onPause. It decides whether an outcome navigates at once or waits
     * in the static flags.
     */
    private boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync, container, false);
        init(rootView);
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
        return rootView;
    }

    private void init(View view) {
        wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        img_manual = view.findViewById(R.id.img_manual);
        progressbar = view.findViewById(R.id.progress_bar);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        isForeground = true;
        initData();
        checkFindApStep();
        ProgressbarHelper.showProgressbar(progressbar);
    }

    private void initData() {
        // One handler for the view's life, not one per resume, so onDestroyView drops all the
        // retries the search has posted.
        if (mFindMeshNodeHandler == null) {
            mFindMeshNodeHandler = new FindMeshNodeHandler(this);
        }
        // Read again on every resume; the sysinfo result is compared with this SSID and key.
        storedSSID = SharedPreferencesData.getCurrentSSID(getActivity().getApplication());
        storedWiFiKey = SharedPreferencesData.getCurrentWiFiKey(getActivity().getApplication());
    }

    private void discoveryMesh(WifiManager wifiManager){
        // This method does not acquire the lock; it passes it to DiscoveryMeshNodeTask together
        // with the broadcast address and service port.
        WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("DiscoveryMesh");
        meshList.clear();
        // A search still running (e.g. from before a pause) stops, so only one fills meshList.
        if (discoveryMesh != null) {
            discoveryMesh.interrupt();
        }
        try {
            discoveryMesh = new DiscoveryMeshNodeTask(mFindMeshNodeHandler, FunctionModel.getBroadcastAddress(wifiManager), MessageHandler.SERVICE_PORT, multicastLock);
            thread_DiscoveryMesh = new Thread(discoveryMesh);
            thread_DiscoveryMesh.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCountDownTimer(long millisInFuture) {
        // Cancelling first keeps a single live timer, since each resume without a pending result
        // starts a new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                // Logs once every 10 s, e.g. at 170, 160 and so on. Integer division truncates, so
                // 179999 ms counts as 179 seconds.
                if (secondsLeft % 10 == 0) {
                    LOG.i(TAG, "timer : onTick " + secondsLeft);
                }
            }

            @Override
            public void onFinish() {
                // Fires only if no success path or give-up branch cancelled the timer within the 3
                // minutes. The failure then navigates at once or waits for the next resume.
                ProgressbarHelper.goneProgressbar(progressbar);
                timer.cancel();
                findNodeFail();
            }
        };
        timer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // Closes the network dialog when the page leaves the foreground.
        dismissNetWorkIssueDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (thread_GUICmdGetsysInfo != null && thread_GUICmdGetsysInfo.isAlive()) {
            thread_GUICmdGetsysInfo.interrupt();
            thread_GUICmdGetsysInfo = null;
        }
        if (thread_DiscoveryMesh != null && thread_DiscoveryMesh.isAlive()) {
            thread_DiscoveryMesh.interrupt();
            thread_DiscoveryMesh = null;
        }
        if (discoveryMesh != null){
            discoveryMesh.interrupt();
            discoveryMesh = null;
        }
        if (mFindMeshNodeHandler != null){
            // Drops every queued message and delayed retry, so none of them reaches this fragment
            // after its view is gone.
            mFindMeshNodeHandler.removeCallbacksAndMessages(null);
            mFindMeshNodeHandler = null;
        }
        if (timer != null) {
            // Stops onFinish from calling findNodeFail after the view is destroyed.
            timer.cancel();
        }
        img_manual.setImageResource(0);
        img_manual = null;
        Runtime.getRuntime().gc();
    }

    private void checkFindApStep() {
        // A result that arrived while paused is applied here instead of searching again. Clearing
        // the flag makes the next resume search afresh; isFindNode keeps its last value.
        if (isFindNodeFinished) {
            if (isFindNode){
                FunctionModel.goToPage((AppCompatActivity) getActivity(),
                        R.id.activity_another_mesh_node, new SuccessPairedFragment());
            }else{
                goToOutOfRangeFragment();
            }
            isFindNodeFinished = false;
        } else {
            // Otherwise a fresh discovery round and a new 3-minute countdown start.
            discoveryMesh(wifiManager);
            startCountDownTimer(millisInFuture);
        }
    }

    private void goToOutOfRangeFragment() {
        OutOfRangeFragment targetFragment = new OutOfRangeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constant.FROM_FIND_NODE, true);
        targetFragment.setArguments(bundle);
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.activity_another_mesh_node, targetFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFindMesh(){
        // Each discovered entry is checked against the list stored in SharedPreferences, and any
        // entry not contained there counts as new. When several are new, newMeshIp ends as the
        // last of them in meshList order. An empty meshList returns false.
        List exitMeshMacList = SharedPreferencesData.existedMeshMac(getActivity());
        LOG.d(TAG, "exitMeshMacList :" + exitMeshMacList.toString());
        boolean isNewMesh = false;
        for (BroadcastMeshInfo info : meshList){
            if (!exitMeshMacList.contains(info)){
                isNewMesh = true;
                newMeshIp = info.getIp();
            }
        }
        return isNewMesh;
    }

    private void getSysInfo(String ip){
        // The outcome returns to the handler as GET_SYSTEMINFO_FINISH carrying a Boolean.
        thread_GUICmdGetsysInfo = new GetSystemInfoThread(mFindMeshNodeHandler, ip);
        thread_GUICmdGetsysInfo.start();
    }

    private void findNodeSuccess(){
        ProgressbarHelper.goneProgressbar(progressbar);
        // The static outcome is set before the foreground check, so checkFindApStep can route on
        // it after a pause.
        isFindNode = true;
        if (isForeground) {
            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SuccessPairedFragment());
        }else{
            isFindNodeFinished = true;
        }
    }

    private void findNodeFail(){
        ProgressbarHelper.goneProgressbar(progressbar);
        // Mirrors findNodeSuccess but sends the user to OutOfRangeFragment with FROM_FIND_NODE
        // set.
        isFindNode = false;
        if (isForeground) {
            goToOutOfRangeFragment();
        }else{
            isFindNodeFinished = true;
        }
    }

    private void changeWiFiCredential(String ip){
        LOG.e(TAG, "changeWiFiCredential :" + storedSSID);
        // Switches the toolbar and subtitle to the reboot texts while the node takes the stored
        // SSID and key. The last argument passes mOtherHttpMeshInfo.isFwLessThen72() from the
        // sysinfo reply.
        toolbarTitle.setText(R.string.fragment_reboot_title);
        subtitle.setText(R.string.fragment_reboot_subtitle);
        ResetWifiCredentialThread resetWifiCredentialTask = new ResetWifiCredentialThread(
                mFindMeshNodeHandler, ip, storedSSID, storedWiFiKey, AddMeshNodeActivity.mOtherHttpMeshInfo.isFwLessThen72());
        resetWifiCredentialTask.start();
    }

    private void showNetWorkIssueDialog(){
        if (timer != null) {
            timer.cancel();
        }
        if (netWorkIssueDialog == null){
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }
        if (!netWorkIssueDialog.isShowing() && !getActivity().isFinishing())
            netWorkIssueDialog.show();
    }

    private void dismissNetWorkIssueDialog(){
        // Safe to call when no dialog was ever built; it only dismisses one that is showing.
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing())
            netWorkIssueDialog.dismiss();
    }

    /**
     * Holds the fragment weakly, so queued messages and delayed retries do not keep it alive. A
     * message is dropped when the fragment is gone or no longer attached to an activity.
     */
    private static class FindMeshNodeHandler extends Handler {
        WeakReference<FindNodeKitFragment> mFrag;

        FindMeshNodeHandler(FindNodeKitFragment fragment) {
            mFrag = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final FindNodeKitFragment fragment = mFrag.get();
            super.handleMessage(msg);
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().getApplication() == null)
                return;
            switch (msg.what) {
                case MessageHandler.MESH_NODE_DISCOVERED:     //discovery reply
                    String ip = (String)msg.obj;
                    // Each reply IP is wrapped and added at most once per round.
                    BroadcastMeshInfo broadcastMeshInfo = new BroadcastMeshInfo(ip);
                    if (!fragment.meshList.contains(broadcastMeshInfo)) {
                        fragment.meshList.add(broadcastMeshInfo);
                    }
                    break;
                case MessageHandler.DISCOVERY_FINISH:     //discovery finish
                    LOG.e(TAG, "DISCOVERY_FINISH" + String.valueOf(fragment.meshList));
                    // The count rises on every finished round. Empty rounds retry after 10 s
                    // without checking it. Rounds that found only known nodes retry while the
                    // count is at most 5, so the sixth finish gives up. Example: finishes 1 to 5
                    // retry, and finish 6 fails the search, cancels the timer and resets the
                    // count. Empty rounds raise the count too, so they bring that limit closer.
                    fragment.findApCount ++;
                    if (fragment.meshList.size() == 0){
                        LOG.e(TAG + "DISCOVERY_FINISH", "MeshList.size() == 0");
                        reDecoveryMesh(fragment);
                    }else {
                        if (fragment.isFindMesh()){
                            // Reads the static newMeshIp that isFindMesh has just set.
                            fragment.getSysInfo(fragment.newMeshIp);
                        }else {
                            fragment.meshList.clear();
                            if (fragment.findApCount <= 5) {
                                reDecoveryMesh(fragment);
                            }else {
                                fragment.findNodeFail();
                                fragment.timer.cancel();
                                fragment.findApCount = 0;
                            }
                            LOG.e(TAG, "NO NEW Mesh findApCount :" + fragment.findApCount);
                        }
                    }
                    break;
                case MessageHandler.GENERAL_STATUS:     //general status
                    String status = (String)msg.obj;
                    LOG.e(TAG, "handler : GENERAL_STATUS" + status);
                    // A general-status message starts the next round with an empty list.
                    fragment.meshList.clear();
                    break;
                case MessageHandler.GET_SYSTEMINFO_FINISH:     //system info result
                    // The Boolean says whether GetSystemInfoThread got a usable reply. On true,
                    // that thread has already replaced mOtherHttpMeshInfo.
                    if ((boolean)msg.obj){
                        // A node already on the stored SSID and key counts as found. A mismatch in
                        // either sends the stored pair to the node first.
                        if (AddMeshNodeActivity.mOtherHttpMeshInfo.getmSSID().equals(fragment.storedSSID) &&
                                AddMeshNodeActivity.mOtherHttpMeshInfo.getmWiFiKey().equals(fragment.storedWiFiKey)){
                            fragment.findNodeSuccess();
                            fragment.timer.cancel();
                        }else{
                            fragment.changeWiFiCredential(fragment.newMeshIp);
                        }
                    }else{
                        LOG.e(TAG + "GETSYSTEMINFO_ERROR", "GETSYSTEMINFO_ERROR");
                        // A failed sysinfo request retries after 10 s with no limit of its own;
                        // only the countdown bounds it.
                        reGetSystemInfo(fragment);
                    }

                    break;
                case MessageHandler.RESET_WIFI_CREDENTIAL_FINISH:   //reset wifi credential result
                    LOG.e(TAG, "RESET_WIFI_CREDENTIAL_SUCCESS");
                    if ((boolean)msg.obj){
                        // After a successful reset, success is reported 90 s later, leaving the
                        // node time to reboot with the new settings; the overall limit no longer
                        // applies.
                        fragment.timer.cancel();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.findNodeSuccess();
                            }
                        }, 90000);
                    }else {
                        // A failed reset only shows a toast; the still-running countdown decides
                        // the outcome.
                        Toast.makeText(fragment.getContext(), "reset ssid error", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        private void reGetSystemInfo(final FindNodeKitFragment fragment) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.getSysInfo(fragment.newMeshIp);
                }
            }, 10000);
        }

        private void reDecoveryMesh(final FindNodeKitFragment fragment) {
            // Each retry runs after 10 s on this handler, and onDestroyView removes it if it is
            // still pending.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.discoveryMesh(fragment.wifiManager);  //re discovery
                }
            }, 10000);       //re discovery
        }
    }

    /**
     * Runs one sysinfo CGI request with a 5000 ms timeout off the main thread and reports through
     * the handler.
     */
    private static class GetSystemInfoThread extends Thread {
        private String TAG = GetSystemInfoThread.class.getSimpleName();
        private String mIp;
        private Handler mhandler;

        public GetSystemInfoThread( FindMeshNodeHandler handler,String ip) {
            mIp = ip;
            mhandler = handler;
        }

        @Override
        public void run() {
            String sysInfoReq = AdvancedCgiCmd.getCmd("sysinfo");
            String sysInfoRes = AdvancedCgiCmd.execute(mIp, sysInfoReq, 5000);

            // These four strings are the error results this code recognises; any other reply is
            // parsed as sysinfo.
            if (sysInfoRes.equals("error:socket_exception")
                    || sysInfoRes.equals("error:SocketTimeoutException")
                    || sysInfoRes.equals("error:io_exception")
                    || sysInfoRes.equals("error:not_ok_response")) {
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, false);
            } else {
                // The shared object is filled before the message is sent, so the handler reads the
                // new node's values.
                AddMeshNodeActivity.mOtherHttpMeshInfo = new HttpMeshInfo();
                AddMeshNodeActivity.mOtherHttpMeshInfo.setSysInfo(sysInfoRes);
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, true);
            }
        }
    }
}
