/*
 * Searches the local network for mesh nodes by broadcasting a JSON request over UDP in three
 * rounds and relaying each reply string to a Handler. Each round opens its own broadcast socket
 * and sends the request to mBroadcastIP on mServicePort. It then holds the multicast lock while it
 * reads replies until 3 seconds pass with none, and finally closes the socket and releases the
 * lock. Messages carry MessageHandler codes: a status string first, MESH_NODE_DISCOVERED per
 * reply, PROGRESS_UPDATE after each round and DISCOVERY_FINISH at the end. Calling interrupt()
 * stops further rounds and silences every later message.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.net.wifi.WifiManager.MulticastLock;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

public class DiscoveryMeshNodeTask implements Runnable{
    public static final String AP_MESH_SEARCH = "{\"action\":\"AP-MESH-SEARCH\"}";
    private String TAG = "LOG_TAG_" + DiscoveryMeshNodeTask.class.getSimpleName();
    private Handler mHandler;
    private InetAddress mBroadcastIP;
    private int mServicePort;
    private boolean discoveryInterrupted = false;
    private MulticastLock mlock;
    private String mDiscoveryRequest = AP_MESH_SEARCH;

    public DiscoveryMeshNodeTask(Handler mHandler,
                                 InetAddress mBroadcastIP,
                                 int mServicePort,
                                 MulticastLock mlock){
        this.mHandler = mHandler;
        this.mBroadcastIP = mBroadcastIP;
        this.mServicePort = mServicePort;
        this.mlock = mlock;
    }

    /**
     * Only sets a flag. A receive already waiting runs until its timeout, and the loop then stops
     * before the next round. From then on sendMessage drops everything posted, including
     * DISCOVERY_FINISH.
     */
    public void interrupt(){
        this.discoveryInterrupted = true;
    }

    public void run(){
        LOG.e(TAG, "開始搜尋...");
        this.sendMessage(MessageHandler.GENERAL_STATUS, "開始搜尋...");

        for ( int i = 0; i < 3; i++ ) {
            if ( discoveryInterrupted ) {
                LOG.e(TAG, "discoveryInterrupted");
                break;
            }
            DatagramSocket socket = null;
            try {
                byte[] data;
                DatagramPacket packet;

                data = mDiscoveryRequest.getBytes();
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                packet = new DatagramPacket(data, data.length, mBroadcastIP, mServicePort);

                socket.send(packet);

                // Replies longer than 2048 bytes are cut to the buffer size.
                byte[] messageArray = new byte[2048];

                DatagramPacket receivePacket = new DatagramPacket(messageArray, messageArray.length);

                // The 3000 ms limit applies to each receive call, so a round ends only after 3
                // seconds with no reply; a steady flow of replies keeps the round going.
                socket.setSoTimeout(3000);
                boolean timeOut = false;
                // Built fresh each round, so a given reply triggers at most one resend per round.
                Set<String> heard = new HashSet<>();

                mlock.acquire();

                while (!timeOut){
                    try{
                        socket.receive(receivePacket);
                        String receive = new String(receivePacket.getData(), 0, receivePacket.getLength());
                        LOG.d(TAG, "feedback: " + receive);
                        // Each new reply sends the request again, which can draw more answers
                        // within the same round; a reply heard before does not, so a node that
                        // answers every search cannot keep the round going.
                        if (heard.add(receive)) socket.send(packet);
                        // Forwarded even when repeated, so the receiver may get the same reply
                        // string several times.
                        this.sendMessage(MessageHandler.MESH_NODE_DISCOVERED, receive);
                    }
                    catch (SocketTimeoutException e) {
                        // No reply within the timeout: stop waiting for this round
                        timeOut = true;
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

            // obj is the finished round index as an Integer: 0, 1, then 2.
            this.sendMessage(MessageHandler.PROGRESS_UPDATE, i);
            LOG.e(TAG, "PROGRESS_UPDATE");

        }// end of for loop

        this.sendMessage(MessageHandler.DISCOVERY_FINISH, null);

    }//end of run()

    public void sendMessage(int messageCode, Object obj) {
        if(!discoveryInterrupted){
            Message message = new Message();
            message.what = messageCode;
            message.obj = obj;
            if ( this.mHandler != null )
                this.mHandler.sendMessage(message);
        }
    }

}
