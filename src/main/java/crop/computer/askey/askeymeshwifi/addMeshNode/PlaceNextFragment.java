/*
 * Shows one of three placement instruction pages, each pairing a title and subtitle from string
 * arrays with the image at the same position in imageResource. The starting page comes from the
 * PLACE_NEXT_PAGE_INDEX argument, read on every resume. The toolbar's navigation button and the
 * next button then move index down or up and redraw through setPageStatus. Back from the first
 * page leaves the flow: to the dashboard when AddMeshNodeActivity.isFromDashboard is set,
 * otherwise to SetupDoneFragment. Next from the last page moves on to CheckLedStatusFragment.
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

public class PlaceNextFragment extends Fragment {
    /**
     * imageResource and both string arrays are read at indexes up to INTRO_COUNT - 1, that is 2,
     * so each needs at least this many entries.
     */
    private static final int INTRO_COUNT = 3;
    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private ImageView image;

    private String[] subtitleDescriptions;
    private String[] titleDescriptions;
    private TextView subtitle;
    private TextView toolbarTitle;

    private int[] imageResource = new int[]{
            R.drawable.place_node_next1,
            R.drawable.manual_4,
            R.drawable.manual_3_1
    };

    /**
     * -1 means no page is chosen yet, and setPageStatus ignores it; onResume replaces it from the
     * arguments.
     */
    private int index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_next, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        image = view.findViewById(R.id.img_manual);
    }

    /**
     * Loaded from onCreateView, so both arrays exist before onResume calls setPageStatus.
     */
    private void initData() {
        subtitleDescriptions = getResources().getStringArray(R.array.fragment_next_to_subtitle_descriptions);
        titleDescriptions = getResources().getStringArray(R.array.fragment_next_to_title_descriptions);
    }

    /**
     * Any index other than -1 must be 0 to 2, or the array reads throw; for example, index 1 shows
     * the second title, the second subtitle and manual_4.
     */
    private void setPageStatus(int index) {
        if (index != -1) {
            toolbarTitle.setText(titleDescriptions[index]);
            subtitle.setText(subtitleDescriptions[index]);
            image.setImageResource(imageResource[index]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar();
        setIbtnNext();
        // Read again on each resume, so coming back to this fragment restarts at the argument's
        // page rather than the page last shown; the listeners set just above read index at click
        // time.
        index = getArguments().getInt(Constant.PLACE_NEXT_PAGE_INDEX);
        setPageStatus(index);
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 0, back leaves this flow instead of stepping index down to -1.
                if (index == 0) {
                    if (AddMeshNodeActivity.isFromDashboard) {
                        startActivity(new Intent(getActivity(), DashboardActivity.class));
                        getActivity().finish();
                    } else {
                        FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetupDoneFragment());
                    }
                } else {
                    index--;
                    setPageStatus(index);
                }
            }
        });
    }
    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 2, next moves on instead of stepping index to 3, past the end of the
                // arrays.
                if (index == INTRO_COUNT - 1) {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new CheckLedStatusFragment());
                } else {
                    index++;
                    setPageStatus(index);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() and the subtitle and toolbarTitle fields are
        // already set; the two weight-specific calls come after the tree-wide replaceFonts call.
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

}
