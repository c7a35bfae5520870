/* Stand-in for the unserved elbbbird SocialSDK: the share result posted on the bus (type 0 success, 1 failure, 2 cancel). */
package com.elbbbird.android.socialsdk.otto;

public class ShareBusEvent {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 1;
    public static final int TYPE_CANCEL = 2;

    private final int type;
    private final int platform;
    private final int id;
    private final Exception exception;

    public ShareBusEvent(int type, int platform) {
        this(type, platform, 0, null);
    }

    public ShareBusEvent(int type, int platform, int id) {
        this(type, platform, id, null);
    }

    public ShareBusEvent(int type, int platform, Exception exception) {
        this(type, platform, 0, exception);
    }

    private ShareBusEvent(int type, int platform, int id, Exception exception) {
        this.type = type;
        this.platform = platform;
        this.id = id;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public int getPlatform() {
        return platform;
    }

    public int getId() {
        return id;
    }

    public Exception getException() {
        return exception;
    }
}
