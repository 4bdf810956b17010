/*
 * Starts the set-location flow in one fragment container. Back-key presses open FunctionModel's
 * back-button dialog and never go through the activity's own back handling.
 */
package crop.computer.askey.askeymeshwifi.installation.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.installation.fragment.SetLocationFragment;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.Utility;

/**
 * Hosts the room and Wi-Fi setting pages of the first access point; both are swapped into
 * R.id.activity_fragment_container, starting with SetLocationFragment.
 */
public class SetLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        Utility.keepScreenOn(this);

        // Runs on every onCreate, savedInstanceState or not, so a recreated activity goes to a new
        // SetLocationFragment again.
        FunctionModel.goToPage(this, R.id.activity_fragment_container, new SetLocationFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts to the first press only, so holding the key down opens one
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FunctionModel.backButtonDialog(this);
        }
        // super.onKeyDown is never called, so the activity's default key handling, back included,
        // does not run from here for any key.
        return false;
    }
}
