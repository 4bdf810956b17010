/*
 * Shows the SSID and key from the scanned mesh info in FirstAccessPointActivity so the user can
 * join that network. Once ConnectedCheckModel reports success, it moves on to the find-AP page.
 * Next starts a check: success clears notifications and opens FindApFragment, while failure shows
 * a dialog that sends the user to the system Wi-Fi settings and sets isJoinTheNetwork. Because
 * that flag stays set, each later onResume reruns the check by itself. Check results are posted to
 * the main looper before any view or navigation work. The progress bar is shown before a check and
 * hidden when its result arrives.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.ConnectedCheckModel;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.Objects;

public class WiFiCredentialsFragment extends Fragment {

    private static final String TAG = "LOG_TAG_" + WiFiCredentialsFragment.class.getSimpleName();
    private TextView tvWifiSsid, tvWifikey, subtitle, toolbarTitle;
    private Button btnCopyPwd;
    private WifiManager wifiManager;
    private String scanSSID;
    private String scanWifiKey;
    private View view;
    private ImageButton ibtnNext;
    private Toolbar toolbar;
    private ProgressBar progressbar;
    /**
     * Built on the first failure and reused after that; dismissed in onPause.
     */
    private AlertDialog joinTheNetworkDialog;
    /**
     * Set when the user leaves for the Wi-Fi settings. Nothing here clears it, so every resume
     * after that checks the connection again.
     */
    private boolean isJoinTheNetwork = false;

    public WiFiCredentialsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wi_fi_credentials, container, false);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

        tvWifiSsid = view.findViewById(R.id.tv_wifi_ssid);
        tvWifikey = view.findViewById(R.id.tv_wifi_key);
        // Must run after inflate, because it looks up the bar through view.
        initPoolingProgressbar();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        helper.replaceFonts((ViewGroup) this.getView());

        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text and listeners are bound again on each resume, using scanMeshInfo as it is at that
        // moment. The connection check runs last, after the buttons are bound.
        setToolbar();
        setWiFiAndPasswordTextView();
        setCopyButton();
        setNextButton();
        checkIfGoToFindAP();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setToolbar() {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens a new ScanQRCodeFragment in the same container through FunctionModel.
                FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new ScanQRCodeFragment());
            }
        });
    }

    private void checkIfGoToFindAP() {
        // Runs only after the user has gone to the Wi-Fi settings from the dialog, so on a first
        // visit nothing happens until Next is tapped.
        if (isJoinTheNetwork) {
            ConnectedCheckModel.check(Objects.requireNonNull(getActivity()), new ConnectedCheckModel.Callback() {
                @Override
                public void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo) {
                    // The result is posted to the main looper before touching views or fragments.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when the page was left before the check ended.
                            if (getActivity() == null) {
                                return;
                            }
                            // Cancels every notification this app has posted before moving on.
                            clearNotification();
                            goneProgressbar(progressbar);
                            FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new FindApFragment());
                        }
                    });
                }

                @Override
                public void onFoundApFail() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed recheck only hides the spinner. Tapping Next retries and
                            // brings the dialog back on another failure.
                            goneProgressbar(progressbar);
                        }
                    });
                }
            });
        }
    }

    private void clearNotification() {
        if (getActivity() != null) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    private void setWiFiAndPasswordTextView() {
        scanSSID = FirstAccessPointActivity.scanMeshInfo.getSSID();
        scanWifiKey = FirstAccessPointActivity.scanMeshInfo.getWifiKey();
        tvWifiSsid.setText(scanSSID);
        tvWifikey.setText(scanWifiKey);
    }

    private void setCopyButton() {
        btnCopyPwd = view.findViewById(R.id.btn_copy_pwd);
        btnCopyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the key under the label "PWD" so it can be pasted elsewhere.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("PWD", scanWifiKey);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    private void setNextButton() {
        // nextPage
        ibtnNext = view.findViewById(R.id.ibtn_next);
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d(TAG, "nextPage");
                // The spinner is shown before the check and hidden by whichever callback fires.
                showProgressbar(progressbar);
                checkWifiConnectAndShowJoin();
            }

        });
    }

    private void checkWifiConnectAndShowJoin() {
        ConnectedCheckModel.check(Objects.requireNonNull(getActivity()), new ConnectedCheckModel.Callback() {

            @Override
            public void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the page was left before the check ended.
                        if (getActivity() == null) {
                            return;
                        }
                        clearNotification();
                        goneProgressbar(progressbar);
                        FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new FindApFragment());
                    }
                });
            }

            @Override
            public void onFoundApFail() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the page was left before the check ended.
                        if (getActivity() == null) {
                            return;
                        }
                        goneProgressbar(progressbar);
                        // Only a failed check brings up the join dialog.
                        showJoinTheNetworkDialog();
                    }
                });
            }
        });
    }


    private void showJoinTheNetworkDialog() {
        if (joinTheNetworkDialog == null) {
            joinTheNetworkDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_mesh_join_title)
                    .setMessage(R.string.dialog_mesh_join_message)
                    .setPositiveButton(getString(R.string.dialog_mesh_join_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set together with opening the settings, so returning to
                            // this page triggers checkIfGoToFindAP. The spinner is shown for that
                            // pending check.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            isJoinTheNetwork = true;
                            dialog.dismiss();
                            showProgressbar(progressbar);
                        }
                    })
                    .create();

        }
        // Skipped when the dialog is already visible or the activity is finishing, since it could
        // not be shown then.
        if (!joinTheNetworkDialog.isShowing() && !getActivity().isFinishing()) {
            joinTheNetworkDialog.show();
        }
    }

    private void dismissDialog() {
        if (joinTheNetworkDialog != null && joinTheNetworkDialog.isShowing()) {
            joinTheNetworkDialog.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the dialog is not left attached while the page is away. It can be shown
        // again on the next failure.
        dismissDialog();
    }

    private void initPoolingProgressbar() {
        progressbar = view.findViewById(R.id.progress_bar);
        ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
    }

    private void showProgressbar(ProgressBar progressbar) {
        progressbar.setVisibility(View.VISIBLE);
    }

    private static void goneProgressbar(ProgressBar progressbar) {
        // isShown is true only when the bar and all its ancestors are visible, so an already
        // hidden bar is left alone.
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
    }

}
