/*
 * Loads one typeface from the assets once for each helper and applies it down a view tree by
 * recursion. The static method loads a Roboto weight on each call and sets it on a single
 * TextView.
 */
package crop.computer.askey.askeymeshwifi.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts one font from the assets on every TextView of a view tree. setSpecialFonts sets the Light or
 * Medium weight on a single TextView, so it has to run after replaceFonts.
 */
public class TextFontHelper {

    private Typeface typeface;

    public TextFontHelper(AssetManager assets, String path) {
        typeface = Typeface.createFromAsset(assets, path);
    }

    /**
     * Buttons and EditTexts are TextViews too, so they get the font as well.
     */
    public void replaceFonts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // ViewGroups are checked first and walked into, so only views below them that are
            // TextViews get the font.
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * type is "Light" or "Medium"; any other value leaves the TextView as it is.
     */
    public static void setSpecialFonts(AssetManager assets, TextView textView, String type) {
        // A null type throws NullPointerException from the switch on a String.
        switch (type) {
            case "Light":
                // Each call builds a new Typeface from the asset; nothing is cached between calls.
                textView.setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf"));
                break;
            case "Medium":
                textView.setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf"));
                break;
        }
    }
}
