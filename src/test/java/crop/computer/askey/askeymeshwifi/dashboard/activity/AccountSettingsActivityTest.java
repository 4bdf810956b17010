/*
 * Drives the account settings screen end to end. The first test opens it from the dashboard drawer
 * as an activity started for a result, changes the password, and checks that the new value reached
 * both the cloud account and local data. It then hands the screen's result back to the dashboard,
 * which must open the log-in screen and clear local data down to first_launch. The second test
 * builds the screen directly, stops the cloud before submitting, and waits for the failure toast.
 * Both tests need Installed.store(0) to run before any screen is built.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.Installed;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J6: account settings, opened from the dashboard's drawer, changes the password in the cloud, then logs out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {
    @Rule
    public Installed installed = new Installed();
    @Rule
    public StandIns standIns = new StandIns(0);

    @Test
    public void changePasswordThenLogOutToLogIn() throws Exception {
        Installed.store(0);
        DashboardActivity dashboard = installed.dashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.account_settings, 0);
        // The request intent kept here is used twice: to build the settings screen, and later to
        // route that screen's result back to the dashboard through receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(dashboard).getNextStartedActivityForResult();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, opened.intent).setup().get();

        EditText password = settings.findViewById(R.id.txt_userPwd);
        // The steps follow a user's order: the change button, then focus on the password field,
        // then the same text in both fields, and only then continue.
        settings.findViewById(R.id.ibtn_changePwd).performClick();
        password.requestFocus();
        password.setText("better-456");
        ((EditText) settings.findViewById(R.id.txt_confirmPwd)).setText("better-456");
        settings.findViewById(R.id.btn_continue).performClick();
        // The cloud call does not finish within the click, so the test polls for the success
        // label; asserting at once would race the request.
        StandIns.waitFor("the password is changed", () -> settings.findViewById(R.id.tv_changeSuccess).getVisibility() == View.VISIBLE);
        assertEquals("better-456", standIns.cloud.account(Installed.EMAIL).pwd);
        // The new password is checked in two places: the cloud account and local data under
        // account_password.
        assertEquals("better-456", StandIns.localData().getString("account_password", null));

        // log out: the result goes back to the dashboard, which logs out and opens the log-in screen
        settings.findViewById(R.id.btn_continue).performClick();
        // The two activities are built separately, so the settings result is delivered to the
        // dashboard by hand, as onActivityResult would receive it.
        shadowOf(dashboard).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(LogInActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The whole preferences map is compared as text, so any key left behind by the log-out,
        // beyond first_launch=false, fails this line.
        assertEquals("{first_launch=false}", StandIns.localData().getAll().toString());
    }

    @Test
    public void aCloudOutOfReachFailsTheChange() throws Exception {
        Installed.store(0);
        // The screen is built with no intent, unlike the one opened from the drawer, so it must
        // work without any extras.
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ibtn_changePwd).performClick();
        settings.findViewById(R.id.txt_userPwd).requestFocus();
        ((EditText) settings.findViewById(R.id.txt_userPwd)).setText("better-456");
        ((EditText) settings.findViewById(R.id.txt_confirmPwd)).setText("better-456");
        // The cloud is stopped after the fields are filled and before continue, so only the submit
        // meets an unreachable cloud.
        standIns.cloud.stop();
        settings.findViewById(R.id.btn_continue).performClick();
        // The only sign of the failure is a toast with this exact text, so the test polls the
        // latest toast.
        StandIns.waitFor("the change fails", () -> "RESET_PASSWORD_FAILED".equals(ShadowToast.getTextOfLatestToast()));
    }
}
