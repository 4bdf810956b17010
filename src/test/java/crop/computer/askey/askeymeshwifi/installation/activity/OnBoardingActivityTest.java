/*
 * Steps OnBoardingActivity through its two description pages with the Next button and checks that
 * the second click, not the first, starts DashboardActivity and finishes onboarding. Expected
 * texts come from the onboarding_feature_descriptions array, so the test follows the resources
 * rather than fixed strings.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.StandIns;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the onboarding's two pages lead to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Test
    public void twoPagesLeadToTheDashboard() {
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        String[] pages = onBoarding.getResources().getStringArray(R.array.onboarding_feature_descriptions);
        TextView description = onBoarding.findViewById(R.id.txt_feature_description);
        assertEquals(pages[0], description.getText().toString());

        onBoarding.findViewById(R.id.ibtn_next).performClick();
        assertEquals(pages[1], description.getText().toString());
        // After the first click no screen has been started yet.
        assertNull(StandIns.nextScreen(onBoarding));

        onBoarding.findViewById(R.id.ibtn_next).performClick();
        assertEquals(DashboardActivity.class.getName(), StandIns.nextScreen(onBoarding));
        // Onboarding finishes as it starts the dashboard, so back does not return to it.
        assertEquals(true, onBoarding.isFinishing());
    }
}
