/*
 * Checked exception for when no mesh node is found on the LAN; the no-argument constructor
 * supplies a default message.
 */
package crop.computer.askey.askeymeshwifi.dashboard.exception;

public class NoMeshNodeFoundInLanException extends Exception {
    private static final String DEFAULT_MESSAGE = "No Mesh Node Found in LAN";

    public NoMeshNodeFoundInLanException() {
        this(DEFAULT_MESSAGE);
    }

    public NoMeshNodeFoundInLanException(final String message) {
        super(message);
    }
}
