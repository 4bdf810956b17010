/*
 * Lets the user pick devices from a list copied out of DashboardActivity.controlDeviceList, then
 * opens either an exclusion screen or a scheduler screen with the picked devices. Each onResume
 * clears every selection flag and builds a fresh adapter over the shared static list. Row taps
 * arrive through onDeviceSelect and only flip each Device's selected flag. Button clicks then
 * gather the flagged devices into selectedDeviceList and pass that list as an Intent extra.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlExcludeActivity;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.ArrayList;

public class ParentalControlsActivity_unUsed extends AppCompatActivity
        implements View.OnClickListener , DeviceSelectionListAdapter.OnDeviceItemSelectListener{
    private RecyclerView rcDeviceSelectionList;
    private DeviceSelectionListAdapter deviceSelectionListAdapter;
    /**
     * Static, so it outlives this activity and is reused across visits rather than replaced;
     * addAll copies references, so setSelected changes flags on the same Device objects held by
     * DashboardActivity.controlDeviceList.
     */
    public static ArrayList<Device> parentalDevicesList ;
    private String TAG = ParentalControlsActivity_unUsed.class.getSimpleName() ;
    private Button btnBottomSelectAll ;
    private Button btnBottomExcludeNow ;
    private Button btnBottomScheduleExclusion ;
    private TextView tvNoDevice;
    /**
     * Rebuilt from scratch on every button click; it is not kept in step with row taps.
     */
    private ArrayList<Device> selectedDeviceList = new ArrayList<>();
    /**
     * Remembers which way the select-all button last toggled; its next press does the opposite.
     */
    boolean isSelectAll = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_controls);
        Utility.keepScreenOn(this);
        initView() ;
        initRecyclerView() ;
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnBottomSelectAll = findViewById(R.id.btn_parental_controls_select_all) ;
        tvNoDevice = findViewById(R.id.tv_noDevice);

        btnBottomExcludeNow = findViewById(R.id.btn_parental_controls_exclude_now) ;
        btnBottomScheduleExclusion = findViewById(R.id.btn_parental_controls_schedule_exclusion) ;
        btnBottomSelectAll.setOnClickListener(this);
        btnBottomExcludeNow.setOnClickListener(this);
        btnBottomScheduleExclusion.setOnClickListener(this);

    }

    private void initRecyclerView(){
        rcDeviceSelectionList = findViewById(R.id.rc_parental_control_device_selection) ;
        rcDeviceSelectionList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rcDeviceSelectionList.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rcDeviceSelectionList.getContext(),
                llm.getOrientation());
        rcDeviceSelectionList.addItemDecoration(dividerItemDecoration);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.i(TAG, "onResume");
        // Reset because initSelectedDevice is about to clear every flag, so the next select-all
        // press must select rather than deselect.
        isSelectAll = false ;
        selectedDeviceList.clear();
        initParentalDevicesListData() ;
    }

    private void initParentalDevicesListData(){
        LOG.i(TAG , "initParentalDevicesListData:"+DashboardActivity.allDeviceList);
        if (parentalDevicesList == null){
            parentalDevicesList = new ArrayList<>() ;
        }
        // When the dashboard list is null the old contents are kept, so a previous visit's devices
        // still show.
        if (DashboardActivity.controlDeviceList != null){
            parentalDevicesList.clear();
            parentalDevicesList.addAll(DashboardActivity.controlDeviceList);
        }

        // Flags are cleared before the adapter is built, so rows start unselected even if an
        // earlier visit left them set.
        initSelectedDevice() ;
        checkToShowNoParentalDeviceMessage() ;
        setDeviceSelectionListAdapter() ;
    }

    private void initSelectedDevice(){
        for (Device device : parentalDevicesList){
            device.setSelected(false);
        }
    }

    private void setDeviceSelectionListAdapter(){
        deviceSelectionListAdapter = new DeviceSelectionListAdapter(parentalDevicesList) ;
        deviceSelectionListAdapter.setOnDeviceItemClickListener(this);
        rcDeviceSelectionList.setAdapter(deviceSelectionListAdapter);
    }

    private void checkToShowNoParentalDeviceMessage(){
        if (parentalDevicesList.size() != 0){
            // INVISIBLE keeps the message's layout space; it shows only when the list is empty.
            tvNoDevice.setVisibility(View.INVISIBLE);
        }else{
            tvNoDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Cleared first so repeated clicks do not pile up duplicates; for example, two Exclude Now
        // presses with two devices flagged would otherwise send four entries.
        selectedDeviceList.clear();
        switch (view.getId()){
            case R.id.btn_parental_controls_select_all:
                updateSelectedDevice() ;
                break ;
            case R.id.btn_parental_controls_exclude_now:
                addSelectedDeviceToList();
                if (isSelectedDevice()){
                    intentToExcludeNow() ;
                }
                break ;
            case R.id.btn_parental_controls_schedule_exclusion:
                addSelectedDeviceToList();
                if (isSelectedDevice()){
                    intentToScheduler() ;
                }
                break ;
        }
        // Redraws the rows after select-all has changed the flags.
        if (deviceSelectionListAdapter != null){
            deviceSelectionListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Closing animation, run after finish so it applies to leaving this screen.
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d(TAG , "onDestroy() called");
    }

    @Override
    public void onDeviceSelect(View view, int position) {
        LOG.d(TAG , "position = "+position);
        // The position must index parentalDevicesList in the same order the adapter shows it.
        Device device = parentalDevicesList.get(position) ;
        LOG.d(TAG , "Device = "+device.getMac());
        device.setSelected(!device.isSelected());
    }

    /**
     * Example with three devices and isSelectAll false: all three are flagged and added to
     * selectedDeviceList, the button reads deselect-all and isSelectAll becomes true; the next
     * press clears all three flags and restores the label.
     */
    private void updateSelectedDevice(){
        if (isSelectAll){
            for (Device device : parentalDevicesList){
                device.setSelected(false);
            }
            btnBottomSelectAll.setText(R.string.activity_parental_controls_bottom_btn_select_all);
        }else{
            for (Device device : parentalDevicesList){
                device.setSelected(true);
                selectedDeviceList.add(device) ;
            }
            btnBottomSelectAll.setText(R.string.activity_parental_controls_bottom_btn_deselect_all);
        }
        isSelectAll = !isSelectAll ;

    }

    private void addSelectedDeviceToList(){
        // Collects flagged devices in list order.
        for (Device device : parentalDevicesList){
            if (device.isSelected()){
                selectedDeviceList.add(device) ;
            }
        }
    }

    private boolean isSelectedDevice(){
        // Empty selection stops navigation with a toast and returns false.
        if (selectedDeviceList.size() == 0){
            Toast toast = Toast.makeText(this, "Please select devices", Toast.LENGTH_SHORT) ;
            toast.show();
            return false ;
        }
        return true ;
    }

    private void intentToScheduler(){
        Intent schedulerIntent = new Intent(this, ParentalControlSchedulerActivity_unUsed.class) ;
        // Tells the opened screen that it was launched from here.
        schedulerIntent.putExtra("isFromParentalControlActivity" , true);
        // An ArrayList resolves to the Serializable overload of putExtra, so Device must be
        // serializable for the launch to succeed.
        schedulerIntent.putExtra("selectedDeviceList" , selectedDeviceList);
        startActivity(schedulerIntent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void intentToExcludeNow(){
        Intent excludeIntent = new Intent(this, ParentalControlExcludeActivity.class) ;
        excludeIntent.putExtra("isFromParentalControlActivity" , true);
        excludeIntent.putExtra("selectedDeviceList" , selectedDeviceList);
        startActivity(excludeIntent);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }
}
