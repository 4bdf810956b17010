/*
 * Builds the URL-encoded macfilterRule command string from a rule list and sends it to the mesh
 * nodes. setNewRuleList and the two deleteRuleList overloads first edit the caller's list in
 * place, and makeCommandRule then serializes the whole list. executeCommand blocks on network
 * calls, so it must run off the main thread, and it reports the outcome as a
 * SET_PARENTAL_CONTROL_FINISH message.
 */
package crop.computer.askey.askeymeshwifi.dashboard.parentalControl;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.NvSet;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SetParentalContolCommand {
    public static  String TAG = "SetParentalContolCommand ";

    /**
     * Sends the same command to every mesh in order, with a 5000 ms timeout each.
     * SET_PARENTAL_CONTROL_FINISH is true only when all of them answer "ok".
     */
    public static void executeCommand(Handler handler, List<Mesh> meshesList, String cmdRule, int cmdNum) {
        String jsonObjectStatus = "";
        int successPoint = 0;
        for (int i = 0; i < meshesList.size(); i++) {
            // Each call can block up to the 5000 ms timeout, so three unresponsive meshes can take
            // about 15 s before any message is sent.
            String response = AdvancedCgiCmd.execute(meshesList.get(i).getIP(), AdvancedCgiCmd.setParentControlCmd(cmdRule, cmdNum), 5 * 1000);
            try {
                jsonObjectStatus = NvSet.getNvsetStatus(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // an unparsable reply is a failure, not the last mesh's status
                jsonObjectStatus = "";
            }

            // stop at the first failing mesh and report the failure below
            if (!jsonObjectStatus.equals("ok")) break;

            successPoint++;
        }

        // successPoint reaches the list size only if no mesh broke the loop. An empty meshesList
        // sends true without any call.
        if (successPoint == meshesList.size()) {
            MessageHandler.sendMessage(handler, MessageHandler.SET_PARENTAL_CONTROL_FINISH, true);
        } else {
            MessageHandler.sendMessage(handler, MessageHandler.SET_PARENTAL_CONTROL_FINISH, false);
        }
    }

    /**
     * Example: 1;8;18 becomes 1%3B8%3B18. The activity decodes with the reverse replace.
     */
    public static String makeSkdRule(String skdRule) {
        return skdRule.replace(";", "%3B");
    }

    /**
     * A device without a rule is appended unless its mode is Expired_Mode, in which case it is
     * matched in the list like an existing rule. The returned command covers the whole list, not
     * only this device.
     */
    public static String setNewRuleList(int skdEnable, String skdRule, ArrayList<Device> allParentalControlDeviceList, Device selectedDevice) {

        if (selectedDevice.hasParentalControl()) {
            changeDeviceSetting(skdRule, skdEnable, selectedDevice, allParentalControlDeviceList);
        }else{
            if(selectedDevice.deviceParentalControlMode().equals("Expired_Mode")){
                changeDeviceSetting(skdRule, skdEnable, selectedDevice, allParentalControlDeviceList);
            }else
                addDeviceToControlDeviceList(skdRule, skdEnable, selectedDevice, allParentalControlDeviceList);
        }

        return makeCommandRule(allParentalControlDeviceList);

    }

    private static void addDeviceToControlDeviceList(String skdRule,int skdEnable,Device selectedDevice,ArrayList<Device> ruleList) {
        selectedDevice.setSkdEnable(skdEnable);
        selectedDevice.setSkdRule(skdRule);
        selectedDevice.setHasParentalControl(true);

        //add to ruleList
        ruleList.add(selectedDevice);
    }

    private static void changeDeviceSetting(String skdRule,int skdEnable,Device selectedDevice,ArrayList<Device> ruleList) {

        // Matching uses Device.equals; if no entry is equal, nothing changes.
        for(Device device : ruleList){
            if(selectedDevice.equals(device)){
                device.setSkdRule(skdRule);
                device.setSkdEnable(skdEnable);
            }
        }
    }

    public static String deleteRuleList(ArrayList<Device> ruleList, ArrayList<Device> deletedList){

        // Each listed device is marked as having no rule and removed from ruleList.
        for(Device item : deletedList){
            item.setHasParentalControl(false);
            ruleList.remove(item);
        }

        return makeCommandRule(ruleList);
    }

    public static String deleteRuleList(ArrayList<Device> ruleList, Device deleted){
        deleted.setHasParentalControl(false);
        ruleList.remove(deleted);
        return makeCommandRule(ruleList);
    }

    /**
     * Index i is the entry's list position, so removing a device renumbers the ones after it.
     * Example: one entry with MAC AA:BB, enable 1 and a rule shortened to 1%3B8%3B18 gives
     * &macfilterRule0=AA%3ABB%3B1%3B1%3B8%3B18. An empty list gives an empty string.
     */
    private static String makeCommandRule(ArrayList<Device> ruleList) {
        String cmdRule = "";

        for (int i = 0; i < ruleList.size(); i++) {
            Device item = ruleList.get(i);
            int skdEnable = item.getSkdEnable();
            String mac = "=" + item.getMac().replace(":", "%3A");
            String skdRule = item.getSkdRule();

            cmdRule = cmdRule +
                    "&macfilterRule" + i + mac +
                    "%3B" +
                    skdEnable +
                    "%3B" +
                    skdRule;

        }

        return cmdRule;
    }

}
