/*
 * Orders guest devices ahead of non-guest devices, while two devices with the same guest flag
 * compare equal, so a stable sort keeps their earlier order.
 */
package crop.computer.askey.askeymeshwifi.dashboard.comparator;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.Comparator;

public class GuestWifiComparator implements Comparator<Device> {
    @Override
    public int compare(final Device current, final Device next) {
        if (current.isGuest() && !next.isGuest())
            return -1;
        if (!current.isGuest() && next.isGuest())
            return 1;
        return 0;
    }
}
