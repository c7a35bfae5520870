/* Stand-in for the unserved SwipeBackLayout library: window helpers. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public final class Utils {

    private Utils() {
    }

    /**
     * Makes the activity's window translucent so the activity beneath shows while this one slides
     * away. Uses the platform's hidden Activity.convertToTranslucent; where that is not there, the
     * window stays as it is.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            for (Method method : Activity.class.getDeclaredMethods()) {
                if (method.getName().equals("convertToTranslucent")) {
                    method.setAccessible(true);
                    Object[] args = new Object[method.getParameterTypes().length];
                    method.invoke(activity, args);
                    return;
                }
            }
        } catch (Throwable t) {
            Log.w("SwipeBackUtils", "cannot make the window translucent", t);
        }
    }
}
