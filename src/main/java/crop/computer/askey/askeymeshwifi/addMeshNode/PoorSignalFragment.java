/*
 * Shows a fixed poor-signal notice page that has no paging state. The next button hands
 * SignalCheckFragment to FunctionModel.goToPage. The toolbar's navigation button leaves the
 * add-node flow: it starts DashboardActivity and finishes this activity when
 * AddMeshNodeActivity.isFromDashboard is set, otherwise it goes to SetupDoneFragment. Listeners
 * are attached in onResume, and onDestroyView drops view references and the shown image.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.content.Intent;
import android.os.Bundle;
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
import crop.computer.askey.askeymeshwifi.dashboard.activity.DashboardActivity;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class PoorSignalFragment extends Fragment {
    /**
     * Only read by onDestroyView, which releases its image; no other code here uses it.
     */
    private ImageView img_manual;
    private Toolbar toolbar;
    private TextView subtitle;
    private ImageButton ibtnNext;
    private TextView toolbarTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_poor_signal, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached again on every resume; setting a click listener replaces the
        // previous one, so repeated resumes do not stack handlers.
        setToolbar();
        setIbtnNext();
    }

    private void initView(View view) {
        img_manual = view.findViewById(R.id.img_manual);
        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

    }

    private void setToolbar() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static isFromDashboard flag is read when the button is clicked, not when the
                // page is created.
                if (AddMeshNodeActivity.isFromDashboard) {
                    startActivity(new Intent(getActivity(), DashboardActivity.class));
                    // Finishing the hosting activity after starting the dashboard keeps back
                    // navigation from returning into this flow.
                    getActivity().finish();
                } else {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetupDoneFragment());
                }
            }
        });

    }

    private void setIbtnNext() {

        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity_another_mesh_node container id, the same one every
                // navigation call in these pages uses.
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SignalCheckFragment());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so the fragment holds no references to views that are
        // gone.
        ibtnNext = null;
        toolbar = null;
        //to clear cache
        img_manual.setImageResource(0);
        img_manual = null;
        // Runtime.gc() only requests a collection; it does not guarantee that any memory is freed.
        Runtime.getRuntime().gc();

    }
}
