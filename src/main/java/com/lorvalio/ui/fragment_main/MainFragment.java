/*
 * Builds and fills the app's main screen: a pull-to-zoom scroll view with a 16:9 header, four
 * navigation buttons, a weekly task panel with up to three task rows, an egg view and a progress
 * wheel. When the activity is created, the views are built, the main content is requested once,
 * and a local broadcast receiver is registered; every later refresh broadcast sends the request
 * again. Each successful response sets the week id and the trimmed age, decides whether the task
 * panel can be clicked, and passes the task list to reorderDutyList. That method fills the rows
 * and computes the wheel's progress. The response also updates the shared account entity and
 * broadcasts an account refresh.
 */
package com.lorvalio.ui.fragment_main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.MainContentBean;
import com.lorvalio.bean.TaskBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.babydiary.BabydiaryActivity;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.community.CommunityActivity;
import com.lorvalio.ui.duty_details.DutyDetailListActivity;
import com.lorvalio.ui.essay_highlight.EssayHighlightActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.DailyPushActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.DrawableButton;
import com.lorvalio.ui.widget.progressbar.SuperProgressWheel;
import com.lorvalio.ui.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于加载主界面的内容
 *
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    // 主界面可下拉缩放的滚动视图
    PullToZoomScrollViewEx scrollViewEx;

    /**
     * 标记 ： 全部的任务个数
     */
    int totalDuty = 9;
    /**
     * 标记 ： 完成任务的个数
     */
    int finishedDuty;

    /**
     * Chapter week id, 1 until a response arrives; it is sent to the task list screen and written
     * as a string onto every task.
     */
    int shaft_week_id =1;

    /**
     * Age text cut off after the first "月", e.g. "3月2天" gives "3月"; it is passed to the task list
     * screen.
     */
    String currentBabyAge;

    /**
     * Task panel; its click listener is set or cleared per response, and initView never sets it,
     * so it cannot be clicked before the first answer.
     */
    RelativeLayout relativeLayoutDutyProcession;

    /**
     * Target for the header age label in onSuccess.
     */
    MainInterfaceActivity activity;

    /**
     * Time of the last click that was accepted, used by isFastDoubleClick.
     */
    private long lastClickTime;

    /**
     * Stays null until the first onActivityCreated, so the first request and the receiver
     * registration each happen once per fragment instance.
     */
    MainContentRefreshBroadcastReceiver mainContentRefreshBroadcastReceiver;

    /**
     * Any intent with the refresh action sends requestMainContent again, so the whole screen is
     * refilled from a new response.
     */
    class MainContentRefreshBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            requestMainContent();
        }
    }

    public int getTotalDuty() {
        return totalDuty;
    }

    public void setTotalDuty(int totalDuty) {
        this.totalDuty = totalDuty;
    }

    public int getFinishedDuty() {
        return finishedDuty;
    }

    public void setFinishedDuty(int finishedDuty) {
        this.finishedDuty = finishedDuty;
    }

    public int getShaft_week_id() {
        return shaft_week_id;
    }

    public void setShaft_week_id(int shaft_week_id) {
        this.shaft_week_id = shaft_week_id;
    }

    public String getCurrentBabyAge() {
        return currentBabyAge;
    }

    public void setCurrentBabyAge(String currentBabyAge) {
        this.currentBabyAge = currentBabyAge;
    }

    /**
     * The activity stored here is replaced in onActivityCreated by the one the fragment is
     * attached to.
     */
    public static MainFragment newInstance(MainInterfaceActivity activity) {
        MainFragment fragment = new MainFragment();
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Receives the full task list, including tasks beyond the three rows and an empty list.
     */
    EggView eggView;

    /**
     * Needs getView() to be non-null, so it may only run after onCreateView has returned the
     * layout.
     */
    private void initView(Context context) {
        scrollViewEx = (PullToZoomScrollViewEx) getView().findViewById(R.id.scrollview_main);
        View headView = LayoutInflater.from(context).inflate(R.layout.view_mainscrollview_header, null, false);
        View zoomView = LayoutInflater.from(context).inflate(R.layout.view_mainscrollview_zoom, null, false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_mainscrollview_content, null, false);

        relativeLayoutDutyProcession = (RelativeLayout) contentView.findViewById(R.id.relativelayout_duty_procession);

        eggView = (EggView) contentView.findViewById(R.id.eggview);

        scrollViewEx.setHeaderView(headView);
        scrollViewEx.setZoomView(zoomView);
        scrollViewEx.setScrollContentView(contentView);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // Header height is 9/16 of the screen width, e.g. 1080 px wide gives (int)(9 × 67.5) = 607
        // px.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
        scrollViewEx.setHeaderLayoutParams(localObject);

        textViewDayPush = (DrawableButton) contentView.findViewById(R.id.textview_day_push);
        textViewDayPush.setOnClickListener(this);
        textViewBabyDiary = (DrawableButton) contentView.findViewById(R.id.textview_baby_diary);
        textViewBabyDiary.setOnClickListener(this);
        textViewCommnity = (DrawableButton) contentView.findViewById(R.id.textview_community);
        textViewCommnity.setOnClickListener(this);
        textViewEssayHighlight = (DrawableButton) contentView.findViewById(R.id.textview_essay_highlight);
        textViewEssayHighlight.setOnClickListener(this);

        superProgressWheelDuty = (SuperProgressWheel) contentView.findViewById(R.id.progresswheel_duty_procession);
        // Completion of the wheel's animation has no effect here.
        superProgressWheelDuty.setOnProgressListener(new SuperProgressWheel.onProgressListener() {

            public void onCompleted(View view) {

            }
        });

        textViewDutyDetail = (TextView) contentView.findViewById(R.id.textview_duty_detail);
        textViewDutyTotalCount = (TextView) contentView.findViewById(R.id.textview_duty_detail_count);
        // Only three task rows exist; tasks after the third still count toward the progress but
        // are not shown.
        dutyItemViewOne = (DutyItemView) contentView.findViewById(R.id.linearlayout_duty_one);
        dutyItemViewTwo = (DutyItemView) contentView.findViewById(R.id.linearlayout_duty_two);
        dutyItemViewThree = (DutyItemView) contentView.findViewById(R.id.linearlayout_duty_three);
    }

    TextView textViewDutyDetail;
    TextView textViewDutyTotalCount;
    DutyItemView dutyItemViewOne;
    DutyItemView dutyItemViewTwo;
    DutyItemView dutyItemViewThree;

    SuperProgressWheel superProgressWheelDuty;

    DrawableButton textViewDayPush;
    DrawableButton textViewBabyDiary;
    DrawableButton textViewCommnity;

    DrawableButton textViewEssayHighlight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system recreates has no activity from newInstance; the header label is
        // written through the one it is attached to.
        activity = (MainInterfaceActivity) getActivity();
        initView(getActivity());
        // If this runs again on the same instance, initView rebuilds the views, but no new request
        // is sent and no second receiver is registered.
        if(mainContentRefreshBroadcastReceiver==null){
            requestMainContent();
            mainContentRefreshBroadcastReceiver = new MainContentRefreshBroadcastReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mainContentRefreshBroadcastReceiver, new IntentFilter("BROADCAST_RECEIVER_MAINCONTENT_REFRESH"));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the receiver no longer calls back
        // into this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mainContentRefreshBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come soon after an accepted click are dropped before any event is logged or
        // screen opened.
        if(isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.textview_day_push:
                TCAgent.onEvent(getActivity(), "EVENT主界面点击", "Label每日关注");
                Intent intentDailyPush = new Intent(getActivity(), DailyPushActivity.class);
                startActivity(intentDailyPush);

                break;
            case R.id.textview_community:
                TCAgent.onEvent(getActivity(), "EVENT主界面点击", "Label社区");
                Intent intentCommunity = new Intent(getActivity(), CommunityActivity.class);
                startActivity(intentCommunity);

                break;
            case R.id.textview_essay_highlight:
                TCAgent.onEvent(getActivity(), "EVENT主界面点击", "Label文章");
                Intent intentEssayHighlight = new Intent(getActivity(), EssayHighlightActivity.class);
                startActivity(intentEssayHighlight);
                break;
            case R.id.textview_baby_diary:
                // The diary needs a logged-in account; otherwise a message is shown and the login
                // screen opens. The event is logged in both cases.
                if (LorvalioApplication.getApplication().isLogin()) {
                    startActivity(getActivity(), BabydiaryActivity.class);
                } else {
                    displayMsg(getResources().getString(R.string.login_first));
                    startActivity(getActivity(), LoginActivity.class);
                }
                TCAgent.onEvent(getActivity(), "EVENT主界面点击", "Label日记");
                break;
            // Clicks only get here after a response with a nonzero total_task and an age under
            // three years, since only that path sets this listener.
            case R.id.relativelayout_duty_procession:
                TCAgent.onEvent(getActivity(), "EVENT主界面点击", "Label任务列表");
                Intent intentDutyDetail = new Intent(getActivity(), DutyDetailListActivity.class);
                intentDutyDetail.putExtra("shaft_week_id",getShaft_week_id());
                intentDutyDetail.putExtra("current_baby_age",getCurrentBabyAge());
                startActivity(intentDutyDetail);
                break;

        }
    }

    /**
     * Hides all three rows first, so rows left over from a longer earlier list disappear when the
     * new list is shorter or empty.
     */
    private void reorderDutyList(List<TaskBean> listTask) {
        // 先隐藏全部任务条目
        dutyItemViewOne.setVisibility(View.GONE);
        dutyItemViewTwo.setVisibility(View.GONE);
        dutyItemViewThree.setVisibility(View.GONE);

        if (listTask != null && listTask.size() > 0) {
            int finished_duty = 0;
            int total_duty = listTask.size();
            for (int i = 0; i < listTask.size(); i++) {
                boolean finish = false;
                TaskBean taskBean = listTask.get(i);
                taskBean.setShaft_week_id(getShaft_week_id()+"");
                // Only a finish value of 1 counts as done; any other value shows the row as
                // unfinished.
                if (listTask.get(i).getFinish()==1) {
                    finish = true;
                    finished_duty++;
                }
                if (i == 0) {
                    dutyItemViewOne.setVisibility(View.VISIBLE);
                    dutyItemViewOne.setIsFinished(finish);
                    dutyItemViewOne.setTaskBean(taskBean);
                    // The task index must be a numeric string to be parsed into the row number.
                    dutyItemViewOne.setNum(Integer.parseInt(taskBean.getIndex()));
                    dutyItemViewOne.setTitle(taskBean.getTitle());
                    dutyItemViewOne.setContent(taskBean.getInfo());
                    dutyItemViewOne.setLevel(taskBean.getDifficulty());
                    dutyItemViewOne.setPersonDoneNum(taskBean.getFinish_count());
                } else if (i == 1) {
                    dutyItemViewTwo.setVisibility(View.VISIBLE);
                    dutyItemViewTwo.setIsFinished(finish);
                    dutyItemViewTwo.setTaskBean(taskBean);
                    dutyItemViewTwo.setNum(Integer.parseInt(taskBean.getIndex()));
                    dutyItemViewTwo.setTitle(taskBean.getTitle());
                    dutyItemViewTwo.setContent(taskBean.getInfo());
                    dutyItemViewTwo.setLevel(taskBean.getDifficulty());
                    dutyItemViewTwo.setPersonDoneNum(taskBean.getFinish_count());
                } else if (i == 2) {
                    dutyItemViewThree.setVisibility(View.VISIBLE);
                    dutyItemViewThree.setIsFinished(finish);
                    dutyItemViewThree.setTaskBean(taskBean);
                    dutyItemViewThree.setNum(Integer.parseInt(taskBean.getIndex()));
                    dutyItemViewThree.setTitle(taskBean.getTitle());
                    dutyItemViewThree.setContent(taskBean.getInfo());
                    dutyItemViewThree.setLevel(taskBean.getDifficulty());
                    dutyItemViewThree.setPersonDoneNum(taskBean.getFinish_count());
                }

            }

            // The total stored here is the list size, not the total_task text shown in the panel.
            setFinishedDuty(finished_duty);
            setTotalDuty(total_duty);


            eggView.setDutyList(listTask);

            //更新数据
            superProgressWheelDuty.setFinishedDutyCount(finished_duty);
            superProgressWheelDuty.setTotalDutyCount(getTotalDuty());
            // The float cast keeps the division from being integer division, e.g. 2 of 5 gives 0.4
            // × 100 = 40, not 0; the total is at least 1 in this branch.
            int progress = (int) (((float) getFinishedDuty() / getTotalDuty()) * 100);
            superProgressWheelDuty.setProgress(progress);
        }
        else{
            // With no tasks, the wheel is reset to zero 100 ms later through a Handler bound to
            // the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    superProgressWheelDuty.setProgress(0);
                    superProgressWheelDuty.setFinishedDutyCount(0);
                    superProgressWheelDuty.setTotalDutyCount(0);
                }
            }, 100);

            // The egg view gets the list as passed, which may be null or empty.
            eggView.setDutyList(listTask);
        }
    }

    /**
     * Sends the current account id, child id and birthday; the answer is handled by onSuccess
     * below.
     */
    private void requestMainContent() {
        System.out.println("requestMainContent");
        // 请求服务器后填入数据
        JSONObject jsonObjectMainContent = new JSONObject();
        try {
            jsonObjectMainContent.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonObjectMainContent.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
            jsonObjectMainContent.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
        } catch (JSONException ex) {
            // A failed put is only printed, and the request is still sent with whatever fields
            // were added.
            ex.printStackTrace();
        }


        BaseHttpClient httpClient = new BaseHttpClient() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFinish() {

            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                // An answer that comes after the fragment has left its activity is not shown.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String content = jsonObject.optString("data", "");
                    // A missing or empty data field leaves the screen and the account unchanged
                    // and sends no account refresh.
                    if (!TextUtils.isEmpty(content)) {
                        MainContentBean mainContentBean = com.alibaba.fastjson.JSONObject.parseObject(content, MainContentBean.class);
                        // 首页头图
                        mainContentBean.getBanner();
                        // 设置周数章节ID
                        setShaft_week_id(Integer.parseInt(mainContentBean.getTask().getWeek().getShaft_week_id()));
                        String currentBabyAge = mainContentBean.getTask().getWeek().getAge();
                        //自动截取宝宝的年龄到月份
                        String currentBabyAgeDisplayToMonth =  mainContentBean.getTask().getWeek().getAge().substring(0, mainContentBean.getTask().getWeek().getAge().indexOf("月") + 1);
                        setCurrentBabyAge(currentBabyAgeDisplayToMonth);

                        // The header shows the full, untrimmed age only when both the account id
                        // and the child id are empty.
                        if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id())&& TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id())){
                            activity.mTextViewBabyAge.setText(currentBabyAge);
                        }

                        // 三岁及以上则不可点击，任务清空
                        if (currentBabyAge.contains("岁") && Integer.parseInt(currentBabyAge.substring(0, currentBabyAge.indexOf("岁"))) >= 3) {
                            textViewDutyDetail.setText(getResources().getString(R.string.will_come));
                            relativeLayoutDutyProcession.setOnClickListener(null);
                            textViewDutyTotalCount.setText("0");

                            // An empty list makes reorderDutyList hide every row and zero the
                            // wheel.
                            List<TaskBean> listTaskEmpty = new ArrayList<TaskBean>();
                            reorderDutyList(listTaskEmpty);
                        } else {
                            // A total_task text of "0" leaves the panel with no listener, so an
                            // empty week cannot open the task list.
                            if (!mainContentBean.getTask().getWeek().getTotal_task().equals("0")) {
                                relativeLayoutDutyProcession.setOnClickListener(MainFragment.this);
                            } else {
                                relativeLayoutDutyProcession.setOnClickListener(null);
                            }
                            textViewDutyDetail.setText(mainContentBean.getTask().getWeek().getDescribe());
                            textViewDutyTotalCount.setText(mainContentBean.getTask().getWeek().getTotal_task() + "");
                            reorderDutyList(mainContentBean.getTask().getTasks());
                        }
                        if(mainContentBean.getUser_info()!=null&& !mainContentBean.getUser_info().equals("")){
                            // Only the portrait, spea and name fields are copied into the shared
                            // account entity.
                            AccountEntity accountEntity = mainContentBean.getUser_info();
                            LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setPortrait(accountEntity.getPortrait());
                            LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setSpea(accountEntity.getSpea());
                            LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setName(accountEntity.getName());
                        }
                        // Sent on every response that has data, whether or not user_info was
                        // present.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_ACCOUNT"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {

            }
        };


        // Global_index carries the request; the JSON body holds the three account fields put
        // above.
        BmbHttpTools.Global_index(getActivity(), httpClient, jsonObjectMainContent);
    }

    /**
     * Checks whether a click came less than 500 ms after the last accepted click.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // E.g. accepted at 1000 ms, a click at 1300 ms gives 300 and is dropped; one at 1600 ms
        // gives 600 and is accepted. A zero or negative gap from a clock change is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        // Only accepted clicks move the window, so repeated rapid taps do not keep extending it.
        lastClickTime = time;
        return false;
    }




}
