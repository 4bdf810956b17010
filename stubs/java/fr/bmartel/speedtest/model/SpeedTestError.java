// Stand-in for the old fr.bmartel speed-test error kinds (only newer, different versions are
// served), as reported by the stand-in SpeedTestSocket.
package fr.bmartel.speedtest.model;

/**
 * Only two kinds here; the library has more.
 */
public enum SpeedTestError {
    /** the server answered with a status other than 2xx */
    INVALID_HTTP_RESPONSE,
    /** the connection failed or broke off */
    SOCKET_ERROR
}
