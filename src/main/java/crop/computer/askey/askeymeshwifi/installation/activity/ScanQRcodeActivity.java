/*
 * Runs a camera barcode scanner built on the ZXing embedded CaptureManager, checking the camera
 * permission before it starts. onCreate builds the CaptureManager and either starts decoding at
 * once or requests the missing permission. onRequestPermissionsResult starts decoding once every
 * permission is granted; otherwise it shows a dialog that leads to this app's settings page and
 * closes the screen. The lifecycle callbacks forward to the CaptureManager, so it must exist from
 * onCreate on. The saved-instance bundle is kept in a field so that a decode started later from
 * the permission callback restores the same state.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ScanQRcodeActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    private static final String TAG = "LOG_TAG_" + ScanQRcodeActivity.class.getSimpleName();

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Copy of the onCreate bundle, kept so that initializeFromIntent can still receive it after an
     * asynchronous permission grant.
     */
    Bundle savedInstanceState = null;
    private Toolbar toolbar;

    /**
     * Permissions not yet granted, filled by permissionList; its length doubles as the request
     * code.
     */
    private String[] missingPermissions = null;
    private AlertDialog requestPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        Utility.keepScreenOn(this);
        setFontType();
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);
        barcodeScannerView.setStatusText(getString(R.string.scan_qrcode_scanner_status));
        this.savedInstanceState = savedInstanceState;

        // Created before the permission check because onResume, onPause, onDestroy and
        // onSaveInstanceState call capture without a null check, even while the permission request
        // is pending.
        capture = new CaptureManager(this, barcodeScannerView);

        missingPermissions = permissionList();
        if (missingPermissions.length != 0) {
            // Only the camera is checked, so if it is missing the array has length 1 and the
            // request code is 1; the result callback compares grantResults.length with that 1.
            requestPermission(missingPermissions, missingPermissions.length);
        } else {
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
        }
    }

    private void setFontType() {
        TextFontHelper textFontUtility = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        textFontUtility.replaceFonts(findViewById(android.R.id.content));

        TextView title = findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(), title, "Medium");
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        // Runs on every resume and sets the navigation listener again; the back arrow simply
        // finishes the scanner.
        setToolbar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
        // Closes the permission dialog when the activity leaves the foreground, so no dialog
        // window stays attached to a paused activity.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Stops at the first permission that needs a rationale; an empty array returns false.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        boolean shouldShowRequestRationale = false;
        for (String permission : permissions) {
            shouldShowRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (shouldShowRequestRationale) break;
        }
        return shouldShowRequestRationale;
    }

    private void requestPermission(String[] permissions, final int requestCode) {
        if (shouldShowRequestPermissionRationale(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * Collects only the permissions still denied, so the result is either empty or holds just
     * CAMERA.
     */
    private String[] permissionList() {
        int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> permissionCheck = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            permissionCheck.add(Manifest.permission.CAMERA);
        }
        return permissionCheck.toArray(new String[permissionCheck.size()]);
    }

    private void showRequestReasonDialog() {
        // Built once and reused, so repeated denials never stack several dialogs.
        if (requestPermissionDialog == null) {
            requestPermissionDialog = new AlertDialog
                    .Builder(this)
                    .setTitle(R.string.dialog_permission_title)
                    .setMessage(R.string.dialog_all_permission_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_permission_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the system details page for this package so the camera can be
                            // granted by hand; the scanner then finishes because it cannot run
                            // without the permission.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_permission_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
        }

        // The isFinishing check keeps the dialog from being shown for an activity that is already
        // closing.
        if (!requestPermissionDialog.isShowing() && !isFinishing()) requestPermissionDialog.show();
    }

    private void dismissDialog() {
        if(requestPermissionDialog != null && requestPermissionDialog.isShowing()) {
            requestPermissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // the request code is the number of requested permissions
        if (grantResults.length == requestCode) {
            // All results are ANDed together: with grants {GRANTED, DENIED} the result is false
            // and the reason dialog appears.
            boolean result = true;

            for (int intResult : grantResults) {
                result &= intResult == PackageManager.PERMISSION_GRANTED;
            }

            if (result) {
                // Replaces the manager from onCreate and starts decoding with the original intent
                // and saved state now that the camera is allowed.
                capture = new CaptureManager(this, barcodeScannerView);
                capture.initializeFromIntent(getIntent(), savedInstanceState);
                capture.decode();
            } else {
                showRequestReasonDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
