/*
 * Shows the devices known to DashboardActivity in a list, sorted A–Z, filtered to guest Wi‑Fi or
 * parental-control devices, or grouped with mesh headers. Each choice clears and refills the
 * static devicesListFromAll in place, because the adapter holds that same list, and then the
 * adapter is notified. The selected state of the four filter buttons records the current choice.
 * onResume and every data-changed broadcast rebuild the list from whichever button is selected, or
 * from a default when none is. A wrong-network broadcast shows one reused dialog, which the next
 * data change or onDestroy dismisses.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.adapter.SwipeDeviceListAdapter;
import crop.computer.askey.askeymeshwifi.dashboard.comparator.AlphaBetaComparator;
import crop.computer.askey.askeymeshwifi.dashboard.comparator.MeshComparator;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.DeviceHeader;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsSettingActivity;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.IpcHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class ConnectedDevicesActivity extends AppCompatActivity implements View.OnClickListener, SwipeDeviceListAdapter.OnDeviceItemClickListener,
        SwipeDeviceListAdapter.OnDeviceItemClickParentalControlListener {


    private static final String TAG = "LOG_TAG_" + ConnectedDevicesActivity.class.getSimpleName();

    private IpcHelper ipcHelper;

    private SwipeDeviceListAdapter swipeDeviceListAdapter;

    /**
     * The adapter holds this list by reference, and the click callbacks index it by adapter
     * position, so it must always match what is on screen. Each onCreate replaces it with a new
     * empty list.
     */
    public static ArrayList<Device> devicesListFromAll;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy. On a data change the dialog
     * is dismissed before the list is rebuilt, so a recovered connection clears the warning and
     * the list is refreshed.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IpcHelper.ACTION_DATA_CHANGED.equals(action)) {
                LOG.d(TAG, "data change");
                closeNotFoundMeshNodeDialog();
                updateUiAndData();
            } else if (IpcHelper.ACTION_WRONG_NETWORK.equals(action)) {
                LOG.d(TAG, "wrong ssid");
                showNotFoundMeshNodeDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_devices);
        Utility.keepScreenOn(this);
        new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf").replaceFonts((ViewGroup) findViewById(android.R.id.content));
        TextFontHelper.setSpecialFonts(getAssets(), (TextView) findViewById(R.id.toolbar_title), "Medium");
        initToolbar();
        // initData must run before initRcDeviceList, because the adapter keeps a reference to the
        // list created here.
        initData();
        initFilters();
        initRcDeviceList();
        ipcHelper = IpcHelper.getInstance(getApplicationContext());
        // Registered last, because the receiver's handler calls notifyDataSetChanged on the
        // adapter, which must already exist.
        ipcHelper.registerDataChangedHelper(dataChangedReceiver);
    }

    private boolean isParentalControlPage() {
        // When the launching intent lacks this extra the result is false, so the page defaults to
        // the A–Z sort instead of the parental-control filter.
        return getIntent().getBooleanExtra(DashboardActivity.IS_SWITCH_TO_PARENTAL_CONTROL, false);
    }

    private void initData() {
        devicesListFromAll = new ArrayList<>();
    }

    private void initFilters() {
        findViewById(R.id.ibtn_sort_by_az).setOnClickListener(this);
        findViewById(R.id.ibtn_filter_by_parental_control).setOnClickListener(this);
        findViewById(R.id.ibtn_filter_by_guest_wifi).setOnClickListener(this);
        findViewById(R.id.ibtn_sort_by_mesh).setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initRcDeviceList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // The adapter is given devicesListFromAll itself, not a copy. Every filter therefore
        // mutates that list and then notifies the adapter.
        swipeDeviceListAdapter = new SwipeDeviceListAdapter(getApplicationContext(), devicesListFromAll, robotoMedium, robotoLight);
        swipeDeviceListAdapter.setOnDeviceItemClickListener(this);
        swipeDeviceListAdapter.setOnDeviceItemParentalControlListener(this);
        RecyclerView rcDeviceList = (RecyclerView) findViewById(R.id.rc_device_list);
        rcDeviceList.setHasFixedSize(true);
        rcDeviceList.setLayoutManager(layoutManager);
        rcDeviceList.setAdapter(swipeDeviceListAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rcDeviceList.getContext(), layoutManager.getOrientation());
        rcDeviceList.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onClick(View view) {
        // A button press empties the list first, because the filter methods only append. If the
        // list is null, a new one is created.
        clearDeviceListFromAll();
        sortAndOrFilterDevices(view);
    }

    private void clearDeviceListFromAll() {
        if (devicesListFromAll != null) {
            devicesListFromAll.clear();
        } else {
            devicesListFromAll = new ArrayList<>();
        }
    }

    private void sortAndOrFilterDevices(View view) {
        // Every button is deselected before the chosen one is marked. Only the pressed button
        // stays selected, and getSelectedFilterView later reads it as the current mode.
        clearSelectedView();
        sortAndOrFilterDeviceBySelectedView(view);
        swipeDeviceListAdapter.notifyDataSetChanged();
    }

    private void sortAndOrFilterDeviceBySelectedView(View view) {
        // If no device data exists yet, the list stays empty, no button stays selected and the
        // toolbar title is left unchanged. The next refresh then falls back to the default button.
        if (DashboardActivity.allDeviceList == null)
            return;
        switch (view.getId()) {
            case R.id.ibtn_filter_by_guest_wifi:
                filterByGW(view);
                break;
            case R.id.ibtn_filter_by_parental_control:
                filterByPC(view);
                break;
            case R.id.ibtn_sort_by_az:
                sortByAz(view);
                break;
            case R.id.ibtn_sort_by_mesh:
                filterOrSortByMesh(view);
                break;
            default:
                break;
        }
        showToolbarText();
    }

    private void filterOrSortByMesh(View view) {
        // Only devices that are online and have a non-null connected mesh MAC are kept. For
        // example, an online device with a null mesh MAC is dropped, and so is an offline one.
        for (Device device : DashboardActivity.allDeviceList) {
            if (isDeviceConnectedToMesh(device))
                devicesListFromAll.add(device);
        }
        // Adds one DeviceHeader per entry in meshesList, even for a mesh with no devices. The
        // headers share the list with the devices, and MeshComparator decides where each one ends
        // up after sorting.
        addDeviceHeaders();
        Collections.sort(devicesListFromAll, new MeshComparator());
        view.setSelected(true);
    }


    private boolean isDeviceConnectedToMesh(Device device) {
        return device.isOnline && device.getConnectedMeshMac() != null;
    }

    private void addDeviceHeaders() {
        for (Mesh mesh : DashboardActivity.meshesList) {
            DeviceHeader deviceHeader = getDeviceHeader(mesh);
            devicesListFromAll.add(deviceHeader);
        }
    }

    private DeviceHeader getDeviceHeader(Mesh mesh) {
        String mac = mesh.getMAC();
        // The header carries the display name that Utility gives for the mesh MAC, along with the
        // MAC itself.
        String meshName = Utility.getMeshName(getApplication(), mac);
        return new DeviceHeader(meshName, mac);
    }

    private void filterByGW(View view) {
        for (Device device : DashboardActivity.allDeviceList) {
            if (device.isGuest()) {
                devicesListFromAll.add(device);
            }
        }
        view.setSelected(true);
    }

    private void filterByPC(View view) {
        for (Device device : DashboardActivity.allDeviceList) {
            if (device.hasParentalControl()) {
                devicesListFromAll.add(device);
            }
        }

        view.setSelected(true);
    }

    private void showToolbarText() {
        TextView toolbarText = (TextView) findViewById(R.id.toolbar_title);
        toolbarText.setText(getResources().getString(R.string.fragment_devices_list_title));
    }

    private void sortByAz(View view) {
        // All devices are copied into the shared list, so sorting it leaves
        // DashboardActivity.allDeviceList in its own order. The adapter is notified here and again
        // by sortAndOrFilterDevices.
        devicesListFromAll.addAll(DashboardActivity.allDeviceList);
        Collections.sort(devicesListFromAll, new AlphaBetaComparator());
        view.setSelected(true);
        if (swipeDeviceListAdapter != null) {
            swipeDeviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list each time the page returns to the foreground, so it reflects the
        // current contents of allDeviceList.
        updateUiAndData();
    }

    private void updateUiAndData() {
        updateDeviceList();
        swipeDeviceListAdapter.notifyDataSetChanged();
    }


    private void updateDeviceList() {
        // This clear is what prevents duplicate entries on a refresh. The sortAndOrFilterDevices
        // path appends without clearing, unlike onClick, which clears through
        // clearDeviceListFromAll.
        if (devicesListFromAll == null) return;
        devicesListFromAll.clear();
        sortAndOrFilterDevices(getSelectedFilterView());
    }

    // Returns the currently selected filter button, or the page's default one if none is selected.
    private View getSelectedFilterView() {
        View selectedView = isParentalControlPage() ? findViewById(R.id.ibtn_filter_by_parental_control) : findViewById(R.id.ibtn_sort_by_az);
        // The array order settles a tie if several buttons are selected. Normally only one is,
        // since clearSelectedView runs before each filter. For example, on the first onResume of a
        // parental-control page nothing is selected yet, so the parental-control button is
        // returned and the page opens filtered.
        View[] views = {findViewById(R.id.ibtn_sort_by_az), findViewById(R.id.ibtn_filter_by_parental_control), findViewById(R.id.ibtn_filter_by_guest_wifi), findViewById(R.id.ibtn_sort_by_mesh)};
        for (View view : views) {
            if (view.isSelected()) {
                selectedView = view;
                break;
            }
        }
        return selectedView;
    }

    private void clearSelectedView() {
        findViewById(R.id.ibtn_sort_by_az).setSelected(false);
        findViewById(R.id.ibtn_filter_by_parental_control).setSelected(false);
        findViewById(R.id.ibtn_filter_by_guest_wifi).setSelected(false);
        findViewById(R.id.ibtn_sort_by_mesh).setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // Uses the framework fragment manager, not the support one, so only framework fragments
        // are popped here. Otherwise the activity finishes with the custom exit animation.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
        }
    }

    private AlertDialog notFoundMeshNodeDialog;

    private void showNotFoundMeshNodeDialog() {
        // The dialog is created once and reused, so repeated wrong-network broadcasts show the
        // same dialog instead of stacking new ones.
        if (notFoundMeshNodeDialog == null) {
            notFoundMeshNodeDialog = DialogUtility.noInternetAccessDialog(this);
        }
        // The dialog is not shown again while it is already visible, or while the activity is
        // finishing and its window is being torn down.
        if (!notFoundMeshNodeDialog.isShowing() && !isFinishing()) {
            notFoundMeshNodeDialog.show();
        }
    }

    private void closeNotFoundMeshNodeDialog() {
        if (notFoundMeshNodeDialog != null && notFoundMeshNodeDialog.isShowing()) {
            notFoundMeshNodeDialog.dismiss();
        }
    }

    @Override
    public void onDeviceClick(View view, int position) {
        Intent anIntent = new Intent(this, DeviceActivity.class);
        // The position indexes devicesListFromAll, and only the device MAC is passed on.
        // FLAG_ACTIVITY_CLEAR_TOP reuses a DeviceActivity already in the task by clearing the
        // activities above it.
        anIntent.putExtra(Device.EXTRA_DEVICE_MAC, devicesListFromAll.get(position).getMac());
        anIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(anIntent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    @Override
    public void onDeviceParentalControlClick(View view, int position) {
        // Opens the device's parental controls as DeviceActivity's button does.
        Intent intent = new Intent(this, ParentalControlsSettingActivity.class);
        // Unlike onDeviceClick, this passes the whole Device object as the extra rather than just
        // its MAC.
        intent.putExtra(DeviceActivity.INTENT_DEVICE, devicesListFromAll.get(position));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no further broadcasts reach this destroyed
        // activity.
        ipcHelper.unregisterDataChangedHelper(dataChangedReceiver);
        swipeDeviceListAdapter = null;
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (notFoundMeshNodeDialog != null && notFoundMeshNodeDialog.isShowing()) {
            notFoundMeshNodeDialog.dismiss();
        }
        Runtime.getRuntime().gc();
    }
}
