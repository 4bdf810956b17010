/*
 * Searches the local network for the mesh node being added and sends the user to a success,
 * poor-signal or out-of-range page. Each resume either replays an outcome recorded while the
 * fragment was paused, or starts a broadcast discovery round (DiscoveryMeshNodeTask) together with
 * a 180-second countdown. FindMeshNodeHandler gathers discovery replies into meshList. When a
 * round ends, a reply whose MAC equals the mlan MAC of AddMeshNodeActivity.mOtherHttpMeshInfo
 * starts a neighbor check on that reply's IP; otherwise another round is posted 10 seconds later.
 * The neighbor-check result, a no-match round after the fifth round, or the timer running out
 * decides the outcome. If the fragment is not in the foreground at that point, the outcome is held
 * in static fields until the next resume.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Context;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.GetNeighborInfoThread;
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
import java.util.Iterator;
import java.util.List;

public class SignalCheckFragment extends Fragment {
    private static final String TAG = "LOG_TAG_" + SignalCheckFragment.class.getSimpleName();
    /**
     * Outcome codes stored in findNodeStep and switched on in checkFindApStep.
     */
    private static final int SUCCESS = 0;
    private static final int POOR_SIGNAL = 1;
    private static final int OUT_OF_RANGE = 2;
    /**
     * Static, so the static FindMeshNodeHandler can read it directly; isFindMesh sets it and it
     * keeps its old value when no reply matches.
     */
    private static String newMeshIp;
    /**
     * Holds the replies of the current discovery round only; it is cleared when a round starts, on
     * GENERAL_STATUS, and after a round with no match.
     */
    private final List<BroadcastMeshInfo> meshList = new ArrayList<>();

    private FindMeshNodeHandler mFindMeshNodeHandler;

    private GetSystemInfoThread thread_GUICmdGetsysInfo;
    private Thread thread_DiscoveryMesh;
    private GetNeighborInfoThread checkNeighborThread;
    private boolean checkNeighborInfoSuccess;
    /**
     * Counts every finished round, empty ones included; it is reset to 0 only when the handler
     * gives up with out-of-range.
     */
    private int findApCount = 0;
    private AlertDialog netWorkIssueDialog;
    /**
     * True between onResume and onPause; the find* methods navigate at once only while this is
     * true, and otherwise defer the outcome.
     */
    private boolean isForeground = false;

    private ProgressBar progressbar;

    private CountDownTimer timer;
    /**
     * 180000 ms is 3 minutes; the timer ticks once a second.
     */
    private final long millisInFuture = 180000;
    private String storedSSID;
    private String storedWiFiKey;
    private DiscoveryMeshNodeTask discoveryMesh;
    private WifiManager wifiManager;
    /**
     * Static, unlike the other fields, so an outcome recorded by one instance is replayed even by
     * a newly created SignalCheckFragment.
     */
    private static boolean isFindNodeFinished = false;
    private static int findNodeStep = -1; //0: success, 1:poor signal, 2:out of range
    private ImageView img_manual;
    private TextView subtitle;
    private TextView toolbarTitle;

    public SignalCheckFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_ap, container, false);
        initView(view);
        // The bar is only tinted here; onResume shows it, and each outcome or the timeout hides
        // it.
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper fontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Every view under the root gets the regular face first, then the subtitle and title are
        // overridden with the Light and Medium variants.
        fontHelper.replaceFonts((ViewGroup)getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    private void initView(View view) {
        // Taken from the application context and used later for the multicast lock and the
        // broadcast address.
        wifiManager = (WifiManager)getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        img_manual = view.findViewById(R.id.img_manual);
        progressbar = view.findViewById(R.id.progress_bar);
        subtitle = view.findViewById(R.id.subtitle);
        subtitle.setText(R.string.fragment_signal_check_subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.fragment_signal_check_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Made again once onDestroyView has dropped it, not on every resume, so onDestroyView
        // drops all the retries the search has posted. It holds the fragment only weakly.
        if (mFindMeshNodeHandler == null) {
            mFindMeshNodeHandler = new FindMeshNodeHandler(this);
        }
        storedSSID = SharedPreferencesData.getCurrentSSID(getActivity().getApplication());
        storedWiFiKey = SharedPreferencesData.getCurrentWiFiKey(getActivity().getApplication());

        // Runs on every resume, after the handler exists, because the discovery task and the
        // neighbor thread are both given mFindMeshNodeHandler.
        checkFindApStep();
        ProgressbarHelper.showProgressbar(progressbar);
    }

    private void discoveryMesh(WifiManager wifiManager) {
        // The lock is handed to the task rather than held here.
        WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("DiscoveryMesh");
        meshList.clear();

        if (meshList.size() == 0) {
            // A search still running (e.g. from before a pause) stops, so only one fills meshList.
            if (discoveryMesh != null) {
                discoveryMesh.interrupt();
            }
            try {
                // If the broadcast address or the task throws IOException, no round runs, yet
                // checkFindApStep still starts the timer, so the search ends as out-of-range after
                // 3 minutes.
                discoveryMesh = new DiscoveryMeshNodeTask(mFindMeshNodeHandler, FunctionModel.getBroadcastAddress(wifiManager), MessageHandler.SERVICE_PORT, multicastLock);
                thread_DiscoveryMesh = new Thread(discoveryMesh);
                thread_DiscoveryMesh.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startCountDownTimer(long time) {
        timer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 170400 ms left gives 170 and is logged, while
                // 169400 gives 169 and is not.
                long secondsLeft = millisUntilFinished / 1000;
                if (secondsLeft % 10 == 0) {
                    LOG.i(TAG, "timer : onTick " + secondsLeft);
                }
            }

            public void onFinish() {
                ProgressbarHelper.goneProgressbar(progressbar);
                timer.cancel();
                // The timeout alone decides out-of-range here; a neighbor check still under way is
                // not waited for.
                findNodeOutOfRange();
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // A network dialog shown by the handler is closed when the page leaves the foreground; a
        // later INVALID_NEIGHBOR_MESSAGE can show it again.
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

        if (checkNeighborThread != null && checkNeighborThread.isAlive()) {
            checkNeighborThread.interrupt();
        }

        if (discoveryMesh != null) {
            discoveryMesh.interrupt();
            discoveryMesh = null;
        }

        if (mFindMeshNodeHandler != null) {
            // Drops both queued messages and the pending 10-second retry runnables, so no new
            // round starts after the view is gone.
            mFindMeshNodeHandler.removeCallbacksAndMessages(null);
            mFindMeshNodeHandler = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        // Releases the image drawable along with the view.
        img_manual.setImageResource(0);
        img_manual = null;

        Runtime.getRuntime().gc();
    }

    private void checkFindApStep() {
        // Stops any earlier countdown, so only one timer can fire findNodeOutOfRange.
        if (timer != null) {
            timer.cancel();
        }
        // A deferred outcome navigates straight away without a new search; clearing the flag makes
        // the next visit search again, while findNodeStep keeps the old code.
        if (isFindNodeFinished) {
            switch (findNodeStep) {
                case POOR_SIGNAL:
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new PoorSignalFragment());
                    break;
                case SUCCESS:
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetOtherMeshNodeLocationFragment());
                    break;
                case OUT_OF_RANGE:
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new OutOfRangeFragment());
                    break;
            }
            isFindNodeFinished = false;
        } else {
            discoveryMesh(wifiManager);
            startCountDownTimer(millisInFuture);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFindMesh() {
        boolean isFindMesh = false;
        Iterator<BroadcastMeshInfo> iter = meshList.iterator();

        while (iter.hasNext()) {
            BroadcastMeshInfo meshInfo = iter.next();
            // Every reply is checked and none breaks the loop, so when several match, the IP of
            // the last match is the one kept.
            if (meshInfo.getMac().equals(AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanMac())) {
                isFindMesh = true;
                newMeshIp = meshInfo.getIp();
            }
        }
        LOG.d(TAG, "newMeshIp IP:" + newMeshIp);
        return isFindMesh;
    }

    private void checkNeighborInfo(String ip) {
        // The result comes back on the handler as MESH_NEIGHBORS_ACCESS_FINISH or
        // INVALID_NEIGHBOR_MESSAGE.
        checkNeighborThread = new GetNeighborInfoThread(mFindMeshNodeHandler, ip);
        checkNeighborThread.start();
    }

    /**
     * Static and holding the fragment weakly, so queued messages do not keep a destroyed fragment
     * reachable.
     */
    private static class FindMeshNodeHandler extends Handler {
        WeakReference<SignalCheckFragment> mFrag;

        FindMeshNodeHandler(SignalCheckFragment aFragment) {
            mFrag = new WeakReference<>(aFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SignalCheckFragment fragment = mFrag.get();

            super.handleMessage(msg);
            // Messages that arrive after the fragment is collected or detached are ignored.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().getApplication() == null) {
                return;
            }

            switch (msg.what) {
                // broadcast reply from a mesh node
                case MessageHandler.MESH_NODE_DISCOVERED: {
                    String data = (String) msg.obj;
                    BroadcastMeshInfo broadcastMeshInfo = new BroadcastMeshInfo(data);
                    // Duplicate replies are skipped only as far as BroadcastMeshInfo.equals treats
                    // them as equal.
                    if (!fragment.meshList.contains(broadcastMeshInfo)) {
                        fragment.meshList.add(broadcastMeshInfo);
                    }
                }
                break;

                // discovery status
                case MessageHandler.GENERAL_STATUS: {
                    String statusInfo = (String) msg.obj;
                    LOG.e(TAG, "handler : GENERAL_STATUS" + statusInfo);
                    fragment.meshList.clear();
                }
                break;

                // discovery finished
                case MessageHandler.DISCOVERY_FINISH: {
                    LOG.e(TAG, "DISCOVERY_FINISH" + String.valueOf(fragment.meshList));
                    // For example, five rounds that each get replies with no match all retry
                    // (counts 1 to 5); the sixth such round makes the count 6 and ends as
                    // out-of-range.
                    fragment.findApCount++;
                    if (fragment.meshList.size() == 0) {
                        // An empty round always retries, with no limit; only the 3-minute timer
                        // ends a search that never hears a reply.
                        reDecoveryMesh(fragment);
                    } else {
                        if (fragment.isFindMesh()) {
                            // A match posts no further round; the neighbor-check result picks the
                            // outcome from here.
                            fragment.checkNeighborInfo(newMeshIp);
                        } else {
                            fragment.meshList.clear();
                            if (fragment.findApCount <= 5) {
                                reDecoveryMesh(fragment);
                            } else {
                                fragment.findNodeOutOfRange();
                                fragment.timer.cancel();
                                fragment.findApCount = 0;
                            }
                            LOG.e(TAG, "NO NEW Mesh findApCount :" + fragment.findApCount);
                        }
                    }
                }
                break;

                // network issue
                case MessageHandler.INVALID_NEIGHBOR_MESSAGE: {
                    // The search itself goes on; this only shows the dialog.
                    fragment.showNetWorkIssueDialog();
                }
                break;

                // neighbor check result
                case MessageHandler.MESH_NEIGHBORS_ACCESS_FINISH: {
                    // true leads to the location page and false to the poor-signal page.
                    fragment.checkNeighborInfoSuccess = (boolean) msg.obj;
                    if (fragment.checkNeighborInfoSuccess) {
                        fragment.findNodeSuccess();
                        fragment.timer.cancel();
                    } else {
                        fragment.findNodePoorSignal();
                        fragment.timer.cancel();
                    }
                }
                break;
            }
        }

        private void reDecoveryMesh(final SignalCheckFragment fragment) {
            //catch out of range, wait then redecovery
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.discoveryMesh(fragment.wifiManager);
                }
            }, 10000);
        }
    }

    private void findNodeSuccess() {
        ProgressbarHelper.goneProgressbar(progressbar);
        // The step is always recorded; the page changes now only in the foreground, otherwise
        // isFindNodeFinished lets checkFindApStep replay it on resume.
        findNodeStep = SUCCESS;
        if (isForeground) {
            timer.cancel();
            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetOtherMeshNodeLocationFragment());
        } else {
            isFindNodeFinished = true;
        }
    }

    private void findNodePoorSignal() {
        ProgressbarHelper.goneProgressbar(progressbar);
        findNodeStep = POOR_SIGNAL;
        if (isForeground) {
            timer.cancel();
            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new PoorSignalFragment());
        } else {
            isFindNodeFinished = true;
        }
    }

    private void findNodeOutOfRange() {
        ProgressbarHelper.goneProgressbar(progressbar);
        findNodeStep = OUT_OF_RANGE;
        if (isForeground) {
            timer.cancel();
            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new OutOfRangeFragment());
        } else {
            isFindNodeFinished = true;
        }
    }


    /**
     * Sends the sysinfo CGI command with a 5000 ms timeout and reports GET_SYSTEMINFO_FINISH with
     * a boolean; on success it replaces AddMeshNodeActivity.mOtherHttpMeshInfo with one parsed
     * from the response.
     */
    private static class GetSystemInfoThread extends Thread {
        private String TAG = GetSystemInfoThread.class.getSimpleName();
        private Handler mhandler = null;
        private String mIp = null;

        public GetSystemInfoThread(FindMeshNodeHandler handler, String ip) {
            this.mIp = ip;
            this.mhandler = handler;
        }

        @Override
        public void run() {
            String response = AdvancedCgiCmd.execute(mIp, AdvancedCgiCmd.getCmd("sysinfo"), 5000);

            LOG.i("_mesh_GetSystemInfoThread", "run : " + response);

            // null and the four listed error strings count as failure; any other response is
            // treated as sysinfo.
            if (response == null || response.equals("error:socket_exception") || response.equals("error:SocketTimeoutException") || response.equals("error:io_exception") || response.equals("error:not_ok_response")) {
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, false);
            } else {
                AddMeshNodeActivity.mOtherHttpMeshInfo = new HttpMeshInfo();
                AddMeshNodeActivity.mOtherHttpMeshInfo.setSysInfo(response);
                MessageHandler.sendMessage(mhandler, MessageHandler.GET_SYSTEMINFO_FINISH, true);
            }
        }
    }

    private void showNetWorkIssueDialog() {
        // The dialog is built once and reused on later calls.
        if (netWorkIssueDialog == null)
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        if (netWorkIssueDialog.isShowing() == false) {
            // Not shown while the activity is finishing, nor shown a second time while already
            // visible.
            if (getActivity().isFinishing() == false) {
                netWorkIssueDialog.show();
            }
        }
    }

    private void dismissNetWorkIssueDialog() {
        if (netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
    }
}
