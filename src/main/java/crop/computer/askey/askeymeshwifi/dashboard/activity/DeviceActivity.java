/*
 * Shows and edits the details of one network client device, picked by the MAC address passed in
 * the launching intent from the shared DashboardActivity.allDeviceList. onResume looks the device
 * up again, fills the screen for its online or offline state, and registers for data-change
 * broadcasts that refresh it. Name and type edits are written to SharedPreferences under keys
 * built from the MAC and also set on the list's Device object. The isEditDeviceMode flag keeps
 * refreshes from overwriting a name or type while the user is changing it. A wrong-network
 * broadcast opens a dialog that the next data-change broadcast closes.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.WifiSignalHelper;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsSettingActivity;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.IpcHelper;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.DeviceType;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

/**
 * Every clickable row and button registered in iniUis goes through the single onClick below.
 */
public class DeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LOG_TAG_" + DeviceActivity.class.getSimpleName();
    /**
     * Extra key under which the whole Device is handed to the parental-controls screen.
     */
    public static final String INTENT_DEVICE = "intent_device";

    private ImageView imgDeviceIcon;
    private ImageView imgWifSignal;
    private ImageView imgParentalControl;
    private ImageView imgMeshIcon;
    private ImageView imgMeshLine;
    private TextView txtMeshName;
    private TextView txtUptime;
    private TextView txtSignalDes;
    private TextView txtlabDeviceMac;
    private TextView txtDeviceMac;
    private TextView txtDeviceIp;
    private TextView txtSpeed;
    private TextView txtDeviceType;
    private TextView txtDeviceType2;
    private EditText txtDeviceName;

    /**
     * While true, updateLayout leaves the name, type labels and icon alone, so a broadcast refresh
     * does not overwrite an edit in progress.
     */
    private boolean isEditDeviceMode = false;

    /**
     * Holds the same object reference as the dashboard list entry, so setName and setType here
     * also change that list entry.
     */
    private Device device = null;
    /**
     * MAC last written by showDeviceMacValue; saveDeviceName builds its preference key from this
     * field rather than from device.
     */
    private String deviceMac = "";

    private LinearLayout lLayPicker;
    private NumberPicker deviceTypePicker;

    /**
     * Label of the type currently chosen in the picker, set by setFirstItem and the picker's
     * change listener.
     */
    private String choiceText;

    /**
     * Built on first need and then reused, so repeated wrong-network broadcasts show one dialog.
     */
    private AlertDialog notFoundMeshNodeDialgo;
    /**
     * Its receiver is registered in onResume and unregistered in onPause, so updates arrive only
     * while the screen is in the foreground.
     */
    private IpcHelper dataChangedNotificationHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        Utility.keepScreenOn(this);

        TextFontHelper fontHelper =
                new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        fontHelper.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        TextView txt_toolbar_title = findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(),txt_toolbar_title, "Medium");

        // Views must be looked up before setupUI and the later update methods use them.
        iniUis();

        dataChangedNotificationHelper = IpcHelper.getInstance(getApplicationContext());
        View middle = findViewById(R.id.device_detail_middle);
        // Only the middle container itself gets the touch listener, not its child views.
        setupUI(middle);
    }

    private void iniUis() {
        initToolbar();
        initTxts();
        initImgs();
        initTypePickerView();
        findViewById(R.id.btn_parental_control).setOnClickListener(this);
        findViewById(R.id.lLay_deviceName).setOnClickListener(this);
        findViewById(R.id.lLay_deviceType).setOnClickListener(this);
        findViewById(R.id.lv_grayPart).setOnClickListener(this);
        findViewById(R.id.txt_device_detail_name).setOnClickListener(this);
    }

    private void initTypePickerView() {
        lLayPicker = findViewById(R.id.lv_picker);
        deviceTypePicker = findViewById(R.id.numberPicker1);
    }

    private void initImgs() {
        imgDeviceIcon = (ImageView) findViewById(R.id.img_device_detail_icon);
        imgWifSignal = (ImageView) findViewById(R.id.img_wifi_signal);
        imgParentalControl = (ImageView) findViewById(R.id.img_parental_control);
        imgMeshIcon = (ImageView) findViewById(R.id.img_ic_mesh);
        imgMeshLine = (ImageView) findViewById(R.id.img_mesh_line);
    }

    private void initTxts() {
        txtDeviceName = (EditText) findViewById(R.id.txt_device_detail_name);
        txtDeviceName.setCursorVisible(false);
        txtDeviceName.setTag (txtDeviceName.getKeyListener());
        // Removing the key listener stops typing into the name field; the original listener is
        // kept in the view's tag.
        txtDeviceName.setKeyListener(null);

        txtDeviceType = findViewById(R.id.txt_device_detail_type);
        txtDeviceType2 = findViewById(R.id.txt_device_detail_type2);
        txtMeshName = findViewById(R.id.txt_device_detail_mesh_name);
        txtUptime = findViewById(R.id.txt_device_detail_uptime);
        txtlabDeviceMac = findViewById(R.id.label_device_detail_mac);
        txtDeviceMac = findViewById(R.id.txt_device_detail_mac);
        txtDeviceIp = findViewById(R.id.txt_device_detail_ip);
        txtSpeed = findViewById(R.id.txt_device_detail_link_speed);
        txtSignalDes = findViewById(R.id.txt_device_detail_signal_description);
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

    /**
     * Does nothing while device is null, which is the case after updateDeviceData found no match.
     */
    private void updateLayout() {

        if (device != null) {

            if (!isEditDeviceMode) {
                txtDeviceName.setText(device.getName());
                txtDeviceType.setText(DeviceType.getName(device.getType()));
                txtDeviceType2.setText(DeviceType.getName(device.getType()));
                imgDeviceIcon.setImageResource(device.getOnOffIcon());
            }

            showDeviceMacValue();
            showDeviceParentalControlInfo();

            // Only one of the two layouts is applied, so the online and offline versions of the
            // same views replace each other's values.
            if (device.isOnline) {
                updataOnlineLayout();
            } else {
                updateOfflineLayout();
            }
        }
    }

    private void showDeviceMacValue() {
        deviceMac = device.getMac();
        txtDeviceMac.setText(device.getMac());
        // The label changes for 5G devices; the MAC value itself is shown the same way in both
        // cases.
        if (device.is5G()) {
            txtlabDeviceMac.setText(R.string.fragment_device_detail_lab_mac_5g);
        } else {
            txtlabDeviceMac.setText("MAC");
        }
    }

    private void updataOnlineLayout() {
        txtUptime.setText(device.getUptime());
        String ip = device.getIpAddress();

        // The placeholder address from Device is shown as "--" instead of a real IP.
        if (ip.equals(Device.DEFAULT_IP)) {
            ip = "--";
        }
        txtDeviceIp.setText(ip);

        txtSignalDes.setText(Utility.signalDescription(device.getRssi()));
        txtSpeed.setText(device.getPhysicalRate() + " Mbps");
        setWifiSignal(device.getRssi());

        imgMeshIcon.setImageResource(R.drawable.ic_mesh);

        txtMeshName.setText(Utility.getMeshName(getApplication(), device.getConnectedMeshMac()));
        txtMeshName.setTextColor(getResources().getColor(R.color.colorAskeyGrayDark));

        int color = Color.parseColor("#727171");
        imgMeshLine.setColorFilter(color);
    }

    private void updateOfflineLayout() {
        txtUptime.setText(R.string.off_line_label);

        // The offline layout hides the IP value and the view with id textView2.
        txtDeviceIp.setVisibility(View.GONE);
        findViewById(R.id.textView2).setVisibility(View.GONE);

        txtSignalDes.setText("");
        txtSpeed.setText("");

        imgWifSignal.setImageResource(R.drawable.ic_wifi_signal_offline);
        txtSignalDes.setText(R.string.off_line_label);

        txtSignalDes.setTextColor(getResources().getColor(R.color.colorAskeyGrayLight));

        imgMeshIcon.setImageResource(R.drawable.ic_mesh_off_line);
        txtMeshName.setText(R.string.off_line_label);
        txtMeshName.setTextColor(getResources().getColor(R.color.colorAskeyGrayLight));

        int color = Color.parseColor("#e6e6e6");
        imgMeshLine.setColorFilter(color);
    }

    /**
     * Scans the whole list without stopping, so if two entries share the MAC the last one wins.
     * With no match the activity finishes, but the caller keeps running, which is why updateLayout
     * checks for null.
     */
    private void updateDeviceData() {
        Intent intent = getIntent();
        String macAddress = intent.getStringExtra(Device.EXTRA_DEVICE_MAC);

        device = null;

        // A null or empty list skips the search and leaves device null.
        if (DashboardActivity.allDeviceList != null && DashboardActivity.allDeviceList.size() > 0) {

            for (Device mDevice : DashboardActivity.allDeviceList) {
                if (mDevice.getMac().equals(macAddress)) {
                    device = mDevice;
                }
            }
        }

        if (device == null) {
            finish();
        }
    }

    private void showDeviceParentalControlInfo() {
        // A device with parental control shows a red icon while inside its blocked time and a
        // light gray one otherwise; without it the icon is hidden but still takes up space.
        if (device.hasParentalControl()) {

            if (device.isInBlockedTime()) {
                imgParentalControl.setVisibility(View.VISIBLE);
                imgParentalControl.setImageResource(R.drawable.ic_parental_controls_red);
            } else {
                imgParentalControl.setVisibility(View.VISIBLE);
                imgParentalControl.setImageResource(R.drawable.ic_parental_controls_light_gray);
            }

        } else {
            imgParentalControl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A positive RSSI shows the unknown icon; zero or below selects a level of the leveled
     * drawable by comparing against the three thresholds from the strongest down, so a value above
     * SIGNAL_GOOD but not above SIGNAL_EXCELLENT gets level 2.
     */
    private void setWifiSignal(int rssi) {
        if (rssi > 0) {
            imgWifSignal.setImageResource(R.drawable.ic_wifi_signal_unknown);
        } else {
            imgWifSignal.setImageResource(R.drawable.level_wifi_signal);
            if (rssi > WifiSignalHelper.SIGNAL_EXCELLENT) {
                imgWifSignal.setImageLevel(3);
            } else if (rssi > WifiSignalHelper.SIGNAL_GOOD) {
                imgWifSignal.setImageLevel(2);
            } else if (rssi > WifiSignalHelper.SIGNAL_ACCEPTABLE) {
                imgWifSignal.setImageLevel(1);
            } else {
                imgWifSignal.setImageLevel(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, and the custom transition then
        // replaces the default animation.
        finish();
        overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device must be found before the layout can be filled, so these two calls keep this
        // order.
        updateDeviceData();
        updateLayout();
        setTxtDeviceName();
        dataChangedNotificationHelper.registerDataChangedHelper(dataChangedReceiver);
    }

    /**
     * Rebuilt each time the type row is clicked; the two TypedArrays stay referenced by the
     * listener and map a picker index to the online or offline icon for that type.
     */
    private void setDeviceTypePicker() {

        final String[] deviceTypes = getResources().getStringArray(R.array.dialog_customized_wifi_device_types);
        final TypedArray onlineTypeImage = getResources().obtainTypedArray(R.array.device_type_img_online);
        final TypedArray offlineTypeImage = getResources().obtainTypedArray(R.array.device_type_img_offline);

        deviceTypePicker.setMinValue(0);
        // Picker values run from 0 to the last index of the type name array, so a value is used
        // directly as an index into that array and the image arrays.
        deviceTypePicker.setMaxValue(deviceTypes.length - 1);
        deviceTypePicker.setDisplayedValues(deviceTypes);
        // Blocking descendant focus stops the picker's inner text field from taking focus and
        // raising the keyboard.
        deviceTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setFirstItem(deviceTypes);

        NumberPicker.OnValueChangeListener myValChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the labels and icon preview change here; the chosen type is stored when the
                // picker is dismissed.
                choiceText = deviceTypes[newVal];
                txtDeviceType.setText(choiceText);
                txtDeviceType2.setText(choiceText);
                if(device.isOnline){
                    imgDeviceIcon.setImageResource(onlineTypeImage.getResourceId(newVal, 0));
                }
                else{
                    imgDeviceIcon.setImageResource(offlineTypeImage.getResourceId(newVal, 0));
                }

            }
        };

        deviceTypePicker.setOnValueChangedListener(myValChangedListener);
    }

    /**
     * Types up to 16 select their label and picker row directly, e.g. type 3 shows deviceTypes[3]
     * and sets the picker to 3. Any other type keeps the picker's current row.
     */
    private void setFirstItem(String[] deviceTypes) {
        if (device.getType() <= 16) {
            choiceText = deviceTypes[device.getType()];
            txtDeviceType.setText(choiceText);
            deviceTypePicker.setValue(device.getType());
        } else {
            choiceText = deviceTypes[deviceTypePicker.getValue()];
            txtDeviceType.setText(choiceText);
        }
    }

    /**
     * The picker is made visible before saveDeviceName runs, so that method sees it shown and
     * keeps isEditDeviceMode true.
     */
    private void showDeviceTypePicker() {
        lLayPicker.setVisibility(View.VISIBLE);
        HideKeyboardHelper.hideSoftKeyboard(this);

        saveDeviceName();
    }

    private void dismissDeviceTypePicker() {
        // The flag is cleared before saveDeviceType calls updateLayout, so the refresh shows the
        // stored type's name and icon.
        isEditDeviceMode = false;

        saveDeviceType();
        lLayPicker.setVisibility(View.INVISIBLE);
    }

    private void saveDeviceType() {
        // The picker value is stored as the type number under the MAC plus DEVICES_TYPE_KEY, and
        // the same number is set on the device.
        int deviceTypeValue = deviceTypePicker.getValue();

        Application app = getApplication();
        SharedPreferences preference = app.getSharedPreferences(Constant.DEVICES_SHARED_PREFERENCE_KEY, MODE_PRIVATE);
        preference.edit()
                .putInt(device.getMac() + Constant.DEVICES_TYPE_KEY, deviceTypeValue)
                .apply();

        device.setType(deviceTypeValue);

        updateLayout();
    }

    /**
     * Edit mode stays on only while the type picker is visible, so saving a name during a type
     * change does not reset the type preview.
     */
    private void saveDeviceName() {

        if(lLayPicker.isShown()){
            isEditDeviceMode = true;
        }
        else{
            isEditDeviceMode = false;
        }

        abridgeDeviceName();

        // The trimmed text is stored even when it is empty, and the same trimmed value is set on
        // the device.
        String name = txtDeviceName.getText().toString().trim();

        Application app = getApplication();
        SharedPreferences preference = app.getSharedPreferences(Constant.DEVICES_SHARED_PREFERENCE_KEY, MODE_PRIVATE);
        preference.edit()
                .putString(deviceMac + Constant.DEVICES_NAME_KEY, txtDeviceName.getText().toString().trim())
                .apply();

       if(device != null){
                device.setName(name);
       }

        updateLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HideKeyboardHelper.hideSoftKeyboard(this);
        // Leaving the screen keeps any typed name without the user pressing done.
        saveDeviceName();
        dataChangedNotificationHelper.unregisterDataChangedHelper(dataChangedReceiver);
    }

    @Override
    public void onClick(View view) {
        // Clicking the name text or the name row does the same thing: clear a default name and
        // make the field ready for typing.
        switch (view.getId()) {
            case R.id.btn_parental_control:
                Intent intent = new Intent(this, ParentalControlsSettingActivity.class);
                intent.putExtra(INTENT_DEVICE, device);
                startActivity(intent);
                break;
            case R.id.txt_device_detail_name:
                isEditDeviceMode = true;
                cleanDefaultDeviceName();
                expandDeviceName();
                break;
            case R.id.lLay_deviceName:
                isEditDeviceMode = true;
                cleanDefaultDeviceName();
                expandDeviceName();
                break;
            case R.id.lLay_deviceType:
                isEditDeviceMode = true;
                showDeviceTypePicker();
                // The picker is filled and positioned after it is shown; the rows and listener are
                // set again on each click.
                setDeviceTypePicker();
                break;
            case R.id.lv_grayPart:
                // A tap on the gray area outside the picker saves the selected type and hides the
                // picker.
                dismissDeviceTypePicker();
            default:
                break;
        }
    }

    /**
     * A name equal to any of the three default names is cleared so the user starts from an empty
     * field.
     */
    private void cleanDefaultDeviceName() {
        String oriDeviceName = txtDeviceName.getText().toString();
        if (oriDeviceName.equals(Device.DEFAULT_NAME) || oriDeviceName.equals(Device.ONLINE_DEVICE_DEFAULT_NAME) || oriDeviceName.equals(Device.OFFLINE_DEVICE_DEFAULT_NAME)) {
            txtDeviceName.setText("");
        }
    }

    private void expandDeviceName() {
        // Removing the ellipsize and moving the cursor to the end lets the full name show while
        // typing.
        txtDeviceName.setEllipsize(null);
        txtDeviceName.setCursorVisible(true);
        txtDeviceName.setSelection(txtDeviceName.getText().length());
        txtDeviceName.setFocusable(true);
        txtDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void abridgeDeviceName() {
        // Restores the truncated, cursor-free look that the screen has when not editing.
        txtDeviceName.setEllipsize(TextUtils.TruncateAt.END);
        txtDeviceName.setCursorVisible(false);
    }

    /**
     * Data-change broadcasts always reload the device but redraw only outside edit mode, and also
     * close the wrong-network dialog.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (IpcHelper.ACTION_DATA_CHANGED.equals(action)) {
                LOG.d(TAG, "data changed");

                LOG.d(TAG,"isEditDeviceMode : " + isEditDeviceMode);
                updateDeviceData();
                if(!isEditDeviceMode) {
                    updateLayout();
                }
                closeNotFoundMeshNodeDialog();
            } else if (IpcHelper.ACTION_WRONG_NETWORK.equals(action)) {
                LOG.d(TAG, "wrong ssid");
                // A wrong-network broadcast only opens the dialog; the device data is left as is.
                showNotFoundMeshNodeDialog();
            }
        }
    };

    private void showNotFoundMeshNodeDialog() {
        if (notFoundMeshNodeDialgo == null) {
            notFoundMeshNodeDialgo = DialogUtility.noInternetAccessDialog(this);
        }

        // The show is skipped while finishing, and a dialog already showing is not shown again.
        if (!notFoundMeshNodeDialgo.isShowing() && !isFinishing()) {
            notFoundMeshNodeDialgo.show();
        }
    }

    private void closeNotFoundMeshNodeDialog() {
        if (notFoundMeshNodeDialgo != null && notFoundMeshNodeDialgo.isShowing()) {
            notFoundMeshNodeDialgo.dismiss();
        }
    }

    private void setupUI(View view) {

        // Touching outside the name field hides the keyboard and saves the name
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Only when some view has focus is the keyboard hidden and the name saved;
                    // other touches do nothing here.
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        DeviceActivity.this.saveDeviceName();
                    }
                    // Returning false lets the touched view still handle the event.
                    return false;
                }
            });
        }
    }

    /**
     * Pressing done on the keyboard saves the name; it is called from onResume, so the listener is
     * set again on each resume.
     */
    private void setTxtDeviceName() {
        txtDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the keyboard's default handling of the action.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    DeviceActivity.this.saveDeviceName();
                }
                return false;
            }
        });
    }
}
