// Stand-in for com.jaeger.library.StatusBarUtil (StatusBarUtil by Jaeger): the library is not served
// by Maven Central, so this sets the window's status bar colour itself.
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Status bar colouring. */
public class StatusBarUtil {

    /**
     * Colours the status bar (API 21+). statusBarAlpha (0..255) is the darkness laid over the
     * colour: 0 keeps the colour as it is, 255 gives black.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        float keep = 1 - statusBarAlpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * keep + 0.5);
        int green = (int) (((color >> 8) & 0xff) * keep + 0.5);
        int blue = (int) ((color & 0xff) * keep + 0.5);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(0xff000000 | red << 16 | green << 8 | blue);
    }
}
