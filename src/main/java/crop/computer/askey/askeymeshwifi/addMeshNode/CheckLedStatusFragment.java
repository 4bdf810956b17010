/*
 * Asks which LED state the new node shows and routes on the answer. The green-LED button opens
 * FindNodeKitFragment and the red-light button opens PushWpsFragment, both in the
 * activity_another_mesh_node container. The toolbar's navigation arrow returns to
 * PlaceNextFragment with page index 2. Views are looked up in onCreateView, the navigation
 * listener is set on each resume, and fonts are applied once the activity exists.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class CheckLedStatusFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView subtitle,toolbarTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_led_status, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        subtitle = rootView.findViewById(R.id.subtitle);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        rootView.findViewById(R.id.btn_green_led).setOnClickListener(this);
        rootView.findViewById(R.id.btn_red_light).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; setting the listener again replaces the earlier one.
        setToolbar();
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToPlaceNextFragment();
            }
        });
    }

    private void backToPlaceNextFragment() {
        PlaceNextFragment targetFragment = new PlaceNextFragment();
        Bundle bundle = new Bundle();
        // PlaceNextFragment reads this under PLACE_NEXT_PAGE_INDEX. Index 2 differs from the 0
        // that AddMeshNodeActivity passes when starting from the dashboard.
        bundle.putInt(Constant.PLACE_NEXT_PAGE_INDEX, 2);
        targetFragment.setArguments(bundle);
        FragmentActivity activity = getActivity();
        FragmentManager mFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace removes this page from the container, and no back-stack entry is added, so the
        // arrow does not undo this transaction.
        mFragmentTransaction.replace(R.id.activity_another_mesh_node, targetFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through without action.
        switch (view.getId()) {
            case R.id.btn_green_led:
                FunctionModel.goToPage((AppCompatActivity) getActivity(),R.id.activity_another_mesh_node,new FindNodeKitFragment());
                break;
            case R.id.btn_red_light:
                FunctionModel.goToPage((AppCompatActivity) getActivity(),R.id.activity_another_mesh_node,new PushWpsFragment());
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        // replaceFonts first sets the regular face on the whole view tree. The two calls after it
        // then override the subtitle and title with the Light and Medium faces, so their order
        // matters.
        textFontHelper.replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }
}
