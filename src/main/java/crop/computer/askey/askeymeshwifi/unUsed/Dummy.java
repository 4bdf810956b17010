/*
 * Integer type codes, one of which DiscoveryMeshThread reuses for reply messages.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

public class Dummy {

    public static final int MESH_DATA = 1;
    public static final int DEVICE_DATA = 2;
    public static final int HEALTH_DATA = 3;
}
