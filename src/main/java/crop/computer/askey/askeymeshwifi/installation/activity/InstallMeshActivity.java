/*
 * Shows the entry screen with two paths: one button opens CreateAccountActivity and the other
 * opens LogInActivity. Either path finishes this screen and plays the same slide animation, so
 * Back does not return here. Views are looked up and fonts applied once in onCreate, click
 * listeners are attached in onResume, and onDestroy releases the two images.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class InstallMeshActivity extends AppCompatActivity {
    private static final String TAG = "LOG_TAG_" + InstallMeshActivity.class.getSimpleName();

    private ImageView cis_1, ic_logo;
    private Button btnInstallMesh, loginExistingAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_mesh);

        Utility.keepScreenOn(this);
        Utility.keepScreenFull(this);

        cis_1 = findViewById(R.id.img_background_cis_1);
        ic_logo = findViewById(R.id.img_logo_askey);
        btnInstallMesh = findViewById(R.id.btn_install_mesh);
        loginExistingAccount = findViewById(R.id.log_existing_account);

        setFontType();
    }

    private void setFontType(){
        TextFontHelper tfh = new TextFontHelper(getAssets(), "fonts/Roboto-Regular.ttf");
        ViewGroup vg = findViewById(android.R.id.content);
        tfh.replaceFonts(vg);

        // The welcome text is restyled after the whole-tree font pass, so its light font is the
        // last one applied to it.
        TextView welcome = findViewById(R.id.welcome);
        TextFontHelper.setSpecialFonts(getAssets(), welcome, "Light");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because listeners are attached here, they are set again on every resume, and each
        // setOnClickListener call replaces the previous one.
        setListener();
    }

    private void setListener(){
        btnInstallMesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSingUpPage();
            }
        });

        loginExistingAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginPage();
            }
        });
    }

    private void goToSingUpPage(){
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivity(intent);
        finish();
        // The transition is overridden right after startActivity and finish so the custom
        // animation applies to this switch.
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    private void goToLoginPage(){
        Intent intent = new Intent(this, LogInActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The drawables are detached and the references dropped before a collection is requested,
        // so the images can be reclaimed once the activity is gone.
        cis_1.setBackgroundResource(0);
        ic_logo.setImageResource(0);
        cis_1 = null;
        ic_logo = null;
        Runtime.getRuntime().gc();
    }


}
