// Stand-in for the old fr.bmartel speed-test socket (only newer, different versions are served),
// written from unUsed/SpeedTestActivity_unUsed: an HTTP GET of host + uri for download and a POST
// of the given size for upload, timed and reported to the listeners on the calling thread.
package fr.bmartel.speedtest;

import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SpeedTestSocket {
    private static final int BUFFER_SIZE = 8192;

    private final List<ISpeedTestListener> listeners = new ArrayList<>();

    public void addSpeedTestListener(ISpeedTestListener listener) {
        listeners.add(listener);
    }

    /**
     * Progress is reported at each whole percent when the server gives a length.
     */
    public void startDownload(String host, String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + host + uri).openConnection();
            long start = System.nanoTime();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                for (ISpeedTestListener listener : listeners)
                    listener.onDownloadError(SpeedTestError.INVALID_HTTP_RESPONSE, "HTTP " + code);
                return;
            }
            long length = connection.getContentLength();
            long total = 0;
            int lastPercent = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            InputStream in = connection.getInputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
                int percent = length > 0 ? (int) (total * 100 / length) : 0;
                if (percent > lastPercent) {
                    lastPercent = percent;
                    SpeedTestReport report = new SpeedTestReport(total, System.nanoTime() - start);
                    for (ISpeedTestListener listener : listeners)
                        listener.onDownloadProgress(percent, report);
                }
            }
            in.close();
            SpeedTestReport report = new SpeedTestReport(total, System.nanoTime() - start);
            for (ISpeedTestListener listener : listeners)
                listener.onDownloadFinished(report);
        } catch (IOException e) {
            for (ISpeedTestListener listener : listeners)
                listener.onDownloadError(SpeedTestError.SOCKET_ERROR, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Sends size zero bytes; the time runs until the server's answer arrives.
     */
    public void startUpload(String host, String uri, int size) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + host + uri).openConnection();
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(size);
            long start = System.nanoTime();
            long total = 0;
            int lastPercent = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            OutputStream out = connection.getOutputStream();
            while (total < size) {
                int n = (int) Math.min(buffer.length, size - total);
                // The buffer is never filled, so only zero bytes go out, whereas the library
                // uploads randomly generated data.
                out.write(buffer, 0, n);
                total += n;
                int percent = (int) (total * 100 / size);
                if (percent > lastPercent) {
                    lastPercent = percent;
                    SpeedTestReport report = new SpeedTestReport(total, System.nanoTime() - start);
                    for (ISpeedTestListener listener : listeners)
                        listener.onUploadProgress(percent, report);
                }
            }
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                for (ISpeedTestListener listener : listeners)
                    listener.onUploadError(SpeedTestError.INVALID_HTTP_RESPONSE, "HTTP " + code);
                return;
            }
            SpeedTestReport report = new SpeedTestReport(total, System.nanoTime() - start);
            for (ISpeedTestListener listener : listeners)
                listener.onUploadFinished(report);
        } catch (IOException e) {
            for (ISpeedTestListener listener : listeners)
                listener.onUploadError(SpeedTestError.SOCKET_ERROR, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
