/* Stand-in for the unserved Umeng social share SDK: the Weibo share callback screen. No Weibo app answers here, so it closes at once. */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
