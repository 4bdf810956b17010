/*
 * Walks the user through two WPS pairing pages, keeping the current page in index (0 or 1). Each
 * page shows subtitle text from the fragment_pushWps_subtitle array with a matching background
 * image. Next on page 0 moves to page 1, and next on page 1 goes on to PairingFragment. The
 * FROM_TRY_AGAIN argument is read in initPage on each resume and marks a return after a failed
 * pairing. In that case page 0 shows a cancel icon, and back from page 0 leaves the flow to the
 * dashboard or SetupDoneFragment instead of going back to CheckLedStatusFragment.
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

public class PushWpsFragment extends Fragment {
    private Toolbar toolbar;
    private ImageButton ibtn_next;
    private TextView subtitle;
    private TextView toolbarTitle;

    /**
     * Current page, 0 or 1; initPage does not reset it, so it keeps its value across resumes.
     */
    private int index = 0;
    private String[] pageDescriptions;
    private ImageView imgBackground;
    /**
     * Set from the arguments in initPage and read by the back handler to choose where page 0 exits
     * to.
     */
    private boolean isFromTryAgain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_wps, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        ibtn_next = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        imgBackground = view.findViewById(R.id.img_background);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initPage();
        setIbtn_next();
        setToolbar();
    }

    private void initPage() {
        // Reloaded on each resume; the array needs at least two entries, since index reaches 1.
        pageDescriptions = getResources().getStringArray(R.array.fragment_pushWps_subtitle);
        // Only the subtitle is redrawn here for the current index; the background image is changed
        // only by the two click handlers.
        subtitle.setText(pageDescriptions[index]);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is missing, and the else branch gives
            // the same result when there are no arguments at all.
            isFromTryAgain = bundle.getBoolean(PairingFragment.FROM_TRY_AGAIN);
        } else {
            isFromTryAgain = false;
        }
        // The icon is swapped here only in the try-again case; otherwise the toolbar's icon is
        // left as it is.
        if (isFromTryAgain) {
            toolbar.setNavigationIcon(R.drawable.ic_nav_drawer_cancel);
        }
    }

    private void setIbtn_next() {

        ibtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the last page, so next goes on to pairing instead of incrementing past
                // the two-entry array.
                if (index == 1) {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new PairingFragment());

                } else {
                    index++;
                    subtitle.setText(pageDescriptions[index]);
                    // Entering page 1 sets its image and the plain back icon, because back from
                    // this page only steps to page 0.
                    imgBackground.setImageResource(R.drawable.mesh_pair_02);
                    toolbar.setNavigationIcon(R.drawable.ic_toolbar_navi);
                }
            }
        });


    }

    private void setToolbar() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from page 1 only steps to page 0. The cancel icon comes back only after a
                // failed attempt, when Back from page 0 leaves the flow.
                if (index == 1) {
                    index--;
                    subtitle.setText(pageDescriptions[index]);
                    // Restores page 0's image, undoing what the next button set.
                    imgBackground.setImageResource(R.drawable.mesh_pair_01);
                    if(isFromTryAgain) {
                        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer_cancel);
                    }
                } else {
                    if (isFromTryAgain) {
                        if(AddMeshNodeActivity.isFromDashboard){
                            startActivity(new Intent(getActivity(),DashboardActivity.class));
                            getActivity().finish();
                        }else {
                            // Leaves the flow through backToPage, while forward moves such as the
                            // next button's use goToPage.
                            FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetupDoneFragment());
                        }
                    } else {
                        // Without a failed attempt, back from page 0 returns to
                        // CheckLedStatusFragment.
                        FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new CheckLedStatusFragment());
                    }
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound subtitle and toolbarTitle, which the two
        // weight-specific calls need; they follow the tree-wide replaceFonts call.
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }
}
