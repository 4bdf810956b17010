/*
 * Asks ConnectivityManager for the active network and reports whether it is connected; with no
 * active network the answer is false.
 */
package crop.computer.askey.askeymeshwifi.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WiFiHelper {

    /**
     * True when the phone has an active network that is connected. It does not check that the
     * network reaches the internet.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, hence the null check
        // on the next line.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
