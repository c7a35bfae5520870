/*
 * Binds a caller-owned list of members to shared user rows and passes each row tap to one
 * listener. The text line depends on memberType: type 1 shows the blacklist label on every row.
 * Any other type shows the administrator label for role "1" and nothing otherwise. setCheckMode
 * shows or hides the boxes and redraws every row. Each box reflects the member's own checked flag,
 * and a tap does not change it here, so the box changes only when the flag changes and the rows
 * are bound again.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.bean.UserBean;

import java.util.List;

/**
 * A courtyard's members or its blacklist (member type as in MemberManageActivity). In check mode
 * each row shows a check box bound to the member's checked flag. A tap on a row goes to the
 * item action listener with the member and its position.
 */
public class MemberAdapter extends RecyclerView.Adapter<UserRowHolder> {

    public interface OnItemActionListener {
        void onItemAction(View view, UserBean member, int position);
    }

    private final Context context;
    private final List<UserBean> members;
    private final int memberType;
    /**
     * False until setCheckMode is called; switching it shows or hides the boxes but leaves every
     * member's checked flag as it is.
     */
    private boolean checkMode;
    private OnItemActionListener actionListener;

    public MemberAdapter(Context context, List<UserBean> members, int memberType) {
        this.context = context;
        this.members = members;
        this.memberType = memberType;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * The same list the adapter shows, not a copy, so any change made through it needs a notify
     * call.
     */
    public List<UserBean> getData() {
        return members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(final UserRowHolder holder, int position) {
        final UserBean member = members.get(position);
        holder.name.setText(member.getName());
        String role = "1".equals(member.getRole()) ? context.getString(R.string.cmnt_administrator) : "";
        holder.content.setText(memberType == 1 ? context.getString(R.string.blacklist) : role);
        holder.time.setText("");
        CmntImages.show(holder.avatar, member.getPortrait(), R.drawable.head_default_small, true);
        holder.check.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        // The box is set from the member's flag on every bind, so a recycled row never keeps
        // another member's check.
        holder.check.setChecked(member.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The position is read at tap time because the one captured at bind can be
                    // stale after inserts or removals; it is NO_POSITION (-1) while the row is
                    // being removed.
                    actionListener.onItemAction(v, member, holder.getAdapterPosition());
                }
            }
        });
    }
}
