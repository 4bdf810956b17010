/*
 * Runs one polling pass over a mesh network on its own thread and reports progress through a
 * Handler. For each node IP it sends a series of AdvancedCgiCmd requests, fills a Mesh and adds it
 * to the caller's shared tempMeshList. Then it runs only the optional steps switched on in
 * PollingOptions; these read the node at index 0 or loop over the list built in the first step.
 * Results go into the Mesh objects and into static fields of DashboardActivity, each followed by a
 * handler message. terminate() makes the remaining steps skip their work.
 */
package crop.computer.askey.askeymeshwifi.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.dashboard.parentalControl.ParentalControlsConfig;
import crop.computer.askey.askeymeshwifi.model.GuestWifiConfig;
import crop.computer.askey.askeymeshwifi.model.Mesh;
import crop.computer.askey.askeymeshwifi.model.MeshPortStatus;
import crop.computer.askey.askeymeshwifi.model.NvSet;
import crop.computer.askey.askeymeshwifi.model.RGConnected;
import crop.computer.askey.askeymeshwifi.model.Wlvwlan2g;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingMeshNetworkThread extends Thread {

	private final static String TAG = "LOG_TAG_" + PollingMeshNetworkThread.class.getSimpleName();

	/**
	 * Passed as the timeout to every AdvancedCgiCmd.execute call in this pass.
	 */
	private static final int REQUEST_TIMEOUT = 5000;

	// A setting: the system property PING_HOST points the internet check elsewhere.
	private static final String PING_HOST = System.getProperty("PING_HOST", "8.8.8.8");

	private PollingOptions options;

	/**
	 * Set from another thread by terminate() and checked between nodes, loop iterations and
	 * optional steps, so a request already under way still finishes.
	 */
	private boolean isTerminated;

	public PollingMeshNetworkThread(PollingOptions options) {
		super();
		this.options = options;
		isTerminated = false;
	}

	/**
	 * Besides setting the flag, this interrupts the thread; the current request completes and each
	 * later check skips what is left.
	 */
	public void terminate() {
		isTerminated = true;
		interrupt();
	}

	private void sendErrorMessage() {
		sendMessage(MessageHandler.POLLING_FAILURE, null);
	}

	private void updateAllPart() throws JSONException {
		// With a null or empty ipList nothing is sent, not even the completion message
		// POLLING_SUCCESS.
		if (options.ipList == null || options.ipList.size() <= 0)
			return;
		// The essential part must run first, because every optional step reads tempMeshList as it
		// fills it.
		updateEssentialPart();
		updateOptionalPart();
		sendCompleteMessage();
	}

	private void updateEssentialPart() throws JSONException {
		pollBasicInfoOfMeshNetwork();
	}

	private void updateOptionalPart() throws JSONException {
		if (options.isUpdateGuestWifiStatusNeeded)
			requestGuestWifiConfig();

		if (options.isPollingNeighborInfoNeeded)
			pollNeighborInfo();

		if (options.isPollingMeshRoutingInfoNeeded)
			pollMeshRoutingInfo();

		if (options.isUpdateInternetStatusNeeded)
			pingInternetStatus();

		if (options.isUpdateParentalControlsStatusNeeded)
			requestParentalControlsConfig();
	}

	private void requestParentalControlsConfig() throws JSONException {
		LOG.e(TAG, "requestParentalControlsConfig()");
		// The query goes only to the node at index 0, the one
		// addToMeshListAndArrangeRGConnectedAtFirst puts at the front; with an empty list nothing
		// is requested or sent.
		if (!isTerminated && 0 < options.tempMeshList.size()) {
			String ip = options.tempMeshList.get(0).getIP();
			String parentalControlsCmd = AdvancedCgiCmd.getParentControlCmd();
			String parentalControlsJson = AdvancedCgiCmd.execute(ip, parentalControlsCmd, REQUEST_TIMEOUT);
			ParentalControlsConfig parentalControlsConfig = new ParentalControlsConfig(parentalControlsJson);
			// The parsed list is stored in the static field before the message is sent, so a
			// receiver of PARENTAL_CONTROLS_INFO_RECEIVED can read it.
			DashboardActivity.tempControlDeviceList = parentalControlsConfig.getFilteredDeviceList();
			LOG.e(TAG, "controlDeviceList:" + DashboardActivity.tempControlDeviceList.size());
			sendMessage(MessageHandler.PARENTAL_CONTROLS_INFO_RECEIVED, null);
		}
	}

	private void sendCompleteMessage() {
		// A terminated pass ends without POLLING_SUCCESS.
		if (!isTerminated)
			sendMessage(MessageHandler.POLLING_SUCCESS, null);
	}

	private void pollBasicInfoOfMeshNetwork() throws JSONException {
		// MESH_SYSINFO_RECEIVED is sent for every polled IP, including nodes that were not added to
		// the list because their MAC was null or a duplicate.
		for (int i = 0; !isTerminated && i < options.ipList.size(); i++) {
			// A new Mesh is built per IP and handed through each request in order; the stored-name
			// lookup uses whatever MAC the Mesh holds after the three requests before it.
			Mesh mesh = new Mesh();
			String ip = options.ipList.get(i);
			requestMeshSysInfo(ip, mesh);
			requestMeshRGConnectedStatus(ip, mesh);
			requestEtherSpeedToRG(ip, mesh);
			requestMeshMeshBlockingStatus(ip, mesh);
			setStoredMeshName(mesh);
			requestDeviceStaInfo2G(ip, mesh);
			requestDeviceStaInfo5G(ip, mesh);
			requestDeviceGuestInfo2G(ip, mesh);
			requestDeviceGuestInfo5G(ip, mesh);
			addToMeshListAndArrangeRGConnectedAtFirst(mesh);

			sendMessage(MessageHandler.MESH_SYSINFO_RECEIVED, mesh.getMAC());
		}
	}

	private void requestMeshSysInfo(String ip, Mesh mesh) throws JSONException {
		String getSysInfoCmd = AdvancedCgiCmd.getCmd("sysinfo");
		String sysInfo = AdvancedCgiCmd.execute(ip, getSysInfoCmd, REQUEST_TIMEOUT);
		Log.d(TAG, "requestMeshSysInfo getSysInfoCmd: " + getSysInfoCmd);
		Log.d(TAG, "requestMeshSysInfo sysInfo: " + sysInfo);
		mesh.setSysInfo(sysInfo);
	}

	private void requestMeshRGConnectedStatus(String ip, Mesh mesh) throws JSONException {
		String getRGConnectedCmd = AdvancedCgiCmd.getCmd("RG_Connected");
		String rgConnected = AdvancedCgiCmd.execute(ip, getRGConnectedCmd, REQUEST_TIMEOUT);
		Log.d(TAG, "requestMeshRGConnectedStatus getRGConnectedCmd: " + getRGConnectedCmd);
		Log.d(TAG, "requestMeshRGConnectedStatus rgConnected: " + rgConnected);
		mesh.setIsConnectedToRG(RGConnected.isRGConnected(rgConnected));
	}

	/**
	 * Returns "0" unless one of the two ports is marked "(RG connected)". Example: etherSpeed1
	 * "1000M (RG connected)" and etherSpeed2 "0" give "1000M". If both are marked, etherSpeed2
	 * wins because it is checked second. Unlike the other request methods, a JSON failure here is
	 * logged and leaves "0" rather than ending the pass.
	 */
	private void requestEtherSpeedToRG(String ip, Mesh mesh) {
		String getEtherSpeedToRGCmd = AdvancedCgiCmd.getCmd("etherSpeed");
		String etherSpeedToRGStr = AdvancedCgiCmd.execute(ip, getEtherSpeedToRGCmd, REQUEST_TIMEOUT);
		String etherSpeedToRG = "0";
		LOG.e(TAG, "etherSpeedStr :" + etherSpeedToRGStr);
		try {
			JSONObject nodes = new JSONObject(etherSpeedToRGStr).getJSONObject("etherSpeed");
			String etherSpeedStr1 = nodes.getString("etherSpeed1");
			String etherSpeedStr2 = nodes.getString("etherSpeed2");
			if (etherSpeedStr1.contains("(RG connected)") || etherSpeedStr2.contains("(RG connected)")) {
				if (etherSpeedStr1.contains("(RG connected)")) {
					etherSpeedToRG = etherSpeedStr1;
				}

				if (etherSpeedStr2.contains("(RG connected)")) {
					etherSpeedToRG = etherSpeedStr2;
				}
				// Strips the marker and trims the surrounding spaces so only the speed text is
				// stored.
				etherSpeedToRG = etherSpeedToRG.replace("(RG connected)", "").trim();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, String.format(Locale.US,
					"mesh[%s]: set setEtherSpeedToRG failed => etherSpeedToRG: %s ", ip, etherSpeedToRG));
		}

		mesh.setEtherSpeedToRG(etherSpeedToRG);
		Log.e(TAG, "etherSpeedToRG: " + etherSpeedToRG);
	}

	private void requestMeshMeshBlockingStatus(String ip, Mesh mesh) {
		String getMeshPortStatusCmd = AdvancedCgiCmd.getCmd("meshPortStatus");
		String meshBlockingResponse = AdvancedCgiCmd.execute(ip, getMeshPortStatusCmd, REQUEST_TIMEOUT);
		// An io_exception is reported with IO_EXCEPTION, but parsing still goes ahead and
		// meshBlocking falls back to false.
		if (meshBlockingResponse.equals("error:io_exception")) {
			sendMessage(MessageHandler.IO_EXCEPTION, ip);
		}
		// Stays false when parsing throws, so a node with an unreadable reply counts as not
		// blocking.
		boolean meshBlocking = false;

		try {
			meshBlocking = MeshPortStatus.isMeshBlocking(meshBlockingResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, String.format(Locale.US,
					"mesh[%s]: set isMeshBlocking failed => meshBlocking: %b ", ip, false));
		}
		mesh.setMeshBlocking(meshBlocking);
		Log.e(TAG, "isMeshBlocking: " + meshBlocking);
	}

	private void setStoredMeshName(Mesh mesh) {
		String meshName = Utility.getMeshName(options.application, mesh.getMAC());
		mesh.setmName(meshName);
	}

	private void requestDeviceStaInfo2G(String ip, Mesh mesh) throws JSONException {
		String stainfoCmd2 = AdvancedCgiCmd.getCmd("get_stainfo");
		String staInfo = AdvancedCgiCmd.execute(ip, stainfoCmd2, REQUEST_TIMEOUT);
		mesh.setStaInfo(staInfo);

		mesh.setDevices(options.application);
	}

	private void requestDeviceStaInfo5G(String ip, Mesh mesh) throws JSONException {
		String stainfoCmd5 = AdvancedCgiCmd.getCmd("get_stainfo5g");
		String staInfo5g = AdvancedCgiCmd.execute(ip, stainfoCmd5, REQUEST_TIMEOUT);
		mesh.setStaInfo5G(staInfo5g);

		mesh.setDevices5g(options.application);
	}

	private void requestDeviceGuestInfo2G(String ip, Mesh mesh) throws JSONException {
		String guestInfo2 = requestDeviceGuestInfo("2G", ip);
		mesh.setGuest2g(options.application, guestInfo2);
	}

	private void requestDeviceGuestInfo5G(String ip, Mesh mesh) throws JSONException {
		String guestInfo5 = requestDeviceGuestInfo("5G", ip);
		mesh.setGuest5g(options.application, guestInfo5);
	}

	/**
	 * Reads guest-client info in two requests: first selects the virtual interface (wlan1-va0 for
	 * "2G", wlan0-va0 for any other band), then, only if NvSet.isSetOK accepts that reply, fetches
	 * get_vapstainfo. If the select is rejected, the empty string is returned.
	 */
	private String requestDeviceGuestInfo(String band, String ip) throws JSONException {
		String guestInfo = "";
		String result;
		if (band.equals("2G")) {
			result = AdvancedCgiCmd.execute(ip, AdvancedCgiCmd.setCmd("vapInfo=wlan1-va0", null), REQUEST_TIMEOUT);
		} else {
			result = AdvancedCgiCmd.execute(ip, AdvancedCgiCmd.setCmd("vapInfo=wlan0-va0", null), REQUEST_TIMEOUT);
		}

		if (NvSet.isSetOK(result)) {
			guestInfo = AdvancedCgiCmd.execute(ip, AdvancedCgiCmd.getCmd("get_vapstainfo"), REQUEST_TIMEOUT);
		}

		return guestInfo;
	}

	/**
	 * Nodes with a null MAC, or already in the list by Mesh.equals, are left out. A node connected
	 * to the RG and not mesh-blocking goes to index 0 and every other node is appended. For
	 * example, [A] plus such a node B becomes [B, A]; a later such node C would then push B back.
	 */
	private void addToMeshListAndArrangeRGConnectedAtFirst(Mesh mesh) {
		if (mesh.getMAC() != null && !options.tempMeshList.contains(mesh)) {
			if (mesh.isConnectedToRG() && !mesh.isMeshBlocking()) {
				options.tempMeshList.add(0, mesh);
			} else {
				options.tempMeshList.add(mesh);
			}
		}
		Log.d(TAG, "meshesList : " + options.tempMeshList.size());
	}

	private void requestGuestWifiConfig() throws JSONException {
		// As with parental controls, only the node at index 0 is queried; the result replaces the
		// static mainGuestWifiConfig and no message is sent.
		if (!isTerminated && 0 < options.tempMeshList.size()) {
			String ip = options.tempMeshList.get(0).getIP();
			String cmd = AdvancedCgiCmd.getCmd("wlvwlan2g");
			String respond = AdvancedCgiCmd.execute(ip, cmd, REQUEST_TIMEOUT);
			Wlvwlan2g wlvwlan2g = new Wlvwlan2g(respond);
			DashboardActivity.mainGuestWifiConfig = new GuestWifiConfig(wlvwlan2g);
		}
	}

	private void pollNeighborInfo() {
		// Updates the Mesh objects already in the list in place; the size is re-read on each
		// iteration.
		for (int i = 0; !isTerminated && i < options.tempMeshList.size(); i++) {
			Mesh mesh = options.tempMeshList.get(i);
			String neighborTable = AdvancedCgiCmd.execute(
					mesh.getIP(), AdvancedCgiCmd.getCmd("meshNeighbor5g"), REQUEST_TIMEOUT);
			mesh.setNeighborTable(neighborTable);
		}
	}

	private void pollMeshRoutingInfo() {
		for (int i = 0; !isTerminated && i < options.tempMeshList.size(); i++) {
			Mesh mesh = options.tempMeshList.get(i);
			String meshRoutingTable = AdvancedCgiCmd.execute(mesh.getIP(), AdvancedCgiCmd.getCmd("meshRouting5g"), REQUEST_TIMEOUT);
			mesh.setMeshRoutingTable(meshRoutingTable);
		}
	}

	private void pingInternetStatus() {
		if (!isTerminated) {
			// This uses the TCP check. The result is stored in the shared static and sent as
			// PING_FINISHED.
			DashboardActivity.isOnline = isOnline();
			sendMessage(MessageHandler.PING_FINISHED, DashboardActivity.isOnline);
		}
	}

	/**
	 * Runs PingProcess against PING_HOST; any exception, including a failing process start, yields
	 * false. It also writes the shared DashboardActivity.isOnline.
	 */
	private boolean isOnlineByPing() {
		boolean isOnline = false;
		try {
			PingProcess pingProcess = new PingProcess(PING_HOST);
			pingProcess.ping();
			isOnline = pingProcess.isReachable();
			DashboardActivity.isOnline = isOnline;
		} catch (Exception e) {
			isOnline = false;
		}
		return isOnline;
	}

	/**
	 * Checks internet access by opening a TCP connection to the DNS port of PING_HOST.
	 */
	private boolean isOnline() {
		try {
			// Connect timeout in milliseconds. Port 53 is the DNS port, so a successful TCP
			// handshake counts as online; any IOException, including a timeout, counts as offline.
			int timeoutMs = 1500;
			Socket sock = new Socket();
			SocketAddress sockaddr = new InetSocketAddress(PING_HOST, 53);

			sock.connect(sockaddr, timeoutMs);
			sock.close();

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		try {
			// A JSONException from any step ends the pass with POLLING_FAILURE and no
			// POLLING_SUCCESS. Other exceptions are not caught here.
			updateAllPart();
		} catch (JSONException e) {
			sendErrorMessage();
		}
	}

	/**
	 * Every message of the pass goes to the handler passed in through PollingOptions.
	 */
	private void sendMessage(int what, Object obj) {
		MessageHandler.sendMessage(options.handler, what, obj);
	}

	/**
	 * Carries the inputs of one pass. The need* methods switch on optional steps, which all start
	 * off, so they must be called before the thread starts. The outer class reads the private
	 * flags directly.
	 */
	public static class PollingOptions {

		final Application application;
		final Handler handler;
		final List<String> ipList;
		final List<Mesh> tempMeshList;
		private boolean isUpdateGuestWifiStatusNeeded = false;
		private boolean isUpdateInternetStatusNeeded = false;
		private boolean isUpdateParentalControlsStatusNeeded = false;
		private boolean isPollingNeighborInfoNeeded = false;
		private boolean isPollingMeshRoutingInfoNeeded = false;

		public PollingOptions(Context context, Handler handler
				, List<String> ipList, List<Mesh> tempMeshList) throws Exception {
			// Only an Activity is accepted, and just its Application is kept for the name and
			// device lookups; any other Context throws.
			if (!(context instanceof Activity))
				throw new Exception("Not Activity Context Exception");
			this.application = ((Activity) context).getApplication();
			this.handler = handler;
			// Both lists are stored as given, so the thread adds nodes to the caller's own
			// tempMeshList.
			this.ipList = ipList;
			this.tempMeshList = tempMeshList;
		}

		public void needUpdataGuestWifiStatus() {
			isUpdateGuestWifiStatusNeeded = true;
		}

		public void needUpdateInternetStatus() {
			isUpdateInternetStatusNeeded = true;
		}

		public void needUpdateParentalControlsStatus() {
			isUpdateParentalControlsStatusNeeded = true;
		}

		public void needToPollingNeighborInfo() {
			isPollingNeighborInfoNeeded = true;
		}

		public void needToPollingMeshRoutingInfo() {
			isPollingMeshRoutingInfoNeeded = true;
		}
	}
}
