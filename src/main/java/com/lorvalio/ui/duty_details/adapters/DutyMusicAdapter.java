/*
 * Binds DutyMusicBean entries to item_duty_music_card views. Each bind fills a
 * BeautifulDutyMusicItem with the type name, a hotness level and the listen count, and chooses the
 * collect icon from the collect field. A tap on the card layout is sent to the registered listener
 * with the root view, the clicked view and the current adapter position.
 */
package com.lorvalio.ui.duty_details.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalio.R;
import com.lorvalio.bean.DutyMusicBean;
import com.lorvalio.ui.duty_details.widgets.BeautifulDutyMusicItem;

import java.util.List;

/**
 * Horizontal list of music and story cards; a tap on a card is reported to the
 * {@link OnViewClickListener} with the card's position.
 */
public class DutyMusicAdapter extends RecyclerView.Adapter<DutyMusicAdapter.MusicHolder> {

    public interface OnViewClickListener {
        void onViewClick(View rootView, View v, int position);
    }

    private Context context;
    /**
     * Kept by reference; a null list gives zero cards through getItemCount.
     */
    private List<DutyMusicBean> musicBeans;
    private OnViewClickListener onViewClickListener;

    public DutyMusicAdapter(Context context, List<DutyMusicBean> musicBeans) {
        this.context = context;
        this.musicBeans = musicBeans;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the card's layout params match the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_duty_music_card, parent, false);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(final MusicHolder holder, int position) {
        DutyMusicBean bean = musicBeans.get(position);
        holder.item.setTitle(bean.getMusic_type_name());
        // Defaults to 0 for any hot value that is not an int.
        int level = 0;
        try {
            // parseInt throws NumberFormatException for null as well, so for example "3" gives
            // level 3 while null or "hot" gives level 0.
            level = Integer.parseInt(bean.getHot());
        } catch (NumberFormatException e) {
        }
        holder.item.setLevel(level);
        // A null listen count shows as "0"; any other value is shown as given.
        holder.item.setPerson(bean.getListen_times() == null ? "0" : bean.getListen_times());
        // collect "1" shows the plain icon and other values the active one, as DutyMusicActivity does
        holder.collectIcon.setImageResource("1".equals(bean.getCollect())
                ? R.drawable.ic_title_collection : R.drawable.ic_title_collection_active);
        // Replaced on every bind, so a recycled holder never keeps the old item's listener.
        holder.dutyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickListener != null) {
                    // The position is read when clicked, not when bound, so it stays correct after
                    // inserts or moves; it may be NO_POSITION (-1) during removal.
                    onViewClickListener.onViewClick(holder.itemView, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicBeans == null ? 0 : musicBeans.size();
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        View dutyLayout;
        BeautifulDutyMusicItem item;
        ImageView collectIcon;

        MusicHolder(View itemView) {
            super(itemView);
            dutyLayout = itemView.findViewById(R.id.linearlayout_duty);
            item = (BeautifulDutyMusicItem) itemView.findViewById(R.id.beautifuldutymusicitem);
            collectIcon = (ImageView) itemView.findViewById(R.id.imageview_music_collect);
        }
    }
}
