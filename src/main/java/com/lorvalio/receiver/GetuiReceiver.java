/*
 * Receives broadcasts from the push SDK and acts on the action code carried in the intent extras.
 * For a message, it sends delivery feedback, turns the payload into a system notification that
 * opens MainInterfaceActivity, and sets the account's notification-read flag to "0". For a client
 * id, it stores the id on the device manager and uploads it when it has changed. A message whose
 * inform field is set is also reported to the server, and the server's answer is saved through
 * NotificationDBHelper; the two nested handlers receive these HTTP results.
 */
package com.lorvalio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.NotificationBean;
import com.lorvalio.bean.NotificationMsgBean;
import com.lorvalio.database.NotificationDBHelper;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;

/**
 * 个推消息接收类
 */
public class GetuiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        Log.d("GetuiReceiver", "onReceive() action=" + data.getInt("action"));
        // PushConsts.CMD_ACTION is the key "action" that the log line above reads.
        switch (data.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // The task and message ids taken from the extras are sent straight back in the
                // feedback call below; the payload is used only after that call.
                byte[] payload = data.getByteArray("payload");
                String taskid = data.getString("taskid");
                String messageid = data.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.d("GetuiReceiver", "onReceive()---" + taskid + "----payload----"+payload);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android; a null payload shows no notification and leaves the read flag
                    // alone.
                    String data1 = new String(payload);
                    showNotification(context, data1);
                    LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setIs_notificaiton_msg_read("0");
                }

                break;

            case PushConsts.GET_CLIENTID:
                String clientId = data.getString("clientid");
                String cid = LorvalioApplication.getApplication().getDeviceManager().getGtcliendid();
                // TextUtils.isEmpty also covers a null stored id. With a stored "" and a broadcast
                // "abc", the id is saved and uploaded; a later broadcast of "abc" does nothing.
                if (TextUtils.isEmpty(cid) || !cid.equals(clientId)) {
                    // Storing the id first matters because uploadClientId builds its request body
                    // by reading the id back from the device manager rather than taking it as an
                    // argument.
                    LorvalioApplication.getApplication().getDeviceManager().setGtcliendid(clientId);
                    uploadClientId(context);
                }
                break;

            default:
                break;
        }
    }

    private void showNotification(Context context, String msg) {
        String content = "";
        String type = "";
        String href = "";
        String courtyardId = "";
        String entryId = "";

        // An empty or null message skips parsing, so the notification still posts with empty text,
        // and type stays "", which maps to 0 below.
        if (!TextUtils.isEmpty(msg)) {
            NotificationBean notificationMsg = JSONObject.parseObject(msg, NotificationBean.class);
            // A missing type becomes "-1", so both the bundle's type and the notification id end
            // up as -1.
            type = notificationMsg.getType() != null ? notificationMsg.getType() : "-1";
            notificationMsg.getTitle();
            content = notificationMsg.getAlert();
            href = notificationMsg.getHref();
            courtyardId = notificationMsg.getCourtyard_id();
            entryId = notificationMsg.getEntry_id();

            // The report is sent only for messages with a non-empty inform field, and it starts
            // before the notification is built.
            if (!TextUtils.isEmpty(notificationMsg.getInform())) {
                reportMessage(context, notificationMsg);
            }
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
        views.setImageViewResource(R.id.icon_push, R.drawable.app_icon);
        views.setTextViewText(R.id.message, content);
        views.setTextViewText(R.id.subject, LorvalioApplication.getApplication().getResources().getString(R.string.app_name));
        views.setTextViewText(R.id.tv_Time, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // setAction replaces the ACTION_MAIN given to the constructor, so the intent carries
        // ACTION_VIEW; REORDER_TO_FRONT brings a running MainInterfaceActivity forward instead of
        // starting another.
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(context, MainInterfaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type));

        if(!TextUtils.isEmpty(href)){
            bundle.putString("href", href);
        }

        if(!TextUtils.isEmpty(courtyardId)){
            bundle.putString("courtyard_id", courtyardId);
        }

        if(!TextUtils.isEmpty(entryId)){
            bundle.putString("entry_id", entryId);
        }

        intent.putExtras(bundle);

        // A random request code keeps this PendingIntent apart from earlier ones, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras that an older notification will deliver.
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification status = new Notification(R.drawable.app_icon,
                LorvalioApplication.getApplication().getResources().getString(R.string.app_name), System.currentTimeMillis());
        status.contentIntent = contentIntent;
        // Assigning rather than OR-ing makes auto-cancel the only flag, so tapping the
        // notification dismisses it.
        status.flags = Notification.FLAG_AUTO_CANCEL;
        status.contentView = views;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the message type, so a new message of the same type replaces the one already
        // shown, while different types stack.
        manager.notify(TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type), status);
    }

    /**
     * Sends the account id and the stored client id; if a put throws, the exception is printed and
     * the body is still sent with whatever fields were set.
     */
    private void uploadClientId(final Context context){
        System.out.println("uploadCID....");
        CidUploadHandler handler = new CidUploadHandler(this);

        org.json.JSONObject jsonBody = new org.json.JSONObject();
        try {
            jsonBody.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonBody.put("cid", LorvalioApplication.getApplication().getDeviceManager().getGtcliendid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.uploadClientId(context, handler, jsonBody);
    }

    private void reportMessage(final Context context, final NotificationBean notificationMsg){
        // Without an account id nothing is reported, so the answer handler never runs and nothing
        // is saved.
        if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id())) {
            return;
        }

        MessageReportHandler handler = new MessageReportHandler(this, context);

        org.json.JSONObject jsonBody = new org.json.JSONObject();
        try {
            // The body holds a fixed status of "0", the whole parsed message converted back to
            // JSON under redirect, and the alert text as content.
            jsonBody.put("status", "0");
            jsonBody.put("redirect", JSONObject.toJSON(notificationMsg));
            jsonBody.put("content", notificationMsg.getAlert());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.reportMessage(context, handler, jsonBody);
    }

    /**
     * Answer to the client id upload; a failed upload clears only the stored copy of the id, so
     * the next start's client-id broadcast uploads it again while this run keeps it for sign-up,
     * and a changed id is uploaded again on the next client-id broadcast.
     */
    static class CidUploadHandler extends BaseHttpClient {
        private final GetuiReceiver receiver;

        CidUploadHandler(GetuiReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            Log.d("GetuiReceiver", "client id uploaded");
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            Log.d("GetuiReceiver", "client id upload failed: " + responseString);
            // On failure, logs the response and writes an empty string under the "gt_cliendid"
            // cache key; success only logs.
            LorvalioApplication.getApplication().getDeviceManager().saveCache("gt_cliendid", "");
        }
    }

    /**
     * Answer to a message report: the server answers the message as it recorded it (msg_id, type,
     * content, url, send_time...), which is kept in the notification message store.
     */
    static class MessageReportHandler extends BaseHttpClient {
        private final GetuiReceiver receiver;
        private final Context context;

        MessageReportHandler(GetuiReceiver receiver, Context context) {
            this.receiver = receiver;
            this.context = context;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Only the response's data object is used. When it is absent or empty nothing is
            // saved; otherwise its fields are mapped by name onto a NotificationMsgBean and
            // stored.
            JSONObject data = JSONObject.parseObject(responseString).getJSONObject("data");
            if (data != null && !data.isEmpty()) {
                NotificationDBHelper.getInstance(context).saveMessage(data.toJavaObject(NotificationMsgBean.class));
            }
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            Log.d("GetuiReceiver", "message report failed: " + responseString);
        }
    }
}
