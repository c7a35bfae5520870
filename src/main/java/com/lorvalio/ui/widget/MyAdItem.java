/*
 * An auto-rolling image banner: a ViewPager shows one ImageView per ad, a row of dot images marks
 * the current page, and a Handler advances the page every TIME milliseconds. init inflates the
 * layout and, when the application's stored ad list is non-empty, builds the pages, dots, adapter,
 * page listener and rolling task; showAds rebuilds the pages and dots from a given list. flag
 * together with the handler's pending callback controls rolling. setFlagFalse and setFlagtrue stop
 * and restart it, and detaching from the window cancels it. Tapping an ad with a non-empty href
 * opens WebViewActivity on that link.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.SystemConfig;
import com.lorvalio.ui.model.AdEntry;
import com.lorvalio.ui.utils.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能 轮播
 */
public class MyAdItem extends RelativeLayout {

    private LinearLayout viewGroup;
    private ViewPager viewPager;
    private ImageView[] tips;
    private ImageView[] mImageViews;
    /**
     * Handler for this instance's automatic rolling; refresh and init replace it.
     */
    private Handler handler;

    private ImageLoader mImageLoadering;
    private boolean flag = true;
    /**
     * Static, so it is shared by every banner, and each constructor may overwrite it.
     */
    private static int TIME = 3000;
    MyAdapter adapter;

    public MyAdItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        //开启首次轮播时间
        int time = SystemConfig.getRolltime();
        // The configured time is in seconds: a value above 1, such as 5, sets TIME to 5000 ms; 0
        // or 1 keeps the earlier value, 3000 by default.
        if (!TextUtils.isEmpty(time + ""))
            if (time > 1) {
                TIME = time * 1000;
            }
    }


    /**
     * Given a non-empty list, its ads replace the pages that init built from the stored settings.
     */
    public MyAdItem(Context context, int type, ArrayList<AdEntry> adLists) {
        this(context, null);
        if (adLists != null && !adLists.isEmpty()) {
            showAds(adLists);
        }
    }

    public MyAdItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Acts only while a handler exists: it cancels the pending tick and, given a context, discards
     * all child views and reruns init against the current stored ad list. Any exception is
     * swallowed.
     */
    public void refresh(Context context) {
        try {
            if (handler != null) {
                handler.removeCallbacks(viewpagerRunnable);
                handler = null;
                if (context != null) {
                    removeAllViews();
                    init(context);
                }
            }
        } catch (Exception e) {
        }
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.ad_relativelayout_item, this);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        viewGroup = (LinearLayout) v.findViewById(R.id.viewGroup);

        // Created before the list check, so setFlagFalse and setFlagtrue find a handler even when
        // there are no ads.
        handler = new Handler();
        mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
        //adlist
        List<AdEntry> adList = LorvalioApplication.getApplication()
                .getSettingDataConfig().getAdlist();
        if (adList != null && adList.size() > 0) {
            initList(context, adList);
            initTips(context);
            adapter = new MyAdapter(mImageViews);

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                boolean isScrolled = false;

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int index) {
                    // The modulo maps a page position onto a dot index; with positions 0 to
                    // length-1 it leaves them unchanged.
                    setImageBackground(index % mImageViews.length);
                }

                @Override
                public void onPageScrollStateChanged(int status) {

                    // The states are ViewPager's dragging (1), settling (2) and idle (0). If a
                    // drag ends without settling, the user pushed past an end, so the pager wraps.
                    // With 3 pages and page 2 dragged leftward, idle arrives with isScrolled false
                    // and the pager jumps to 0.
                    switch (status) {
                        case 1://手势滑动
                            isScrolled = false;
                            break;
                        case 2://界面切换中
                            isScrolled = true;
                            break;
                        case 0://滑动结束，即切换完毕或者加载完毕
                            // 当前为最后一张，此时从右向左滑，则切换到第一张
                            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isScrolled) {
                                viewPager.setCurrentItem(0);
                            }
                            // 当前为第一张，此时从左向右滑，则切换到最后一张
                            else if (viewPager.getCurrentItem() == 0 && !isScrolled) {
                                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                            }
                            break;
                    }
                }
            });
            // Rolling starts only when there is at least one ad.
            initRunnable();
        }
    }


    /**
     * Shows the ads given as JSON text ([{title, image, href}]) in place of the configured ones;
     * empty or unreadable text leaves the banner as it is.
     */
    public void setAdData(String adJson) {
        // Any fastjson parse exception returns early and keeps the current pages.
        List<AdEntry> ads;
        try {
            ads = com.alibaba.fastjson.JSON.parseArray(adJson, AdEntry.class);
        } catch (Exception e) {
            return;
        }
        if (ads == null || ads.isEmpty()) {
            return;
        }
        showAds(ads);
    }

    private void showAds(List<AdEntry> ads) {
        initList(getContext(), ads);
        initTips(getContext());
        adapter = new MyAdapter(mImageViews);
        viewPager.setAdapter(adapter);
        // The task is created only once. An existing task keeps running on the same handler and
        // reads the new adapter's count at each tick, so no second tick is posted.
        if (viewpagerRunnable == null) {
            initRunnable();
        }
    }

    private void initTips(Context context) {
        // One dot per page, so setImageBackground's index stays in range; the first dot starts
        // focused.
        tips = new ImageView[mImageViews.length];
        viewGroup.removeAllViews();
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(0, 0, 10, 10);
            imageView.setImageResource(i == 0 ? R.drawable.banner_point_focus : R.drawable.banner_point_blur);
            tips[i] = imageView;
            viewGroup.addView(imageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void initList(Context context, List<AdEntry> adList) {
        if (adList != null) {
            mImageViews = new ImageView[adList.size()];
            for (int i = 0; i < adList.size(); i++) {
                AdEntry e = adList.get(i);
                String indexUrl = LorvalioApplication.getApplication().getQnImageUrl(e.getImage());
                // Captured per entry, so each page's click opens its own link.
                final String href = e.getHref();

                ImageView img = new ImageView(context);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(href)
                                ) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            // The title extra is the resource id as an int, not the text.
                            intent.putExtra("extral_title", R.string.app_name);
                            intent.putExtra("extral_web_url",
                                    href);
                            getContext().startActivity(intent);
                        }
                    }
                });
                // banner_def is shown as the placeholder until the image loads.
                mImageLoadering.displayImage(indexUrl, img,
                        LorvalioApplication.getApplication().normalOptions(R.drawable.banner_def),null);
                mImageViews[i] = img;
            }
        }
    }

    protected void initRunnable() {
        // Advances one page and wraps from the last page to the first: with a count of 3, index 2
        // goes to 0 and index 1 goes to 2.
        viewpagerRunnable = new Runnable() {
            @Override
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount();
                if (nowIndex + 1 >= count) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nowIndex + 1);
                }
                // Reposts only while flag is true, so clearing flag stops rolling after the
                // current tick.
                if (flag) {
                    handler.postDelayed(viewpagerRunnable, TIME);
                }
            }
        };
        // The first tick is posted regardless of flag.
        handler.postDelayed(viewpagerRunnable, TIME);
    }

    private Runnable viewpagerRunnable;

    public void setFlagFalse(boolean fg) {
        // The pending tick is removed whatever fg is, so rolling stops; setFlagtrue restarts it
        // only if flag ended up false.
        flag = fg;
        handler.removeCallbacks(viewpagerRunnable);
    }

    public void setFlagtrue(boolean fg) {

        // Acts only when stopped; the tick is removed before being reposted, so exactly one tick
        // is pending.
        if (!flag) {
            flag = fg;
            handler.removeCallbacks(viewpagerRunnable);
            handler.postDelayed(viewpagerRunnable, TIME);
        }
    }

    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setImageResource(R.drawable.banner_point_focus);
            } else {
                tips[i].setImageResource(R.drawable.banner_point_blur);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    public void destroy() {
        // The handler may be null after refresh. Reattaching does not restart rolling; only
        // setFlagtrue or refresh does.
        if (handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
        }

        if (tips != null && tips.length > 0) {
            for (ImageView imageView : tips) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    // Clearing the drawable callback stops each drawable from holding a reference
                    // to its view.
                    drawable.setCallback(null);
                }
            }
        }
        if (mImageViews != null && mImageViews.length > 0) {
            for (ImageView imageView : mImageViews) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
    }

    /**
     * The pages are the ImageView array itself, so positions run from 0 to length-1.
     */
    public class MyAdapter extends PagerAdapter {

        /**
         * 界面列表
         */
        private ImageView[] list;

        public MyAdapter(ImageView[] mList) {
            list = mList;
        }


        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity decides.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list[position % list.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // When the pager already holds every page, the requested view is removed first so
            // addView does not get a child that already has a parent.
            if (((ViewPager) container).getChildCount() == list.length) {
                ((ViewPager) container).removeView(list[position % list.length]);
            }
            list[position].setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) container).addView(list[position % list.length], 0);
            return list[position % list.length];
        }

    }

}
