/*
 * Dashboard card for guest Wi-Fi whose main icon and ON or OFF state text are chosen in
 * setExecuted, from the executed flag and from the last network-issue flag passed to
 * setNetWorkIssue. Because setExecuted reads that stored flag, setNetWorkIssue has to be called
 * first for the icon to show the issue.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import android.util.Log;

import crop.computer.askey.askeymeshwifi.R;

public class GuestWifiCard extends Card {

    /**
     * Copy of the last value given to setNetWorkIssue; starts false, so the normal icons are used
     * until an issue is reported.
     */
    private boolean isnetWorkIssue = false;

    public GuestWifiCard(int deviceNumber, boolean executed) {
        super(R.drawable.ic_guest_wifi, R.string.activity_dashboard_card_guest_wifi, "", deviceNumber, 0, executed);
    }

    @Override
    public void setExecuted(boolean executed) {
        super.setExecuted(executed);

        Log.d("GuestWifiCard", "setExecuted :" + executed);
        Log.d("GuestWifiCard", "isnetWorkIssue :" + isnetWorkIssue);

        if (executed){
            // With an issue, the light icon is shown whether the card is on or off; only the state
            // text still differs.
            if (isnetWorkIssue)

                setMainIcon(R.drawable.ic_guest_wifi_light);
            else
                setMainIcon(R.drawable.ic_guest_wifi_on);

            setState("ON");
        }
        else {
            if (isnetWorkIssue)
                setMainIcon(R.drawable.ic_guest_wifi_light);
            else
                setMainIcon(R.drawable.ic_guest_wifi);

            setState("OFF");
        }
    }

    @Override
    public void setNetWorkIssue(boolean networkIssue) {
        super.setNetWorkIssue(networkIssue);
        isnetWorkIssue = networkIssue;
    }

    @Override
    public void setDeviceNumber(int deviceNumber) {
        super.setDeviceNumber(deviceNumber);
    }

    @Override
    public void setState(String state) {
        super.setState(state);
    }

    @Override
    public void setScheduled(boolean scheduled) {
        super.setScheduled(scheduled);
    }
}
