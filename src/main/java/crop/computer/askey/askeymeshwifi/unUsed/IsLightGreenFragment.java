/*
 * Shows a step that, each time it resumes, starts a background neighbor check against the other
 * mesh node's address and lets the user move back or forward within the add-node flow. The check
 * thread reports through a static handler that holds the fragment weakly: a finished check stores
 * a boolean result, and an invalid-neighbor message raises a network-issue dialog. onResume
 * creates the handler before starting the thread, because the thread is given that handler.
 * onPause dismisses the dialog and interrupts the thread if it is still running.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.addMeshNode.AddMeshNodeActivity;
import crop.computer.askey.askeymeshwifi.addMeshNode.SetOtherMeshNodeLocationFragment;
import crop.computer.askey.askeymeshwifi.dashboard.dialog.DialogUtility;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.installation.GetNeighborInfoThread;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.MessageHandler;

import java.lang.ref.WeakReference;

/**
 * 功能：確認燈號顯示
 */
public class IsLightGreenFragment extends Fragment{
    private String TAG = IsLightGreenFragment.class.getSimpleName();

    private Toolbar toolbar;
    private ImageButton ibtnNext;
    private TextView subtitle, toolbarTitle;
    /**
     * Replaced on every resume, so onPause only reaches the thread started by the latest onResume.
     */
    private GetNeighborInfoThread checkNeighborThread;
    /**
     * Created on first need and reused afterwards, so repeated failures never stack several
     * dialogs.
     */
    private AlertDialog netWorkIssueDialog;
    private IsLightGreenHandler isLightGreenHandler;
    /**
     * Stays false until a finish message arrives; only the handler writes it.
     */
    private boolean checkNeighborInfoSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_is_light_green, container, false);

        initView(v);

        Log.d("unUsed", "IsLightGreenFragment");

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The whole view tree gets the regular face first; the subtitle and title then get their
        // own weights on top of it.
        new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf").replaceFonts((ViewGroup)getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
    }

    private void initView(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ibtnNext = (ImageButton) v.findViewById(R.id.ibtn_next);
        subtitle = (TextView) v.findViewById(R.id.subtitle);
        toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
    }

    private void showNetWorkIssueDialog() {
        if(netWorkIssueDialog == null) {
            netWorkIssueDialog = DialogUtility.noInternetAccessDialog(getActivity());
        }

        // Skips a dialog that is already visible, and skips a finishing activity, where showing a
        // window can throw.
        if(!netWorkIssueDialog.isShowing() && !getActivity().isFinishing()) {
            netWorkIssueDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar();
        setIbtnNext();
        // The handler is rebuilt before checkNeighborInfo runs, because the new thread is
        // constructed with it.
        isLightGreenHandler = new IsLightGreenHandler(this);
        checkNeighborInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        // interrupt only asks the thread to stop, so a message already queued can still reach the
        // handler afterwards.
        if(checkNeighborThread != null && checkNeighborThread.isAlive()){
            checkNeighborThread.interrupt();
        }
    }

    private void setToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the power-up step inside the same activity container.
                FunctionModel.goToPage((AppCompatActivity)getActivity(),
                        R.id.activity_another_mesh_node,
                        new PowerUpMeshNodeFragment());
            }
        });
    }

    private void setIbtnNext() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionModel.goToPage((AppCompatActivity)getActivity(),
                        R.id.activity_another_mesh_node,
                        new SetOtherMeshNodeLocationFragment());
            }
        });
    }

    private void checkNeighborInfo() {
        // Reads the static mesh info on AddMeshNodeActivity, so it must be set before this
        // fragment resumes.
        checkNeighborThread = new GetNeighborInfoThread(isLightGreenHandler,
                AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanIp());
        checkNeighborThread.start();
    }

    private void dismissDialog() {
        if(netWorkIssueDialog != null && netWorkIssueDialog.isShowing()) {
            netWorkIssueDialog.dismiss();
        }
    }

    private static class IsLightGreenHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the fragment in memory after it is
         * gone.
         */
        WeakReference<IsLightGreenFragment> mFrag;

        IsLightGreenHandler (IsLightGreenFragment frag) {
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {

            IsLightGreenFragment frag = mFrag.get();
            super.handleMessage(msg);
            // The fragment may be gone, or off its screen, by the time the check reports.
            if (frag == null || frag.getActivity() == null) {
                return;
            }

            switch (msg.what) {

                // neighbor info result
                case MessageHandler.MESH_NEIGHBORS_ACCESS_FINISH:
                    // The sender must put a Boolean in obj; any other type throws on the cast, and
                    // null throws on unboxing.
                    frag.checkNeighborInfoSuccess = (boolean) msg.obj;
                    break;

                // request failed
                case MessageHandler.INVALID_NEIGHBOR_MESSAGE:
                    frag.showNetWorkIssueDialog();
                    break;
            }
        }
    }
}
