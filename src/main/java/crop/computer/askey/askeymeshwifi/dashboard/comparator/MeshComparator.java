package crop.computer.askey.askeymeshwifi.dashboard.comparator;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.DeviceHeader;

import java.util.Comparator;

/**
 * Groups devices by connected mesh MAC, ascending.
 */
public class MeshComparator implements Comparator<Device> {
    @Override
    public int compare(final Device current, final Device next) {
        final int compareResult = current.getConnectedMeshMac().compareTo(next.getConnectedMeshMac());
        // Within one MAC group, a DeviceHeader sorts ahead of the other devices, which tie.
        if (compareResult == 0)
            return Boolean.compare(next instanceof DeviceHeader, current instanceof DeviceHeader);
        return compareResult;
    }
}
