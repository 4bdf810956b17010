// Stand-in for the old fr.bmartel speed-test report (only newer, different versions are served),
// with the transfer rates that unUsed/SpeedTestActivity_unUsed reads.
package fr.bmartel.speedtest;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds only the rates; the library's report also gives progress and packet sizes.
 */
public class SpeedTestReport {
    private final BigDecimal transferRateOctet;

    SpeedTestReport(long bytes, long nanos) {
        BigDecimal seconds = new BigDecimal(Math.max(nanos, 1)).divide(new BigDecimal(1000000000));
        transferRateOctet = new BigDecimal(bytes).divide(seconds, 2, RoundingMode.HALF_UP);
    }

    /** bytes per second */
    public BigDecimal getTransferRateOctet() {
        return transferRateOctet;
    }

    /** bits per second */
    public BigDecimal getTransferRateBit() {
        return transferRateOctet.multiply(new BigDecimal(8));
    }
}
