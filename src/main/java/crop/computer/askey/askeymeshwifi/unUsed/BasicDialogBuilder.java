/*
 * Template for non-cancelable alert dialogs. Subclasses supply the title and message views, the
 * button label resource ids and the click listeners, and create assembles them into one
 * AlertDialog. The builder is made in the constructor and filled again on each create call.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class BasicDialogBuilder {
    protected AlertDialog.Builder builder;
    private Context context;

    public BasicDialogBuilder(Context context){
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Back presses and outside touches do not dismiss the dialog, so the buttons are the way
        // out.
        builder.setCancelable(false);
    }

    /**
     * Calls the abstract hooks in turn. The label ids are resolved through the stored context, so
     * they must be valid string resource ids.
     */
    public AlertDialog create(){
        builder.setCustomTitle(setTitleView());
        builder.setView(setMessageView());
        builder.setPositiveButton(context.getString(setPositiveButtonLabelId()), setOnPositiveClick());
        builder.setNegativeButton(context.getString(setNegativeButtonLabelId()), setOnNegativeClick());
        return builder.create();
    }

    public Context getContext(){
        return context;
    }

    /**
     * @return Title View
     */
    protected abstract View setTitleView();
    /**
     * @return Content view that display the dialog message
     */
    protected abstract View setMessageView();

    protected abstract int setPositiveButtonLabelId();

    protected abstract int setNegativeButtonLabelId();

    protected abstract DialogInterface.OnClickListener setOnPositiveClick();

    protected abstract DialogInterface.OnClickListener setOnNegativeClick();
}
