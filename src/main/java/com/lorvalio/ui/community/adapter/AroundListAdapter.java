/*
 * Binds a list of VillageEntry rows into UserRowHolder views. The holder's name, content, time and
 * avatar views show a courtyard's name, address, distance and cover. The list is held, not copied,
 * so the caller can change it and then notify the adapter. The click listener may be set at any
 * time, since it is read on each tap.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.ui.base.VillageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Courtyards around the user: cover, name, address and distance. A tap goes to the entry click
 * listener with the position in the given list.
 */
public class AroundListAdapter extends RecyclerView.Adapter<UserRowHolder> {

    public interface OnEntryClickListener {
        /**
         * Gets the tapped view and its current adapter position.
         */
        void onEntryClick(View view, int position);
    }

    private final Context context;
    private final List<VillageEntry> entries;
    private OnEntryClickListener entryClickListener;

    public AroundListAdapter(Context context, List<VillageEntry> entries) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount never fails.
        this.entries = entries == null ? new ArrayList<VillageEntry>() : entries;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        this.entryClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(final UserRowHolder holder, int position) {
        VillageEntry entry = entries.get(position);
        holder.name.setText(entry.getName());
        holder.content.setText(entry.getAddress());
        // The distance gets an m suffix, e.g. 250 gives "250m"; a null distance leaves the field
        // empty.
        holder.time.setText(entry.getDistance() == null ? "" : entry.getDistance() + "m");
        CmntImages.show(holder.avatar, entry.getPortrait(), R.drawable.bg_default_rectangle, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (entryClickListener != null) {
                    // The position is read at tap time rather than taken from the bind, so a row
                    // that moved since binding reports its current place; it can be
                    // RecyclerView.NO_POSITION (-1) while a layout is pending.
                    entryClickListener.onEntryClick(v, holder.getAdapterPosition());
                }
            }
        });
    }
}
