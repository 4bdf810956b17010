/*
 * Walks the user through a three-page placement guide before the signal check. Each page is one
 * index into three parallel arrays: titles and subtitles loaded from string-array resources in
 * initData, and drawables in imageResource. setPageStatus draws the page for that index. Next
 * advances the index or, on the last page, opens SignalCheckFragment, and toolbar navigation steps
 * back. Since index is a field, the current page is redrawn rather than reset on resume.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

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
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class FindSpotFragment extends Fragment {
    /**
     * Page count. index stays within 0 to INTRO_COUNT - 1, so both string arrays and imageResource
     * need at least this many entries.
     */
    private static final int INTRO_COUNT = 3;

    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private TextView subtitle, toolbarTitle;
    private ImageView image;

    private String[] titleDescriptions;
    private String[] subtitleDescriptions;
    private int[] imageResource = {R.drawable.mesh_range1, R.drawable.mesh_place_explanation, R.drawable.manual_4};

    private int index = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_place_node, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {

        toolbar = view.findViewById(R.id.toolbar);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

        image = view.findViewById(R.id.img_manual);

    }

    @Override
    public void onResume() {
        super.onResume();


        // initData must come first, since setPageStatus reads the arrays it loads.
        initData();
        setIbtnNext();
        setToolbar();

        setPageStatus(index);
    }

    private void initData() {

        titleDescriptions = getResources().getStringArray(R.array.fragment_find_spot_title_descriptions);
        subtitleDescriptions = getResources().getStringArray(R.array.fragment_find_spot_subtitle_descriptions);

        setPageStatus(index);
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back does nothing on page 0. On reaching page 0 the icon is removed here,
                // because setPageStatus only ever sets it.
                if (index != 0) {
                    index--;

                    setPageStatus(index);

                    if (index == 0) {
                        toolbar.setNavigationIcon(null);
                    }
                }

            }
        });

    }

    private void setPageStatus(int index) {
        toolbarTitle.setText(titleDescriptions[index]);
        subtitle.setText(subtitleDescriptions[index]);
        image.setImageResource(imageResource[index]);

        if (index != 0) {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_navi);
        }

    }

    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With INTRO_COUNT 3, taps on pages 0 and 1 move to pages 1 and 2. A tap on page 2
                // keeps index at 2 and opens the signal check.
                if (index == INTRO_COUNT - 1) {
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SignalCheckFragment());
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

        // Runs once the view exists: every text gets the regular face, then subtitle and title are
        // set to light and medium weights.
        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        helper.replaceFonts((ViewGroup) getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }
}
