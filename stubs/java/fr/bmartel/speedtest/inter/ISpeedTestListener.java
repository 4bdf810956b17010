// Stand-in for the old fr.bmartel speed-test listener (only newer, different versions are served),
// written from what unUsed/SpeedTestActivity_unUsed implements.
package fr.bmartel.speedtest.inter;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.model.SpeedTestError;

public interface ISpeedTestListener {
    void onDownloadFinished(SpeedTestReport report);

    void onDownloadError(SpeedTestError speedTestError, String errorMessage);

    void onUploadFinished(SpeedTestReport report);

    void onUploadError(SpeedTestError speedTestError, String errorMessage);

    void onDownloadProgress(float percent, SpeedTestReport report);

    void onUploadProgress(float percent, SpeedTestReport report);

    /**
     * Never called here; the library calls it after forceStopTask.
     */
    void onInterruption();
}
