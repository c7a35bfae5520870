/* Stand-in for the unserved SwipeBackLayout library: what an activity with swipe-back offers. */
package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** Closes the activity as a finished swipe would. */
    void scrollToFinishActivity();
}
