/*
 * Shows a tip page in the add-node flow. Its toolbar navigation button goes back to
 * FindSpotFragment and its next button goes on to PowerUpFragment; both are wired in onResume, and
 * fonts are applied once the activity exists.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.fragment.PowerUpFragment;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class WorkBetterFragment extends Fragment {
    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private TextView subtitle;
    private TextView toolbarTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_better, container, false);
        initView(view);
        return view;
    }

    /**
     * Only looks up views; they are filled and wired later in onResume and onActivityCreated.
     */
    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are set again on each resume; each set replaces the earlier listener, so
        // a tap never navigates twice.
        setToolbar();
        setIbtnNext();
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button goes back to FindSpotFragment, the page before this tip in
                // the flow.
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new FindSpotFragment());
            }
        });
    }

    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigations pass the activity_another_mesh_node id to
                // FunctionModel.goToPage.
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new PowerUpFragment());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper fontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Every view under the root gets the regular face first, and then the subtitle and title
        // are overridden with the Light and Medium variants.
        fontHelper.replaceFonts((ViewGroup)getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }
}
