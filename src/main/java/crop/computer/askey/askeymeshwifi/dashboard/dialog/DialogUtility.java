/*
 * Builds two alert dialogs from string resources for a given activity, without showing them, so
 * callers must call show() on the result. One reports missing internet access and offers the
 * system Wi-Fi settings. The other reports a failed login.
 */
package crop.computer.askey.askeymeshwifi.dashboard.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.utility.LOG;

public class DialogUtility {
    private static final String TAG = DialogUtility.class.getSimpleName();

    /**
     * The dialog has no negative button and stays cancelable, so a back press or outside tap
     * closes it without opening settings.
     */
    public static AlertDialog noInternetAccessDialog(final Activity activity) {
        LOG.d(TAG, "[Not Found Mesh Node]");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_internet_notification_title)
                .setMessage(R.string.dialog_internet_notification_message)
                .setPositiveButton(activity.getString(R.string.dialog_internet_notification_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Settings.ACTION_WIFI_SETTINGS opens the system Wi-Fi settings screen,
                        // started from the given activity before this dialog is dismissed.
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    public static AlertDialog loginFailedDialog(final Activity activity) {
        LOG.d(TAG, "[Not Found Mesh Node]");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Not cancelable: back presses and outside taps are ignored, so the positive button, which
        // only dismisses, is the one way to close it.
        builder.setTitle(R.string.dialog_incorrect_account_title)
                .setMessage(R.string.dialog_incorrect_account_message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_incorrect_account_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

}
