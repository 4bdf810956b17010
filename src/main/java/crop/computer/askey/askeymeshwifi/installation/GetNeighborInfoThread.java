/*
 * Runs one neighbor-table request off the main thread and hands the outcome to a Handler, so the
 * caller reacts on that handler's thread. The thread keeps only the handler and the ip it was made
 * with. When the reply parses, the good-location Boolean is sent; a JSONException sends the
 * invalid-neighbor message with a null object instead. Start it with start(), since run() called
 * directly would do the request on the calling thread.
 */
package crop.computer.askey.askeymeshwifi.installation;

import android.os.Handler;

import crop.computer.askey.askeymeshwifi.model.MeshNeighborsInfo;
import crop.computer.askey.askeymeshwifi.utility.AdvancedCgiCmd;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import org.json.JSONException;

/**
 * Reads the 5G neighbor table of the node at ip and reports whether its link is good enough:
 * MESH_NEIGHBORS_ACCESS_FINISH with a Boolean, or INVALID_NEIGHBOR_MESSAGE when the table cannot be
 * read.
 */
public class GetNeighborInfoThread extends Thread {
    private static final String TAG = "LOG_TAG_" + GetNeighborInfoThread.class.getSimpleName();
    private static final int REQUEST_TIMEOUT = 5000;
    private Handler mHandler;
    private String mIp;

    public GetNeighborInfoThread(Handler handler, String ip) {
        this.mHandler = handler;
        this.mIp = ip;
    }

    @Override
    public void run() {
        // execute returns the reply text synchronously, so this thread waits here until the node
        // answers or REQUEST_TIMEOUT runs out.
        String response = AdvancedCgiCmd.execute(mIp, AdvancedCgiCmd.getCmd(AdvancedCgiCmd.MESH_NEIGHBOR), REQUEST_TIMEOUT);
        try {
            // An "error:..." reply from execute is not JSON either, so it also ends in the catch.
            MeshNeighborsInfo meshNeighborsInfo = new MeshNeighborsInfo(response);
            // Good when at least one neighbor is heard above -65 dBm, the cut-off MeshNetworkView
            // draws as a healthy link. No neighbor at all counts as poor.
            MessageHandler.sendMessage(mHandler, MessageHandler.MESH_NEIGHBORS_ACCESS_FINISH, meshNeighborsInfo.getIsGoodLocationStatus());
        } catch (JSONException e) {
            LOG.e(TAG, "invalid neighbor info from " + mIp);
            // The receiver gets a null object with this message, so it must not expect a value.
            MessageHandler.sendMessage(mHandler, MessageHandler.INVALID_NEIGHBOR_MESSAGE, null);
        }
    }
}
