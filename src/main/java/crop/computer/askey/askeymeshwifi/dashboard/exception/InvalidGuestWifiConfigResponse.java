/*
 * Checked exception for an invalid guest Wi-Fi configuration response; the no-argument constructor
 * supplies a fixed default message.
 */
package crop.computer.askey.askeymeshwifi.dashboard.exception;

public class InvalidGuestWifiConfigResponse extends Exception {
    private static final String DEFAULT_MESSAGE = "Invalid Guest WiFi Config Response";

    public InvalidGuestWifiConfigResponse() {
        this(DEFAULT_MESSAGE);
    }

    public InvalidGuestWifiConfigResponse(final String message) {
        super(message);
    }
}
