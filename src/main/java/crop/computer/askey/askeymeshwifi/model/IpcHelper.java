/*
 * Sends in-app broadcasts through LocalBroadcastManager, signalling either that data has changed
 * or that the device is on the wrong network. One instance is created on the first getInstance
 * call and reused after that. Receivers register for both actions in one call and are removed from
 * both in one call.
 */
package crop.computer.askey.askeymeshwifi.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class IpcHelper {
  public final static String ACTION_DATA_CHANGED = "update.ui.action";

  private static IpcHelper ipcHelper;
  private LocalBroadcastManager localBroadcastManager;
  private Context context;

  /**
   * Only the context passed on the first call is kept; later calls return the existing instance
   * and ignore their argument.
   */
  public static IpcHelper getInstance(Context context) {
    if (ipcHelper == null) {
      ipcHelper = new IpcHelper();
      ipcHelper.context = context;
      ipcHelper.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
    return ipcHelper;
  }


  public void notifyDataChanged() {
    Intent intent = new Intent(ACTION_DATA_CHANGED);
    localBroadcastManager.sendBroadcast(intent);
  }
  public static final String ACTION_WRONG_NETWORK = "wrong.ssid.action";
  public void notifyWrongNetwork() {
    Log.d("IpcHelper", "notifyWrongNetwork");
    Intent intent = new Intent(ACTION_WRONG_NETWORK);
    localBroadcastManager.sendBroadcast(intent);

  }

  /**
   * The same receiver is registered for both actions, so its onReceive must check the intent's
   * action to tell a data change from a wrong-network signal. A single unregister removes both
   * registrations.
   */
  public void registerDataChangedHelper(BroadcastReceiver receiver) {

    localBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_DATA_CHANGED));
    localBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_WRONG_NETWORK));
  }

  public void unregisterDataChangedHelper(BroadcastReceiver receiver) {
    localBroadcastManager.unregisterReceiver(receiver);
  }

  public static class IpcReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }
}
