/*
 * Waiting screen in the installation flow. Its toolbar back arrow returns to ConnectApFragment,
 * and its next button moves on to ScanQRCodeFragment. Both swaps happen in fab_fragment_container.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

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
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class PowerUpFragment  extends Fragment {

	private TextView subtitle, toolbarTitle;

	public PowerUpFragment() {
        // Required empty public constructor
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wait_green_light, container, false);
        // Both views come from the inflated layout, so the listeners are set before the view is
        // returned.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
		ImageButton imageButton = view.findViewById(R.id.ibtn_next);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes back a step, replacing this page with ConnectApFragment.
				FunctionModel.backToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new ConnectApFragment());
			}
		});

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes forward a step, to the QR code scan page.
				FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.fab_fragment_container, new ScanQRCodeFragment());
			}
		});

		subtitle = view.findViewById(R.id.subtitle);
		toolbarTitle = view.findViewById(R.id.toolbar_title);

        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        (new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf")).replaceFonts((ViewGroup) this.getView());
		// Special fonts are applied after the regular font on the whole tree, so the title and
		// subtitle keep them.
		TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
		TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
	}


}
