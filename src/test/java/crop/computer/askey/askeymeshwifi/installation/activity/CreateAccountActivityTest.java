/*
 * Robolectric tests sign up through CreateAccountActivity, with the cloud from StandIns(0)
 * recording the accounts it receives. Filling in email and password, ticking agreement and
 * pressing create registers the account and opens VerifyAccountActivity, carrying the account's
 * uuid, email and password as extras. The second test adds trailing spaces to both fields and
 * checks that the cloud receives the trimmed values.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: sign up from the install screen; the cloud keeps the account and mails its link. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    @Rule
    public StandIns standIns = new StandIns(0);

    @Test
    public void signUpOpensVerify() throws Exception {
        InstallMeshActivity install = Robolectric.buildActivity(InstallMeshActivity.class).setup().get();
        // The install screen's button is what leads into sign-up.
        install.findViewById(R.id.btn_install_mesh).performClick();
        Intent toSignUp = shadowOf(install).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), toSignUp.getComponent().getClassName());

        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class, toSignUp).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_account_email)).setText("ann@example.com");
        ((EditText) signUp.findViewById(R.id.edt_account_password)).setText("secret-123");
        ((CheckBox) signUp.findViewById(R.id.chb_agree)).setChecked(true);
        signUp.findViewById(R.id.ibtn_create_account).performClick();
        // Account creation finishes in the background, so the test waits until a next screen has
        // been started.
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(signUp) != null);

        Intent toVerify = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), toVerify.getComponent().getClassName());
        assertEquals("secret-123", standIns.cloud.account("ann@example.com").pwd);
        // The uuid passed to the verify screen must be the one the cloud assigned to the stored
        // account.
        assertEquals(standIns.cloud.account("ann@example.com").uuid, toVerify.getStringExtra(CreateAccountActivity.ACCOUNT_UUID));
        assertEquals("ann@example.com", toVerify.getStringExtra(CreateAccountActivity.ACCOUNT_EMAIL));
        assertEquals("secret-123", toVerify.getStringExtra(CreateAccountActivity.ACCOUNT_PWD));
        // Creating the account also makes the cloud produce a confirmation link.
        assertNotNull(standIns.cloud.lastConfirmLink());
    }

    @Test
    public void signUpSendsTheCheckedTrimmedValues() throws Exception {
        // The screen is built directly, without coming from the install screen.
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_account_email)).setText("ann@example.com ");
        ((EditText) signUp.findViewById(R.id.edt_account_password)).setText("secret-123 ");
        ((CheckBox) signUp.findViewById(R.id.chb_agree)).setChecked(true);
        signUp.findViewById(R.id.ibtn_create_account).performClick();
        StandIns.waitFor("the next screen", () -> StandIns.nextScreen(signUp) != null);

        // The account is found under the trimmed email, and its stored password has no trailing
        // space.
        assertEquals("secret-123", standIns.cloud.account("ann@example.com").pwd);
    }
}
