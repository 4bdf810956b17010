package crop.computer.askey.askeymeshwifi.cloudAccountSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: from log-in to forgot password; the cloud mails a reset link, and the reset screen sends it again. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {
    @Rule
    public StandIns standIns = new StandIns(0);

    @Test
    public void forgotPasswordMailsResetLinks() throws Exception {
        standIns.cloud.addAccount("ann@example.com", "secret-123", "default").confirmstatus = 1;
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn.findViewById(R.id.btn_forgot_pwd).performClick();
        // The intent the log-in screen started is taken from its shadow, so the forgot screen
        // opens with what the app passed.
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, shadowOf(logIn).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.edt_email_addr)).setText("ann@example.com");
        forgot.findViewById(R.id.ibtn_forgot_pwd).performClick();
        // nextScreen only peeks, so the intent is still there for getNextStartedActivity just
        // below.
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(forgot) != null);

        Intent toReset = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), toReset.getComponent().getClassName());
        assertEquals("ann@example.com", toReset.getStringExtra("emailAddr"));
        String firstLink = standIns.cloud.lastResetLink();
        assertNotNull(firstLink);
        // Asking for a reset leaves the account's password as it was.
        assertEquals("secret-123", standIns.cloud.account("ann@example.com").pwd);

        SharedPreferences local = StandIns.localData();
        // This log-in state is what send-again must remove, as the two assertFalse checks below
        // show.
        local.edit().putBoolean("log_in", true).putString("account_password", "secret-123").commit();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        reset.findViewById(R.id.btn_send_again).performClick();
        StandIns.waitFor("the reset screen ends", reset::isFinishing);

        assertNotEquals(firstLink, standIns.cloud.lastResetLink());
        assertFalse(local.contains("log_in"));
        assertFalse(local.contains("account_password"));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void failedRequestsEndTheProgressWithAMessage() throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        // The reset screen gets only the emailAddr extra, in the form the forgot screen passes it.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("emailAddr", "bob@example.com")).setup().get();
        ((EditText) forgot.findViewById(R.id.edt_email_addr)).setText("bob@example.com");
        // the cloud holds no such account, then the connection is gone
        for (int round = 1; round <= 2; round++) {
            if (round == 2) {
                // With the cloud stopped, round 2 fails on the connection instead of on the
                // account.
                standIns.cloud.stop();
            }
            forgot.findViewById(R.id.ibtn_forgot_pwd).performClick();
            reset.findViewById(R.id.btn_send_again).performClick();
            // Toasts add up over the whole test, so round 1 expects 2 and round 2 expects 4.
            int toasts = 2 * round;
            StandIns.waitFor("both screens tell the failure", 10, () -> ShadowToast.shownToastCount() == toasts);

            assertEquals(View.GONE, forgot.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, reset.findViewById(R.id.progress_bar).getVisibility());
            assertFalse(forgot.isFinishing() || reset.isFinishing());
        }
    }
}
