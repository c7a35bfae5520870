/* Stand-in for the unserved elbbbird SocialSDK: the WeChat callback screen. No WeChat app answers here, so it closes at once. */
package com.elbbbird.android.socialsdk.sso.wechat;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles no WeChat response, unlike the SDK's callback activity.
        finish();
    }
}
