/*
 * Tells the user the new node is out of range and offers two ways on. Each resume reloads the
 * FROM_FIND_NODE flag from the arguments and sets both listeners. Next goes to FindNodeKitFragment
 * when the flag is set and to SignalCheckFragment otherwise. Toolbar back returns to
 * DashboardActivity or to SetupDoneFragment, depending on AddMeshNodeActivity.isFromDashboard.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class OutOfRangeFragment extends Fragment {
    private static final String TAG = "LOG_TAG_" + OutOfRangeFragment.class.getSimpleName();

    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private TextView subtitle, toolbarTitle;
    /**
     * Chooses where next leads. The click listener reads it at tap time, not when the listener is
     * set.
     */
    private boolean isFromFindNode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_out_of_range, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the view exists: all text gets the regular face, then subtitle and title get
        // light and medium weights.
        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        helper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }


    private void initView(View view) {

        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
        setToolbar();
        setIbtnNext();

    }

    private void initData() {

        Bundle bundle = getArguments();

        // Without arguments the flag is reset to false, so next leads to the signal check. A
        // bundle lacking the key also gives false, the default of Bundle.getBoolean.
        if (bundle != null) {
            isFromFindNode = bundle.getBoolean(Constant.FROM_FIND_NODE);
        } else {
            isFromFindNode = false;
        }

    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From the dashboard, back starts DashboardActivity and finishes this activity.
                // Otherwise the activity stays open and shows SetupDoneFragment in the same
                // container.
                if (AddMeshNodeActivity.isFromDashboard) {
                    startActivity(new Intent(getActivity(), DashboardActivity.class));
                    getActivity().finish();
                } else {
                    FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetupDoneFragment());
                }
            }
        });

    }

    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // True only when the arguments carried FROM_FIND_NODE as true.
                if (isFromFindNode) {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new FindNodeKitFragment());
                } else {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SignalCheckFragment());
                }
            }
        });


    }
}
