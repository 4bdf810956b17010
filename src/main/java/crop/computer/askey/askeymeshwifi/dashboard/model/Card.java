/*
 * Holds the display data for one dashboard card: its icon and name as resource ids, a state
 * string, device and issue counts, and schedule, executed and network-issue flags.
 * ConnectedDevicesCard overrides a setter to keep the icon in step with the network-issue flag.
 * toString returns the card as JSON built by CardJsonConverter.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import crop.computer.askey.askeymeshwifi.model.json_converter.CardJsonConverter;

/**
 * Model : Card contents
 */

public class Card {

    /**
     * Marker value -1 for mainIcon; nothing in this class reads or checks it.
     */
    public static final int NO_ICON = -1;

    //Main icon resource
    private int mainIcon;
    //String resource of the card name
    private int name;

    private String state;
    private int deviceNumber;
    private int issueNumber;
    private boolean isScheduled;

    /**
     * Always false after construction and changed only through setExecuted.
     */
    private boolean isExecuted;

    /**
     * Starts false; ConnectedDevicesCard's override of setNetWorkIssue also swaps the icon.
     */
    private boolean isNetWorkIssue = false;

    /**
     * Icon and name are resource ids, not drawables or text, and both executed and network-issue
     * flags start false.
     */
    public Card(int mainIcon, int name, String state, int deviceNumber, int issueNumber, boolean isScheduled) {
        this.mainIcon = mainIcon;
        this.name = name;

        this.state = state;

        this.isExecuted = false;
        this.deviceNumber = deviceNumber;
        this.issueNumber = issueNumber;

        this.isScheduled = isScheduled;
    }

    public void setExecuted(boolean executed) {
        isExecuted = executed;
    }

    public void setNetWorkIssue(boolean netWorkIssue) {
        isNetWorkIssue = netWorkIssue;
    }

    public boolean isNetWorkIssue() {
        return isNetWorkIssue;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }

    public void setScheduled(boolean scheduled) {
        isScheduled = scheduled;
    }

    public void setMainIcon(int mainIcon) {
        this.mainIcon = mainIcon;
    }


    public int getMainIcon() {
        return mainIcon;
    }

    public int getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public boolean isExecuted() {
        return isExecuted;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    /**
     * Returns JSON text, so logging a card prints its fields.
     */
    @Override
    public String toString() {
        return CardJsonConverter.convertToJson(this);
    }

}
