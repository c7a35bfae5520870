/*
 * For every broadcast it receives, prints a line to standard output and then initializes the push
 * SDK's PushManager with the receiving context.
 */
package com.lorvalio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("BootCompletedReceiver:onReceive...");
        PushManager.getInstance().initialize(context);
    }

}
