/*
 * Wraps NotificationMsgDB for notification messages. getInstance keeps one helper, whose
 * constructor points NotificationMsgDB at a file in the app's files directory. The read, save and
 * clear calls pass straight through to NotificationMsgDB's static methods.
 */
package com.lorvalio.database;

import android.content.ContentValues;
import android.content.Context;

import com.lorvalio.bean.NotificationMsgBean;

import java.io.File;
import java.util.List;

public class NotificationDBHelper {
    private static final String TAG = "NotificationDBHelper";
    private static NotificationDBHelper instance = null;

    public NotificationDBHelper(Context context) {
        String dbPath = context.getFilesDir()
                + File.separator + "notification_msg_master";
        // The NotificationMsgDB object is built only for its side effects and is not kept; its
        // path is the files directory plus "/notification_msg_master".
        new NotificationMsgDB(context, dbPath);
    }

    public static NotificationDBHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later calls return the same helper whatever
            // context they pass.
            instance = new NotificationDBHelper(context);
        }
        return instance;
    }

    public List<NotificationMsgBean> getMessages() {
        return NotificationMsgDB.queryAll();
    }

    public void saveMessage(NotificationMsgBean notificationMsg) {
        ContentValues values = new ContentValues();

        // Each of the eleven bean fields goes in under a column key of the same name.
        values.put("msg_id", notificationMsg.getMsg_id());
        values.put("type", notificationMsg.getType());
        values.put("content", notificationMsg.getContent());
        values.put("jt", notificationMsg.getJt());
        values.put("url", notificationMsg.getUrl());
        values.put("dt", notificationMsg.getDt());
        values.put("expand", notificationMsg.getExpand());
        values.put("send_time", notificationMsg.getSend_time());
        values.put("receive_time", notificationMsg.getReceive_time());
        values.put("isread", notificationMsg.getIsread());
        values.put("mb", notificationMsg.getMb());

        NotificationMsgDB.insert(values);
    }

    public void clearMessages() {
        NotificationMsgDB.deleteAll();
    }
}
