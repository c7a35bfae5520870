/*
 * Shows the current child's daily essays as swipeable pages, with up to five lettered circles, A
 * to E, that track reading progress. onCreate builds a request from the account's birthday, child
 * id and account id and sends it. On a successful reply the essays are cached for that child, one
 * DailyPushItemView page is made for each essay, the pager gets its adapter and page listener, and
 * one circle per essay becomes visible. Tapping a circle moves the pager to that circle's page,
 * and selecting a page recolours the circles through setIndexCircleColor so that circles before
 * the current one show as read.
 */
package com.lorvalio.ui.maininterface;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.EssayBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyPushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    ImageView buttonBack;

    /**
     * 头部名字
     */
    TextView textViewTitle;

    /**
     * Gets its adapter only in onSuccess; until then it has no pages.
     */
    ViewPager viewPagerEssay;

    EssayViewPagerAdapter adapter;


    PageChangeListener pageChangeListener;


    /**
     * A 圆圈
     */
    DutyCircleItem dutyCircleItemA;
    /**
     * B 圆圈
     */
    DutyCircleItem dutyCircleItemB;
    /**
     * C 圆圈
     */
    DutyCircleItem dutyCircleItemC;


    /**
     * D 圆圈
     */
    DutyCircleItem dutyCircleItemD;

    /**
     * E 圆圈
     */
    DutyCircleItem dutyCircleItemE;

    /**
     * 获得每日一文的总数量
     */
    private int essayTotalCount = 5;

    /**
     * 每个DailyPushItemView
     */
    List<View> listViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up its views by id.
        setContentView(R.layout.activity_daily_push);

        initView(this);

        // Values come from the logged-in account entity; a JSONException from put is only printed,
        // and then no request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
            jsonObject.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
            jsonObject.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());


            requestEssayDailyPush(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(Context context) {
        buttonBack = (ImageView) findViewById(R.id.imageview_back);
        buttonBack.setOnClickListener(this);

        textViewTitle = (TextView) findViewById(R.id.textview_title);
        textViewTitle.setText(getResources().getString(R.string.day_push));


        viewPagerEssay = (ViewPager) findViewById(R.id.viewpager_daily_duty);


        // Each circle starts hidden and UNREAD; setVisibleItem later reveals as many circles as
        // there are essays.
        dutyCircleItemA = (DutyCircleItem) findViewById(R.id.dutycircle_a);
        dutyCircleItemA.setOnClickListener(this);
        dutyCircleItemA.setTextNum(getResources().getString(R.string.A));
        dutyCircleItemA.setVisibility(View.GONE);
        dutyCircleItemA.setStatus(DutyCircleItem.UNREAD);


        dutyCircleItemB = (DutyCircleItem) findViewById(R.id.dutycircle_b);
        dutyCircleItemB.setOnClickListener(this);
        dutyCircleItemB.setStatus(DutyCircleItem.UNREAD);
        dutyCircleItemB.setVisibility(View.GONE);
        dutyCircleItemB.setTextNum(getResources().getString(R.string.B));


        dutyCircleItemC = (DutyCircleItem) findViewById(R.id.dutycircle_c);
        dutyCircleItemC.setOnClickListener(this);
        dutyCircleItemC.setStatus(DutyCircleItem.UNREAD);
        dutyCircleItemC.setVisibility(View.GONE);
        dutyCircleItemC.setTextNum(getResources().getString(R.string.C));


        dutyCircleItemD = (DutyCircleItem) findViewById(R.id.dutycircle_d);
        dutyCircleItemD.setOnClickListener(this);
        dutyCircleItemD.setStatus(DutyCircleItem.UNREAD);
        dutyCircleItemD.setTextNum(getResources().getString(R.string.D));
        dutyCircleItemD.setVisibility(View.GONE);

        dutyCircleItemE = (DutyCircleItem) findViewById(R.id.dutycircle_e);
        dutyCircleItemE.setOnClickListener(this);
        dutyCircleItemE.setStatus(DutyCircleItem.UNREAD);
        dutyCircleItemE.setTextNum(getResources().getString(R.string.E));
        dutyCircleItemE.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Circle ids map to zero-based pages, A to 0 through E to 4; a page change from
        // setCurrentItem reaches onPageSelected, which recolours the circles.
        switch (v.getId()) {
            case R.id.imageview_back:
                finish();
                break;

            case R.id.dutycircle_a:
                viewPagerEssay.setCurrentItem(0);
                break;
            case R.id.dutycircle_b:
                viewPagerEssay.setCurrentItem(1);
                break;
            case R.id.dutycircle_c:
                viewPagerEssay.setCurrentItem(2);
                break;
            case R.id.dutycircle_d:
                viewPagerEssay.setCurrentItem(3);
                break;
            case R.id.dutycircle_e:
                viewPagerEssay.setCurrentItem(4);
                break;

            default:
                break;

        }
    }


    /**
     * Builds an anonymous client whose callbacks run the progress dialog and build the pages,
     * stores it in httpClient and passes it with the request JSON to BmbHttpTools.
     */
    private void requestEssayDailyPush(final JSONObject jsonObject) {

        httpClient = new BaseHttpClient() {
            @Override
            protected void onStart() {
                // The dialog is shown only while the activity is not finishing and a dialog
                // exists.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onFinish() {
                // Any exception thrown while dismissing the dialog is swallowed, so it does not
                // escape onFinish.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                // An empty body, a body that parses to null, or null data leaves the screen as
                // initView set it, with every circle hidden and no adapter on the pager.
                if (!TextUtils.isEmpty(responseString)) {
                    EssayBean essayBean = com.alibaba.fastjson.JSONObject.parseObject(responseString, EssayBean.class);
                    if (essayBean == null || essayBean.getData() == null) {
                        return;
                    }
                    // The same count sets both the visible circles and the number of pages; three
                    // essays, for example, show circles A to C and three pages.
                    essayTotalCount = essayBean.getData().size();
                    setVisibleItem(essayTotalCount);

                    // Caches the list under the current child before the pages are built, for
                    // getEssaySharedPreference to read back.
                    EssayListSharepreference.saveEssaySharedPreference(DailyPushActivity.this, essayBean.getData());
                    // Each page gets its title and content; setContent also starts that page's
                    // WebView loading.
                    for (int i = 0; i < essayTotalCount; i++) {
                        DailyPushItemView dailyPushItemView = new DailyPushItemView(DailyPushActivity.this);
                        dailyPushItemView.setEssayTitle(essayBean.getData().get(i).getTitle());
                        dailyPushItemView.setContent(essayBean.getData().get(i).getContent());
                        listViews.add(dailyPushItemView);
                    }


                    adapter = new EssayViewPagerAdapter(listViews);


                    viewPagerEssay.setAdapter(adapter);
                    pageChangeListener = new PageChangeListener();
                    viewPagerEssay.setOnPageChangeListener(pageChangeListener);


                    // Page 0 is already current when the adapter is set, and the listener only
                    // reports later changes, so circle A is marked READING here; its read flag is
                    // still false, so the status is applied.
                    dutyCircleItemA.setStatus(DutyCircleItem.READING);

                }
            }

            // A failed request changes nothing on screen: circles stay hidden and the pager has no
            // pages.
            @Override
            protected void onFailure(int statusCode, String responseString) {

            }
        };
        BmbHttpTools.E3_requestArticleDailyPush(this, httpClient, jsonObject);
    }


    /**
     * 根据每日一文总数量，设置可见圆圈
     *
     * @param count
     */
    private void setVisibleItem(int count) {

        // Only indexes 0 to 4 have circles; with a count of 7 the loop reveals A to E and skips 5
        // and 6, and a count of 0 leaves every circle hidden.
        for (int i = 0; i < count; i++) {

            if (i == 0) {
                dutyCircleItemA.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                dutyCircleItemB.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                dutyCircleItemC.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                dutyCircleItemD.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                dutyCircleItemE.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * 根据ViewPager Change后动态设置状态
     *
     * @param index
     */
    private void setIndexCircleColor(int index) {
        // index is one-based, so 1 marks A as current and 5 marks E. Circles before the current
        // one are set READ and circles after it UNREAD. The current circle has its read flag
        // cleared, is set READING, and then has the flag set, so later status calls show it as
        // READ. After visiting C, swiping back to B therefore leaves C showing READ rather than
        // UNREAD. Values outside 1 to 5 change nothing.
        switch (index) {
            case 1:
                dutyCircleItemA.setIsAlreadyRead(false);
                dutyCircleItemA.setStatus(DutyCircleItem.READING);
                dutyCircleItemA.setIsAlreadyRead(true);
                dutyCircleItemB.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemC.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemD.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemE.setStatus(DutyCircleItem.UNREAD);
                break;
            case 2:
                dutyCircleItemA.setStatus(DutyCircleItem.READ);
                dutyCircleItemB.setIsAlreadyRead(false);
                dutyCircleItemB.setStatus(DutyCircleItem.READING);
                dutyCircleItemB.setIsAlreadyRead(true);
                dutyCircleItemC.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemD.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemE.setStatus(DutyCircleItem.UNREAD);
                break;
            case 3:
                dutyCircleItemA.setStatus(DutyCircleItem.READ);
                dutyCircleItemB.setStatus(DutyCircleItem.READ);
                dutyCircleItemC.setIsAlreadyRead(false);
                dutyCircleItemC.setStatus(DutyCircleItem.READING);
                dutyCircleItemC.setIsAlreadyRead(true);
                dutyCircleItemD.setStatus(DutyCircleItem.UNREAD);
                dutyCircleItemE.setStatus(DutyCircleItem.UNREAD);
                break;
            case 4:
                dutyCircleItemA.setStatus(DutyCircleItem.READ);
                dutyCircleItemB.setStatus(DutyCircleItem.READ);
                dutyCircleItemC.setStatus(DutyCircleItem.READ);
                dutyCircleItemD.setIsAlreadyRead(false);
                dutyCircleItemD.setStatus(DutyCircleItem.READING);
                dutyCircleItemD.setIsAlreadyRead(true);
                dutyCircleItemE.setStatus(DutyCircleItem.UNREAD);
                break;
            case 5:
                dutyCircleItemA.setStatus(DutyCircleItem.READ);
                dutyCircleItemB.setStatus(DutyCircleItem.READ);
                dutyCircleItemC.setStatus(DutyCircleItem.READ);
                dutyCircleItemD.setStatus(DutyCircleItem.READ);
                dutyCircleItemE.setIsAlreadyRead(false);
                dutyCircleItemE.setStatus(DutyCircleItem.READING);
                dutyCircleItemE.setIsAlreadyRead(true);
                break;

            default:
                break;
        }


    }


    /**
     * ViewPager适配器
     */
    class EssayViewPagerAdapter extends PagerAdapter {
        /**
         * The page views, the same list object as listViews; pages are served from it by position.
         */
        List<View> list;

        public EssayViewPagerAdapter(List<View> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            // A null or empty list yields zero pages.
            if (list != null && list.size() > 0) {

                return list.size();
            } else {

                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the view that was already built for this position instead of creating one;
            // destroyItem removes it from the container again.
            container.addView(list.get(position));
            return list.get(position);
        }
    }


    /**
     * ViewPager监听器
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the zero-based position and passes it one-based; swiping to position 2, for
            // example, calls setIndexCircleColor(3), which marks C as current.
            index = position;
            setIndexCircleColor(index + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Last selected zero-based page, written only by onPageSelected.
     */
    int index = 0;
}
