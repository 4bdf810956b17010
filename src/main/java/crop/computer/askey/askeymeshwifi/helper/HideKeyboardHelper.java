/*
 * Soft-keyboard helpers for Android pages. setupUI walks a view tree and makes every view that is
 * not an EditText hide the keyboard when touched. hideSoftKeyboard closes the keyboard through the
 * window token of the focused view, and showSoftKeyboard opens it for a given view. All three use
 * the activity's InputMethodManager, and the hide path depends on some view having focus.
 */
package crop.computer.askey.askeymeshwifi.helper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HideKeyboardHelper {

    /**
     * Every view of the tree except the EditTexts hides the keyboard when touched. The listener
     * returns false, so the touch still reaches the view.
     */
    public static void setupUI(final Activity activity, View view) {
        // setOnTouchListener replaces any touch listener the view already had, so a listener set
        // before setupUI is lost.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        // Views added to the tree after this walk get no listener, so setupUI has to run again
        // after adding views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Does nothing when no view has focus, as in onPause of a page without a focused field.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The view should already have focus; callers request it first.
     */
    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
        // show it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
