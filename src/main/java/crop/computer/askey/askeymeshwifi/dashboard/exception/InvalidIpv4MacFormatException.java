/*
 * Checked exception for a badly formatted IPv4 or MAC address; the no-argument constructor
 * supplies a fixed default message.
 */
package crop.computer.askey.askeymeshwifi.dashboard.exception;

public class InvalidIpv4MacFormatException extends Exception {
    private static final String DEFAULT_MESSAGE = "Invalid IPv4 MAC Address format";

    public InvalidIpv4MacFormatException() {
        this(DEFAULT_MESSAGE);
    }

    public InvalidIpv4MacFormatException(final String message) {
        super(message);
    }
}
