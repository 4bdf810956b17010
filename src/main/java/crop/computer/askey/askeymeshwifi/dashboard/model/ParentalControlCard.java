/*
 * Dashboard card for parental controls, created with a device count, no issues and not executed;
 * its main icon turns to the light variant while a network issue is reported and back when it
 * clears.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import crop.computer.askey.askeymeshwifi.R;

public class ParentalControlCard extends Card {

    public ParentalControlCard(int deviceNumber) {
        super(R.drawable.ic_parental_controls, R.string.activity_dashboard_card_parental_controls, "", deviceNumber, 0, false);
    }

    @Override
    public void setNetWorkIssue(boolean networkIssue) {
        super.setNetWorkIssue(networkIssue);
        if (networkIssue)
            setMainIcon(R.drawable.ic_parental_controls_light);
        else
            setMainIcon(R.drawable.ic_parental_controls);
    }

    @Override
    public void setDeviceNumber(int deviceNumber) {
        super.setDeviceNumber(deviceNumber);
    }
}
