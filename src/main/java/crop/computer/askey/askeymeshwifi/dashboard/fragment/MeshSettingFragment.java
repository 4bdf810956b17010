/*
 * Shows one mesh node's details, taken from the hosting MeshActivity, and lets the user rename it.
 * onResume fills the views through updateUIContent and attaches the name-field listeners. While
 * the name field has focus, isEditMode stops a refresh from overwriting what the user is typing.
 * On pause, a changed, non-empty name that matches Constant.VALID_MESH_NAME is stored under the
 * node's MACs, written into the MAC-to-room JSON list in SharedPreferences, and then sent to the
 * cloud account attributes on a worker thread; without internet a dialog is shown instead.
 * onDestroyView clears the view fields, so the UI methods may only run while the view exists.
 */
package crop.computer.askey.askeymeshwifi.dashboard.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AccountData;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.AskeySimpleService;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.activity.MeshActivity;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.helper.WiFiHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeshSettingFragment extends Fragment {
    private static final String TAG = MeshSettingFragment.class.getSimpleName();

    /**
     * Node shown on this page. It is re-read from MeshActivity.mesh on every updateUIContent and
     * cleared in onDestroyView, which is why onPause returns early when it is null.
     */
    private Mesh meshForSetting;
    /**
     * True while the name field has focus; updateUIContent then leaves the field's text alone.
     */
    private boolean isEditMode = false;

    /**
     * Attribute payload built by updateData on the UI thread and read by updateAttrData on the
     * worker thread.
     */
    private AccountData createData;
    /**
     * Thread running updateAttrData. onPause interrupts it if it is still alive, before a new
     * rename can start another.
     */
    private Thread workThread;

    private AlertDialog netWorkIssueDialog;

    /**
     * Parsed copy of the stored MAC-to-room list, reloaded before each save.
     */
    private JSONArray meshMacLocationPairJsonArray;

    /**
     * Set by isSameAP to the index of the entry whose meshLanMac matches the node; it only has
     * meaning after isSameAP has returned true.
     */
    private int oldApIndex;

    private TextView txtIconName;
    private TextView txtDevicesInfo;
    private TextView txtApType;
    private EditText edtName;
    private TextView txtSerialNumber;
    private TextView txtUpTime;

    private TextView txtMac5G;
    private TextView txtMac2G;

    /**
     * Runs off the UI thread: it sends createData's attributes for the current user UUID and only
     * logs when the returned attributes differ from those sent. An IOException is printed and
     * dropped, and nothing is retried.
     */
    Runnable updateAttrData = new Runnable() {
        @Override
        public void run() {
            try {
                if (!AskeySimpleService.getInstance().updateAttribute(AccountData.getUserUUID(getActivity().getApplication()), createData.attrData()).getAttributes().getAttr().equals(createData.attrData())) {
                    LOG.d(TAG, "API_FAILED ");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View selectView = inflater.inflate(R.layout.fragment_mesh_setting, container, false);
        HideKeyboardHelper.setupUI(getActivity(), selectView.findViewById(R.id.fragment_mesh_setting));    //Set up touch listener for non-text box views to hide keyboard.

        // Only looks the views up; their content is filled later by updateUIContent in onResume.
        initIU(selectView);

        return selectView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the typeface of every view in the inflated tree once the activity exists.
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) this.getView());
    }

    private void initIU(View selectView) {
        txtIconName = (TextView) selectView.findViewById(R.id.txt_mesh_setting_icon_name);
        txtDevicesInfo = (TextView) selectView.findViewById(R.id.txt_mesh_setting_devices_info);
        txtApType = (TextView) selectView.findViewById(R.id.txt_mesh_setting_ap_type);
        edtName = (EditText) selectView.findViewById(R.id.edt_mesh_setting_name);
        txtSerialNumber = (TextView) selectView.findViewById(R.id.txt_mesh_setting_serial_number);
        txtUpTime = (TextView) selectView.findViewById(R.id.txt_mesh_setting_uptime);
        txtMac5G = (TextView) selectView.findViewById(R.id.txt_mesh_setting_mac_5g);
        txtMac2G = (TextView) selectView.findViewById(R.id.txt_mesh_setting_mac_2g);
    }

    /**
     * Copies the node's fields into the views and does nothing when MeshActivity.mesh is null. It
     * needs a MeshActivity host for the cast, and views created by onCreateView.
     */
    public void updateUIContent() {
        meshForSetting = ((MeshActivity) getActivity()).mesh;

        if (meshForSetting != null) {
            txtIconName.setText(meshForSetting.getName());
            // Sums both client counters. For example, 2 + 1 gives "3 devices", 1 + 0 gives "1
            // device", and a sum of 0 or less gives "No device".
            int devices = meshForSetting.getClientNumber() + meshForSetting.getClientNumber5G();
            if (devices > 1)
                txtDevicesInfo.setText(String.format(Locale.US, "%d devices", devices));
            else if (devices <= 0)
                txtDevicesInfo.setText("No device");
            else
                txtDevicesInfo.setText(String.format(Locale.US, "%d device", devices));
            txtApType.setText("AP-5100W");
            // Skipped while the user is editing, so a refresh does not replace unsaved text.
            if (!isEditMode)
                edtName.setText(meshForSetting.getName());
            edtName.setTextColor(Color.parseColor("#E2231A"));
            txtSerialNumber.setText(meshForSetting.getSerialNumber());
            txtUpTime.setText(meshForSetting.getUptime());
            txtMac5G.setText(meshForSetting.get5GMAC());
            txtMac2G.setText(meshForSetting.get2GMAC());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUIContent();
        checkEdtNameFocus();
        // Only drops the reference to an earlier upload thread; the thread itself is not stopped
        // here.
        if (workThread != null) {
            workThread = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (meshForSetting == null) {
            return;
        }

        // An upload still running when the page pauses is interrupted and its reference is
        // cleared, before a rename starts a new one.
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
            workThread = null;
        }

        // Trimmed, so a name made only of spaces counts as empty and is ignored.
        String meshNewName = edtName.getText().toString().trim();

        // Saves only a changed, non-empty name. An invalid one just shows a toast, and the node
        // keeps its old name.
        if (!meshNewName.equals(meshForSetting.getName()) && meshNewName.length() != 0) {
            if (isValidData(Constant.VALID_MESH_NAME, meshNewName)) {
                // The same name is stored under each of the node's three MACs: LAN, 2.4G and 5G.
                Utility.setMeshName(getActivity().getApplication(), meshForSetting.getMAC(), meshNewName);
                Utility.setMeshName(getActivity().getApplication(), meshForSetting.get2GMAC(), meshNewName);
                Utility.setMeshName(getActivity().getApplication(), meshForSetting.get5GMAC(), meshNewName);
                meshForSetting.setmName(meshNewName);



                // Runs after setmName and the per-MAC stores, so the JSON list and the upload
                // follow the local rename.
                saveNewMeshName(meshNewName);
            } else {
                Toast.makeText(getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();
            }
        }

        // Closes any no-internet dialog on leaving the page, including one just opened by
        // saveNewMeshName.
        dismissNetWorkIssueDialog();
        HideKeyboardHelper.hideSoftKeyboard(getActivity());

    }

    /**
     * String.matches tests the whole string, so the pattern must cover the entire name.
     */
    private boolean isValidData(String regularExpression, String data) {
        return data.matches(regularExpression);
    }

    /**
     * Order matters: the list is reloaded from preferences, edited and written back, and only then
     * does updateData build and send the account attributes.
     */
    private void saveNewMeshName(String meshNewName) {
        initMeshMacNamePairJsonArray();
        saveMeshMacNamePair(meshNewName);

        updateData();
    }

    /**
     * If the stored text fails to parse, the array from an earlier call in this fragment is kept;
     * on the first call a new empty array is used instead.
     */
    private void initMeshMacNamePairJsonArray() {
        String meshMacNamePairJsonData = SharedPreferencesData.getLocalKeyData(getActivity().getApplication(), SharedPreferencesData.MAC_ROOMNAME_PAIR_KEY);
        if (meshMacNamePairJsonData != null) {
            try {
                meshMacLocationPairJsonArray = new JSONArray(meshMacNamePairJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Start a new list when nothing usable has been stored yet
        if (meshMacLocationPairJsonArray == null) {
            meshMacLocationPairJsonArray = new JSONArray();
        }
    }

    /**
     * Called from every onResume. setOnFocusChangeListener replaces the earlier listener, while
     * addTextChangedListener adds one more each time.
     */
    private void checkEdtNameFocus() {
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    isEditMode = true;
                } else {
                    isEditMode = false;
                }

            }
        });

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only when the text is longer than one character and fails the pattern; `&`
                // evaluates both sides. Text longer than 12 characters is cut to its first 12 and
                // the cursor moves to the end, so 15 characters become 12. That setText calls
                // afterTextChanged again, but the 12-character text passes the length check, so it
                // is not cut again.
                if (!isValidData(Constant.VALID_MESH_NAME, edtName.getText().toString()) & edtName.getText().toString().length() > 1) {
                    Toast.makeText(getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();
                    if (edtName.getText().toString().length() > 12) {
                        String str = edtName.getText().toString().substring(0, 12);
                        edtName.setText(str);
                        edtName.setSelection(str.length());
                    }

                }

            }
        });
    }

    /**
     * Removes the node's old entry, if any, and appends a new one, so a renamed node moves to the
     * end of the stored list.
     */
    private void saveMeshMacNamePair(String meshNewName) {
        // isSameAP has to run first, because it sets oldApIndex.
        if (isSameAP()) {
            meshMacLocationPairJsonArray.remove(oldApIndex);
        }
        createNewApObject(meshNewName);

        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), SharedPreferencesData.MAC_ROOMNAME_PAIR_KEY, meshMacLocationPairJsonArray.toString());


    }

    private void createNewApObject(String meshNewName) {
        // Each entry holds the node's LAN, 2.4G and 5G MACs together with the new name under
        // "room".
        JSONObject apObject = new JSONObject();
        try {
            apObject.put("meshLanMac", meshForSetting.getMAC());
            apObject.put("mesh2GMac", meshForSetting.get2GMAC());
            apObject.put("mesh5GMac", meshForSetting.get5GMAC());
            apObject.put("room", meshNewName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meshMacLocationPairJsonArray.put(apObject);
    }

    private boolean isSameAP() {
        boolean isSameAP = false;
        // If several entries match, the last index wins, so only that one is removed. An entry
        // without meshLanMac is skipped through the caught JSONException.
        for (int i = 0; i < meshMacLocationPairJsonArray.length(); ++i) {
            try {
                if (meshMacLocationPairJsonArray.getJSONObject(i).getString("meshLanMac").equals(meshForSetting.getMAC())) {
                    oldApIndex = i;
                    isSameAP = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSameAP;
    }

    /**
     * Builds a fresh AccountData from the current settings. It uploads on a new thread only when
     * internet is connected; otherwise it shows the dialog and sends nothing.
     */
    private void updateData() {
        createData = new AccountData();

        createData.setNoChangedStatusFinish();
        createData.setNoChangedDefaultWiFiData(getActivity().getApplication());
        createData.setNoChangedNewWiFiData(getActivity().getApplication());
        createData.setNoChangedMeshRoomData(getActivity().getApplication());


        if (WiFiHelper.isInternetConnected(getActivity().getApplicationContext())) {
            workThread = new Thread(updateAttrData);
            workThread.start();
        } else {
            showNetWorkIssueDialog();
        }
    }

    private void showNetWorkIssueDialog() {
        // The dialog is created once and reused. It is shown only when it isn't already showing
        // and the activity isn't finishing.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views belonged to the destroyed hierarchy; updateUIContent must not run again until
        // onCreateView has looked them up anew.
        meshForSetting = null;
        txtIconName = null;
        txtDevicesInfo = null;
        txtApType = null;
        edtName = null;
        txtSerialNumber = null;
        txtUpTime = null;
        txtMac5G = null;
        txtMac2G = null;

        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d(TAG, "onDestroy() called");

        Runtime.getRuntime().gc();
    }
}
