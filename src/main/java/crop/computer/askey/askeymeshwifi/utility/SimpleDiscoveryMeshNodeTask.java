/*
 * Finds mesh nodes on the local Wi-Fi subnet by sending one UDP broadcast query and collecting the
 * replies. run() sends the query to the subnet broadcast address computed from DHCP info, then
 * holds a multicast lock while it receives. Each reply is posted as MESH_NODE_DISCOVERED, until no
 * datagram arrives within the wait timeout or interrupt() sets the flag. The socket is closed and
 * the lock released in a finally block before the finished message.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends one broadcast query to SERVICE_PORT and posts each reply as MESH_NODE_DISCOVERED.
 * Collection stops once no reply has arrived for 3 s.
 */
public class SimpleDiscoveryMeshNodeTask implements Runnable {

	/**
	 * This is a per-receive timeout, so it restarts after every reply; while replies keep arriving
	 * within 3 s, collection goes on.
	 */
	private static final int WAITING_TIMEOUT = 3000;

	/**
	 * DatagramSocket.receive drops any bytes of a datagram beyond the packet's length.
	 */
	private static final int BUFFER_CAPACITY = 2048;

	public static final String AP_MESH_SEARCH = "{\"action\":\"AP-MESH-SEARCH\"}";

	private String TAG = "LOG_TAG_" + SimpleDiscoveryMeshNodeTask.class.getSimpleName();

	private WifiManager wifiManager;

	private DatagramSocket broadcastSocket;

	private DatagramPacket broadcastPacket;

	private InetAddress broadcastIP;

	private int servicePort;

	private boolean isTerminated = false;

	private Handler handler;

	private WifiManager.MulticastLock lock;

	private String discoveryRequest = AP_MESH_SEARCH;

	public SimpleDiscoveryMeshNodeTask(Handler handler, WifiManager wifiManager) throws IOException {
		this.handler = handler;
		this.wifiManager = wifiManager;

		broadcastIP = getBroadcastAddress(wifiManager);
		servicePort = MessageHandler.SERVICE_PORT;
		// Created here, acquired only in receiveDiscoveryResponse, and released in run's finally
		// block if it is held.
		lock = wifiManager.createMulticastLock("test wifi");
	}

	/**
	 * Only sets the flag: a blocked receive keeps waiting for up to WAITING_TIMEOUT before the
	 * loop sees it, and the finished message is then skipped.
	 */
	public void interrupt() {
		isTerminated = true;
	}

	@Override
	public void run() {
		LOG.e(TAG, "start to discovery ...");
		sendMessage(MessageHandler.MESH_NODE_DISCOVERY_STARTED
				, "start to discovery ...");

		try {
			sendDiscoveryBroadcast();
			receiveDiscoveryResponse();
		} catch (IOException e) {
			LOG.e(TAG, "Exception: " + e.getMessage());
			sendMessage(MessageHandler.MESH_NODE_DISCOVERY_ERROR, null);
		} finally {
			LOG.e(TAG, "finally");
			broadcastSocket.close();
			if (lock.isHeld())
				lock.release();
		}

		// After an IOException, both MESH_NODE_DISCOVERY_ERROR and MESH_NODE_DISCOVERY_FINISHED are
		// sent unless the task was terminated.
		if (!isTerminated)
			sendMessage(MessageHandler.MESH_NODE_DISCOVERY_FINISHED, null);
	}

	private void sendDiscoveryBroadcast() throws IOException {
		// String.getBytes() without arguments uses the platform default charset.
		byte[] query = discoveryRequest.getBytes();
		broadcastPacket = new DatagramPacket(query, query.length, broadcastIP, servicePort);

		broadcastSocket = new DatagramSocket();
		broadcastSocket.setBroadcast(true);

		broadcastSocket.send(broadcastPacket);
	}

	private void receiveDiscoveryResponse() throws IOException {
		lock.acquire();
		byte[] buffer = new byte[BUFFER_CAPACITY];
		DatagramPacket packet = new DatagramPacket(buffer, BUFFER_CAPACITY);
		boolean isFinished = false;
		broadcastSocket.setSoTimeout(WAITING_TIMEOUT);
		while (!isFinished && !isTerminated) {
			try {
				broadcastSocket.receive(packet);
				// Only the first getLength() bytes of the buffer belong to the latest datagram.
				String response = new String(packet.getData(), 0, packet.getLength());
				LOG.d(TAG, "MESH_NODE_DISCOVERED: " + response);
				sendMessage(MessageHandler.MESH_NODE_DISCOVERED, response);
			} catch (SocketTimeoutException e) {
				LOG.d(TAG, "broadcast finished");
				isFinished = true;
			}
		}
	}

	public void sendMessage(int what, Object obj) {
		Message listMessage = new Message();
		listMessage.what = what;
		listMessage.obj = obj;

		// With a null handler every message is silently dropped.
		if (handler != null)
			handler.sendMessage(listMessage);
	}

	private InetAddress getBroadcastAddress(WifiManager wifi) throws IOException {
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
}
