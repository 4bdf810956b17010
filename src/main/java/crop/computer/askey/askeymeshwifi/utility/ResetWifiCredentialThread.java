package crop.computer.askey.askeymeshwifi.utility;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.NvSet;

import org.json.JSONException;

/**
 * sends new wifi credentials and applies the AP wlan config
 */
public class ResetWifiCredentialThread extends Thread {

	private String TAG = "LOG_TAG_" + ResetWifiCredentialThread.class.getSimpleName();

	private Handler handler;

	private String mSsid;

	private String mKey;

	private String mEncryption;

	private String mFirstIp;

	private boolean isFwLessThen72 = false;

	public ResetWifiCredentialThread(Handler handler, String mFirstIp, String mSsid, String mKey,
	                                 String mEncryption, boolean isFwLessThen72) {
		LOG.i(TAG, "start : " + mSsid);
		this.handler = handler;
		this.mSsid = mSsid;
		this.mKey = mKey;
		this.mEncryption = mEncryption;
		this.mFirstIp = mFirstIp;
		this.isFwLessThen72 = isFwLessThen72;
	}

	public ResetWifiCredentialThread(Handler handler, String mFirstIp, String mSsid, String mKey, boolean isFwLessThen72) {
		LOG.i(TAG, "start : " + mSsid);
		this.handler = handler;
		this.mSsid = mSsid;
		this.mKey = mKey;
		// This constructor uses "WPA2+WPA(Mixed)" as the default encryption.
		this.mEncryption = "WPA2+WPA(Mixed)";
		this.mFirstIp = mFirstIp;
		this.isFwLessThen72 = isFwLessThen72;
	}

	/**
	 * Sets the credentials with the command matching the firmware version,
	 * then reports the result of applying the AP wlan config to the handler.
	 */
	@Override
	public void run() {
		LOG.i(TAG, "isFwLessThen72 :" + isFwLessThen72);
		String nvSet;
		String setResponse;
		// The same 30 s timeout applies to both the credential request and the apply request.
		int timeOut = 30 * 1000;
		// Older firmware uses the setWifiCredentials command and newer firmware uses
		// setMoreThen071WifiCredentials. Both paths always end with RESET_WIFI_CREDENTIAL_FINISH
		// carrying a boolean.
		if (isFwLessThen72) {
			nvSet = AdvancedCgiCmd.setWifiCredentials(mSsid, mKey, mEncryption);
			setResponse = AdvancedCgiCmd.execute(mFirstIp, nvSet, timeOut);
			applyWlanConfigForFwLessThen72(timeOut, setResponse);
		} else {
			nvSet = AdvancedCgiCmd.setMoreThen071WifiCredentials(mSsid, mKey, mEncryption);
			setResponse = AdvancedCgiCmd.execute(mFirstIp, nvSet, timeOut);
			applyWlanConfig(timeOut, setResponse);
		}

	}

	private void applyWlanConfigForFwLessThen72(int timeOut, String setResponse) {
		LOG.i(TAG, "nvSet :" + setResponse);
		// This is a plain substring test on the raw response for the quoted "ok" of the node's reply,
		// which execute's error strings ("error:not_ok_response") lack. Anything without it reports
		// false and the config is never applied.
		if (setResponse.contains("\"ok\"")) {
			String serviceCmd = AdvancedCgiCmd.setCmd("service=APwlancfg",
					"service=APwlancfg");
			String serviceApWlanConfig = AdvancedCgiCmd.execute(mFirstIp, serviceCmd, timeOut);
			LOG.i(TAG, "serviceApWlanConfig :" + serviceApWlanConfig);
			try {
				String apWlanConfigStatus = NvSet.getNvsetStatus(serviceApWlanConfig);
				LOG.i(TAG, "apWlanConfigStatus :" + apWlanConfigStatus);
				if (apWlanConfigStatus.equals("ok")) {
					MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, true);
				} else {
					MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
				}
			} catch (JSONException e) {
				LOG.i(TAG, "JSONException ：" + e);
				MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
			}


		} else {
			MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
		}
	}

	private void applyWlanConfig(int timeOut, String setResponse) {
		LOG.e(TAG, "cmd nvSet :" + setResponse);
		if (setResponse.contains("\"ok\"")) {
			// On newer firmware the apply request is prefixed with "app_set=1&".
			String serviceCmd = "app_set=1&" + AdvancedCgiCmd.setCmd("service=APwlancfg",
					"service=APwlancfg");
			String serviceApWlanConfig = AdvancedCgiCmd.execute(mFirstIp, serviceCmd, timeOut);
			LOG.i(TAG, "serviceApWlanConfig :" + serviceApWlanConfig);
			try {
				// Here a response containing socket_exception counts as success, unlike the
				// older-firmware path, where it falls through to JSON parsing.
				if (serviceApWlanConfig.contains("socket_exception")) {
					MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, true);
				} else {
					String apWlanConfigStatus = NvSet.getNvsetStatus(serviceApWlanConfig);
					LOG.i(TAG, "apWlanConfigStatus :" + apWlanConfigStatus);
					if (apWlanConfigStatus.equals("ok")) {
						MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, true);
					} else {
						MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
					}
				}

			} catch (JSONException e) {
				LOG.i(TAG, "JSONException :" + e);
				MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
			}
		} else {
			MessageHandler.sendMessage(handler, MessageHandler.RESET_WIFI_CREDENTIAL_FINISH, false);
		}
	}
}
