/*
 * Binds DutyBean entries to item_duty_card views and passes number, title, info, difficulty,
 * finish count and finished flag into a BeautifulDutyDetailItem. A tap on the card's layout is
 * sent to the registered listener with the holder's root view, the clicked view and the position
 * at click time.
 */
package com.lorvalio.ui.duty_details.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.bean.DutyBean;
import com.lorvalio.ui.duty_details.widgets.BeautifulDutyDetailItem;

import java.util.List;

/**
 * Horizontal list of duty cards on the duty home page; a tap on a card is reported to the
 * {@link OnViewClickListener} with the card's position.
 */
public class DutyListAdapter extends RecyclerView.Adapter<DutyListAdapter.DutyHolder> {

    public interface OnViewClickListener {
        void onViewClick(View rootView, View v, int position);
    }

    private Context context;
    /**
     * Kept by reference; getItemCount treats null as zero cards.
     */
    private List<DutyBean> dutyBeans;
    private OnViewClickListener onViewClickListener;

    public DutyListAdapter(Context context, List<DutyBean> dutyBeans) {
        this.context = context;
        this.dutyBeans = dutyBeans;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public DutyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the card's layout params resolve against
        // the RecyclerView, which attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_duty_card, parent, false);
        return new DutyHolder(view);
    }

    @Override
    public void onBindViewHolder(final DutyHolder holder, int position) {
        DutyBean bean = dutyBeans.get(position);
        // The number is one-based: position 0 shows "1".
        holder.item.setNum(String.valueOf(position + 1));
        holder.item.setTitle(bean.getTitle());
        holder.item.setContent(bean.getInfo());
        holder.item.setLevel(bean.getDifficulty());
        holder.item.setPerson(String.valueOf(bean.getFinish_count()));
        // Only a finish value of 1 marks the card finished; 0 or any other value shows it
        // unfinished.
        holder.item.setFinished(bean.getFinish() == 1);
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        holder.dutyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickListener != null) {
                    // getAdapterPosition is read at click time, so it stays right after items
                    // move. It can be RecyclerView.NO_POSITION (-1) while the holder is being
                    // removed.
                    onViewClickListener.onViewClick(holder.itemView, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards instead of throwing.
        return dutyBeans == null ? 0 : dutyBeans.size();
    }

    static class DutyHolder extends RecyclerView.ViewHolder {
        View dutyLayout;
        BeautifulDutyDetailItem item;

        DutyHolder(View itemView) {
            super(itemView);
            dutyLayout = itemView.findViewById(R.id.linearlayout_duty);
            item = (BeautifulDutyDetailItem) itemView.findViewById(R.id.beautifuldutydetailitem);
        }
    }
}
