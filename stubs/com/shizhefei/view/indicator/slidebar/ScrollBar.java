/* Stand-in for the unserved ShizheFei indicator library: the slide bar drawn by an indicator at its selected tab. */
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

    /** Where the bar sits in the tab row; CENTENT_BACKGROUND is centred and drawn behind the tabs. */
    enum Gravity {
        TOP, CENTENT, CENTENT_BACKGROUND, BOTTOM
    }

    /** Bar height for a tab of the given height. */
    int getHeight(int tabHeight);

    /** Bar width for a tab of the given width. */
    int getWidth(int tabWidth);

    View getSlideView();

    Gravity getGravity();
}
