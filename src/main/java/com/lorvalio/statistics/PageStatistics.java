/*
 * Reports page starts and stops as two analytics events labelled with the page name; it holds no
 * state, so any instance works.
 */
package com.lorvalio.statistics;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

/**
 * Page view statistics: reports a page's start and stop to the analytics service.
 */
public class PageStatistics {

    public void onPageStart(Context context, String pageName) {
        TCAgent.onEvent(context, "PAGE_START", pageName);
    }

    public void onPageStop(Context context, String pageName) {
        TCAgent.onEvent(context, "PAGE_STOP", pageName);
    }
}
