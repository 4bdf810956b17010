/*
 * Looks for mesh nodes on the local Wi-Fi network by UDP broadcast and reports the result through
 * Callback. check works out the broadcast address, creates a multicast lock and starts FindApTask
 * on a new thread. The task sends a JSON search request to MessageHandler.SERVICE_PORT and
 * collects replies until three seconds pass without one. It then calls back once, either with the
 * last reply parsed as BroadcastMeshInfo or with a failure. The callbacks run on that worker
 * thread, not on the caller's thread.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

public class ConnectedCheckModel {
    private static final String TAG = ConnectedCheckModel.class.getSimpleName();

    public interface Callback{
        void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo);

        void onFoundApFail();
    }

    /**
     * If the broadcast address cannot be obtained, the exception is only printed and neither
     * callback method is ever called, so a caller waiting on the callback gets no answer.
     */
    public static void check(Context context, Callback callback){
        Log.d(TAG, "check: ");
        WifiManager wifi=(WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            InetAddress broadcastAddress = FunctionModel.getBroadcastAddress(wifi);
            // The lock is only created here; FindApTask acquires it just before receiving and
            // releases it in its finally block.
            WifiManager.MulticastLock mlock = wifi.createMulticastLock("DiscoveryMesh");
            new Thread(new FindApTask(broadcastAddress, MessageHandler.SERVICE_PORT, mlock, callback)).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class FindApTask implements Runnable {
        private String TAG = "LOG_TAG_" + FindApTask.class.getSimpleName();
        public static final String AP_MESH_SEARCH = "{\"action\":\"AP-MESH-SEARCH\"}";
        private InetAddress mBroadcastIP;
        private int mServicePort;
        private WifiManager.MulticastLock mlock;
        /**
         * Checked only at the start of each pass of the loop in run, so interrupt cannot end a
         * receive that is already waiting.
         */
        private boolean discoveryInterrupted = false;
        private String mDiscoveryRequest = AP_MESH_SEARCH;

        private Callback callback;

        public FindApTask(InetAddress broadcastAddress, int servicePort, WifiManager.MulticastLock lock, Callback callback) {
            mBroadcastIP = broadcastAddress;
            mServicePort = servicePort;
            mlock = lock;
            this.callback = callback;
        }

        public void interrupt() {
            discoveryInterrupted = true;
        }

        @Override
        public void run() {
            LOG.e(TAG, "開始搜尋...");
            BroadcastMeshInfo broadcastMeshInfo = null;
            // The loop makes exactly one pass; if interrupt was called first, break leaves it
            // before any socket is opened.
            for (int i = 0; i < 1; i++) {
                if (discoveryInterrupted) {
                    LOG.e(TAG, "discoveryInterrupted");
                    break;
                }
                DatagramSocket socket = null;
                try {
                    byte[] requestByte = mDiscoveryRequest.getBytes();
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    DatagramPacket packet = new DatagramPacket(requestByte, requestByte.length, mBroadcastIP, mServicePort);
                    socket.send(packet);
                    byte[] buffer = new byte[2048];
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    // Each receive waits at most 3000 ms, and the wait starts again after every
                    // reply.
                    socket.setSoTimeout(3000);
                    mlock.acquire();
                    // keep collecting replies until no node answers within the timeout
                    boolean read = false;
                    Set<String> heard = new HashSet<>();
                    while (!read) {
                        try {
                            socket.receive(reply);
                            String replyString = new String(reply.getData(), 0, reply.getLength());
                            // only a new reply sends the search again
                            if (heard.add(replyString)) socket.send(packet);
                            // Each reply replaces the previous result, so when several nodes
                            // answer, the last one received is reported. A repeated reply still
                            // extends the wait but sends nothing more. Replies that keep arriving
                            // less than three seconds apart keep the loop running.
                            broadcastMeshInfo = new BroadcastMeshInfo(replyString);
                        } catch (SocketTimeoutException ignored) {
                            read = true;
                        }
                    }
                } catch (SocketException e) {
                    LOG.e(TAG, "SocketException");
                } catch (IOException e) {
                    LOG.e(TAG, "IOException");
                } finally {
                    // Also after a failed send or receive, so that no socket or lock is kept.
                    if (socket != null) socket.close();
                    if (mlock.isHeld()) mlock.release();
                }
                LOG.e(TAG, "PROGRESS_UPDATE");
            }
            // broadcastMeshInfo stays null only when no reply was parsed, so both silence and a
            // socket error before the first reply end in onFoundApFail.
            if (broadcastMeshInfo == null) {
                callback.onFoundApFail();
            } else {
                callback.onFoundApSuccess(broadcastMeshInfo);
            }
        }
    }
}
