/*
 * Static helpers used by screens and workers. They compute the subnet broadcast address from the
 * Wi-Fi DHCP info, show a confirm-before-exit dialog and merge scanned parental-control data into
 * the full device list. They also swap fragments and parse a JSON array of saved devices. No state
 * is shared between them besides TAG. The two compareDevice overloads run the same merge; the
 * Handler variant then posts COMPARE_CONTROL_INFO_FINISH so a waiting receiver knows the lists are
 * ready.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.app.Application;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionModel {
    public static String TAG = "LOG_TAG_" + FunctionModel.class.getSimpleName();

    public static InetAddress getBroadcastAddress(WifiManager wifiManager) throws IOException {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    /**
     * The Yes and No labels are fixed English strings, while the title and message come from
     * resources; Yes finishes the activity passed in.
     */
    public static void backButtonDialog(final AppCompatActivity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set the message show for the Alert time
        builder.setMessage(R.string.dialog_message);

        // Set Alert Title
        builder.setTitle(R.string.dialog_title);

        // "Yes" closes the activity
        builder.setPositiveButton("Yes", (DialogInterface dialog, int which) ->{
            dialog.dismiss();
            activity.finish();
        });

        // "No" only dismisses the dialog
        builder.setNegativeButton("No", (DialogInterface dialog, int which) ->{
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the mode "Expired_Mode" turns parental control off, and then the device keeps whatever
     * rule it had. Every other mode marks it on and copies the scanned rule.
     */
    public static void setDeviceSettingsInAllDeviceList(Device device, Device scannedDevice){
        LOG.i(TAG, "setDeviceSettingsInAllDeviceList :" + scannedDevice.getParentalControlRule());
        if(scannedDevice.deviceParentalControlMode().equals("Expired_Mode")){
            device.setHasParentalControl(false);
        }
        else{
            device.setHasParentalControl(true);
            device.setParentalControlRule(scannedDevice.getParentalControlRule());
        }
    }

    /**
     * If either input list is null, nothing changes, including controlDevices. Matching uses
     * Device.equals.
     */
    public static void compareDevice(Application application, List<Device> allDevices, List<Device> tempControlDevices, List<Device> controlDevices){

        // Copy parental control settings onto matching devices, then replace controlDevices with
        // tempControlDevices
        if(tempControlDevices != null && allDevices != null) {
            for (Device device : allDevices) {
                // Clears the parental control data before matching, so a device with no match in
                // tempControlDevices ends up with none.
                device.initParentalControlData();
                for (Device scannedDevice : tempControlDevices){
                    // Renames every scanned device once for each entry of allDevices. The name
                    // comes from its MAC.
                    scannedDevice.setName(Utility.getDeviceName(application, scannedDevice.getMac()));
                    if(device.equals(scannedDevice)){
                        FunctionModel.setDeviceSettingsInAllDeviceList(device, scannedDevice);
                    }
                }
            }
            // controlDevices ends up holding the same Device objects as tempControlDevices, not
            // copies made here.
            controlDevices.clear();
            controlDevices.addAll(tempControlDevices);
        }
    }

    /**
     * Unlike the other overload, posts COMPARE_CONTROL_INFO_FINISH with a null obj every time,
     * even when a list was null and nothing changed.
     */
    public static void compareDevice(Handler handler, Application application, List<Device> allDevices, List<Device> tempControlDevices, List<Device> controlDevices){
        // Copy parental control settings onto matching devices, then replace controlDevices with
        // tempControlDevices
        if(tempControlDevices != null && allDevices != null) {
            for (Device device : allDevices) {
                device.initParentalControlData();
                for (Device scannedDevice : tempControlDevices){
                    scannedDevice.setName(Utility.getDeviceName(application, scannedDevice.getMac()));
                    if(device.equals(scannedDevice)){
                        FunctionModel.setDeviceSettingsInAllDeviceList(device, scannedDevice);
                    }
                }
            }
            controlDevices.clear();
            controlDevices.addAll(tempControlDevices);
        }
        MessageHandler.sendMessage(handler, MessageHandler.COMPARE_CONTROL_INFO_FINISH, null);
    }

    /**
     * Matches by MAC string. With no match the offline device keeps its rule; with several
     * matches, the last one in allDevices wins.
     */
    public static void updateOfflineParentalControlInfo(Device offlineDevice, List<Device> allDevices){
        for(Device device : allDevices){
            if(device.getMac().equals(offlineDevice.getMac())){
                offlineDevice.setParentalControlRule(device.getParentalControlRule());
            }
        }
    }

    /**
     * Replaces the fragment in container fragmentId without adding to the back stack, so Back does
     * not return to the previous fragment. The commit is applied later on the main thread.
     * backToPage does exactly the same.
     */
    public static void goToPage(AppCompatActivity activity, int fragmentId, Fragment destFragment){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(fragmentId, destFragment);
        fragmentTransaction.commit();
    }

    public static void backToPage(AppCompatActivity activity, int fragmentId, Fragment destFragment){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(fragmentId, destFragment);
        fragmentTransaction.commit();
    }

    /**
     * Expects text such as [{"deviceMac":"aa:bb:cc:dd:ee:ff","deviceName":"Desk
     * PC","deviceType":7}]. An entry missing a key is skipped, and text that is not a JSON array
     * gives an empty list, never null.
     */
    public static List<Device> getOldDeviceList(String rawdata){
        List<Device> oldDeviceList = new ArrayList<>();
        try {
            JSONArray deviceArray = new JSONArray(rawdata);
            for(int i=0;i<deviceArray.length();i++){
                JSONObject deviceData = deviceArray.getJSONObject(i);
                try {
                    String deviceMac = deviceData.getString("deviceMac");
                    String deviceName = deviceData.getString("deviceName");
                    int deviceType = deviceData.getInt("deviceType");
                    Device device = new Device(deviceMac, deviceName, deviceType);
                    oldDeviceList.add(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  oldDeviceList;
    }

}
