/*
 * Card for WPS that starts with zero device and issue counts and not executed; setting executed
 * picks the on or plain icon and writes ON or OFF as the state.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import crop.computer.askey.askeymeshwifi.R;

public class WPSCard extends Card {

    public WPSCard() {
        super(R.drawable.ic_wps, R.string.activity_dashboard_card_wps, "", 0, 0, false);
    }

    @Override
    public void setState(String state) {
        super.setState(state);
    }

    @Override
    public void setExecuted(boolean executed) {
        super.setExecuted(executed);
        if (executed) {
            setMainIcon(R.drawable.ic_wps_on);
            setState("ON");
        } else {
            setMainIcon(R.drawable.ic_wps);
            setState("OFF");
        }
    }
}
