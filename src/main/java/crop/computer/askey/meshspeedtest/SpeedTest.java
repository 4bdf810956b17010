/*
 * Base of both speed tests: holds the context, the server IP and the listener, and leaves start,
 * stop and isTesting to each subclass.
 */
package crop.computer.askey.meshspeedtest;

import android.content.Context;

public abstract class SpeedTest {
    protected SpeedTestCallback speedTestCallback;
    protected Context context;
    protected String serverIp;

    public SpeedTest(Context context, String ip, SpeedTestCallback speedTestCallback) {
        this.context = context;
        this.serverIp = ip;
        this.speedTestCallback = speedTestCallback;
    }


    public abstract void start();

    public abstract void stop();

    public abstract boolean isTesting();

    /**
     * testName is the subclass's constant, so one listener can tell the device and internet tests
     * apart.
     */
    public interface SpeedTestCallback {

        void onDlUpdate(String testName, SpeedInfo speedInfo);

        void onUlUpdate(String testName, SpeedInfo speedInfo);

        void onFinish(String testName, String result);

        void onStop(String testName);

        void onError(String testName, String errorMsg);

    }
}
