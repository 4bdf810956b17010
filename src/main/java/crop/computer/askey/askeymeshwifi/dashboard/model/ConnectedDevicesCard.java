/*
 * A card for the connected-devices count, with a fixed icon and name, an empty state, zero issues
 * and no schedule; it shows a light icon while a network issue is flagged.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import crop.computer.askey.askeymeshwifi.R;

/**
 * Model : Extends {@link Card} and switches to a light icon on network issues
 */

public class ConnectedDevicesCard extends Card {


    public ConnectedDevicesCard(int numberOfDevices) {
        super(R.drawable.ic_connected_devices, R.string.activity_dashboard_card_connected_devices, "", numberOfDevices, 0, false);
    }

    @Override
    public void setNetWorkIssue(boolean netWorkIssue) {
        super.setNetWorkIssue(netWorkIssue);
        // Both branches set the icon, so clearing the flag restores the normal one.
        if (netWorkIssue) {
            setMainIcon(R.drawable.ic_connected_devices_light);
        } else
            setMainIcon(R.drawable.ic_connected_devices);
    }

    @Override
    public void setDeviceNumber(int deviceNumber) {
        super.setDeviceNumber(deviceNumber);
    }

}
