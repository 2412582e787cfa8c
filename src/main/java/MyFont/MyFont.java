package MyFont;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Applies the app's font to every text view of a screen. */
public class MyFont {

    public static void applyCustomFont(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyCustomFont((ViewGroup) child, typeface);
            }
        }
    }

    public static class TYPEFACE {
        private static Typeface light;

        public static Typeface FontLight(Context context) {
            if (light == null) {
                light = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
            }
            return light;
        }
    }
}
