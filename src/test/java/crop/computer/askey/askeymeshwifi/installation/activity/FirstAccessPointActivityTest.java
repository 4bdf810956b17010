/*
 * Drives FirstAccessPointActivity under Robolectric through the guide pages, the QR scan, the
 * credentials page and the node search, with the StandIns rule supplying the nodes a search can
 * find. Each test starts from the activity built in openGuide. page() reads whichever fragment
 * fills the container at the moment, so assertions follow each page change. Every click idles the
 * main looper so that fragment transactions and posted work finish before the next check. Before a
 * search, tests hide or show nodes 0 to 2 through standIns.nodes, which decides whether none, one
 * or several nodes are found.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static crop.computer.askey.askeymeshwifi.StandIns.dialogMessage;
import static crop.computer.askey.askeymeshwifi.StandIns.navigateUp;
import static crop.computer.askey.askeymeshwifi.StandIns.nextScreen;
import static crop.computer.askey.askeymeshwifi.StandIns.text;
import static crop.computer.askey.askeymeshwifi.StandIns.waitFor;
import static crop.computer.askey.askeymeshwifi.StandIns.waitForEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.installation.fragment.ConnectApFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.FindApFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.GetStartFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.PowerUpFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.ScanQRCodeFragment;
import crop.computer.askey.askeymeshwifi.installation.fragment.WiFiCredentialsFragment;
import crop.computer.askey.askeymeshwifi.utility.ConnectedCheckModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J7–J9: the first-node guide, the scanned QR code and the search for the node, against the node stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstAccessPointActivityTest {
    /** As printed on node 0: serial number, MAC, default SSID and key. */
    private static final String NODE_QR = "MN20A0001,021a2b000100,Askey5100-0100,qr-key-1234";

    /**
     * Rule that gives each test its own nodes and other StandIns services.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Application context shared by the permission grant, the clipboard lookup and the
     * SharedPreferencesData reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause and resume the activity; tests that open the guide from a
     * notification replace it, or replace only activity.
     */
    private ActivityController<FirstAccessPointActivity> controller;
    private Activity activity;

    @Before
    public void openGuide() {
        // setup() runs create, start and resume, so the first guide page is attached before any
        // test body runs.
        controller = Robolectric.buildActivity(FirstAccessPointActivity.class).setup();
        activity = controller.get();
    }

    private Fragment page() {
        // Looks up the fragment on every call, so callers must call again after each navigation
        // instead of holding on to an old page.
        return ((FirstAccessPointActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fab_fragment_container);
    }

    private void click(int id) {
        // Finds the view on the current page only; an id that page lacks gives null, and the click
        // throws.
        page().getView().findViewById(id).performClick();
        // Idling runs the transaction the click posted, so page() afterwards already sees the new
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three Next clicks go from GetStart to ConnectAp, then PowerUp, then ScanQRCode, the order
     * guideLeadsToScanPage asserts step by step.
     */
    private void guideToScanPage() {
        click(R.id.ibtn_next);
        click(R.id.ibtn_next);
        click(R.id.ibtn_next);
    }

    /** The scanner started for a result returns the code as zxing's capture screen returns it. */
    private void scanned(String code) {
        // Takes the queued for-result intent and removes it from the queue, so each scanned call
        // must follow exactly one scan click.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // CaptureManager.resultIntent packs the text into the same result extras the capture
        // screen sends, so the activity parses it as a real scan.
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null);
        // Delivering RESULT_OK with that intent reaches the activity's onActivityResult, as a
        // returning scanner would.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scan(String code) {
        click(R.id.btn_scan_qrcode);
        scanned(code);
    }

    /**
     * Gives nodes 0, 1 and 2 the same visibility, so a search then finds all of them or none.
     */
    private void hideNodes(boolean hide) {
        for (int node = 0; node < 3; node++) {
            standIns.nodes.hideFromSearch(node, hide);
        }
    }

    @Test
    public void guideLeadsToScanPage() {
        assertTrue(page() instanceof GetStartFragment);
        click(R.id.ibtn_next);
        assertTrue(page() instanceof ConnectApFragment);
        click(R.id.ibtn_next);
        assertTrue(page() instanceof PowerUpFragment);
        click(R.id.ibtn_next);
        assertTrue(page() instanceof ScanQRCodeFragment);
    }

    @Test
    public void scannedCodeShowsCredentials() {
        guideToScanPage();
        click(R.id.btn_scan_qrcode);
        // Granting CAMERA before the scanner is built lets ScanQRcodeActivity show its scanner
        // view and stay open, which the isFinishing check confirms.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanQRcodeActivity scanner = Robolectric.buildActivity(ScanQRcodeActivity.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        DecoratedBarcodeView scannerView = scanner.findViewById(R.id.zxing_barcode_scanner);
        assertEquals(scanner.getString(R.string.scan_qrcode_scanner_status), scannerView.getStatusView().getText().toString());
        assertFalse(scanner.isFinishing());
        // The result goes back to the guide activity, not to the scanner screen built above.
        scanned(NODE_QR);

        assertTrue(page() instanceof WiFiCredentialsFragment);
        // The SSID and key shown are the third and fourth comma-separated fields of NODE_QR.
        assertEquals("Askey5100-0100", text(activity, R.id.tv_wifi_ssid));
        assertEquals("qr-key-1234", text(activity, R.id.tv_wifi_key));
        click(R.id.btn_copy_pwd);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("qr-key-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scannedCodeIsChecked() {
        guideToScanPage();
        // The first code lacks the leading serial field; the second has four fields but a
        // different SSID field. Both must be refused.
        for (String wrong : new String[]{"021a2b000100,Askey5100-0100,qr-key-1234", "MN20A0001,021a2b000100,HomeMesh,qr-key-1234"}) {
            scan(wrong);
            // The code is used as the assertion message, so a failure names the code that got
            // through.
            assertEquals(wrong, "Your QR code format is not for Askey Mesh ", ShadowToast.getTextOfLatestToast());
        }
        // the room of a node set up before, stored as SetLocationFragment stores it
        SharedPreferencesData.saveKeyAndData(app, "02:1A:2B:00:01:00", "Living Room");
        // The room was stored under the MAC with colons and capitals, while NODE_QR carries
        // 021a2b000100, so the refusal shows the check matches the two forms.
        scan(NODE_QR);
        assertEquals("This Access Point was set before", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the guide on the scan page.
        assertTrue(page() instanceof ScanQRCodeFragment);
    }

    @Test
    public void oneNodeIsFoundAndOpensSetLocation() throws Exception {
        // Only node 0 stays visible, so the search finds exactly one node.
        standIns.nodes.hideFromSearch(1, true);
        standIns.nodes.hideFromSearch(2, true);
        guideToScanPage();
        click(R.id.btn_entry);
        // The search result arrives asynchronously, so the test waits until a started activity
        // appears.
        waitFor("the node is found", () -> nextScreen(activity) != null);

        assertEquals(SetLocationActivity.class.getName(), nextScreen(activity));
        // The guide finishes itself when it hands over to SetLocationActivity.
        assertTrue(activity.isFinishing());
        // mHttpMeshInfo is static, so the found node's data outlives this activity for the next
        // screen. SetLocationActivityTest fills it the same way.
        assertEquals("02:1A:2B:00:01:00", FirstAccessPointActivity.mHttpMeshInfo.getMlanMac());
        // The stored default pair is HomeMesh and mesh-key-2468, not the SSID and key in NODE_QR,
        // so the value comes from the node that was found.
        assertEquals("HomeMesh,mesh-key-2468", SharedPreferencesData.getLocalKeyData(app, "Default_SSID_Password_KEY"));
    }

    @Test
    public void severalNodesAreTooMany() throws Exception {
        // All three nodes are visible, so the search finds more than one.
        guideToScanPage();
        click(R.id.btn_entry);
        String tooMany = activity.getString(R.string.fragment_find_your_ap_tooManyAPDialog_message);
        waitFor("the too-many dialog", () -> tooMany.equals(dialogMessage()));
        // With too many nodes no next screen is started; only the dialog shows.
        assertNull(nextScreen(activity));
    }

    @Test
    public void noNodeFailsAndARetryFindsIt() throws Exception {
        // All nodes are hidden, so the search can only time out.
        hideNodes(true);
        // the search page, as the app's find-AP notification opens it
        activity = Robolectric.buildActivity(FirstAccessPointActivity.class,
                new Intent(app, FirstAccessPointActivity.class).putExtra("notification", "FindAP")).setup().get();
        // The FindAP extra opens the guide straight on FindApFragment, so the test waits for its
        // progress bar instead of clicking through.
        waitFor("the search runs", () -> page() instanceof FindApFragment
                && page().getView().findViewById(R.id.progress_bar).isShown());
        // Idling three minutes of looper time runs the search's time limit out without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(activity.getString(R.string.dialog_mesh_node_pair_fail_message), dialogMessage());

        // Retry starts the guide again, and a new search has its own three minutes
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry button sends the guide back to its first page.
        assertTrue(page() instanceof GetStartFragment);
        // Only node 0 is shown again, so the second search finds exactly one node.
        standIns.nodes.hideFromSearch(0, false);
        guideToScanPage();
        click(R.id.btn_entry);
        // Waiting for either outcome stops the test from hanging if the search fails. The
        // assertion below then tells which outcome came.
        waitFor("the node is found or the search fails", () -> nextScreen(activity) != null || dialogMessage() != null);
        assertEquals(SetLocationActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aPauseDuringTheSearchKeepsItsPageAndLeavesNoSearchBehind() throws Exception {
        // Hidden nodes keep the search running, so the pause falls during it.
        hideNodes(true);
        controller = Robolectric.buildActivity(FirstAccessPointActivity.class,
                new Intent(app, FirstAccessPointActivity.class).putExtra("notification", "FindAP")).setup();
        activity = controller.get();
        waitFor("the search runs", () -> page() instanceof FindApFragment
                && page().getView().findViewById(R.id.progress_bar).isShown());
        Fragment search = page();
        // A pause and resume in the middle of the search must not replace the FindApFragment
        // instance.
        controller.pause().resume();
        assertSame(search, page());
        // The controller is handed to leaveAfterTheSearch to take the activity out; the test name
        // requires that no search is left running.
        StandIns.leaveAfterTheSearch(controller);
    }

    @Test
    public void aCheckEndingAfterItsPageWasLeftIsDropped() throws Exception {
        guideToScanPage();
        // Runs the same steps once with the nodes found and once without, so both kinds of late
        // check result are covered.
        for (boolean found : new boolean[]{true, false}) {
            // found true shows the nodes and found false hides them.
            hideNodes(!found);
            // The scan moves to the credentials page, from which Next starts a check of the
            // phone's network.
            scan(NODE_QR);
            // each page's check of the phone's network ends after back has left the page
            click(R.id.ibtn_next);
            navigateUp(page().getView());
            click(R.id.btn_entry);
            navigateUp(page().getView());
            // Waits on ConnectedCheckModel so the late results have arrived before the assertions
            // run.
            waitForEnd(ConnectedCheckModel.class);
            // The guide is on PowerUpFragment with no dialog, so neither late result moved the
            // page or opened a dialog.
            assertTrue(page() instanceof PowerUpFragment);
            assertNull(dialogMessage());
            // Next returns to the scan page to start the second round.
            click(R.id.ibtn_next);
        }
    }

    @Test
    public void aCheckOnTheReturnFromWifiSettingsEndingAfterThePageWasLeftIsDropped() throws Exception {
        // With the nodes hidden, the check after Next ends in the join dialog.
        hideNodes(true);
        guideToScanPage();
        scan(NODE_QR);
        click(R.id.ibtn_next);
        String join = activity.getString(R.string.dialog_mesh_join_message);
        waitFor("the join dialog", () -> join.equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's action finish before the nodes change.
        shadowOf(Looper.getMainLooper()).idle();
        // back from the settings the check runs again, and ends after back has left the page
        hideNodes(false);
        // A pause and resume stands in for coming back from the Wi-Fi settings, which runs the
        // check again.
        controller.pause().resume();
        navigateUp(page().getView());
        waitForEnd(ConnectedCheckModel.class);
        // The page is still the scan page, so the late success was ignored.
        assertTrue(page() instanceof ScanQRCodeFragment);
    }
}
