/*
 * Splash screen that waits a fixed delay, picks the next screen from locally stored flags and then
 * finishes itself. The delay is posted in onResume and cancelled in onPause, so run fires only if
 * the activity stays in front for the whole delay. run reads first_launch and log_in from the
 * local_data preferences, and initUserData routes a logged-in user further by a saved status
 * value. HockeyApp update checks are registered in onCreate and unregistered in onPause and
 * onDestroy; crash reporting is registered on each resume.
 */
package crop.computer.askey.askeymeshwifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.InstallMeshActivity;
import crop.computer.askey.askeymeshwifi.installation.activity.LogInActivity;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.LOG;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class SplashActivity extends AppCompatActivity implements Runnable
{
    private String TAG = "LOG_TAG_" + SplashActivity.class.getSimpleName();
    private String status = "";
    /**
     * The Handler is created with the activity on the main thread, so the delayed run executes on
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkForUpdates();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Utility.keepScreenFull(this);

        // The activity posts itself as the Runnable; Constant.SPLASH_DISPLAY_LENGTH is taken as
        // milliseconds by postDelayed.
        handler.postDelayed(this, Constant.SPLASH_DISPLAY_LENGTH);

        checkForCrashes();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The delayed run() is removed on pause and posted again on resume, so it fires once.
        handler.removeCallbacks(this);
        unregisterManagers();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterManagers();
    }

    @Override
    public void run()
    {
        SharedPreferences sp = getApplication().getSharedPreferences("local_data", MODE_PRIVATE);
        // first_launch defaults to true, so with no saved value the user goes to installation.
        // log_in defaults to false, so a user who is not first-launching and has no saved login
        // state goes to the login screen.
        if(sp.getBoolean("first_launch", true))
        {
            LOG.e(TAG,"FIRST_LAUNCH");
            firstLaunch();
        }
        else
        {
            if(sp.getBoolean("log_in", false)){
                LOG.e(TAG,"LOG_IN");
                initUserData();
            }else{
                LOG.e(TAG,"LOG_OUT");
                goToLogOutPage();
            }
        }
    }

    private void goToLogOutPage()
    {
        Intent intent = new Intent(SplashActivity.this, LogInActivity.class);
        startActivity(intent);
        this.finish();

        // overridePendingTransition is called right after startActivity and finish, so the custom
        // enter and exit animations apply to this switch.
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void firstLaunch()
    {
        Intent intent = new Intent(SplashActivity.this, InstallMeshActivity.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void checkForCrashes()
    {
        CrashManager.register(this);
    }

    private void checkForUpdates()
    {
        UpdateManager.register(this);
    }

    private void unregisterManagers()
    {
        UpdateManager.unregister();
    }

    private void initUserData(){
        // status is null when it was never saved, and that case opens the same screen as
        // "installing".
        status = SharedPreferencesData.getLocalKeyData(getApplication(), "status");
        if(status != null){
            // A status that matches none of the three cases starts no screen and does not finish
            // the splash.
            switch (status){
                case "installing":
                    Intent intent = new Intent(SplashActivity.this, FirstAccessPointActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                    this.finish();
                    break;
                case "setNewSSID":
                    Intent addMeshNodeIntent = new Intent(SplashActivity.this, AddMeshNodeActivity.class);
                    startActivity(addMeshNodeIntent);
                    overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                    this.finish();
                    break;
                case "finish":
                    Intent dashboardIntent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(dashboardIntent);
                    overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
                    this.finish();
                    break;
            }
        }else{
            Intent intent = new Intent(SplashActivity.this, FirstAccessPointActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
            this.finish();
        }
    }
}
