/*
 * Declares the header, zoom and root views, plus the zooming, parallax, hidden-header and enabled
 * flags, that an implementing view must report, with the root view typed as T.
 */
package com.lorvalio.ui.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZomm<T extends View>
{
    boolean isPullToZoomEnabled();

    boolean isHideHeader();

    View getHeaderView();

    View getZoomView();

    boolean isParallax();

    boolean isZooming();

    void handleStyledAttributes(TypedArray paramTypedArray);

    T getPullRootView();
}
