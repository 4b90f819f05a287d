package systembar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Helpers for the system bars of a screen.
 */
public class SystemBarUtils {

    /** Lets the screen's content show through a translucent navigation bar. */
    public static void setTranslucentNavigation(Activity activity) {
        // The flag is added on top of the window's existing flags and is never cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
