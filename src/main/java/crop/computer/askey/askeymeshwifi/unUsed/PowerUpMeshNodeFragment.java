/*
 * Shows the fragment_wait_green_light screen with a toolbar, a next button and two title texts,
 * then restyles their fonts. onCreateView inflates the layout and keeps the subtitle and
 * toolbar-title views in fields. onActivityCreated runs after that, reads fonts from the
 * activity's assets, and passes the whole root view to TextFontHelper before setting the two
 * special weights.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;

public class PowerUpMeshNodeFragment extends Fragment {
    private TextView toolbarTitle;
    private TextView subtitle;


    /**
     * The framework re-creates fragments through this no-argument constructor, so state must not
     * depend on constructor arguments.
     */
    public PowerUpMeshNodeFragment() {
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

        Log.d("unUsed","PowerUpMeshNodeFragment");
        Toolbar toolbar =(Toolbar)view.findViewById(R.id.toolbar);

        ImageButton ibNext = (ImageButton)view.findViewById(R.id.ibtn_next);

        ibNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Kept in fields so onActivityCreated can give them their own font weights.
        subtitle = (TextView)view.findViewById(R.id.subtitle);
        toolbarTitle = (TextView)view.findViewById(R.id.toolbar_title);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        //set view font
        helper.replaceFonts((ViewGroup)getView());

        //set important fonts
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),subtitle,"Light");
        // Runs after replaceFonts, so these weights override the regular font set across the whole
        // view.
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),toolbarTitle,"Medium");

    }


}
