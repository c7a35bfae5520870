package com.lorvalio.receiver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's client id of this device, kept in SharedPreferences so the receiver uploads it
 * only when it is new or changed.
 */
public class PushConfig {
    private static final String PREFS = "push_config";
    private final SharedPreferences prefs;

    public PushConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved client id, "" before the first one arrives. */
    public String getClientId() {
        return prefs.getString("client_id", "");
    }

    public void setClientId(String clientId) {
        prefs.edit().putString("client_id", clientId).commit();
    }
}
