/*
 * Lists the courtyards passed in the "list" extra in a vertical RecyclerView. The adapter and
 * onEntryClick use the same entries list, so a clicked position maps straight to its VillageEntry.
 * That entry is sent to CourtyardDetailActivity with its ids, name, address and coordinates. The
 * top-right button hands the same list to AroundActivity for the map view.
 */
package com.lorvalio.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.community.adapter.AroundListAdapter;

import java.util.ArrayList;
import java.util.Comparator;

public class AroundListActivity extends BaseActivity implements View.OnClickListener, AroundListAdapter.OnEntryClickListener {

    private TextView mapButton;
    private ArrayList<VillageEntry> entries;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AroundListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_list);
        setTitleInfo(R.string.title_around);
        if (getIntent() != null) {
            // entries must be non-null here, because onEntryClick and the map button both read it.
            entries = getIntent().getExtras().getParcelableArrayList("list");
        }
        findViewById(R.id.left_btn).setOnClickListener(this);
        mapButton = (TextView) findViewById(R.id.right_btn);
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setText("地图");
        mapButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // setHasFixedSize tells RecyclerView that changes to the items do not alter its own size,
        // so it can skip relaying out the view itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AroundListAdapter(this, entries);
        adapter.setOnEntryClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // The map screen's list button starts this activity again, so switching back and
                // forth stacks new activities instead of returning to earlier ones.
                Intent intent = new Intent(AroundListActivity.this, AroundActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", entries);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onEntryClick(View view, int position) {
        // The position is used on entries directly, which relies on the adapter showing entries in
        // the same order with no extra rows.
        VillageEntry entry = entries.get(position);
        Intent intent = new Intent(AroundListActivity.this, CourtyardDetailActivity.class);
        intent.putExtra("courtyard_id", entry.getCourtyardId());
        intent.putExtra("courtyard_uid", entry.getCourtyardUid());
        intent.putExtra("courtyard_name", entry.getName());
        intent.putExtra("address", entry.getAddress());
        intent.putExtra("lat", entry.getLatitude());
        intent.putExtra("lng", entry.getLongitude());
        startActivity(intent);
    }

    class DistanceComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return Integer.parseInt(((VillageEntry) lhs).getDistance()) > Integer.parseInt(((VillageEntry) rhs).getDistance()) ? 1 : 0;
        }
    }
}
