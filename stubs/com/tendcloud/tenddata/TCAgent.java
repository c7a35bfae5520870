/* Stand-in for the unserved TalkingData analytics SDK: records nothing. */
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    /**
     * Ignored: no crash reporting here, unlike TalkingData.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
