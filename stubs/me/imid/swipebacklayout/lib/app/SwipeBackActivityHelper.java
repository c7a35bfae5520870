/* Stand-in for the unserved SwipeBackLayout library: wraps an activity's content in a SwipeBackLayout. */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Call from onCreate. */
    public void onActivityCreate() {
        // Only builds the layout. Unlike the library, this stub leaves the window and decor-view
        // backgrounds unchanged and adds no swipe listener.
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Call from onPostCreate, once the content is set. */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
