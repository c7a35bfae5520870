/*
 * Shows a list of items handed over in the launching intent and returns the key of the tapped item
 * to the caller as the activity result. onCreate reads the "list" and "title" extras, binds the
 * list to PublicSelectorAdapter and wires the back button to finish without a result. A row tap
 * sends the item's key back with RESULT_OK and closes the screen.
 */
package com.lorvalio.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvalio.R;
import com.lorvalio.ui.adapter.PublicSelectorAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.PublicSelectorBean;

import java.util.List;

public class PublicSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<PublicSelectorBean> items;
    private PublicSelectorAdapter adapter;
    private String title;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call runs ahead
        // of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_selector);
        findViewById(R.id.left_btn).setOnClickListener(this);

        if (getIntent() != null) {
            // Both extras may be absent. The adapter is then built with whatever items holds, and
            // setTitleInfo gets whatever title holds.
            items = this.getIntent().getParcelableArrayListExtra("list");
            title = this.getIntent().getStringExtra("title");
        }
        setTitleInfo(title);

        adapter = new PublicSelectorAdapter(this, items);
        listView = (ListView) findViewById(R.id.mylist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row id l, not the position i, indexes items, so the adapter's item ids must equal
        // list indices.
        int key = items.get((int) l).getKey();
        Intent intent = new Intent();
        intent.putExtra("key", key);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
