/*
 * Checked exception for when the connected mesh node cannot be found; the no-argument constructor
 * supplies a fixed default message.
 */
package crop.computer.askey.askeymeshwifi.dashboard.exception;

public class ConnectedMeshNotFoundException extends Exception {
    private static final String DEFAULT_MESSAGE = "Connected Mesh Node Not Found";

    public ConnectedMeshNotFoundException() {
        this(DEFAULT_MESSAGE);
    }

    public ConnectedMeshNotFoundException(final String message) {
        super(message);
    }
}
