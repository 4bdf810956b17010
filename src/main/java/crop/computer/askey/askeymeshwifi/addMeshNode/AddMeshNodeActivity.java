/*
 * Hosts the add-mesh-node flow and keeps the screen on while it runs. Each step's fragment is
 * swapped into the activity_another_mesh_node container. The launching intent's FROM_DASHBOARD
 * flag picks the first page: PlaceNextFragment at index 0 when set, otherwise SetupDoneFragment.
 * The two static fields are read and written by the step fragments.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.model.HttpMeshInfo;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.Utility;

public class AddMeshNodeActivity extends AppCompatActivity {
    /**
     * Filled by FindNodeKitFragment's GetSystemInfoThread from the new node's sysinfo reply, and
     * read there to compare its SSID and key.
     */
    public static HttpMeshInfo mOtherHttpMeshInfo ;
    public static boolean isFromDashboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mesh_node);
        Utility.keepScreenOn(this);

        // Static, so the value outlives this activity instance. It is false when the extra is
        // absent.
        isFromDashboard = getIntent().getBooleanExtra(Constant.FROM_DASHBOARD, false);
        if (isFromDashboard) {  //another mesh node already power on. go to place next page
            goToPlaceNextFragment();
        } else {                //otherwise start from setup done page
            FunctionModel.goToPage(this, R.id.activity_another_mesh_node, new SetupDoneFragment());
        }
    }


    private void goToPlaceNextFragment() {
        PlaceNextFragment targetFragment = new PlaceNextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.PLACE_NEXT_PAGE_INDEX, 0);   //from dashboard to place next page
        targetFragment.setArguments(bundle);
        FragmentManager mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.activity_another_mesh_node, targetFragment);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held back key from opening the dialog over and over.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FunctionModel.backButtonDialog(this);
        }
        return false;
    }

}
