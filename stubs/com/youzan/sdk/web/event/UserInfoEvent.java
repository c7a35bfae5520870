/* Stand-in for the unserved Youzan shop SDK: the shop page's "who is the user" event (never raised by the stand-in). */
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {

    /** The page's raw request data is not needed: handled as a plain user-info request. */
    public void call(IBridgeEnv env, String data) {
        call(env);
    }

    public abstract void call(IBridgeEnv env);
}
