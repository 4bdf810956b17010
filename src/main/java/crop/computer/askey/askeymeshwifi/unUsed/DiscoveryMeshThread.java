/*
 * Finds mesh access points by broadcasting a JSON search request over UDP to the current Wi-Fi
 * subnet for a number of rounds (five by default). Each round opens a new socket, sends once, then
 * collects replies until three seconds pass with none. The thread posts every step to the Handler:
 * status text, each reply string, and the finished round's index. Once the rounds end it posts
 * DISCOVERY_END, unless terminateDiscovery stopped the loop before the next round.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class DiscoveryMeshThread extends Thread {

    /**
     * Set by terminateDiscovery and checked before each round and after the loop.
     */
    private boolean isTerminated = false;

    private static final String AP_MESH_SEARCH = "{\"action\":\"AP-MESH-SEARCH\"}";

    private Handler mHandler;
    private WifiManager mWifiManager;
    private InetAddress mBroadcastIP;
    private int mServicePort;
    private String mDiscoveryRequest = AP_MESH_SEARCH;
    /**
     * The multicast lock is held only while receiving, so the Wi-Fi stack passes on broadcast
     * traffic it may otherwise filter.
     */
    private WifiManager.MulticastLock mlock;

    private int times;


    public DiscoveryMeshThread(Handler handler, WifiManager manager) throws IOException {
        this(handler, manager, 5);
    }

    public DiscoveryMeshThread(Handler handler, WifiManager manager, int sendTimes) throws IOException {
        mHandler = handler;
        mWifiManager = manager;
        // The address is fixed from the DHCP info at construction and is not recomputed if the
        // network changes.
        mBroadcastIP = getBroadcastAddress(manager);
        mServicePort = MessageHandler.SERVICE_PORT;
        mlock = mWifiManager.createMulticastLock("test wifi");
        times = sendTimes;
    }

    public void terminateDiscovery(){
        isTerminated = true;
        interrupt();
    }

    @Override
    public void run() {

        // The loop stops either after `times` rounds or at the first check after termination.
        for (int i = 0; !isTerminated && i < times; i++) {
            DatagramSocket udpSocket = null;
            try {
                byte[] request = mDiscoveryRequest.getBytes();
                udpSocket = new DatagramSocket();
                udpSocket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(
                        request, request.length, mBroadcastIP, mServicePort);

                sendMessage(DATA_RECEIVED, " 開始搜尋...");
                udpSocket.send(packet);

                // Each reply is cut to 2048 bytes. The buffer is reused within a round, and
                // getLength limits each string to the current reply.
                byte[] buffer = new byte[2048];
                DatagramPacket rpacket = new DatagramPacket(buffer, buffer.length);

                // The timeout applies to each receive, so every reply restarts the three-second
                // wait.
                udpSocket.setSoTimeout(3000);
                mlock.acquire();
                // Collect replies until no answer arrives within the timeout
                boolean receiveEnd = false;
                while (!receiveEnd) {
                    try {
                        sendMessage(DATA_RECEIVED, " 等待回覆...");
                        udpSocket.receive(rpacket);
                        String feedback =
                                new String(rpacket.getData(), 0, rpacket.getLength());
                        LOG.d("mesh_discovery", "feedback: " + feedback);
                        sendMessage(MESH_DATA, feedback);
                    } catch (SocketTimeoutException e) {
                        receiveEnd = true;
                    }
                }
            } catch (IOException e) {
            } finally {
                // Also after a failed send or receive, so that no socket or lock is kept.
                if (udpSocket != null) udpSocket.close();
                if (mlock.isHeld()) mlock.release();
            }
            // Posted after every round, including one that failed, with the round index as an
            // Integer.
            sendMessage(RECEIVE_END, i);
        }

        // After termination no DISCOVERY_END is posted, so the handler gets no end signal.
        if (isTerminated) {
            LOG.d("mesh_discovery", "discovery is terminated!!");
        } else {
            sendMessage(DISCOVERY_END, null);
        }

    }

    // Computes the broadcast address of the current Wi-Fi network
    private InetAddress getBroadcastAddress(WifiManager manager) throws IOException {
        DhcpInfo dhcp = manager.getDhcpInfo();
        int broadcast =
                (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // Takes the lowest byte first, since DhcpInfo keeps the first octet in the low byte.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    private void sendMessage(int type, Object obj) {
        Message m = new Message();
        m.what = type;
        m.obj = obj;
        mHandler.sendMessage(m);
    }

    /**
     * Message.what codes posted to the handler. MESH_DATA reuses the value from Dummy.
     */
    private static final int DATA_RECEIVED = 3;
    private static final int MESH_DATA = Dummy.MESH_DATA;
    private static final int RECEIVE_END = 4;
    private static final int DISCOVERY_END = 2;

}
