/*
 * Orders devices alphabetically by the natural compareTo order of their names; a null name on the
 * left device throws NullPointerException.
 */
package crop.computer.askey.askeymeshwifi.dashboard.comparator;

import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.Comparator;

public class AlphaBetaComparator implements Comparator<Device> {
    @Override
    public int compare(final Device current, final Device next) {
        return current.getName().compareTo(next.getName());
    }
}
