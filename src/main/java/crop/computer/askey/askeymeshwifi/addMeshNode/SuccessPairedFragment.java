/*
 * Shows the successfully-paired screen and, on the next button, moves the add-node flow on to
 * FindSpotFragment.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class SuccessPairedFragment extends Fragment {
    private static final String TAG =  "LOG_TAG_" + SuccessPairedFragment.class.getSimpleName();

    private ImageButton ibtnNext;
    private TextView toolbarTitle;
    private ImageView imgManual;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are only looked up here; the image and the listener are set in onResume.
        View view = inflater.inflate(R.layout.successfully_paired, container, false);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        imgManual  = view.findViewById(R.id.img_manual);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper fontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        fontHelper.replaceFonts((ViewGroup)getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image is set on each resume and cleared on each pause, so its drawable is held only
        // while the page is visible.
        imgManual.setImageResource(R.drawable.sucessfully_paired);
        // Setting the listener again on each resume replaces the earlier one, so one tap navigates
        // once.
        setListener();
    }

    private void setListener() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new FindSpotFragment());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the drawable when the page leaves the foreground; onResume sets it again before
        // the page is shown.
        imgManual.setImageResource(0);
        Runtime.getRuntime().gc();
    }
}
