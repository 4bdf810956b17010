/*
 * Waits for a newly paired mesh node to show up on the network, then confirms it over HTTP. On
 * resume it starts a discovery task aimed at the network's broadcast address, plus a three-minute
 * CountDownTimer. FindMeshNodeHandler gathers the addresses the task reports and checks them
 * against the list from SharedPreferencesData.existedMeshMac. For a new one it runs
 * GetSystemInfoThread on that IP, and each step is retried after ten seconds. A good sysinfo reply
 * leads to SuccessPairedFragment, while a timeout or too many rounds of only known nodes shows the
 * pair-fail dialog. A result reached while paused is parked in static flags and replayed by
 * checkFindApStep on the next resume.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PairingFragment extends Fragment {
    private static final String TAG = "LOG_TAG_" + PairingFragment.class.getSimpleName();
    public static final String FROM_TRY_AGAIN = "try again";

    /**
     * 3 * 60 * 1000 = 180000 ms, the time the search may run before the timer's onFinish reports
     * failure.
     */
    private final long millisInFuture = 3 * 60 * 1000;


    private TextView subtitle, toolbarTitle;
    private ImageView img_manual;
    private ProgressBar progressbar;

    private WifiManager wifiManager;
    private CountDownTimer timer;

    private Thread thread_DiscoveryMesh;
    private GetSystemInfoThread thread_GUICmdGetsysInfo;
    private FindMeshNodeHandler mFindMeshNodeHandler;
    private DiscoveryMeshNodeTask discoveryMesh;
    /**
     * Addresses from the current discovery round, without duplicates. Only the handler adds to it,
     * on the thread that created the handler in onResume. It is cleared when a round brings no new
     * node or on GENERAL_STATUS.
     */
    private final List<BroadcastMeshInfo> meshList = new ArrayList<>();
    /**
     * Static, so the new node's IP outlives this instance. isFindMesh sets it, and the delayed
     * sysinfo retry reads it again when it runs.
     */
    private static String newMeshIp;
    private AlertDialog pairFailDialog, netWorkIssueDialog;

    /**
     * Discovery rounds finished since the last failure. The handler compares it with 5 and resets
     * it to 0 when that limit shows the failure.
     */
    private int findApCount = 0;
    /**
     * True between onResume and onPause. It decides whether a result is shown now or parked for
     * the next resume.
     */
    private boolean isForeground = false;
    /**
     * Static, so a result survives a new instance of the fragment. isFindNodeFinished marks a
     * parked result and isFindNode says whether it was a success. checkFindApStep consumes and
     * clears the first.
     */
    private static boolean isFindNodeFinished = false, isFindNode = false;
    private String storedSSID = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        initView(view);

        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        helper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    private void initView(View view) {


        // The manager is taken from the application context, so it does not hold on to the
        // activity.
        wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        img_manual = view.findViewById(R.id.img_manual);
        progressbar = view.findViewById(R.id.progress_bar);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // One handler for the view's life, not one per resume, so onDestroyView drops all the
        // retries the search has posted.
        if (mFindMeshNodeHandler == null) {
            mFindMeshNodeHandler = new FindMeshNodeHandler(this);
        }
        // Only written to the log when a discovery starts.
        storedSSID = SharedPreferencesData.getCurrentSSID(getActivity().getApplication());
        // Either replays a result parked while paused or starts a fresh search and timer.
        checkFindApStep();

        ProgressbarHelper.showProgressbar(progressbar);

    }

    private void discoveryMesh(WifiManager wifiManager) {
        // A lock is created on every call but handed to a task only when a new search starts.
        WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("DiscoveryMesh");

        //avoid re discovery mesh
        if (meshList.size() == 0) {

            LOG.e(TAG, "DiscoveryMesh start storedSSID :" + storedSSID);

            // A search still running (e.g. from before a pause) stops, so only one fills meshList.
            if (discoveryMesh != null) {
                discoveryMesh.interrupt();
            }
            try {
                // If building the task throws IOException, no search runs and only the timer can
                // end this attempt.
                discoveryMesh = new DiscoveryMeshNodeTask(mFindMeshNodeHandler, FunctionModel.getBroadcastAddress(wifiManager), MessageHandler.SERVICE_PORT, multicastLock);
                thread_DiscoveryMesh = new Thread(discoveryMesh);
                thread_DiscoveryMesh.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startCountDownTimer(long millisInFuture) {

        // Ticks every second only to log. Unless cancelled, onFinish reports failure after
        // millisInFuture. An earlier timer is cancelled first, so only one can report it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LOG.i(TAG, "timer : onTick " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                findNodeFail();
            }
        }.start();
    }

    private void showPairFail() {
        showPairFailDialog();
        // Cancelled so onFinish cannot report the failure a second time. A new instance that
        // replays a parked failure has no timer yet.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void showPairFailDialog() {
        // Nothing is shown once the activity is finishing. The dialog is built once and reused,
        // and the isShowing check keeps a repeat call from showing it twice.
        if (!getActivity().isFinishing()) {
            if (pairFailDialog == null) {
                createPairFailDialog();
            }
            if (!pairFailDialog.isShowing()) {
                pairFailDialog.show();
            }
        }
    }

    private void dismissDialog() {
        if (pairFailDialog != null) {
            if (pairFailDialog.isShowing()) {
                pairFailDialog.dismiss();
            }
        }
    }

    private void createPairFailDialog() {

        pairFailDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_mesh_node_pair_fail_title)
                .setMessage(R.string.dialog_mesh_node_pair_fail_message)
                .setPositiveButton(getActivity().getString(R.string.dialog_mesh_node_pair_fail_btn_retry), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces this page with PushWpsFragment, whose arguments carry
                        // FROM_TRY_AGAIN as true, so the flow goes back a step before any new
                        // search.
                        retry();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.dialog_mesh_node_pair_fail_btn_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                        dialog.dismiss();
                    }
                })

                .create();
    }

    private void retry() {
        FragmentManager fragMgr = getActivity().getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMgr.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_TRY_AGAIN, true);
        Fragment fragment = new PushWpsFragment();
        fragment.setArguments(bundle);
        fragTransaction.replace(R.id.activity_another_mesh_node, fragment);
        fragTransaction.commit();
    }

    private void cancel() {

        // Same choice as the out-of-range back button: a flow started from the dashboard returns
        // to DashboardActivity, others go to SetupDoneFragment.
        if (AddMeshNodeActivity.isFromDashboard) {
            startActivity(new Intent(getActivity(), DashboardActivity.class));
            getActivity().finish();
        } else {
            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMgr.beginTransaction();
            fragTransaction.replace(R.id.activity_another_mesh_node, new SetupDoneFragment());
            fragTransaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the flag cleared, later results park in the static flags instead of navigating.
        // Open dialogs are closed while paused.
        isForeground = false;
        dismissDialog();
        dismissNetWorkIssueDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the sysinfo thread, the discovery thread and its task, drops pending messages and
        // delayed retries, and cancels the timer before the view goes.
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

        if (mFindMeshNodeHandler != null) {
            mFindMeshNodeHandler.removeCallbacksAndMessages(null);
            // Nulled so the next onResume builds a fresh handler.
            mFindMeshNodeHandler = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        // Releases the drawable held by the image view before the reference is dropped.
        img_manual.setImageResource(0);
        img_manual = null;
        Runtime.getRuntime().gc();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * 比對已設定的Mesh與新的Mesh有無差異
     *
     * @return 有無新的Mesh
     */
    private boolean isFindMesh() {

        boolean isNewMesh = false;

        List<?> exitMeshMacList = SharedPreferencesData.existedMeshMac(getActivity());

        LOG.d(TAG, "exitMeshMacList :" + exitMeshMacList.toString());
        LOG.d(TAG, "meshList :" + meshList.toString());

        // Any entry missing from the stored list with a non-empty IP counts as new. When two
        // entries are new, newMeshIp ends as the IP of the later one in meshList order.
        for (BroadcastMeshInfo meshInfo : meshList) {

            if (!exitMeshMacList.contains(meshInfo)) {

                if (meshInfo.getIp().length() != 0) {
                    isNewMesh = true;
                    newMeshIp = meshInfo.getIp();
                }

                LOG.e(TAG, "isFindMesh newMeshIp :" + newMeshIp);

            }


        }

        return isNewMesh;
    }

    private void getSysInfo(String ip) {
        // The thread answers through the handler with GET_SYSTEMINFO_FINISH, and the handler
        // clears this reference when that message arrives.
        thread_GUICmdGetsysInfo = new GetSystemInfoThread(mFindMeshNodeHandler, ip);
        thread_GUICmdGetsysInfo.start();
    }

    /**
     * 避免fragment在背景但continue search的fail 與 success
     */
    private void checkFindApStep() {

        // A parked result is acted on once and the flag cleared, so the next resume searches
        // again. On this path no discovery or timer is started.
        if (isFindNodeFinished) {
            if (isFindNode) {
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SuccessPairedFragment());
            } else {
                showPairFail();
            }
            isFindNodeFinished = false;
        } else {
            discoveryMesh(wifiManager);
            startCountDownTimer(millisInFuture);
        }
    }

    private void findNodeSuccess() {
        Log.e(TAG, "findNodeSuccess ");

        ProgressbarHelper.goneProgressbar(progressbar);
        // Set before the foreground check, so a parked result still records success.
        isFindNode = true;

        if (isForeground) {
            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SuccessPairedFragment());
        } else {
            isFindNodeFinished = true;
        }
    }

    private void findNodeFail() {
        Log.e(TAG, "findNodeFail ");

        ProgressbarHelper.goneProgressbar(progressbar);
        // Also reached from the timer's onFinish. In the background the failure is parked for
        // checkFindApStep.
        isFindNode = false;

        if (isForeground) {
            showPairFail();
        } else {
            isFindNodeFinished = true;
        }

    }

    /**
     * handler for mesh node discovery and system info results
     */
    private static class FindMeshNodeHandler extends Handler {
        /**
         * Weak, so queued messages holding this handler do not keep a destroyed fragment in
         * memory.
         */
        WeakReference<PairingFragment> mFrag;

        FindMeshNodeHandler(PairingFragment fragment) {
            mFrag = new WeakReference<PairingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PairingFragment fragment = mFrag.get();

            String address;


            super.handleMessage(msg);

            // Messages that arrive after the fragment has detached or been collected are dropped.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().getApplication() == null) {
                return;
            }


            switch (msg.what) {
                // mesh node discovered
                case MessageHandler.MESH_NODE_DISCOVERED:
                    address = (String) msg.obj;

                    BroadcastMeshInfo meshInfo = new BroadcastMeshInfo(address);

                    //no repeat to add
                    if (!fragment.meshList.contains(meshInfo)) {
                        fragment.meshList.add(meshInfo);
                    } else {
                        LOG.e(TAG, "handler : MESH_NODE_DISCOVERED :meshRepeat");
                    }

                    break;

                // discovery finished
                case MessageHandler.DISCOVERY_FINISH:
                    LOG.e(TAG, "DISCOVERY_FINISH" + fragment.meshList);

                    // Counts every finished round, including empty ones, though only the
                    // known-nodes branch tests it.
                    fragment.findApCount++;

                    // Three outcomes. Nothing found retries in ten seconds without checking the
                    // count. A new node moves on to sysinfo. Only known nodes clears the list and
                    // retries while findApCount is at most 5. Example: a sixth finished round with
                    // only known nodes raises the count to 6, so the failure shows and the count
                    // returns to 0.
                    if (fragment.meshList.size() == 0) {
                        LOG.e(TAG + "DISCOVERY_FINISH", "MeshList.size() == 0");
                        reDecoveryMesh(fragment);
                    } else if (fragment.isFindMesh()) {
                        fragment.getSysInfo(newMeshIp);
                    } else {
                        fragment.meshList.clear();

                        if (fragment.findApCount <= 5) {
                            reDecoveryMesh(fragment);
                        } else {
                            fragment.showPairFail();
                            fragment.timer.cancel();
                            fragment.findApCount = 0;
                        }

                        LOG.e(TAG, "NO NEW Mesh findApCount :" + fragment.findApCount);
                    }

                    break;

                // general status
                case MessageHandler.GENERAL_STATUS:
                    String status = (String) msg.obj;
                    LOG.e(TAG, "handler : GENERAL_STATUS" + status);
                    // An empty list lets the next discoveryMesh call start a search, since that
                    // method skips while meshList has entries.
                    fragment.meshList.clear();
                    break;

                // system info request finished
                case MessageHandler.GET_SYSTEMINFO_FINISH:
                    fragment.thread_GUICmdGetsysInfo = null;
                    boolean getSysInfoResult = (Boolean) msg.obj;

                    // Success ends the search and stops the timer. A failed reply retries the same
                    // IP after ten seconds, bounded only by the timer.
                    if (getSysInfoResult) {
                        //get host info success
                        fragment.findNodeSuccess();
                        fragment.timer.cancel();
                    } else {
                        LOG.e(TAG + "GETSYSTEMINFO_ERROR", "GETSYSTEMINFO_ERROR");
                        reGetSystemInfo(fragment);
                    }

                    break;

            }

        }

        /**
         * The runnable reads the static newMeshIp when it runs, not when it is posted.
         */
        private void reGetSystemInfo(final PairingFragment fragment) {

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    fragment.getSysInfo(newMeshIp);
                }
            };

            // Posted to this handler, so onDestroyView removes it if the view goes first.
            postDelayed(run, 10000);
        }

        private void reDecoveryMesh(final PairingFragment fragment) {

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    // By now meshList is empty, so this call starts a new discovery task.
                    fragment.discoveryMesh(fragment.wifiManager);
                }
            };

            postDelayed(run, 10000);
        }

    }

    /**
     * Fetches sysinfo from the node on a worker thread and posts a boolean result to the handler.
     */
    private static class GetSystemInfoThread extends Thread {
        private String TAG = GetSystemInfoThread.class.getSimpleName();
        private String mIp;
        private Handler mhandler;

        public GetSystemInfoThread(FindMeshNodeHandler handler, String ip) {
            this.mIp = ip;
            this.mhandler = handler;
        }

        @Override
        public void run() {

            String response = AdvancedCgiCmd.execute(mIp, AdvancedCgiCmd.getCmd("sysinfo"), 5000);

            LOG.i("_mesh_" + TAG, "run : " + response);

            // A reply equal to any of these four error strings counts as failure. Any other reply
            // is kept as the node's system info.
            boolean isPass = !response.equals("error:socket_exception") &&
                    !response.equals("error:SocketTimeoutException") &&
                    !response.equals("error:io_exception") &&
                    !response.equals("error:not_ok_response");


            if (!isPass || response == null) {
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, false);
            } else {
                // Stored in a static field of AddMeshNodeActivity, written from this worker thread
                // before the success message is posted.
                AddMeshNodeActivity.mOtherHttpMeshInfo = new HttpMeshInfo();
                AddMeshNodeActivity.mOtherHttpMeshInfo.setSysInfo(response);

                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, true);
            }
        }
    }

    private void showNetWorkIssueDialog() {
        // Built once through DialogUtility and reused. It is shown only if not already open and
        // the activity is not finishing.
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }

        if (!netWorkIssueDialog.isShowing() && !getActivity().isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null) {
            if (netWorkIssueDialog.isShowing()) {
                netWorkIssueDialog.dismiss();
            }
        }
    }
}
