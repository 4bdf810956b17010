/*
 * Exercises VerifyAccountActivity, which receives the new account's email, password and uuid as
 * extras under CreateAccountActivity's keys. The first test resends the confirmation mail, then
 * continues before the confirm link is opened and gets a dialog. It then opens the link over HTTP
 * and continues again, reaching FirstAccessPointActivity with the log-in state stored locally and
 * in the cloud. The second test passes an account the cloud does not hold and checks the dialog
 * and the hidden progress bar.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cloud.CloudStandIn;
import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** J3: send the mail again, continue before the click on its link (dialog) and after it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountActivityTest {
    /**
     * Rule giving each test its cloud through standIns.cloud.
     */
    @Rule
    public StandIns standIns = new StandIns(0);

    @Test
    public void continueAfterConfirmOpensFirstAccessPoint() throws Exception {
        // Added with attr "default" and not yet confirmed, so continuing first is refused.
        CloudStandIn.Account account = standIns.cloud.addAccount("ann@example.com", "secret-123", "default");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyAccountActivity.class)
                .putExtra(CreateAccountActivity.ACCOUNT_EMAIL, account.id)
                .putExtra(CreateAccountActivity.ACCOUNT_PWD, account.pwd)
                .putExtra(CreateAccountActivity.ACCOUNT_UUID, account.uuid);
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, intent).setup().get();
        TextView title = verify.findViewById(R.id.toolbar_title);

        verify.findViewById(R.id.btn_send_again).performClick();
        // The title changes to the mail-sent text once the resend is done, so the test waits on
        // it.
        StandIns.waitFor("the mail is sent", () -> title.getText().toString().equals(verify.getString(R.string.activity_verification_email_sent_title)));
        // The cloud has recorded a confirm link for the mail just sent.
        assertNotNull(standIns.cloud.lastConfirmLink());

        verify.findViewById(R.id.btn_continue).performClick();
        StandIns.waitFor("a dialog shows", () -> StandIns.dialogMessage() != null);
        // Continuing before the link is opened gives the verify dialog, not the next screen.
        assertEquals(verify.getString(R.string.dialog_verify_message), StandIns.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Opening the link confirms the account; the cloud must answer 200.
        HttpURLConnection click = (HttpURLConnection) new URL(standIns.cloud.lastConfirmLink()).openConnection();
        assertEquals(200, click.getResponseCode());
        click.disconnect();
        // The second continue now finds the account confirmed.
        verify.findViewById(R.id.btn_continue).performClick();
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(verify) != null);

        assertEquals(FirstAccessPointActivity.class.getName(), StandIns.nextScreen(verify));
        SharedPreferences local = StandIns.localData();
        assertTrue(local.getBoolean("log_in", false));
        assertEquals(account.uuid, local.getString("account_uuid", null));
        assertEquals("installing", local.getString("status", null));
        // The whole attr is replaced by the installing status alone.
        assertEquals("{\"status\":\"installing\"}", standIns.cloud.account("ann@example.com").attr);
    }

    @Test
    public void continueForAnAccountTheCloudDoesNotHoldShowsADialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyAccountActivity.class)
                .putExtra(CreateAccountActivity.ACCOUNT_EMAIL, "ann@example.com")
                .putExtra(CreateAccountActivity.ACCOUNT_UUID, "7b0e4c1a-0000-4000-8000-000000000000");
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, intent).setup().get();
        verify.findViewById(R.id.btn_continue).performClick();
        StandIns.waitFor("a dialog shows", 10, () -> StandIns.dialogMessage() != null);

        assertEquals(verify.getString(R.string.dialog_internet_notification_message), StandIns.dialogMessage());
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, verify.findViewById(R.id.progress_bar).getVisibility());
    }
}
