package crop.computer.askey.askeymeshwifi.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: account settings changes the password in the cloud, then hands the log-out to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {
    @Rule
    public StandIns standIns = new StandIns(0);

    @Test
    public void changePasswordThenLogOut() throws Exception {
        standIns.cloud.addAccount("ann@example.com", "secret-123", "default").confirmstatus = 1;
        SharedPreferences local = StandIns.localData();
        local.edit().putString("account_email", "ann@example.com").putString("account_password", "secret-123").commit();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();

        EditText password = settings.findViewById(R.id.txt_userPwd);
        settings.findViewById(R.id.ibtn_changePwd).performClick();
        password.requestFocus();
        password.setText("better-456");
        ((EditText) settings.findViewById(R.id.txt_confirmPwd)).setText("better-456");
        settings.findViewById(R.id.btn_continue).performClick();
        StandIns.waitFor("the password is changed", () -> settings.findViewById(R.id.tv_changeSuccess).getVisibility() == View.VISIBLE);
        assertEquals("better-456", standIns.cloud.account("ann@example.com").pwd);
        assertEquals("better-456", local.getString("account_password", null));

        settings.findViewById(R.id.btn_continue).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(DashboardActivity.ACCOUNT_SETTING_RESULT_CODE, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(AccountSettingsActivity.PRESS_LOG_OUT, false));
    }
}
