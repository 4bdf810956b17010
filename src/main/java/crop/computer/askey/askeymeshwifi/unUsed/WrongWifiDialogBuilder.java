/*
 * Supplies the pieces of a dialog built by BasicDialogBuilder. Each override answers one request
 * from the base class: an inflated title view with the mesh-node-not-found title, a single-text
 * message view, a positive button label, 0 for the negative label, and null for both click
 * listeners.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import crop.computer.askey.askeymeshwifi.R;

public class WrongWifiDialogBuilder extends BasicDialogBuilder{

    public WrongWifiDialogBuilder(Context context){
        super(context);
    }

    @Override
    protected View setTitleView() {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied until the view is attached.
        View title = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title_layout, null);
        ((TextView)title.findViewById(R.id.txt_dialog_title)).setText(R.string.dialog_not_found_mesh_node_title);
        return title;
    }

    @Override
    protected View setMessageView() {
        View message = LayoutInflater.from(getContext()).inflate(R.layout.dialog_simgle_text_message, null);
        ((TextView)message.findViewById(R.id.txt_message)).setText(R.string.dialog_not_found_mesh_node_message);
        return message;
    }

    @Override
    protected int setNegativeButtonLabelId() {
        return 0;
    }

    @Override
    protected int setPositiveButtonLabelId() {
        return R.string.dialog_not_found_mesh_node_btn_go_to_setting;
    }

    @Override
    protected DialogInterface.OnClickListener setOnPositiveClick() {
        return null;
    }

    @Override
    protected DialogInterface.OnClickListener setOnNegativeClick() {
        return null;
    }
}
