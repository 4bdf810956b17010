/*
 * Shows the mesh's issues one at a time from the hosting MeshActivity, which must be the host
 * because its mesh and issue list are read by casting getActivity(). Previous and next buttons
 * move issueIndex, and showIssueContentAt fills every field for that index and sets which arrows
 * are enabled. Ignoring removes the current issue from the list, which is the same object
 * MeshActivity holds, and from DashboardActivity.mainIssuesList, then returns to the first issue.
 * A static handler that holds the fragment weakly reloads the data on a success message, or hides
 * the toolbar spinner and shows a toast on an invalid-neighbor message.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.activity.MeshActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.HealthHelper;
import crop.computer.askey.askeymeshwifi.dashboard.model.Issue;
import crop.computer.askey.askeymeshwifi.dashboard.model.IssueHelper;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiSignalHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.DeviceType;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MeshIssuesFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "MESH_ISSUE_FRAGMENT";

    /**
     * Holds the same list object as MeshActivity, so removing an entry here also removes it from
     * the activity's list.
     */
    private ArrayList<Issue> meshIssueList;
    /**
     * Kept within 0 to size-1 by onClick, and reset to 0 when the view is created and after an
     * ignore.
     */
    private int issueIndex;

    private RelativeLayout issueView;
    private TextView txtDeviceName,txtIssueTyep, txtIssueRecurring, txtSignal;
    private TextView txtMeshName, txtReortedTime, txtIssueInterpretation, txtWhatCanDo;
    private ImageButton ibtnPrev, ibtnNext;
    private ProgressBar toolbarProgressBar;
    private ImageView imgDevice, imgHealth, imgSignal;
    private TextView txtPhysicalRate;
    private TextView tvNoIssue;

    private Mesh meshForIssue;
    private MeshIssuesHandler meshIssuesHandler = new MeshIssuesHandler(this);

    public MeshIssuesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        meshForIssue = ((MeshActivity)getActivity()).mesh;
        meshIssueList = ((MeshActivity)getActivity()).meshIssueList;
        issueIndex = 0;

        View v = inflater.inflate(R.layout.fragment_mesh_issues, container, false);
        initUI(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf").replaceFonts((ViewGroup)getView());
    }

    private void initUI(View v) {

        tvNoIssue = v.findViewById(R.id.tv_noIssue);

        // The spinner belongs to the activity's layout, not to this fragment's view, so it is
        // looked up on the activity.
        toolbarProgressBar = (ProgressBar) getActivity().findViewById(R.id.toolbar_progress_bar);
        toolbarProgressBar.setVisibility(View.GONE);
        // Older platforms are tinted through a DrawableCompat wrapper; newer ones get an SRC_IN
        // color filter on the drawable itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(toolbarProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorAskeyGray));
            toolbarProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            toolbarProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAskeyGray), PorterDuff.Mode.SRC_IN);
        }

        issueView = (RelativeLayout) v.findViewById(R.id.issue_view);
        txtDeviceName = (TextView) v.findViewById(R.id.txt_mesh_issue_device_name);
        txtIssueTyep = (TextView) v.findViewById(R.id.txt_mesh_issue_type);
        txtMeshName = (TextView) v.findViewById(R.id.txt_mesh_issue_mesh_name);
        txtReortedTime = (TextView)v.findViewById(R.id.txt_mesh_issue_reported_time);
        txtIssueRecurring = (TextView) v.findViewById(R.id.txt_mesh_issue_recurring);
        txtSignal = (TextView) v.findViewById(R.id.txt_mesh_issue_signal_description);
        txtPhysicalRate = (TextView) v.findViewById(R.id.txt_mesh_issue_physical_rate);
        txtIssueInterpretation = (TextView) v.findViewById(R.id.txt_mesh_issue_interpretation);
        txtWhatCanDo = (TextView) v.findViewById(R.id.txt_mesh_issue_what_can_do);
        imgSignal = (ImageView) v.findViewById(R.id.img_mesh_issue_wifi_signal);
        imgDevice = (ImageView) v.findViewById(R.id.img_mesh_issue_device_icon);
        imgHealth = (ImageView) v.findViewById(R.id.img_mesh_issue_health_indicator);

        ibtnPrev = (ImageButton) v.findViewById(R.id.ibtn_prev);
        // Both arrow buttons and the three action buttons share the single onClick below.
        ibtnPrev.setOnClickListener(MeshIssuesFragment.this);
        ibtnNext = (ImageButton) v.findViewById(R.id.ibtn_next);
        ibtnNext.setOnClickListener(MeshIssuesFragment.this);

        Button btnRefresh = (Button) v.findViewById(R.id.btn_refresh);
        Button btnConnectionTest = (Button) v.findViewById(R.id.btn_connection_test);
        Button btnIgnoreIssue = (Button) v.findViewById(R.id.btn_ignore_issue);

        btnRefresh.setOnClickListener(this);
        btnConnectionTest.setOnClickListener(this);
        btnIgnoreIssue.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUIContent();
    }

    public void updateUIContent() {

        // With an empty list, size-1 is -1, so only the previous arrow is disabled here;
        // showIssueContentAt then returns early and leaves the arrows as set here.
        if(issueIndex==0) ibtnPrev.setEnabled(false);
        if(issueIndex==meshIssueList.size()-1) ibtnNext.setEnabled(false);
        showIssueContentAt(issueIndex);
    }

    private void showIssueContentAt(int index){

        /*  Hide and show UI depends on meshIssueList size  */
        issueView.setVisibility(View.GONE);
        // The issue panel is hidden first, so any early return leaves only the no-issue text
        // visible, or nothing at all for an index out of range.
        if (meshIssueList.size()!=0) {
            tvNoIssue.setVisibility(View.INVISIBLE);
        } else {
            tvNoIssue.setVisibility(View.VISIBLE);
        }

        if (meshIssueList==null || meshIssueList.size()==0)
            return;

        // An index outside the list draws nothing; this happens when a refresh shortens the list
        // below the current index.
        if (index<0 || index>=meshIssueList.size()) {
            return;
        }

        Issue issue = meshIssueList.get(index);

        String deviceMac = issue.getDeviceMac();
        String deviceName = Utility.getDeviceName(getActivity().getApplication(), deviceMac);
        txtDeviceName.setText(deviceName);
        txtIssueTyep.setText(IssueHelper.getIssueName(issue.getIssueType()));
        txtMeshName.setText(meshForIssue.getName());
        txtReortedTime.setText(issue.getReportedTime());
        txtIssueRecurring.setText(issue.isRecurring()?"Yes":"No");
        txtSignal.setText(WifiSignalHelper.signalDescription(issue.getSignal()));
        // The rate is cast to int before formatting, so a fractional value such as 866.7 is shown
        // as 866.
        String txtSpeed = getResources().getString(R.string.activity_device_speed_template, (int)issue.getPhysicalRate());
        txtPhysicalRate.setText(txtSpeed);
        // The templates go through Html.fromHtml, so markup in the string resources is rendered as
        // styled text.
        Spanned txtInterpretation = Html.fromHtml(getResources().getString(R.string.fragment_mesh_issue_txt_template_interpretation,
                issue.getInterpretation()));
        txtIssueInterpretation.setText(txtInterpretation);
        Spanned whatCanDo = Html.fromHtml(getResources().getString(R.string.fragment_mesh_issue_txt_template_to_do,
                issue.getWhatToDo()));
        txtWhatCanDo.setText(whatCanDo);


        int iconResId = DeviceType.getDeviceIcon(Utility.getDeviceType(getActivity().getApplication(), deviceMac));
        imgDevice.setImageResource(iconResId);

        if(HealthHelper.isDeviceConnectionHealth(issue)){
            imgHealth.setImageResource(R.drawable.ic_health_status_good);
        }else{
            imgHealth.setImageResource(R.drawable.ic_health_status_bad);
        }

        WifiSignalHelper.setWifiSignal(imgSignal, issue.getSignal());

        // Both arrows are enabled and then turned off at the ends; for a one-item list at index 0,
        // both end up disabled.
        issueView.setVisibility(View.VISIBLE);
        ibtnNext.setEnabled(true);
        ibtnPrev.setEnabled(true);
        if(index == 0) ibtnPrev.setEnabled(false);
        if(index == meshIssueList.size()-1) ibtnNext.setEnabled(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to collect; the VM may ignore the request.
        Runtime.getRuntime().gc();
    }

    private static class MeshIssuesHandler extends Handler {
        private final WeakReference<MeshIssuesFragment> mFragment;

        public MeshIssuesHandler(MeshIssuesFragment meshIssuesFragment) {
            mFragment = new WeakReference<>(meshIssuesFragment);
        }

        @Override
        public void handleMessage(Message msg) {

            MeshIssuesFragment fragment = mFragment.get();

            if (fragment==null) {
                return ;
            }

            switch (msg.what) {
                // topology request succeeded
                case 320:
                    // The dashboard and the activity data are updated first; this draws once with
                    // the old field references, then re-reads mesh and list, and updateUIContent
                    // draws again from the new list at the unchanged index.
                    DashboardActivity.updateMeshNetworkAndDeviceList();
                    ((MeshActivity)fragment.getActivity()).updateData();
                    fragment.showIssueContentAt(fragment.issueIndex);
                    fragment.meshForIssue = ((MeshActivity)fragment.getActivity()).mesh;
                    fragment.meshIssueList = ((MeshActivity)fragment.getActivity()).meshIssueList;
                    fragment.updateUIContent();
                    fragment.toolbarProgressBar.setVisibility(View.GONE);
                    break;

                // invalid neighbor message
                case MessageHandler.INVALID_NEIGHBOR_MESSAGE:
                    // Hides the spinner so a failed request does not leave it running.
                    fragment.toolbarProgressBar.setVisibility(View.GONE);

                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                                    "Invalid Neighbor's message occurs!",
                                               Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*    将当前issue从issue列表中删除    */
    private void ignoreIssue() {
        // Does nothing on an empty list, so remove is never called with index 0 on an empty list.
        if (meshIssueList.size()>0) {
            // remove(int) returns the removed issue, which is then looked up in the dashboard's
            // list.
            Issue removeIssue = meshIssueList.remove(issueIndex);
            // 同时从mainIssuesList中删除相应的issue
            int indexMainIssue = DashboardActivity.mainIssuesList.indexOf(removeIssue);

            // Only the first matching entry in mainIssuesList is removed.
            if (indexMainIssue >= 0 && indexMainIssue<DashboardActivity.mainIssuesList.size()) {
                DashboardActivity.mainIssuesList.remove(indexMainIssue);
                LOG.e("__LOG", DashboardActivity.mainIssuesList.toString());
            }

            // After an ignore the view restarts at the first issue; for example, ignoring index 2
            // of 3 leaves 2 issues and shows index 0, and an emptied list shows the no-issue text.
            issueIndex = 0;
            showIssueContentAt(issueIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // Arrows clamp the index; with 3 issues, pressing next at index 2 leaves it at 2.
        switch (v.getId()) {
            case R.id.ibtn_prev:
                if(issueIndex>0)
                    issueIndex--;
                break;
            case R.id.ibtn_next:
                if(issueIndex<meshIssueList.size()-1)
                    issueIndex++;
                break;
            case R.id.btn_refresh:
                refresh();
                break;
            case R.id.btn_connection_test:
                connectedTest();
                break;
            case R.id.btn_ignore_issue:
                ignoreIssue();
                break;
        }

        // Only arrow presses redraw here; ignore redraws by itself.
        if(v.getId() ==R.id.ibtn_prev || v.getId() ==R.id.ibtn_next) {
            showIssueContentAt(issueIndex);
        }
    }

    // Looks up the device of the current issue; no report is shown
    private void connectedTest(){
        // Returns at once when there are no issues, so the get below always has a valid index.
        if (meshIssueList==null || meshIssueList.size()==0) {
            return;
        }

        Issue issue = meshIssueList.get(issueIndex);
        // Matches the current issue's device by MAC in both device arrays, and skips an array that
        // is null.
        Device[] devices = meshForIssue.getDevices();
        if (devices!=null) {
            for (Device device : meshForIssue.getDevices()) {
                if (device.getMac().equals(issue.getDeviceMac())) {
                    device.getIssueType();
                    issue.getIssueType();
                }
            }
        }

        if (meshForIssue.getDevices5g()!=null) {
            for (Device device : meshForIssue.getDevices5g()) {
                if (device.getMac().equals(issue.getDeviceMac())) {
                    device.getIssueType();
                    issue.getIssueType();
                }
            }
        }

    }

    /**
     * The message depends on both flags; for example, connected=true and issueOccur=false gives
     * "The device is connected without this issue", while connected=false ignores issueOccur.
     */
    private AlertDialog createTestReportDialog(boolean connected, boolean issueOccur) {
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title_layout, null);
        TextView txtTitle = titleView.findViewById(R.id.txt_dialog_title);
        txtTitle.setText("Connection Test Report");

        View successMessage = LayoutInflater.from(getContext()).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtMsg = successMessage.findViewById(R.id.txt_message);
        String txtReportMsg = "The device is " + (connected?"connected ":"not connected");
        if (connected) {
            txtReportMsg += (issueOccur?"with this issue":"without this issue");
        }
        txtMsg.setText(txtReportMsg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(titleView);
        builder.setView(successMessage);
        // The positive button is labeled Cancel and only closes the dialog.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    private void refresh() {
    }

    /**
     * Adds each device to the static DashboardActivity.tempAllDeviceList; a null array adds
     * nothing.
     */
    private void addToAllDeviceList(Device[] devices) {
        if (devices!=null) {
            for (Device device : devices) {
                DashboardActivity.tempAllDeviceList.add(device);
            }
        }
    }
}
