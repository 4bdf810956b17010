/*
 * Lets the user either scan a QR code or join the mesh network by hand. Scan launches the ZXing
 * IntentIntegrator with ScanQRcodeActivity as its capture screen. The entry button runs
 * ConnectedCheckModel.check: success moves to FindApFragment, and failure offers a dialog that
 * opens the system Wi-Fi settings. Choosing that dialog sets isJoinTheNetwork, so each later
 * onResume repeats the check. Check results are posted to the main looper, and isForeground keeps
 * the dialog from opening while the page is paused.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.app.NotificationManager;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.ProgressbarHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.activity.ScanQRcodeActivity;
import crop.computer.askey.askeymeshwifi.model.BroadcastMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.ConnectedCheckModel;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.Objects;

public class ScanQRCodeFragment extends Fragment{

	private Toolbar toolbar;
	private TextView subtitle, toolbarTitle;
	private Button btnScanQrcode, btnEntry;
	/**
	 * isForeground follows onResume and onPause. isJoinTheNetwork becomes true once the settings
	 * button is pressed and is not cleared here afterwards.
	 */
	private boolean isForeground = false, isJoinTheNetwork = false;
	private WifiManager wifiManager;
	private AlertDialog goToSettingsDialog;
	private ProgressBar progressbar;
	private int subTitleLine = 0;

	/**
	 * Kept so initPoolingProgressbar can look up the progress bar from the inflated layout.
	 */
	private View view;

	private static final String TAG = "LOG_TAG_" + ScanQRCodeFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager)getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_scan_qrcode, container, false);


		// Must come after view is assigned, because initPoolingProgressbar reads that field.
		initPoolingProgressbar();

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new PowerUpFragment());
			}
		});

		btnScanQrcode = view.findViewById(R.id.btn_scan_qrcode);
		btnScanQrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCustomizedBarcodeScanner();
			}
		});

		btnEntry = view.findViewById(R.id.btn_entry);
		btnEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown before the check starts; both callbacks hide it again.
				showProgressbar(progressbar);
				checkWifiConnectAndShowJoin();
			}
		});
		subtitle = view.findViewById(R.id.subtitle);

		final ImageView imgBackground = view.findViewById(R.id.img_background);

		// Posted so it runs after layout. Before layout, getLineCount has no wrapped lines to
		// report.
		view.post(new Runnable(){
			@Override
			public void run(){

				// shrink the background image when the subtitle wraps to many lines
				subTitleLine = subtitle.getLineCount();
				// A subtitle of 4 or more lines shrinks the background image to 85% in both
				// directions.
				if(subTitleLine >= 4){
					LOG.d(TAG,"subtitle setScaleX ");
					imgBackground.setScaleX(0.85f);
					imgBackground.setScaleY(0.85f);
				}
				LOG.d(TAG,"subtitle getLineCount "  + subtitle.getLineCount());
			}
		});
		toolbarTitle = view.findViewById(R.id.toolbar_title);

		return view;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		(new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf")).replaceFonts((ViewGroup) this.getView());

        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }


	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;

		checkIfGoToFindAP();

	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		dismissDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void checkIfGoToFindAP(){
		// The check runs only after the user has been sent to Wi-Fi settings, i.e., on return from
		// there.
		if(isJoinTheNetwork){

			FragmentActivity activity = getActivity();
			Objects.requireNonNull(activity);
			ConnectedCheckModel.check(activity, new ConnectedCheckModel.Callback() {
				@Override
				public void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo) {

					// The UI work is posted to the main looper, so it does not depend on which
					// thread the callback arrives on.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Dropped when the page was left before the check ended.
							if(getActivity() == null){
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
							// A failure after returning from settings only hides the spinner; the
							// settings dialog is not reopened here.
							goneProgressbar(progressbar);
						}
					});
				}
			});
		}
	}

	private void clearNotification() {
		if(getActivity() != null){
			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			if(notificationManager != null){
				// cancelAll removes every notification this app has posted, not only one.
				notificationManager.cancelAll();
			}
		}
	}

	private void startCustomizedBarcodeScanner() {

		IntentIntegrator integrator = new IntentIntegrator(getActivity());
		integrator.setOrientationLocked(false);
		integrator.setCaptureActivity(ScanQRcodeActivity.class);
		// The integrator was built with the activity, so the scan result is delivered to the
		// activity's onActivityResult, not to this fragment.
		integrator.initiateScan();
	}

	private void showDialogToSettingPage(){

		// Built once and reused on later failures.
		if(goToSettingsDialog == null){
			goToSettingsDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_mesh_join_title)
					.setMessage(R.string.dialog_mesh_join_message)
					.setPositiveButton(getString(R.string.dialog_mesh_join_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
									// Setting the flag makes the next onResume repeat the check.
									// The spinner is shown so it is already visible when the user
									// comes back.
									isJoinTheNetwork = true;
									dialog.dismiss();
									showProgressbar(progressbar);
								}
							}).create();
		}
		// Skips showing while paused, while already showing, or while the activity is finishing.
		if(isForeground && !goToSettingsDialog.isShowing() && !getActivity().isFinishing()){
			goToSettingsDialog.show();
		}
	}

	private void checkWifiConnectAndShowJoin(){

		FragmentActivity activity = getActivity();
		Objects.requireNonNull(activity);
		ConnectedCheckModel.check(activity, new ConnectedCheckModel.Callback() {
			@Override
			public void onFoundApSuccess(BroadcastMeshInfo broadcastMeshInfo) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Dropped when the page was left before the check ended.
						if(getActivity() == null){
							return;
						}

						// On success, leftover notifications are cleared and the spinner hidden
						// before moving to FindApFragment.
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
						if(getActivity() == null){
							return;
						}
						goneProgressbar(progressbar);
						// On a failed check, the user is offered the Wi-Fi settings page to join
						// the network by hand.
						showDialogToSettingPage();
					}
				});
			}
		});
	}

	private void dismissDialog() {

		if (goToSettingsDialog != null && goToSettingsDialog.isShowing()) {
			goToSettingsDialog.dismiss();
		}
	}

	private void initPoolingProgressbar(){
		progressbar = view.findViewById(R.id.progress_bar);
		ProgressbarHelper.initProgressbar(getActivity(), progressbar, R.color.colorAskeyRed);
	}

	private void showProgressbar(ProgressBar serverPoolingProgressbar){
		serverPoolingProgressbar.setVisibility(View.VISIBLE);
	}

	private static void goneProgressbar(ProgressBar serverPoolingProgressbar){
		// The bar is hidden only while it is shown; a bar that is already gone or off screen is
		// left as it is.
		if(serverPoolingProgressbar.isShown()){
			serverPoolingProgressbar.setVisibility(View.GONE);
		}
	}

}
