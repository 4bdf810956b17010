/*
 * Shows the first screen of the setup flow. It inflates its layout and applies the regular font,
 * then a lighter face to the subtitle and a heavier one to the title. Its only navigation is the
 * Next button, which moves to ConnectApFragment in the shared fab_fragment_container.
 * FindApFragment's retry also returns here by replacing that container with a new instance.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.app.NotificationManager;
import android.content.Context;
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

public class GetStartFragment extends Fragment {

    private ImageView img_manual;
    private TextView subtitle, btnLoginAnotherAccount, toolbarTitle;
    private ImageButton ibtnNext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the container supply layout params; the fragment manager attaches the
        // view itself.
        View view = inflater.inflate(R.layout.fragment_get_start, container, false);
        img_manual = view.findViewById(R.id.img_manual);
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
        // The subtitle and title fonts are set after replaceFonts, so these two views end with
        // their specific faces.
        textFontHelper.replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),subtitle,"Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(),toolbarTitle,"Medium");
        //========  Font change end  ==========

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is reattached on each resume, replacing the previous one.
        setListener();

        // Every notification this app has posted is cancelled whenever this screen is shown.
        clearNotification();
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll is not limited to setup notifications; it clears everything this app has
        // posted.
        notificationManager.cancelAll();
    }

    private void setListener(){
        ibtnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A new ConnectApFragment is created on each tap and
                                            // placed in the shared container by
                                            // FunctionModel.goToPage.
                                            FunctionModel.goToPage((AppCompatActivity)getActivity(),R.id.fab_fragment_container,new ConnectApFragment());
                                        }
                                    }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ibtnNext = null;
        // Clearing the drawable lets the image be freed along with the view before the field is
        // nulled.
        img_manual.setImageResource(0);
        img_manual = null;
        // This only requests a collection once the view's references are released; the runtime may
        // ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
