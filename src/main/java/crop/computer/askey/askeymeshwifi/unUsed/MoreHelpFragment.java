/*
 * Shows a help step whose back arrow returns to the dashboard by restarting it and finishing the
 * current activity, and whose next button moves on to the WPS push step in the same activity
 * container.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.PushWpsFragment;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class MoreHelpFragment extends Fragment {

    public MoreHelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_more_help, container, false);

        Log.d("unUsed", "MoreHelpFragment");

        //工具栏
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current activity is finished after starting the dashboard, so pressing back
                // from the dashboard does not return here.
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        ImageButton ibtnNext = (ImageButton) v.findViewById(R.id.ibtn_next);
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps in the WPS step inside the activity's container instead of starting a new
                // activity.
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node,
                        new PushWpsFragment());
            }
        });
        return v;
    }
}
