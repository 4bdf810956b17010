/*
 * Small ProgressBar helpers: one tints the indeterminate spinner with a color resource, and the
 * other two switch it between VISIBLE and GONE, where GONE also frees its layout space.
 */
package crop.computer.askey.askeymeshwifi.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class ProgressbarHelper {

    /**
     * Only tints the spinner; its visibility stays as the layout set it.
     */
    public static void initProgressbar(Context context, ProgressBar progressBar, int colorRes) {
        // colorRes is a color resource id that ContextCompat resolves through the given context
        // before it is wrapped as a one-color tint list.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    public static void showProgressbar(ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void goneProgressbar(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
    }
}
