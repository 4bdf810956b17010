/*
 * Runs a network speed test once the device has a location. The first usable fix, from the last
 * known location or a live update, is stored in currentLocation and starts one SpeedTestTask; both
 * paths start a task only while currentLocation is null, so later fixes start none. The task takes
 * the region nearest to that fix from an asset JSON, picks a random server in it, pings it, and
 * only on a reply downloads and then uploads through SpeedTestSocket. Results reach the screen by
 * posting to views from other threads, and each spinner hides when its stage reports. Location
 * updates are registered in onResume and removed in onPause, both only while a location permission
 * is held.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.wang.avi.AVLoadingIndicatorView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;
import crop.computer.askey.askeymeshwifi.utility.PingProcess;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestActivity_unUsed
        extends AppCompatActivity
        implements LocationListener {

    private static final String TAG = SpeedTestActivity_unUsed.class.getSimpleName();

    /**
     * Request code passed to requestPermissions here and in the rationale dialog;
     * onRequestPermissionsResult acts only on results carrying this same value and hands any other
     * code to the superclass.
     */
    private static int LOCATION_PERMISSION_REQUEST = 0x0111;

    private TextView txtPing, txtDlSpeed, txtUlSpeed;
    private TextView txtServer;
    private AVLoadingIndicatorView aviServer,aviPing,aviDownload, aviUpload;

    /**
     * Null until the first usable fix and never cleared afterwards, so it works as the flag that
     * lets only one speed test start for this activity instance.
     */
    private LatLog currentLocation;
    /**
     * Region coordinates in the same order as the asset's region array, since
     * getNearestSpeedTestServer uses an index found in this list to pick the region from a fresh
     * parse of that array.
     */
    private ArrayList<LatLog> serverList;
    private String bestServerHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        Utility.keepScreenOn(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loaded before any location can arrive, because getLastLocation and onLocationChanged
        // build a SpeedTestTask that reads this list; a parse failure leaves it empty or partial.
        serverList = loadServiceList();
        currentLocation = null;

        txtPing = findViewById(R.id.txt_ping);
        txtDlSpeed = findViewById(R.id.txt_dl_speed);
        txtUlSpeed = findViewById(R.id.txt_ul_speed);
        txtServer = findViewById(R.id.txt_test_server);

        aviServer = (AVLoadingIndicatorView) findViewById(R.id.avi_server);
        aviPing = (AVLoadingIndicatorView) findViewById(R.id.avi_ping);
        aviDownload = (AVLoadingIndicatorView) findViewById(R.id.avi_download);
        aviUpload = (AVLoadingIndicatorView) findViewById(R.id.avi_upload);

        // All four spinners start visible, and each is hidden only by the code that posts its
        // stage's result, so a stage that never reports keeps spinning.
        aviServer.show();
        aviPing.show();
        aviDownload.show();
        aviUpload.show();

        // Assigned here, before onResume runs, because onResume, getLastLocation, locationProvider
        // and onPause all use it without a null check.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With both providers off the settings screen is opened, but the method does not return,
        // so the permission check below still runs.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){
            Toast.makeText(this, "Please turn on the location service", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        // Permission is requested only when neither fine nor coarse location is granted. onResume
        // and getLastLocation need one of them to be granted before they do anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown when the system asks for one, usually after an earlier
            // denial; its button makes the same request as the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                createExplanationOfLocationPermissionRequestDialog().show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        LOCATION_PERMISSION_REQUEST
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Either result will do, fine location first and coarse second in the requested order:
            // the user may grant only the coarse one. An empty result array, as on a cancelled
            // prompt, counts as a denial.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                // May start the speed test at once from the last known location; otherwise the
                // live updates registered in onResume supply the fix later.
                getLastLocation();
            } else {
                // Covers both a denial of both permissions and a result array with fewer than two
                // entries.
                createGrantLocationPermissionDialog().show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds but does not show a dialog whose only button repeats the location permission request;
     * the caller shows it.
     */
    private AlertDialog createExplanationOfLocationPermissionRequestDialog() {
        // Inflated with no parent view, so the layout is attached only when the dialog takes it as
        // its custom title.
        View dialogTitle = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(R.string.dialog_explanation_for_location_permission_title);

        View dialogMessage = LayoutInflater.from(this).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtMsg = dialogMessage.findViewById(R.id.txt_message);
        txtMsg.setText(R.string.dialog_explanation_for_location_permission_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(dialogTitle);
        builder.setView(dialogMessage);
        builder.setPositiveButton(getString(R.string.dialog_explanation_for_location_permission_pos_btn_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(
                        SpeedTestActivity_unUsed.this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        LOCATION_PERMISSION_REQUEST
                );
            }
        });
        return builder.create();
    }

    /**
     * Builds the dialog shown after a denial: it cannot be cancelled, so the user must either open
     * this app's settings page or leave the activity.
     */
    private AlertDialog createGrantLocationPermissionDialog() {
        View dialogTitle = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(R.string.dialog_grant_location_permission_title);

        View dialogMessage = LayoutInflater.from(this).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtMsg = dialogMessage.findViewById(R.id.txt_message);
        txtMsg.setText(R.string.dialog_grant_location_permission_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(dialogTitle);
        builder.setView(dialogMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dialog_grant_location_permission_pos_btn_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI built from this app's package name makes the details settings
                // screen open on this app.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_grant_location_permission_neg_btn_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving is the only choice besides the settings page, since every path that
                // starts the test needs a location.
                finish();
            }
        });
        return builder.create();
    }

    /**
     * Latitude and longitude in degrees, taken from a Location or from the asset; toString prints
     * them as "[lat,lon]", e.g. "[1.5,2.0]".
     */
    class LatLog {
        double lat, lon;
        LatLog(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public String toString() {
            return "[" + lat + "," + lon + "]";
        }
    }

    /**
     * Parses the asset's "speed_test_servers" array and keeps each region's "lat" and "lon" in
     * array order; a JSONException stops the loop and returns the regions collected so far, which
     * may be none.
     */
    private ArrayList<LatLog> loadServiceList() {
        ArrayList<LatLog> logs = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray regions = obj.getJSONArray("speed_test_servers");
            for (int i = 0, size = regions.length(); i < size; i++) {
                JSONObject region = (JSONObject)regions.get(i);
                // The float casts round each coordinate to float precision, about seven
                // significant digits, before it is widened back to double.
                double lat = (float)region.getDouble("lat");
                double lon = (float)region.getDouble("lon");
                logs.add(new LatLog(lat, lon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Returns the "host" of a random server in the region nearest to location, or "" when any JSON
     * step fails. It re-reads and re-parses the asset and relies on regionLatLogs being in that
     * array's order. With an empty "servers" array getRandomIndex gives 0, get(0) throws
     * JSONException, and the result is "".
     */
    private String getNearestSpeedTestServer(LatLog location, ArrayList<LatLog> regionLatLogs) {
        String nearestServerHost = "";
        // An empty regionLatLogs gives 0 here, so the lookup below then reads the first region of
        // the array.
        int nearestServerRegion = findNearestServerRegion(location, regionLatLogs);

        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray regions = obj.getJSONArray("speed_test_servers");
            JSONObject region = (JSONObject)regions.get(nearestServerRegion);
            JSONArray servers = region.getJSONArray("servers");
            JSONObject server = (JSONObject)servers.get(getRandomIndex(servers.length()));

            nearestServerHost = server.getString("host");
            final String serverName = server.getString("sponsor");
            // Posted so the views are changed on the UI thread; the spinner hides and the sponsor
            // name shows only after a host and sponsor were both read.
            aviServer.post(new Runnable() {
                @Override
                public void run() {
                    aviServer.hide();
                }
            });
            txtServer.post(new Runnable() {
                @Override
                public void run() {
                    txtServer.setText(serverName);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears a host that was already read when a later key fails; the posts above are
            // skipped then, so the server spinner keeps spinning.
            nearestServerHost = "";
        }
        return nearestServerHost;
    }

    /**
     * Returns the index of the region nearest to the location, by the distance over the earth's
     * surface. On a tie the earlier index wins. An empty list returns 0.
     */
    private int findNearestServerRegion(LatLog location, ArrayList<LatLog> regionLatLogs) {
        double distanceMin = Float.MAX_VALUE;
        int nearestServerRegion = 0;
        for (int i = 0; i < regionLatLogs.size(); i++) {
           LatLog serverLocation = regionLatLogs.get(i);
            float[] results = new float[1];
            // Writes the distance in metres into results[0]; a one-element array asks for no
            // bearings.
            Location.distanceBetween(location.lat, location.lon, serverLocation.lat, serverLocation.lon, results);
            double distance = results[0];
            if (distance < distanceMin) {
                distanceMin = distance;
                nearestServerRegion = i;
            }
        }
        return nearestServerRegion;
    }

    /**
     * Reads the asset into memory and decodes it as UTF-8, or returns null on IOException. The
     * buffer is sized from available() and filled by a single read call.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("speed_test_servers.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /** GPS Listener */
    LocationManager locationManager;

    /**
     * Every update is logged, but only the first one, while currentLocation is still null, becomes
     * the test location and starts a task; the task's constructor looks up the server on this
     * thread before execute moves the ping and transfers off it.
     */
    @Override
    public void onLocationChanged(Location loc) {
        LOG.i(TAG, "location update : " + loc.getLatitude() + "," + loc.getLongitude());
        LatLog location = getLocation(loc);
        if (currentLocation == null) {
            currentLocation = location;
            LOG.i("RUN_LOG", currentLocation.toString());
            new SpeedTestTask(currentLocation).execute();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Gives a uniform index in [0, serverCount), e.g. 0, 1 or 2 for three servers; zero servers
     * gives 0, which the caller's array lookup then rejects.
     */
    private int getRandomIndex(int serverCount) {
        if (serverCount == 0) return 0;
        return new Random().nextInt(serverCount);
    }

    /**
     * Altitude is read only for the log. A null loc shows a toast and returns null, so callers
     * must check the result before using it.
     */
    private LatLog getLocation(Location loc) {
        double longitude =0;
        double latitude =0;
        double altitude =0;

        if (loc!=null) {
            longitude = loc.getLongitude();
            latitude = loc.getLatitude();
            altitude = loc.getAltitude();

            LOG.i(TAG, "longitude = "+longitude);
            LOG.i(TAG, "latitude = "+latitude);
            LOG.i(TAG, "altitude = "+altitude);
            return new LatLog(latitude, longitude);
        } else {
            Toast.makeText(this, "Can't get your location", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Runs on each return to the foreground: it tries the last known location, then registers this
     * activity for live updates that onPause removes again. Without a granted permission it does
     * nothing, and the test waits for onRequestPermissionsResult or a later resume.
     */
    @Override
    protected void onResume() {
        LOG.d(TAG, "onResume() called");
        super.onResume();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();

            String provider = locationProvider();
            LOG.i("LOG_onResume", "provider = " + provider);
            // Asks for updates at most every 5000 ms and only after a move of at least 1 m.
            locationManager.requestLocationUpdates(provider, 5000, 1, this);
        }

    }

    /** The network provider when it is on, else GPS, which may be the only one on. */
    private String locationProvider() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    /**
     * Uses the cached fix of the same provider onResume picks, so no wait for a new fix is needed;
     * a null cache is only logged and the live updates must supply the location.
     */
    private void getLastLocation() {
        LOG.d(TAG, "getLastLocation() called");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            String provider = locationProvider();
            LOG.i(TAG, "provider = " + provider);
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                LOG.i(TAG, "got the last known location!");
                LatLog location = getLocation(lastLocation);
                // Skipped when onLocationChanged or an earlier call already set currentLocation,
                // so onRequestPermissionsResult followed by onResume does not start two tests.
                if (currentLocation == null && location != null) {
                    currentLocation = location;
                    LOG.i(TAG, "lastLocation = " + currentLocation.toString());
                    new SpeedTestTask(currentLocation).execute();
                }
            } else {
                LOG.e(TAG, "lastLocation is null");
            }
        }
    }

    // Speed test

    Handler handler = new Handler() {
        // The handler is created during field initialisation on the main thread, so this runs
        // there and may show a dialog; other message codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            // the speed test server could not be reached by ping
            if (msg.what == MessageHandler.SPEED_TEST_ERROR) {
                createErrorDialog().show();
            }
        }
    };

    /**
     * Runs one test against one host: the ping happens in doInBackground, and the transfers are
     * chained through the listener, so the download's finish or error starts the upload.
     */
    private class SpeedTestTask extends AsyncTask<Void, Void, String> {

        private static final String DL_URI = "/speedtest/random2000x2000.jpg";
        private static final String UL_URI = "/speedtest/upload.php";
        private String host;

        public SpeedTestTask(String serverHost) {
            host = serverHost;
        }

        public SpeedTestTask(LatLog location) {
            String nearestServerHost = getNearestSpeedTestServer(location, serverList);
            // Every ":8080" in the host is removed, e.g. "host:8080" becomes "host"; a failed
            // lookup leaves an empty host.
            host = nearestServerHost.replace(":8080", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            boolean hasPingResult = false;
            // hasPingResult turns true only for a reachable host; an IOException or
            // InterruptedException ends the task without sending SPEED_TEST_ERROR, so no dialog
            // appears and the ping, download and upload spinners stay visible.
            PingProcess pingProcess = new PingProcess(host);
            try {
                pingProcess.ping();
                boolean reachable = pingProcess.isReachable();
                if (reachable) {
                    final float pingNumber = pingProcess.getPingTime();
                    hasPingResult = true;
                    txtPing.post(new Runnable() {
                        @Override
                        public void run() {
                            aviPing.hide();
                            // The ping time is shown through String.valueOf of a float, so it has
                            // no fixed number of decimals.
                            txtPing.setText(String.valueOf(pingNumber));
                        }
                    });

                } else {
                    // SPEED_TEST_ERROR makes the handler show the error dialog, which cannot be
                    // closed by a key.
                    MessageHandler.sendMessage(handler, MessageHandler.SPEED_TEST_ERROR, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // No transfer runs without a ping result.
            if (!hasPingResult) return null;

            // The listener below is added before startDownload so it is in place for the
            // download's callbacks.
            final SpeedTestSocket speedTestSocket = new SpeedTestSocket();

            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                @Override
                public void onDownloadFinished(SpeedTestReport report) {
                    // called when download finished
                    LOG.i(TAG, "[DL FINISHED] rate in octet/s : " + report.getTransferRateOctet());
                    LOG.i(TAG, "[DL FINISHED] rate in bit/s   : " + report.getTransferRateBit());

                    // Bits per second divided by 1,000,000 gives Mbit/s: a final rate of
                    // 25,000,000 bit/s shows as "25.00".
                    final double fDlSpeed = report.getTransferRateBit().doubleValue() / 1000000f;

                    aviDownload.post(new Runnable() {
                        @Override
                        public void run() {
                            aviDownload.hide();
                        }
                    });
                    txtDlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtDlSpeed.setText(String.format(Locale.US, "%.2f", fDlSpeed));
                        }
                    });

                    // Starting the upload from this callback makes it follow the download, with
                    // 1000000 as the upload size argument.
                    speedTestSocket.startUpload(host, UL_URI, 1000000);
                }

                @Override
                public void onDownloadError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download error occur
                    LOG.e(TAG, "Download error");
                    // A failed download still starts the upload, so the upload row gets a result
                    // either way.
                    speedTestSocket.startUpload(host, UL_URI, 1000000);
                    aviDownload.post(new Runnable() {
                        @Override
                        public void run() {
                            aviDownload.hide();
                        }
                    });
                    txtDlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtDlSpeed.setText("Download error");
                        }
                    });
                }

                @Override
                public void onUploadFinished(SpeedTestReport report) {
                    // called when an upload finished
                    LOG.i(TAG, "[UL FINISHED] rate in octet/s : " + report.getTransferRateOctet());
                    LOG.i(TAG, "[UL FINISHED] rate in bit/s   : " + report.getTransferRateBit());

                    final double fUlSpeed = report.getTransferRateBit().doubleValue() / 1000000f;

                    aviUpload.post(new Runnable() {
                        @Override
                        public void run() {
                            aviUpload.hide();
                        }
                    });
                    txtUlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtUlSpeed.setText(String.format(Locale.US, "%.2f", fUlSpeed));
                        }
                    });
                }

                // Unlike the other three results this one is not logged; the row shows "Upload
                // error" in place of a number.
                @Override
                public void onUploadError(SpeedTestError speedTestError, String errorMessage) {
                    // called when an upload error occur
                    aviUpload.post(new Runnable() {
                        @Override
                        public void run() {
                            aviUpload.hide();
                        }
                    });
                    txtUlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtUlSpeed.setText("Upload error");
                        }
                    });
                }

                @Override
                public void onDownloadProgress(float percent, SpeedTestReport report) {
                    // called to notify download progress
                    LOG.i(TAG, "[DL PROGRESS] progress : " + percent + "%");
                    LOG.i(TAG, "[DL PROGRESS] rate in octet/s : " + report.getTransferRateOctet());
                    LOG.i(TAG, "[DL PROGRESS] rate in bit/s   : " + report.getTransferRateBit());

                    // Progress divides by 1024 × 1024 = 1,048,576 while the finished rate divides
                    // by 1,000,000, so 25,000,000 bit/s shows as "23.84" during progress and
                    // "25.00" once finished.
                    final double fDlSpeed = report.getTransferRateBit().doubleValue() / (1024f * 1024f);

                    aviDownload.post(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding on the first progress report lets the changing figure replace
                            // the spinner before the download ends.
                            aviDownload.hide();
                        }
                    });
                    txtDlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtDlSpeed.setText(String.format(Locale.US, "%.2f", fDlSpeed));
                        }
                    });

                }

                @Override
                public void onUploadProgress(float percent, SpeedTestReport report) {
                    // called to notify upload progress
                    LOG.i(TAG, "[UL PROGRESS] progress : " + percent + "%");
                    LOG.i(TAG, "[UL PROGRESS] rate in octet/s : " + report.getTransferRateOctet());
                    LOG.i(TAG, "[UL PROGRESS] rate in bit/s   : " + report.getTransferRateBit());

                    // Same divisor as download progress: 10,000,000 bit/s shows "9.54" here and
                    // then "10.00" from onUploadFinished.
                    final double fUlSpeed = report.getTransferRateBit().doubleValue() / (1024f * 1024f);

                    aviUpload.post(new Runnable() {
                        @Override
                        public void run() {
                            aviUpload.hide();
                        }
                    });
                    txtUlSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            txtUlSpeed.setText(String.format(Locale.US, "%.2f", fUlSpeed));
                        }
                    });
                }

                @Override
                public void onInterruption() {
                }
            });

            // doInBackground returns null in every path and onPostExecute does nothing beyond its
            // superclass, so results reach the screen only through the listener's posts.
            speedTestSocket.startDownload(host, DL_URI);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Builds the dialog for an unreachable server; its key listener consumes every key, so only
     * the positive button, which also finishes the activity, closes it among keys and buttons.
     */
    private AlertDialog createErrorDialog() {
        View dialogTitle = LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(R.string.dialog_speed_test_error_title);

        View dialogMessage = LayoutInflater.from(this).inflate(R.layout.dialog_simgle_text_message, null);
        TextView txtMsg = dialogMessage.findViewById(R.id.txt_message);
        txtMsg.setText(R.string.dialog_speed_test_error_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(SpeedTestActivity_unUsed.this);
        builder.setCustomTitle(dialogTitle);
        builder.setView(dialogMessage);
        builder.setPositiveButton(R.string.dialog_speed_test_error_btn_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; // Do not close the dialog by a key event
            }
        });

        return builder.create();
    }

    /**
     * Removes the updates registered in onResume under the same permission check, so no location
     * callbacks arrive while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
        }
    }
}
