/*
 * Shows the guest Wi-Fi SSID and password on a full-screen page. onCreate takes the guest Wi-Fi
 * config from a static field on DashboardActivity, and onResume fills the two text views from it,
 * using placeholder values for blank fields. Tapping the toolbar closes the page with a custom
 * transition.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.GuestWifiConfig;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView txtGuestWifiSSID;
    private TextView txtGuestWifiPassword;
    private GuestWifiConfig guestWifiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        Utility.keepScreenOn(this);
        //字型替換
        TextFontHelper fontHelper = new TextFontHelper(this.getAssets(), "fonts/Roboto-Regular.ttf");
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        fontHelper.replaceFonts(container);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(), toolbarTitle, "Medium");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        txtGuestWifiSSID = (TextView) findViewById(R.id.txt_guest_wifi_ssid);
        txtGuestWifiPassword = (TextView) findViewById(R.id.txt_guest_wifi_password);
        // Only the reference present at this moment is kept. If the static field is null here,
        // onResume returns early and the text views keep their layout defaults.
        guestWifiConfig = DashboardActivity.mainGuestWifiConfig;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.toolbar:
                finish();
                // Called right after finish() so the given animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.fin_anim, R.anim.fout_anim); //activity轉場動畫
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(guestWifiConfig == null){
            return;
        }
        String gusetWifiName = guestWifiConfig.getSsid();
        String gusetWifiPassword = guestWifiConfig.getPassword();

        // An empty or null SSID shows "Example-Guest", and an empty or null password shows the
        // default constant.
        txtGuestWifiSSID.setText(isEmptyString(gusetWifiName) ? "Example-Guest" : gusetWifiName);
        txtGuestWifiPassword.setText(isEmptyString(gusetWifiPassword) ? Constant.DEFAULT_GUEST_WIFI_PASSWORD : gusetWifiPassword);
    }

    /**
     * Only null or zero length count as empty; a whitespace-only value is shown as it is.
     */
    private boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }
}
