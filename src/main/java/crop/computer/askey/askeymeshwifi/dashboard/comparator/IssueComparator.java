/*
 * Orders devices that report an issue ahead of those that do not, while devices with equal issue
 * flags compare equal, so a stable sort keeps their order.
 */
package crop.computer.askey.askeymeshwifi.dashboard.comparator;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.Comparator;

public class IssueComparator implements Comparator<Device> {
    @Override
    public int compare(final Device current, final Device next) {
        if (current.hasIssue() && !next.hasIssue())
            return -1;
        if (!current.hasIssue() && next.hasIssue())
            return 1;
        return 0;
    }
}
