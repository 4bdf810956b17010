/*
 * Shows one step of adding a mesh node. It inflates fragment_connect_nx_ap, binds its views, sets
 * fonts once the activity exists and, on each resume, wires up the toolbar back arrow and the next
 * button. Next passes the host activity, the container R.id.activity_another_mesh_node and a new
 * PowerUpMeshNodeFragment to FunctionModel.goToPage. Back does the same with a new
 * FindSpotFragment, unless the "try again" argument is true; in that case it opens
 * DashboardActivity and finishes the host. onDestroyView clears the image and drops the button,
 * toolbar and image references.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.FindSpotFragment;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class ConnectMeshNodeFragment extends Fragment {

    private ImageView  img_manual;

    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private TextView subtitle, toolbarTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_nx_ap, container, false);

        Log.d("unUsed","ConnectMeshNodeFragment");

        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated root and subtitle and
        // toolbarTitle are already bound; the whole tree gets the regular font before those two
        // get their own.
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    private void initView(View view) {
        img_manual = (ImageView) view.findViewById(R.id.img_manual);
        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on every resume and replace the previous ones.
        setToolbar();
        setIbtnNext();
    }

    private void setToolbar() {
        // go back to FindSpotFragment, or to the dashboard when opened from "try again"
        Bundle bundle = getArguments();
        // A missing bundle or key gives false.
        final boolean fromTryAgain = bundle != null ? bundle.getBoolean("try again") : false;

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fromTryAgain) {
                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    startActivity(intent);
                    // Finishing the host keeps back navigation from returning to it.
                    getActivity().finish();
                } else {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new FindSpotFragment());
                }
            }
        });
    }

    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionModel.goToPage((AppCompatActivity)getActivity(), R.id.activity_another_mesh_node, new PowerUpMeshNodeFragment());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ibtnNext = null;
        toolbar = null;

        // Resource id 0 clears the image before the reference is dropped; the gc call only asks
        // the runtime to collect.
        img_manual.setImageResource(0);
        img_manual = null;
        Runtime.getRuntime().gc();
    }
}
