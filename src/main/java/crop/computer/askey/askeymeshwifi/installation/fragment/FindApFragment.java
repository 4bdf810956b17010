/*
 * Searches the local network during setup for exactly one mesh node, then fetches its system info
 * before moving on to the location step. On each resume, a background socket probe checks for an
 * internet route and reports back through FindApHandler. The handler either shows a network dialog
 * or runs checkFindApStep, which starts a broadcast discovery and a countdown from the remaining
 * time. Discovery replies, round completion, system-info results and delayed retries all arrive as
 * messages on that one handler. One node leads to getSysInfo, none leads to retries and then a
 * fail dialog, and several lead to a too-many dialog. Outcomes reached while paused wait in static
 * flags for the next resume.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.SetLocationActivity;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.model.HttpMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.DiscoveryMeshNodeTask;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class FindApFragment extends Fragment {

    private static final String TAG = "LOG_TAG_" + FindApFragment.class.getSimpleName();
    /**
     * The full search budget, used only when the too-many dialog restarts the search; timeLeft
     * tracks what remains of the current budget.
     */
    private final long millisInFuture = 3 * 60 * 1000; // 3 mins
    /**
     * Nodes reported in the current discovery round. The handler fills it, and it is emptied at
     * the start of each round and on GENERAL_STATUS. Its size at DISCOVERY_FINISH chooses between
     * retry or fail, the too-many dialog, and getSysInfo.
     */
    private final List<BroadcastMeshInfo> meshList = new ArrayList<>();
    private DiscoveryMeshNodeTask discoveryMesh;
    private ImageView img_manual;
    private ProgressBar progressbar;
    private TextView subtitle, toolbarTitle;
    private String scanSSID = "";
    private FindApHandler mFindApHandler;
    private GetSystemInfoThread thread_GUICmdGetsysInfo;
    private Thread thread_DiscoveryMesh, checkOnlineThread;
    /**
     * Static so the delayed reGetSystemInfo retries can reuse the last single node's address.
     */
    private static String meshIp;
    /**
     * These flags are static, so they outlive this fragment instance. isFindNodeFinished is set
     * when success or failure arrives while the screen is not in the foreground, and isFindNode
     * records which one. checkFindApStep acts on the pair at the next resume and then clears
     * isFindNodeFinished.
     */
    private static boolean isFindNodeFinished = false;
    private static boolean isFindNode = false;
    /**
     * Counts finished discovery rounds and decides when empty rounds stop being retried.
     */
    private int findApCount = 0;
    private WifiManager wifiManager;
    /**
     * Updated on every timer tick so a resumed search continues the same budget. For example, a
     * last tick at 110000 ms means the next checkFindApStep starts a 110-second timer instead of a
     * 3-minute one.
     */
    private int timeLeft = 3 * 60 * 1000; // 3mins
    /**
     * True only between onResume and onPause. It decides whether findNodeSuccess and findNodeFail
     * act immediately or park their result in the static flags.
     */
    private boolean isForeground = false;
    private CountDownTimer timer;
    private AlertDialog findApFailDialog, netWorkIssueDialog, tooManyMeshDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_ap, container, false);
        init(view);
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
        return view;
    }

    private void init(View view) {
        // The WifiManager is used later for the broadcast address and for the multicast lock
        // passed to the discovery task.
        wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        img_manual = view.findViewById(R.id.img_manual);
        progressbar = view.findViewById(R.id.progress_bar);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //==========  Font change  ===========
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) this.getView());

        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        //========  Font change end  ==========

    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // keep push
        FirstAccessPointActivity.isSendFindApNotification = true;

        // initData must run before checkMeshOnLine, because the probe thread posts its result to
        // mFindApHandler, which initData creates.
        initData();
        checkMeshOnLine();

        // Cancels every notification this app has posted, on every resume.
        clearNotification();


    }

    private void initData() {
        // get connect SSID
        scanSSID = SharedPreferencesData.getConnectedSSID(getActivity().getApplication());
        // One handler for the view's life, not one per resume, so onDestroyView drops all the
        // retries the search has posted.
        if (mFindApHandler == null) {
            mFindApHandler = new FindApHandler(this);
        }
    }

    /**
     * check if network available
     */
    private void checkMeshOnLine() {
        checkOnlineThread = new Thread(new Runnable() {

            // Holds the probe result that the thread reports to the handler.
            boolean routeExists;

            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    // Tries a TCP connect to the host in the PING_HOST system property, or the
                    // default, on the DNS port with a 1500 ms timeout. Success means a route
                    // exists, and any IOException counts as no route. The probe runs on its own
                    // thread to keep network work off the main thread.
                    s.connect(new InetSocketAddress(System.getProperty("PING_HOST", "8.8.8.8"), 53), 1500);
                    s.close();
                    routeExists = true;
                } catch (IOException e) {
                    routeExists = false;
                }
                // The handler turns this into checkFindApStep when true, or the network-issue
                // dialog when false.
                MessageHandler.sendMessage(mFindApHandler, MessageHandler.CHECK_MESH_ONLINE_FINISH, routeExists);
            }
        });
        checkOnlineThread.start();
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // Any open dialog is dismissed here. A result that arrives while paused is replayed
        // through checkFindApStep on the next resume.
        dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: stop the probe, system-info and discovery work, then remove every queued
        // message and posted retry so none calls into the torn-down view, then cancel the
        // countdown so onFinish cannot run findNodeFail.
        if (checkOnlineThread != null && checkOnlineThread.isAlive()) {
            checkOnlineThread.interrupt();
            checkOnlineThread = null;
        }
        if (thread_GUICmdGetsysInfo != null && thread_GUICmdGetsysInfo.isAlive()) {
            thread_GUICmdGetsysInfo.interrupt();
            thread_GUICmdGetsysInfo = null;
        }
        if (thread_DiscoveryMesh != null && thread_DiscoveryMesh.isAlive()) {
            thread_DiscoveryMesh.interrupt();
            thread_DiscoveryMesh = null;
        }
        if (discoveryMesh != null) {
            discoveryMesh.interrupt();
            discoveryMesh = null;
        }
        if (mFindApHandler != null) {
            mFindApHandler.removeCallbacksAndMessages(null);
            mFindApHandler = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (progressbar.isShown()) {
            ProgressbarHelper.goneProgressbar(progressbar);
        }

        img_manual.setImageResource(0);
        img_manual = null;

        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts one discovery round. It shows the progress bar, empties meshList, stops any earlier
     * task, and runs a new DiscoveryMeshNodeTask on its own thread. The task reports to
     * mFindApHandler on MessageHandler.SERVICE_PORT.
     */
    private void discoveryMesh(WifiManager mWifiManager) {
        ProgressbarHelper.showProgressbar(progressbar);

        // The lock is created here and handed to the task along with the broadcast address.
        WifiManager.MulticastLock multicastLock = mWifiManager.createMulticastLock("DiscoveryMesh");

        meshList.clear();
        // A search still running (e.g. from before a pause) stops, so only one fills meshList.
        if (discoveryMesh != null) {
            discoveryMesh.interrupt();
        }

        InetAddress address;
        try {
            // If this or the task constructor throws, the exception is only printed: no round
            // starts, no DISCOVERY_FINISH follows, and only the countdown, if running, ends the
            // wait.
            address = FunctionModel.getBroadcastAddress(mWifiManager);
            discoveryMesh = new DiscoveryMeshNodeTask(mFindApHandler, address, MessageHandler.SERVICE_PORT, multicastLock);
            thread_DiscoveryMesh = new Thread(discoveryMesh);
            thread_DiscoveryMesh.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showNetWorkIssueDialog() {
        // The timer is stopped so its expiry cannot open the fail dialog on top of the network
        // dialog.
        if (this.timer != null)
            timer.cancel();
        // Each dialog is built once per fragment and reused on later calls.
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }

        // Showing a dialog on a finishing activity would throw, so it is skipped in that case.
        if (!getActivity().isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void startCountDownTimer(long millisInFuture) {
        // Ticks once per second. Each tick stores the remaining milliseconds in timeLeft, and
        // expiry counts as a failed search.
        timer = new CountDownTimer(millisInFuture, 1000) {
            @SuppressLint("LongLogTag")
            @Override
            public void onTick(long millisUntilFinished) {
                LOG.i(TAG, "timer : onTick " + millisUntilFinished / 1000);
                timeLeft = (int) millisUntilFinished;
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFinish() {
                timeLeft = 0;
                findNodeFail();
            }
        };
        timer.start();
    }

    private void showFindApFail() {
        showFindApFailDialog();

        ProgressbarHelper.goneProgressbar(progressbar);
        if (timer != null)
            timer.cancel();
    }

    private void showFindApFailDialog() {
        if (findApFailDialog == null) {
            findApFailDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_mesh_node_pair_fail_title)
                    .setMessage(R.string.dialog_mesh_node_pair_fail_message)
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getString(R.string.dialog_mesh_node_pair_fail_btn_retry), new DialogInterface.OnClickListener() {
                        // Retry does not search again here; it restarts the whole setup flow at
                        // GetStartFragment.
                        public void onClick(DialogInterface dialog, int which) {
                            retry();
                            dialog.dismiss();
                        }
                    }).create();
        }

        if (!findApFailDialog.isShowing()) {
            if (!getActivity().isFinishing()) {
                findApFailDialog.show();
            }
        }
    }

    private void dismissDialog() {
        if (findApFailDialog != null && findApFailDialog.isShowing()) {
            findApFailDialog.dismiss();
        }

        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }

        if (tooManyMeshDialog != null && tooManyMeshDialog.isShowing()) {
            tooManyMeshDialog.dismiss();
        }


    }

    private void retry() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GetStartFragment getStartFragment = new GetStartFragment();
        fragmentTransaction.replace(R.id.fab_fragment_container, getStartFragment);
        fragmentTransaction.commit();
    }

    /**
     * Holds the fragment only weakly, so queued messages and retries do not keep a destroyed
     * fragment alive. Messages that arrive after it is gone are dropped.
     */
    private static class FindApHandler extends Handler {

        WeakReference<FindApFragment> mFrag;

        FindApHandler(FindApFragment aFragment) {
            mFrag = new WeakReference<>(aFragment);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            final FindApFragment fragment = mFrag.get();
            super.handleMessage(msg);

            // Messages can arrive after the fragment has detached; without an activity there is
            // nothing to update, so they are ignored.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().getApplication() == null) {
                return;
            }

            String msgString;
            boolean msgBoolean;
            switch (msg.what) {
                case MessageHandler.DISCOVERY_FINISH:
                    LOG.e(TAG, "DISCOVERY_FINISH" + String.valueOf(fragment.meshList));
                    // 尋找node找到次數 +1
                    fragment.findApCount = fragment.findApCount + 1;

                    // Trace for rounds with no replies: findApCount becomes 1, 2 and 3, and each
                    // time a new round is scheduled 10 s later. On the fourth empty round, the
                    // count of 4 fails the check and the fail dialog appears. That allows at most
                    // four rounds, unless the countdown ends first.
                    if (fragment.meshList.size() == 0) {
                        if (fragment.findApCount <= 3) {
                            //循環尋找mesh node
                            reDescoveryMesh(fragment);
                        } else {
                            fragment.showFindApFail();
                            if (fragment.timer != null)
                                fragment.timer.cancel();
                        }
                    } else if (fragment.meshList.size() > 1) {
                        // More than one node answered and none is chosen automatically; the user
                        // is asked to act through the too-many dialog.
                        fragment.showTooManyMeshDialog();
                    } else {
                        // Exactly one node answered, so its address is kept and the system-info
                        // request starts.
                        meshIp = fragment.meshList.get(0).getIp();
                        // get system info
                        fragment.getSysInfo(meshIp);
                    }
                    break;
                case MessageHandler.MESH_NODE_DISCOVERED:
                    msgString = (String) msg.obj;
                    BroadcastMeshInfo broadcastMeshInfo = new BroadcastMeshInfo(msgString);
                    // An entry already in the list, as judged by BroadcastMeshInfo equality, is
                    // not added again, so repeated replies in one round do not raise the count.
                    if (!fragment.meshList.contains(broadcastMeshInfo)) {
                        fragment.meshList.add(broadcastMeshInfo);
                    }
                    break;
                case MessageHandler.GENERAL_STATUS:
                    msgString = (String) msg.obj;
                    // Clearing on GENERAL_STATUS means the next DISCOVERY_FINISH sees only nodes
                    // reported after this status.
                    fragment.meshList.clear();
                    break;
                case MessageHandler.GET_SYSTEMINFO_FINISH:
                    // The reference is dropped because the thread has finished, so onDestroyView
                    // has nothing to interrupt.
                    fragment.thread_GUICmdGetsysInfo = null;
                    msgBoolean = (boolean) msg.obj;
                    LOG.e(TAG, "getSystemInfoSuccess :" + msgBoolean);
                    if (msgBoolean) {
                        // find node success action
                        fragment.findNodeSuccess();

                        // GetSystemInfoThread stores mHttpMeshInfo before it sends the true
                        // result, so the SSID and key read here come from this node. They are
                        // saved as one comma-joined string.
                        String sysinfo_SSID_PSD_KEY = FirstAccessPointActivity.mHttpMeshInfo.getmSSID() + "," + FirstAccessPointActivity.mHttpMeshInfo.getmWiFiKey();

                        // save system info : SSID and password
                        SharedPreferencesData.saveKeyAndData(fragment.getActivity().getApplication(), "Default_SSID_Password_KEY", sysinfo_SSID_PSD_KEY);
                    } else {
                        // if get system info fail , loop to get system info
                        reGetSystemInfo(fragment);
                    }
                    break;
                case MessageHandler.CHECK_MESH_ONLINE_FINISH:
                    msgBoolean = (boolean) msg.obj;
                    if (msgBoolean) {
                        fragment.checkFindApStep();
                    } else {
                        fragment.showNetWorkIssueDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        private void reGetSystemInfo(final FindApFragment fragment) {
            // System info is retried every 10 s with no limit, until a request succeeds or
            // onDestroyView removes the pending callbacks.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.getSysInfo(meshIp);
                }
            }, 10000);
        }

        private void reDescoveryMesh(final FindApFragment fragment) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.discoveryMesh(fragment.wifiManager);
                }
            }, 10000);
        }
    }

    /**
     * Runs after every successful route probe. If an outcome was parked while paused, it acts on
     * it once and clears the flag. Otherwise it starts a fresh round, which interrupts any running
     * task, and restarts the countdown from timeLeft.
     */
    private void checkFindApStep() {
        if (isFindNodeFinished) {
            if (isFindNode) {
                startActivity(new Intent(getActivity(), SetLocationActivity.class));
                getActivity().finish();
            } else {
                showFindApFail();
            }
            isFindNodeFinished = false;
        } else {
            discoveryMesh(wifiManager);
            // The old timer is cancelled first so that only one timer is counting down and writing
            // timeLeft.
            if (timer != null) {
                timer.cancel();
            }
            startCountDownTimer(timeLeft);
        }
    }

    private void findNodeSuccess() {
        ProgressbarHelper.goneProgressbar(progressbar);
        if (timer != null)
            timer.cancel();
        // The outcome is recorded before the foreground check, so a parked result still knows it
        // succeeded.
        isFindNode = true;

        // In the foreground, it moves to SetLocationActivity and closes the hosting activity.
        // Otherwise it waits for the next resume.
        if (isForeground) {
            startActivity(new Intent(getActivity(), SetLocationActivity.class));
            getActivity().finish();
        } else {
            isFindNodeFinished = true;
        }
    }

    private void findNodeFail() {

        ProgressbarHelper.goneProgressbar(progressbar);
        if (timer != null)
            timer.cancel();
        // Failure mirrors success: if the screen is not in the foreground, it marks a finished
        // search with isFindNode false, and the next resume shows the fail dialog.
        isFindNode = false;

        if (isForeground) {
            showFindApFail();
        } else {
            isFindNodeFinished = true;
        }

    }

    private void getSysInfo(String ip) {
        // Each call starts a new thread and replaces the stored reference; results come back as
        // GET_SYSTEMINFO_FINISH.
        thread_GUICmdGetsysInfo = new GetSystemInfoThread(mFindApHandler, ip);
        thread_GUICmdGetsysInfo.start();
    }
    private static class GetSystemInfoThread extends Thread {
        private String mIp;
        private Handler mhandler;

        public GetSystemInfoThread(FindApHandler findApHandler, String ip) {
            super();
            mIp = ip;
            mhandler = findApHandler;
        }

        @Override
        public void run() {
            // Sends the sysinfo command to the node with a 5000 ms timeout. The listed error
            // strings produce false. Any other reply is parsed into a new HttpMeshInfo in the
            // static FirstAccessPointActivity.mHttpMeshInfo before true is sent.
            String json = AdvancedCgiCmd.execute(mIp, AdvancedCgiCmd.getCmd("sysinfo"), 5000);

            LOG.i("_mesh_GetSystemInfoThread", "run : " + json);
            if (json.equals("error:socket_exception") || json.equals("error:SocketTimeoutException") || json.equals("error:io_exception") || json.equals("error:not_ok_response")) {
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, false);
            } else if (json != null) {
                FirstAccessPointActivity.mHttpMeshInfo = new HttpMeshInfo();
                FirstAccessPointActivity.mHttpMeshInfo.setSysInfo(json);
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, true);
            } else {
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, false);
            }
        }
    }

    private void showTooManyMeshDialog() {
        // The countdown stops while the user decides, so it cannot expire behind the dialog.
        if (timer != null) {
            timer.cancel();
        }
        if (tooManyMeshDialog == null) {
            tooManyMeshDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.fragment_find_your_ap_tooManyAPDialog_title)
                    .setMessage(R.string.fragment_find_your_ap_tooManyAPDialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.fragment_find_your_ap_tooManyAPDialog_PositiveButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            discoveryMesh(wifiManager);
                            // The search restarts with the full millisInFuture rather than
                            // timeLeft. findApCount keeps its value, so empty rounds after this
                            // point count toward the same retry limit.
                            startCountDownTimer(millisInFuture);
                            dialog.dismiss();
                        }
                    })
                    .create();
        }

        if (!tooManyMeshDialog.isShowing()) {
            if (!getActivity().isFinishing()) {
                tooManyMeshDialog.show();
            }
        }
    }
}
