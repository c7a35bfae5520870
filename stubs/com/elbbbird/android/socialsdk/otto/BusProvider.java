/* Stand-in for the unserved elbbbird SocialSDK: hands out the one real otto Bus the sign-in/share results go on. */
package com.elbbbird.android.socialsdk.otto;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
