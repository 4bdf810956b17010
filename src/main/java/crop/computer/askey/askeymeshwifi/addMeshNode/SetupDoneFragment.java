/*
 * Final page of the add-node flow, where either button records a status, pushes account attributes
 * to the cloud on a background thread and navigates once the result comes back. updateCloudData
 * saves the status locally, fills an AccountData and starts UpdateAttrThread only when the
 * internet is reachable; otherwise it shows a reused no-internet dialog. mHandler receives the
 * result, hides the progress bar, clears the first_launch flag and calls goToNextPage. That routes
 * on the status field: "setNewSSID" goes to PlaceNextFragment, and "finish" starts the onboarding
 * or dashboard activity and finishes this one. onPause interrupts a running thread and dismisses
 * the dialog.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.thread.UpdateAttrThread;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.OnBoardingActivity;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class SetupDoneFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LOG_TAG_" + SetupDoneFragment.class.getSimpleName();
    private TextView toolbarTitle, subtitle;
    /**
     * Starts empty, and the default branch of goToNextPage does nothing, so navigation happens
     * only after a button has set a status.
     */
    private String status = "";
    private ProgressBar progressbar;
    private UpdateAttrThread updateAttrDataThread;
    private AccountData createData;
    private AlertDialog netWorkIssueDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_congratulation, container, false);
        Utility.keepScreenOn(getActivity());
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        subtitle = view.findViewById(R.id.subtitle);
        progressbar = view.findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
        setListener(view);
        return view;
    }

    private void setListener(View view) {
        view.findViewById(R.id.btn_add_node).setOnClickListener(this);
        view.findViewById(R.id.btn_fininsh_installation).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf").replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs only from the handler after an update finishes. On the offline path the thread never
     * starts, so the page does not navigate and the user stays on it with the dialog.
     */
    private void goToNextPage() {
        switch (status) {
            case "setNewSSID":
                goToPlaceNextFragment();
                break;
            case "finish":
                // isFromDashboard chooses the activity to return to, and finish() removes the
                // setup activity so Back does not lead into it again.
                if (!AddMeshNodeActivity.isFromDashboard) {
                    startActivity(new Intent(getActivity(), OnBoardingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), DashboardActivity.class));
                }
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the current page in the same container that the node-setup fragments use, passing
     * index 0 under Constant.PLACE_NEXT_PAGE_INDEX.
     */
    private void goToPlaceNextFragment() {
        PlaceNextFragment placeNextFragment = new PlaceNextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.PLACE_NEXT_PAGE_INDEX, 0);
        placeNextFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_another_mesh_node, placeNextFragment);
        transaction.commit();
    }

    /**
     * The parameter can differ from the status field: from the dashboard, "Add node" sends
     * "finish" to the cloud while the field stays "setNewSSID" for navigation. The local "status"
     * key is saved even when offline.
     */
    private void updateCloudData(String status) {
        createData = new AccountData();
        createData.setStatus(status);
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), "status", status);
        createData.setNoChangedDefaultWiFiData(getActivity().getApplication());
        createData.setNoChangedNewWiFiData(getActivity().getApplication());
        createData.setNoChangedMeshRoomData(getActivity().getApplication());
        String userUUID = AccountData.getUserUUID(getActivity().getApplication());
        if (WiFiHelper.isInternetConnected(getActivity().getApplicationContext())) {
            updateAttrDataThread = new UpdateAttrThread(mHandler, userUUID, createData.attrData());
            updateAttrDataThread.start();
            ProgressbarHelper.showProgressbar(progressbar);
        } else {
            showNetWorkIssueDialog();
        }

    }

    /**
     * The dialog is built once and reused. The isShowing check prevents showing it twice, and
     * isFinishing avoids showing it on an activity that is closing.
     */
    private void showNetWorkIssueDialog() {
        if (netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }
        if (!netWorkIssueDialog.isShowing() && !getActivity().isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    private void dismissDialog() {
        if (netWorkIssueDialog != null) {
            if (netWorkIssueDialog.isShowing()) {
                netWorkIssueDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reference is dropped after the interrupt so that the next tap starts a fresh thread.
        if (updateAttrDataThread != null && updateAttrDataThread.isAlive()) {
            updateAttrDataThread.interrupt();
            updateAttrDataThread = null;
        }
        dismissDialog();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_node:
                status = "setNewSSID";
                if (!AddMeshNodeActivity.isFromDashboard) {
                    updateCloudData(status);
                } else {
                    // Cloud status becomes "finish", while the page flow still continues with the next node
                    updateCloudData("finish");
                }

                break;
            case R.id.btn_fininsh_installation:
                // Sends "finish" to the cloud in both flows; only the final activity differs, in
                // goToNextPage.
                status = "finish";
                updateCloudData(status);
                break;
        }

    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment and receives UpdateAttrThread's result there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result that arrives after the page has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // msg.obj is expected to be a Boolean. first_launch is cleared and navigation
                // proceeds whether or not the update succeeded; only the toast reflects the
                // outcome, and only outside the dashboard flow.
                case MessageHandler.UPDATE_ATTR_DATA_FINISH:
                    LOG.e(TAG, "UPDATE_ATTR_DATA_FINISH");
                    ProgressbarHelper.goneProgressbar(progressbar);
                    getActivity().getApplication()
                            .getSharedPreferences("local_data", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("first_launch", false)
                            .apply();
                    boolean isSuccessUpdateCloudData = (Boolean) msg.obj;
                    if (!AddMeshNodeActivity.isFromDashboard) {
                        if (isSuccessUpdateCloudData) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    goToNextPage();
                    break;
            }
        }
    };

}
