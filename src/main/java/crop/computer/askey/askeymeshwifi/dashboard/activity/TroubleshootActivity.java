/*
 * Shows the troubleshoot layout and closes through the normal back handling when its cancel button
 * is tapped.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;

public class TroubleshootActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; setting again replaces the earlier listener, so repeated resumes
        // don't stack handlers.
        findViewById(R.id.ibtn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
