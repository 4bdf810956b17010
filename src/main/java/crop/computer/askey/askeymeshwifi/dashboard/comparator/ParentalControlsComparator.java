/*
 * Orders devices with parental control ahead of those without, while devices whose
 * parental-control flags match compare equal, so a stable sort keeps their existing relative
 * order.
 */
package crop.computer.askey.askeymeshwifi.dashboard.comparator;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.Comparator;

public class ParentalControlsComparator implements Comparator<Device> {
    @Override
    public int compare(final Device device, final Device nextDevice) {
        if (device.hasParentalControl() && !nextDevice.hasParentalControl())
            return -1;
        if (!device.hasParentalControl() && nextDevice.hasParentalControl())
            return 1;
        return 0;
    }
}
