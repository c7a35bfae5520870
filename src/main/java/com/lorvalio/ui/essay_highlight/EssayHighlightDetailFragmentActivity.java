/*
 * Pages sideways through a list of articles, one page per id in the idList extra, starting at the
 * position extra. Each page is a view inflated from the same detail layout and handed with the ids
 * to EssayPagerAdapter. A receiver registered in onCreate and unregistered in onDestroy listens
 * for the local broadcast that CommentListActivity sends after a comment is posted. On that
 * broadcast it asks the adapter to update its comments.
 */
package com.lorvalio.ui.essay_highlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class EssayHighlightDetailFragmentActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private EssayPagerAdapter pagerAdapter;
    private static final int maxItems = 20;
    private String extraId;
    private SwipeBackLayout swipeBackLayout;
    private CommentUpdateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_essay_highlight_detail);
        int index=0;
        ArrayList<String> aList=new ArrayList<String>();
        Intent intent=getIntent();
        if (intent!=null){
            extraId=intent.getStringExtra("extral_id");
            index=intent.getIntExtra("position",0);
            aList=intent.getStringArrayListExtra("idList");
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        // One page view per article id, so the pager has as many pages as the list has ids.
        for(int i=0;i<aList.size();i++){
            RelativeLayout view=(RelativeLayout)getLayoutInflater().inflate(R.layout.activity_essay_highlight_detail, null);
            pageViews.add(view);
        }
        pagerAdapter=new EssayPagerAdapter(this,pageViews,httpClient,aList,0);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the chosen article, e.g. position 3 shows the fourth id.
        viewPager.setCurrentItem(index);
        // The null check keeps the receiver from being registered twice.
        if (null == receiver) {
            receiver = new CommentUpdateReceiver();
            IntentFilter filter = new IntentFilter("BROADCAST_RECEIVER_UPDATE_COMMENT");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    private void vibrate2(long milliseconds) {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern {0, milliseconds} starts at once and vibrates for the given time, and repeat
        // index -1 plays it only once.
        vib.vibrate(new long[]{0, milliseconds}, -1);
    }

    class CommentUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pagerAdapter.updateComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
