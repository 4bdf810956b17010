/*
 * Runs the device's own internet speed test over HTTP from an AsyncTask. The worker asks the
 * device to start the test, then polls its status 100 times, pausing 100 ms before each request,
 * and publishes each response behind a counter such as "[  7] ". On the main thread each response
 * is parsed into SpeedInfo and sent to the callback as a download update when its status is at
 * most 1, otherwise as an upload update. Messages containing "Error:" go to onError, cancellation
 * goes to onStop, and a normal end goes to onFinish with "finish".
 */
package crop.computer.askey.meshspeedtest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class InternetSpeedTest extends SpeedTest {

    public static final String INTERNET_SPEED_TEST = "internet_speed_test";
    private InternetSpeedTestTask internetSpeedTestTask;
    private static final String TAG = InternetSpeedTest.class.getSimpleName();

    public InternetSpeedTest(Context context, String serverIp, SpeedTestCallback speedTestCallback) {
        super(context, serverIp, speedTestCallback);
    }

    @Override
    public void start() {
        internetSpeedTestTask = new InternetSpeedTestTask();
        internetSpeedTestTask.execute();
    }

    @Override
    public void stop() {
        // Start must have run first, because the task field is set only there. cancel(true) also
        // interrupts the worker, which makes a pending sleep throw InterruptedException.
        internetSpeedTestTask.cancel(true);
    }

    @Override
    public boolean isTesting() {
        return false;
    }

    class InternetSpeedTestTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                startInternetTestServer();
                startDetectInternetSpeed();
                return "finish";
            } catch (IOException e) {
                publishProgress("Error: IOException occurred");
            } catch (InterruptedException e) {
                publishProgress("Error: InterruptedException occurred");
            }
            // After an error the published "Error:" string goes to onError, and null sends no onFinish.
            return null;
        }

        private void startDetectInternetSpeed() throws IOException, InterruptedException {
            String urlStr = String.format(Locale.US,
                    "http://%s/status.cgi?askeyappwland400=&nvget=speedTestData", serverIp);
            Log.d(TAG, "startDetectInternetSpeed urlStr:" + urlStr);
            int testCount = 100;
            String response;
            for (int i = 0; i < testCount; i++) {

                if (isCancelled()) {
                    break;
                }
                // The run lasts at least 100 × 100 ms = 10 s, plus the time each request takes.
                Thread.sleep(100);
                response = startConnectionByUrl(urlStr);
                // %3d pads the count to three characters, so the prefix is always five characters
                // plus a space, as in "[  7] " or "[100] ". parseForInternetSpeedTest relies on
                // those fixed offsets.
                publishProgress(String.format(Locale.US, "[%3d] %s", i + 1, response));
                Log.d(TAG, "startDetectInternetSpeed response :" + response);
            }
        }

        private void startInternetTestServer() throws IOException {
            String urlStr = String.format(Locale.US,
                    "http://%s/status.cgi?askeyappwland400=&service=startspeedtest&act=nvset", serverIp);
            String response = startConnectionByUrl(urlStr);
            Log.d(TAG, "startInternetTestServer urlStr:" + urlStr);
            Log.d(TAG, "startInternetTestServer response :" + response);
            // Any reply without "ok", including the empty string from a non-200 response, becomes
            // an IOException and the error message.
            if (!response.contains("ok")) {
                throw new IOException();
            }
        }

        private String startConnectionByUrl(String urlStr) throws IOException {
            // Same request as in Iperf: 30-second timeouts, 2 KB reads, the platform default
            // charset, and an empty string for a non-200 response.
            HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
            int timeOut = 30000;
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.addRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like" +
                            " Gecko) Chrome/46.0.2490.71 Safari/537.36");

            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int len;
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
        protected void onPostExecute(String s) {
            if (speedTestCallback != null && s != null) {
                speedTestCallback.onFinish(INTERNET_SPEED_TEST, s);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Log.d(TAG, "onProgressUpdate " + values);
            if (speedTestCallback != null) {
                String raw = values[0];
                Log.e(TAG, "update raw: " + raw);
                if (raw.contains("Error:")) {
                    speedTestCallback.onError(INTERNET_SPEED_TEST, raw);
                    return;
                }
                SpeedInfo speedInfo = SpeedInfo.parseForInternetSpeedTest(raw);
                // Status 0 and 1 count as download. A parsing failure also yields type 0, so it
                // arrives as a download update with zero speed.
                if (speedInfo.type <= 1) {
                    speedTestCallback.onDlUpdate(INTERNET_SPEED_TEST, speedInfo);
                } else {
                    speedTestCallback.onUlUpdate(INTERNET_SPEED_TEST, speedInfo);
                }
            }

        }

        @Override
        protected void onCancelled(String s) {
            if (speedTestCallback != null) {
                speedTestCallback.onStop(INTERNET_SPEED_TEST);
            }
        }
    }

}
