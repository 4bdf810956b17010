/*
 * Shows one mesh network, chosen from DashboardActivity.meshesList by the MAC in the launching
 * intent, under a toolbar title and tabs for its devices and settings. On resume it reloads the
 * mesh, flattens its device groups into meshDeviceList and sets the title. It then listens through
 * IpcHelper for broadcasts until paused. A data-changed broadcast repeats that refresh, asks the
 * visible tab fragment to redraw and closes the not-found dialog, and a wrong-network broadcast
 * opens that dialog.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.fragment.MeshDevicesFragment;
import crop.computer.askey.askeymeshwifi.dashboard.fragment.MeshSettingFragment;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.Issue;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.FragmentTabHostHelper;
import crop.computer.askey.askeymeshwifi.model.IpcHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.ArrayList;

public class MeshActivity extends AppCompatActivity {

    private static final String TAG = "LOG_TAG_" + MeshActivity.class.getSimpleName();

    private FragmentTabHostHelper fragmentTabHostHelper;

    private FragmentTabHost fragmentTabHost;

    private AlertDialog notFoundMeshNodeDialog;

    private IpcHelper dataChangedNotificationHelper;

    public Toolbar toolbar;

    /**
     * Replaced only when a matching MAC is found, so it keeps its last value otherwise and is null
     * until the first match.
     */
    public volatile Mesh mesh;

    public ArrayList<Device> meshDeviceList;

    public ArrayList<Issue> meshIssueList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh);

        Utility.keepScreenOn(this);

        // Runs after setContentView because it walks the inflated content view to swap in the
        // regular font; the toolbar title then gets the medium weight on top.
        TextFontHelper textFontHelper = new TextFontHelper(this.getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        TextFontHelper.setSpecialFonts(this.getAssets(),
                (TextView) findViewById(R.id.toolbar_title), "Medium");
        // The toolbar must exist before updateToolbarTitle runs in onResume, which reads its title
        // view.
        initToolbar();
        initTabHost();

        // Fetched here so onResume and onPause, which always follow onCreate, can register and
        // unregister the receiver.
        dataChangedNotificationHelper = IpcHelper.getInstance(getApplicationContext());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateData();
        updateUI();
        // Registered after the first refresh and removed in onPause, so broadcasts are handled
        // only while the activity is in the foreground.
        dataChangedNotificationHelper.registerDataChangedHelper(dataChangedReceiver);
    }

    public void updateData() {
        updateMesh();
        updateMeshDevices();
    }

    public void updateUI() {
        updateToolbarTitle();
    }


    private void updateToolbarTitle() {
        // Set by updateMesh; without a mesh the title is left as it is.
        if (mesh == null) return;
        String meshTitle = MeshActivity.this.getResources()
                .getString(R.string.activity_mesh_title, mesh.getName());
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(meshTitle);
    }

    public void updateMesh() {

        if (DashboardActivity.meshesList == null) {
            return;
        }

        // The MAC comes from the intent extra each time, so every refresh looks the mesh up again
        // in the current dashboard list.
        String meshMac = getIntent().getStringExtra(Constant.MESH_MAC);

        // The loop does not stop at the first match, so if two meshes share the MAC the later one
        // is kept; with no match the field is left unchanged.
        for (Mesh mesh : DashboardActivity.meshesList) {
            if (mesh.getMAC().equals(meshMac)) {
                this.mesh = mesh;
            }
        }
    }

    public void updateMeshDevices() {

        // A fresh list on every call, filled in a fixed order: main devices, 5g devices, 2g
        // guests, then 5g guests. With 3, 2, 1 and 0 entries it holds 6, main devices at indexes 0
        // to 2, 5g devices at 3 and 4, and the 2g guest at 5.
        meshDeviceList = new ArrayList<>();

        if(mesh != null){

            if(mesh.getDevices() != null){
                for(Device device : mesh.getDevices())
                    meshDeviceList.add(device);
            }

            if(mesh.getDevices5g() != null){
                for(Device device : mesh.getDevices5g())
                    meshDeviceList.add(device);
            }


            if (mesh.getGuests2g() != null) {
                for (Device device : mesh.getGuests2g()) {
                    meshDeviceList.add(device);
                }
            }

            if(mesh.getGuests5g() != null){
                for(Device device : mesh.getGuests5g())
                    meshDeviceList.add(device);
            }

        }else{
            // Without a mesh the list stays empty and only this toast is shown.
            Toast.makeText(MeshActivity.this.getApplicationContext(),"mesh is null", Toast.LENGTH_SHORT).show();
        }

    }

    public void updateCurrentFragment() {
        Fragment curFragment = fragmentTabHostHelper.getCurrentTabFragment();

        // Tab tags are the localized tab names given to TabConfig, so the comparison and the casts
        // below depend on those same strings; any other tag is ignored.
        String curTabTag = curFragment.getTag();
        String devicesTabTag = MeshActivity.this.getString(R.string.activity_mesh_tab_devices);
        String settingTabTag = MeshActivity.this.getString(R.string.activity_mesh_tab_setting);

        if (curTabTag.equals(devicesTabTag)) {
            MeshDevicesFragment devicesFragment = (MeshDevicesFragment) curFragment;
            devicesFragment.updateUIContent();
        } else if (curTabTag.equals(settingTabTag)) {
            MeshSettingFragment settingFragment = (MeshSettingFragment) curFragment;
            settingFragment.updateUIContent();
        }
    }

    private void initTabHost() {
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentTabHostHelper = new FragmentTabHostHelper(this, fragmentTabHost, R.id.realtabcontent);
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // create tabs.
        FragmentTabHostHelper.TabConfig[] tabConfigList = getTabConfigs();
        fragmentTabHostHelper.addCustomizedTabs(tabConfigList);
    }

    private FragmentTabHostHelper.TabConfig[] getTabConfigs() {

        String[] tabNames = {
                MeshActivity.this.getResources().getString(R.string.activity_mesh_tab_devices),
                MeshActivity.this.getResources().getString(R.string.activity_mesh_tab_setting),
                MeshActivity.this.getResources().getString(R.string.activity_mesh_tab_issues)
        };

        View[] customizedTabs = {
                createCustomizedTab(tabNames[0], 0),
                createCustomizedTab(tabNames[1], 0),
                createCustomizedTab(tabNames[2], 0)
        };

        // Devices is the first tab and settings the second, each tagged with its name.
        return new FragmentTabHostHelper.TabConfig[]{
                new FragmentTabHostHelper.TabConfig(tabNames[0], MeshDevicesFragment.class, customizedTabs[0]),
                new FragmentTabHostHelper.TabConfig(tabNames[1], MeshSettingFragment.class, customizedTabs[1]),
        };
    }


    @Override
    public void onBackPressed() {
        // The transition override must come after finish so the custom animations replace the
        // default exit animation.
        super.onBackPressed();
        MeshActivity.this.finish();
        MeshActivity.this.overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    private View createCustomizedTab(String title, int resId) {

        // Each tab gets its own inflated view with the title written into tab_label.
        View customizedTabView = LayoutInflater.from(this).inflate(R.layout.tab_mesh_activity, null);
        TextView tabLabel = (TextView) customizedTabView.findViewById(R.id.tab_label);
        tabLabel.setText(title);

        return customizedTabView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataChangedNotificationHelper.unregisterDataChangedHelper(dataChangedReceiver);
    }

    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Data is reloaded before the title and the fragment are redrawn, so both read the
            // refreshed mesh and device list.
            if (IpcHelper.ACTION_DATA_CHANGED.equals(action)) {
                updateData();
                updateUI();
                updateCurrentFragment();
                closeNotFoundMeshNodeDialog();
            } else if (IpcHelper.ACTION_WRONG_NETWORK.equals(action)) {
                showNotFoundMeshNodeDialog();
            }

        }
    };

    private void showNotFoundMeshNodeDialog() {

        // Built on first use and then reused, so repeated wrong-network broadcasts share one
        // dialog.
        if (notFoundMeshNodeDialog == null) {
            notFoundMeshNodeDialog = DialogUtility.noInternetAccessDialog(this);
        }

        // The isShowing check stops a second show of the same dialog, and isFinishing keeps it
        // from opening while the activity is closing.
        if (!notFoundMeshNodeDialog.isShowing() && !isFinishing())
            notFoundMeshNodeDialog.show();
    }

    private void closeNotFoundMeshNodeDialog() {
        // The null check is needed because the dialog exists only after a wrong-network broadcast
        // has arrived.
        if (notFoundMeshNodeDialog != null && notFoundMeshNodeDialog.isShowing())
            notFoundMeshNodeDialog.dismiss();
    }

}
