/*
 * Binds a caller-owned list of messages to shared user rows and sends row taps to one listener.
 * Each row shows the sender's name, the message text, its formatted time and the sender's round
 * avatar. When the sender or the sender's name is missing, the app name is shown instead.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.bean.MsgBean;
import com.lorvalio.bean.UserBean;
import com.lorvalio.ui.utils.TimeFormatter;

import java.util.List;

/**
 * Community and system messages: the sender, the text and the time. A tap on a row goes to the
 * adapter click listener with the message.
 */
public class MsgAdapter extends RecyclerView.Adapter<UserRowHolder> {

    public interface AdapterClickListener {
        void onItemClick(View view, MsgBean bean, int position);
    }

    private final Context context;
    private final List<MsgBean> messages;
    /**
     * Null until set; taps then do nothing.
     */
    private AdapterClickListener clickListener;

    public MsgAdapter(Context context, List<MsgBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setAdapterClickListener(AdapterClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(final UserRowHolder holder, int position) {
        final MsgBean msg = messages.get(position);
        UserBean sender = msg.getSend_user_info();
        holder.name.setText(sender != null && sender.getName() != null ? sender.getName() : context.getString(R.string.app_name));
        holder.content.setText(msg.getContent());
        holder.time.setText(TimeFormatter.formatTime(msg.getCreate_time()));
        // With no sender, the reference is empty, which shows the default head and cancels any
        // load left on the recycled view.
        CmntImages.show(holder.avatar, sender != null ? sender.getPortrait() : "", R.drawable.head_default_small, true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time so it stays correct after rows move; it is
                    // -1 if the row is already gone.
                    clickListener.onItemClick(v, msg, holder.getAdapterPosition());
                }
            }
        });
    }
}
