/*
 * Binds courtyards to shared user rows with the check box always shown, and keeps the checked
 * courtyard ids in the adapter's own list. A tap toggles the id in that list and updates only the
 * tapped row's box. Binding reads each box's state back from the list, so checks survive row
 * recycling. getSelectedIds walks the courtyards in order, so its result follows list order rather
 * than tap order.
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
 * The user's courtyards with a check box each, to choose the courtyards a post goes to; a tap on
 * a row toggles it. {@link #getSelectedIds()} gives the checked courtyards' ids in list order.
 */
public class CourtyardAdapter extends RecyclerView.Adapter<UserRowHolder> {
    private final Context context;
    private final List<VillageEntry> courtyards;
    /**
     * Ids in tap order. Entries sharing an id are checked and unchecked together, since contains
     * and remove match by equals.
     */
    private final List<String> selectedIds = new ArrayList<String>();

    public CourtyardAdapter(Context context, List<VillageEntry> courtyards) {
        this.context = context;
        // A null list becomes an empty one, so the other methods never need to check for null.
        this.courtyards = courtyards == null ? new ArrayList<VillageEntry>() : courtyards;
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (VillageEntry entry : courtyards) {
            if (selectedIds.contains(entry.getCourtyardId())) {
                ids.add(entry.getCourtyardId());
            }
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return courtyards.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(final UserRowHolder holder, int position) {
        final VillageEntry entry = courtyards.get(position);
        holder.name.setText(entry.getName());
        holder.content.setText(entry.getAddress());
        // Cleared so that a recycled row shows no leftover time text.
        holder.time.setText("");
        CmntImages.show(holder.avatar, entry.getPortrait(), R.drawable.bg_default_rectangle, false);
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setChecked(selectedIds.contains(entry.getCourtyardId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = entry.getCourtyardId();
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                holder.check.setChecked(selectedIds.contains(id));
            }
        });
    }
}
