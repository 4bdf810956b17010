/*
 * Shows the "connect" step of the setup flow. It inflates its layout, applies the regular font to
 * the whole view and lighter or heavier faces to the subtitle and title, and wires two navigation
 * paths in the shared fab_fragment_container. The toolbar's back arrow returns to
 * GetStartFragment, and the Next button moves forward to PowerUpFragment.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;

public class ConnectApFragment extends Fragment {

    private ImageView img_manual;
    private TextView subtitle,toolbarTitle;
    private ImageButton ibtnNext;
    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the container supply layout params without attaching; the fragment
        // manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_connect_ap, container, false);
        img_manual = view.findViewById(R.id.img_manual);
        toolbar = view.findViewById(R.id.toolbar);
        // Back navigation builds a new GetStartFragment rather than popping the back stack, so the
        // earlier screen is recreated through FunctionModel.backToPage.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionModel.backToPage((AppCompatActivity) getActivity(),R.id.fab_fragment_container,new GetStartFragment());
            }
        });
        ibtnNext = view.findViewById(R.id.ibtn_next);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //==========  Font change  ===========
        TextFontHelper textFontHelper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // The two setSpecialFonts calls run after replaceFonts, so the subtitle and title get
        // their specific faces last.
        textFontHelper.replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),subtitle,"Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),toolbarTitle,"Medium");
        //========  Font change end  ==========
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume, each time replacing the previous one, and
        // only once the view exists.
        ibtnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FunctionModel.goToPage((AppCompatActivity)getActivity(),R.id.fab_fragment_container,new PowerUpFragment());
                                        }
                                    }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ibtnNext = null;
        toolbar = null;
        // Clearing the drawable drops the image's reference before the field is nulled, so the
        // image can be freed with the view.
        img_manual.setImageResource(0);
        img_manual = null;
        // This is only a request for a garbage collection after the view's references are
        // released; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
