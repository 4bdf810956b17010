/*
 * Runs iperf speed tests against a device from a background AsyncTask. The worker first asks the
 * device over HTTP to enable its test server, then runs a download iperf process and an upload one
 * in turn. Each speed line, tagged "[DL]:" or "[UL]:", goes to the IperfCallback on the main
 * thread. A failure becomes one message containing "Error:", and the run then ends with finish, or
 * with abort if it was cancelled. The Iperf object holds one task and the callback that the task
 * reads when it reports.
 */
package crop.computer.askey.iperf;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class Iperf {

    private IperfTask iperfTask;
    private IperfCallback iperfCallback;
    private IperfHelper iperfHelper;


    /**
     * Gets the shared helper and calls init before any task can run. The helper later splits
     * command strings into tokens.
     */
    public Iperf(Context context) {
        iperfHelper = IperfHelper.getInstance(context);
        iperfHelper.init();
    }


    /**
     * Each call creates a new task, since an AsyncTask can be executed only once. The server IP
     * becomes the task's single parameter.
     */
    public void execute(String serverIp, IperfCallback iperfCallback) {
        this.iperfCallback = iperfCallback;
        iperfTask = new IperfTask();
        iperfTask.execute(serverIp);
    }


    /**
     * cancel(true) marks the task cancelled: the worker stops at iperf's next line and ends the
     * process, and onCancelled then calls abort.
     * Clearing the field makes isExecuting false at once.
     */
    public void cancel() {
        if (iperfTask != null) {
            iperfTask.cancel(true);
            iperfTask = null;
        }
    }

    public boolean isExecuting() {
        return iperfTask != null;
    }

    class IperfTask extends AsyncTask<String, String, String> {

        /**
         * Written by the worker thread while iperf runs, and read on the main thread by
         * onCancelled or onPostExecute to end any process still alive.
         */
        Process process = null;
        String serverIp = "";

        private String getDlIperfCommand() {
            // With -i 1 iperf reports each second, and -f m reports in Mbits/sec: the interval and
            // unit that SpeedInfo parses.
            return String.format(Locale.US, "iperf -c %s -i 1 -f m", serverIp);
        }

        private String getUlIperfCommand() {
            return String.format(Locale.US, "iperf -c %s -i 1 -r -f m", serverIp);
        }

        private void startDeviceTestServer() throws IOException {
            String url = String.format(Locale.US, "http://%s/status.cgi?askeyappwland400=&service=iperf&act=nvset", serverIp);
            String response = startConnectionByUrl(url);
            // A non-200 reply reads as an empty string, so it also fails this check and ends the
            // run with the error message.
            if (!response.contains("ok")) {
                throw new IOException();
            }
        }

        private String startConnectionByUrl(String url) throws IOException {

            // Uses 30-second connect and read timeouts. The body is read in 2 KB chunks and
            // decoded with the platform default charset.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            int timeOut = 30000;
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            con.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like" +
                    " Gecko) Chrome/46.0.2490.71 Safari/537.36");

            int code = con.getResponseCode();
            if (code == 200) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                ByteArrayOutputStream boutputStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    boutputStream.write(buffer, 0, len);
                }
                byte[] data = boutputStream.toByteArray();
                return new String(data);
            } else {
                return "";
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Set before any command is formatted, because the command builders read this field.
            serverIp = params[0];

            // The steps run in order and each one blocks until its request or process ends, so
            // upload starts only after the download output is exhausted.
            try {
                startDeviceTestServer();

                startDownloadSpeedTest();

                startUploadSpeedTest();

                return "finish";

            } catch (IOException e) {
                publishProgress("Error: error occurred while accessing system resources, please reboot and try " +
                        "again.");
            }

            return null;
        }

        private void startDownloadSpeedTest() throws IOException {
            String iperfCmd = getDlIperfCommand();
            publishSpeedUpdate(0, iperfCmd);
        }

        private void startUploadSpeedTest() throws IOException {
            String iperfCmd = getUlIperfCommand();
            publishSpeedUpdate(1, iperfCmd);
        }

        // type 0: download, 1: upload
        private void publishSpeedUpdate(int type, String iperfCmd) throws IOException {
            // A cancelled task starts no further iperf run.
            if (isCancelled()) return;
            List<String> commands = iperfHelper.getTokenList(iperfCmd);
            // Standard error is merged into standard output, so iperf's messages pass through the
            // same reader and line filter.
            process = new ProcessBuilder()
                    .command(commands)
                    .redirectErrorStream(true)
                    .start();

            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (!isCancelled() && (line = reader.readLine()) != null) {
                // Only lines that pass the helper's check are sent. The five-character tag is what
                // SpeedInfo.parseDeviceSpeed reads and strips.
                if (IperfHelper.isSpeedInfo(line)) {
                    if (type == 0) {
                        publishProgress("[DL]:" + line);
                    } else {
                        publishProgress("[UL]:" + line);
                    }
                }
            }
            reader.close();
            process.destroy();
            process = null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Runs on the main thread: any string containing "Error:" goes to error, and every
            // other string goes to update.
            String raw = values[0];
            if (iperfCallback != null) {
                if (raw.contains("Error:")) {
                    iperfCallback.error(raw);
                } else {
                    iperfCallback.update(raw);
                }
            }
        }


        @Override
        public void onCancelled() {
            if (process != null) {
                process.destroy();
                try {
                    // Waits on the main thread for the process to exit before abort is sent.
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (iperfCallback != null) {
                iperfCallback.abort();
            }
        }

        @Override
        public void onPostExecute(String s) {
            // Runs after doInBackground returns, whether it returned "finish" or returned null
            // after an error.
            if (process != null) {
                process.destroy();
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (iperfCallback != null) {
                iperfCallback.finish("done");
            }
        }
    }

    /**
     * All four methods are called from AsyncTask callbacks, so they run on the main thread.
     */
    public interface IperfCallback {

        void update(String raw);

        void finish(String result);

        void abort();

        void error(String errorMsg);
    }
}
