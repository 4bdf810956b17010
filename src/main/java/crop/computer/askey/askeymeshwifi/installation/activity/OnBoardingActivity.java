/*
 * Shows a two-page feature introduction, each page a text from the onboarding_feature_descriptions
 * array plus an image. The next button moves through the pages, then opens the dashboard and
 * finishes this screen. The index field tracks the current page and is shared by initView and the
 * click listener. The back key is intercepted to show a dialog from FunctionModel.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class OnBoardingActivity extends AppCompatActivity {

    private int index = 0;
    private ImageView page1;
    private TextView txtFeatureDesciprtion;
    private ImageButton ibtnNext;
    private String[] featureDescriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        Utility.keepScreenOn(this);
        initView();
        TextFontHelper tfh = new TextFontHelper(getAssets(), "fonts/Roboto-Light.ttf");
        ViewGroup vg = findViewById(android.R.id.content);
        tfh.replaceFonts(vg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page1.setImageResource(0);
        page1 = null;
        txtFeatureDesciprtion = null;
        ibtnNext = null;

        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Auto-repeated key events have a nonzero repeat count, so holding back opens the
                // dialog only once. The method returns false for every key.
                if (event.getRepeatCount() == 0) {
                    FunctionModel.backButtonDialog(this);
                }
        }
        return false;
    }

    private void initView(){
        page1 = findViewById(R.id.page1);
        txtFeatureDesciprtion = findViewById(R.id.txt_feature_description);
        ibtnNext = findViewById(R.id.ibtn_next);

        initFeatureIntros();
        // The string array must hold at least two entries, because index reaches 1.
        txtFeatureDesciprtion.setText(featureDescriptions[index]);
        page1.setImageResource(R.drawable.ic_page_onboarding_a_1);
    }

    private void initFeatureIntros() {
        featureDescriptions = getResources().getStringArray(R.array.onboarding_feature_descriptions);
    }

    private void setListener(){
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index starts at 0. The first tap moves it to 1 and shows featureDescriptions[1]
                // with the b_1 image. The second tap finds index equal to 1 and starts
                // DashboardActivity.
                if(index == 1){
                        Intent intent = new Intent(OnBoardingActivity.this, DashboardActivity.class);
                        startActivity(intent);
                        finish();
                }else {
                    txtFeatureDesciprtion.setText(featureDescriptions[++index]);
                        page1.setImageResource(0);
                    if(index == 1) page1.setImageResource(R.drawable.ic_page_onboarding_b_1);
                }
            }
        });
    }

}
