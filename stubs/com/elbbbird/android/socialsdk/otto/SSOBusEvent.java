/* Stand-in for the unserved elbbbird SocialSDK: the sign-in (OAuth) result posted on the bus (type 0 token, 1 user, 2 failure, 3 cancel). */
package com.elbbbird.android.socialsdk.otto;

import com.elbbbird.android.socialsdk.model.SocialUser;

public class SSOBusEvent {

    public static final int TYPE_GET_TOKEN = 0;
    public static final int TYPE_GET_USER = 1;
    public static final int TYPE_FAILURE = 2;
    public static final int TYPE_CANCEL = 3;

    private final int type;
    private final int platform;
    private final SocialUser user;
    private final Exception exception;

    public SSOBusEvent(int type, int platform) {
        this(type, platform, null, null);
    }

    public SSOBusEvent(int type, int platform, SocialUser user) {
        this(type, platform, user, null);
    }

    public SSOBusEvent(int type, int platform, Exception exception) {
        this(type, platform, null, exception);
    }

    private SSOBusEvent(int type, int platform, SocialUser user, Exception exception) {
        this.type = type;
        this.platform = platform;
        this.user = user;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public int getPlatform() {
        return platform;
    }

    public SocialUser getUser() {
        return user;
    }

    public Exception getException() {
        return exception;
    }
}
