/*
 * Runs the duty-card home screen: four category tabs, a sideways list of duty cards or of
 * music/story cards, a week navigator and an age label. Each load sends the category, the child id
 * (or the birthday when there is no id) and the current shaft_month_id/index to the server. It
 * then writes the returned position and age back into the shared fields, and the prev/next buttons
 * and the age picker work from those fields. Categories 1 to 3 go through loadDuties and category
 * 4 through loadCategoryDuties. Clicks, both local broadcast receivers and the birthday follow-up
 * choose between the two in the same way. A refresh load also runs loadByBirthday, which reloads
 * initialCategory at the position it returns.
 */
package com.lorvalio.ui.duty_details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.Constants;
import com.lorvalio.R;
import com.lorvalio.bean.AgeBean;
import com.lorvalio.bean.DutyBean;
import com.lorvalio.bean.DutyMusicBean;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.duty_details.adapters.DutyListAdapter;
import com.lorvalio.ui.duty_details.adapters.DutyMusicAdapter;
import com.lorvalio.ui.duty_details.widgets.BeautifulDutyItem;
import com.lorvalio.ui.duty_details.widgets.TipDialog;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.BaseStringRequestCallBack;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.MyAdItem;
import com.lorvalio.ui.widget.selector.AgePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务卡首页列表界面
 */
public class DutyDetailListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared object handed out by getInstance. onDestroy sets it back to null, so the next
     * getInstance call builds a new fragment.
     */
    private static DutyDetailListFragment instance;

    HorizontalScrollView scrollView;
    MyAdItem adView;
    TextView ageText;
    TextView sensitiveText;
    FrameLayout listFrame;
    RelativeLayout emptyLayout;
    TextView noticeText;
    WebView ageLimitWeb;
    ImageView tipIcon;

    BeautifulDutyItem safeHealthItem;
    BeautifulDutyItem behaviorHabitatItem;
    BeautifulDutyItem abilityItem;
    BeautifulDutyItem musicStoryItem;
    RecyclerView dutyList;
    RecyclerView musicList;
    ImageView prevButton;
    ImageView nextButton;

    BabyChangeReceiver babyChangeReceiver;
    DutyListRefreshReceiver dutyRefreshReceiver;

    /**
     * Read only on refresh loads, where it picks the tab to highlight and the category
     * loadByBirthday reloads. Nothing in this class changes it from 1.
     */
    int initialCategory = 1;//新创建此界面时fragment需要加载的任务卡的类型
    int category = 1;//当前用户在任务卡首页选择查看的任务卡的类型
    String childId;//需要传给后台Api的当前选中的宝宝的id
    String shaftMonthId;//需要传给后台Api的shaft_month_id，为空时不传
    String index;//需要传给后台Api的周序号index，为空时不传

    /**
     * These three are refilled from every list response and, with the shown position, set the
     * upper bound for the next button and the age picker.
     */
    int ageYears;//当前宝宝年龄中的年
    int ageMonths;//当前宝宝年龄中的月
    int ageWeeks;//当前宝宝年龄中的周

    /**
     * showPosition keeps this in step with the shown position, and it is handed to AgePickerDialog
     * so the picker opens at the current week.
     */
    AgeBean ageBean = new AgeBean();//年龄选择框当前显示的年、月、周

    DutyListAdapter dutyAdapter;
    DutyMusicAdapter musicAdapter;

    /**
     * Given to the adapters when they are created. The lists are cleared and refilled in place
     * rather than replaced, and notifyDataSetChanged follows each refill.
     */
    List<DutyBean> dutyBeans = new ArrayList<>();
    List<DutyMusicBean> musicBeans = new ArrayList<>();

    /**
     * Creates the fragment on the first call and returns that same object until onDestroy clears
     * the field.
     */
    public static DutyDetailListFragment getInstance() {
        if (instance == null) {
            instance = new DutyDetailListFragment();
        }
        return instance;
    }

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public DutyDetailListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_duty_main, container, false);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollview);
        listFrame = (FrameLayout) rootView.findViewById(R.id.framelayout_duty_list);
        ageLimitWeb = (WebView) rootView.findViewById(R.id.wv_age_limit);
        // The ad banner is resized in onViewCreated, after its layout params exist.
        adView = (MyAdItem) rootView.findViewById(R.id.iv_ad);
        sensitiveText = (TextView) rootView.findViewById(R.id.tv_sensitive);
        sensitiveText.setOnClickListener(this);
        tipIcon = (ImageView) rootView.findViewById(R.id.iv_tip);
        tipIcon.setOnClickListener(this);

        //任务卡分类指标
        behaviorHabitatItem = (BeautifulDutyItem) rootView.findViewById(R.id.beautifuldutyitem_behavior_habitat);
        behaviorHabitatItem.setOnClickListener(this);
        musicStoryItem = (BeautifulDutyItem) rootView.findViewById(R.id.beautifuldutyitem_music_story);
        musicStoryItem.setOnClickListener(this);
        safeHealthItem = (BeautifulDutyItem) rootView.findViewById(R.id.beautifuldutyitem_safe_health);
        safeHealthItem.setOnClickListener(this);
        // The safeHealthItem tab starts highlighted to match category 1, which is what the end of
        // this method loads.
        safeHealthItem.setItemSelected(true);
        abilityItem = (BeautifulDutyItem) rootView.findViewById(R.id.beautifuldutyitem_ability_development);
        abilityItem.setOnClickListener(this);

        //任务卡列表
        dutyList = (RecyclerView) rootView.findViewById(R.id.recyclerview_duty);
        // Both card lists scroll sideways, and each needs its own LinearLayoutManager because one
        // layout manager serves a single RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dutyList.setLayoutManager(manager);
        //音乐列表
        musicList = (RecyclerView) rootView.findViewById(R.id.recyclerview_music);
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicList.setLayoutManager(manager1);

        //前一周、后一周
        prevButton = (ImageView) rootView.findViewById(R.id.imageview_pre);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) rootView.findViewById(R.id.imageview_next);
        nextButton.setOnClickListener(this);

        //年龄
        ageText = (TextView) rootView.findViewById(R.id.textview_age);
        ageText.setOnClickListener(this);
        //空布局重新加载
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_empty);
        emptyLayout.setOnClickListener(this);
        noticeText = (TextView) rootView.findViewById(R.id.tv_notice);

        //初始化任务卡列表适配器
        dutyAdapter = new DutyListAdapter(getActivity(), dutyBeans);
        // Only taps on the card body (linearlayout_duty) react. Other view ids fall through the
        // switch and do nothing.
        dutyAdapter.setOnViewClickListener(new DutyListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View rootView, View v, final int position) {
                switch (v.getId()) {
                    case R.id.linearlayout_duty:
                        // read "1" shows the flower cost of unlocking and "2" reports a failed
                        // unlock. Any other value counts as unlocked and opens DutyDetailActivity
                        // with the bean under Constants.Keywords.EXTRA_DATA.
                        switch (dutyBeans.get(position).getRead()) {
                            case "1"://判断用户是否解锁了，未解锁时提示解锁某张任务卡
                                showToast("解锁任务卡共消耗" + dutyBeans.get(position).getFuse_flower_count() + "朵鲜花");
                                break;
                            case "2":
                                showToast("解锁任务卡失败，请稍后再试");
                                break;
                            default://表示已解锁的任务卡
                                Intent intent = new Intent(getActivity(), DutyDetailActivity.class);
                                intent.putExtra(Constants.Keywords.EXTRA_DATA, dutyBeans.get(position));
                                startActivity(intent);
                                break;
                        }
                        break;
                }
            }
        });
        dutyList.setAdapter(dutyAdapter);

        //初始化音乐故事列表适配器
        musicAdapter = new DutyMusicAdapter(getActivity(), musicBeans);
        musicList.setAdapter(musicAdapter);
        // For an unlocked music card this opens DutyMusicActivity, then flips the bean's collect
        // flag between "1" and "0" and redraws the list. Locked states "1" and "2" only show
        // toasts, as for duty cards.
        musicAdapter.setOnViewClickListener(new DutyMusicAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View rootView, View v, int position) {
                switch (v.getId()) {
                    case R.id.linearlayout_duty:
                        DutyMusicBean musicBean = musicBeans.get(position);
                        switch (musicBean.getRead()) {
                            case "1"://判断用户是否解锁了，未解锁时提示解锁某张任务卡
                                showToast("解锁音乐故事卡共消耗" + musicBean.getFuse_flower_count() + "朵鲜花");
                                break;
                            case "2":
                                showToast("解锁音乐故事卡失败，请稍后再试");
                                break;
                            default://表示已解锁的任务卡
                                // The key "data" must match the key DutyMusicActivity passes to
                                // getSerializableExtra.
                                startActivity(new Intent(getActivity(), DutyMusicActivity.class).putExtra("data", musicBeans.get(position)));
                                if (musicBeans.get(position).getCollect().equals("1"))
                                    musicBeans.get(position).setCollect("0");
                                else
                                    musicBeans.get(position).setCollect("1");
                                musicAdapter.notifyDataSetChanged();
                                break;
                        }
                }
            }
        });
        // The first load runs with isRefresh true. Once the list arrives, that triggers
        // loadByBirthday and re-highlights the initialCategory tab.
        category = 1;
        loadDuties(category, true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the banner to full screen width at an 8:3 ratio. For example, a 1080 px wide screen
        // gives 1080*3/8 = 405 px of height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.width = LoginUtils.getScreenWidth(getActivity());
        params.height = (LoginUtils.getScreenWidth(getActivity()) * 3) / 8;
        adView.setLayoutParams(params);
        // The null checks register each receiver once per fragment object, and onDestroy
        // unregisters both. The action strings must match what senders such as DutyMusicActivity
        // broadcast.
        if (babyChangeReceiver == null) {
            babyChangeReceiver = new BabyChangeReceiver();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(babyChangeReceiver, new IntentFilter("BROADCAST_RECEIVER_BABY_CHANGE_REFRESH"));
        }
        if (dutyRefreshReceiver == null) {
            dutyRefreshReceiver = new DutyListRefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(dutyRefreshReceiver, new IntentFilter("BROADCAST_RECEIVER_DUTY_LIST_REFRESH_WHEN_SINGLE_DUTY_FINISH"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tip:
                // Shows the stored tip text in a TipDialog, records that the tip was shown and
                // hides the icon.
                String tipContent = LorvalioApplication.getApplication().getAccountManager().getTipContent();
                TipDialog tipDialog = new TipDialog();
                tipDialog.setStyle(0, R.style.dlg_custom);
                Bundle bundle = new Bundle();
                bundle.putString("content", tipContent);
                tipDialog.setArguments(bundle);
                tipDialog.show(getFragmentManager(), DutyDetailListFragment.class.getName());
                LorvalioApplication.getApplication().getAccountManager().setTipShown(true);
                tipIcon.setVisibility(View.GONE);
                break;
            case R.id.relativelayout_reload:
                loadDuties(category, false);
                break;
            case R.id.relativelayout_empty:
                // Retrying from the empty view reloads whichever list the current category uses,
                // at the current position.
                if (category == 4)
                    loadCategoryDuties(category);
                else
                    loadDuties(category, false);
                break;
            case R.id.tv_sensitive:
                // Converts the age to whole months and caps it at 35 for the sensitive-period
                // page. For example, 2 years 5 months gives 29, while 3 years 2 months gives 38
                // and is sent as 35.
                int month1 = ageYears * 12 + ageMonths;
                int month = month1 <= 35 ? month1 : 35;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extral_title", R.string.title_sensitive);
                intent.putExtra("extral_web_url", "http://test.www.babyapp.example/m/sensitive/display?shaft_month_id=" + month);
                startActivity(intent);
                break;
            case R.id.beautifuldutyitem_safe_health://选择安全健康指标
                // Each tab clears all four highlights, stores its category and highlights itself
                // before loading. The load callbacks and the receivers therefore see the new
                // category.
                clearSelection();
                category = 1;
                safeHealthItem.setItemSelected(true);
                loadDuties(category, false);
                break;
            case R.id.beautifuldutyitem_behavior_habitat://选择行为习惯指标
                clearSelection();
                category = 2;
                behaviorHabitatItem.setItemSelected(true);
                loadDuties(category, false);
                break;
            case R.id.beautifuldutyitem_ability_development://选择能力发展指标
                clearSelection();
                category = 3;
                abilityItem.setItemSelected(true);
                loadDuties(category, false);
                break;
            case R.id.beautifuldutyitem_music_story://选择儿歌故事指标
                clearSelection();
                category = 4;
                musicStoryItem.setItemSelected(true);
                // Music/story cards come from a different request and fill a different adapter, so
                // category 4 uses loadCategoryDuties.
                loadCategoryDuties(category);
                break;
            case R.id.imageview_pre:
                // Navigation needs a position from an earlier response. Until a load succeeds,
                // both strings are empty and the button does nothing.
                if (!TextUtils.isEmpty(shaftMonthId) && !TextUtils.isEmpty(index)) {
                    // showPreviousPosition writes the earlier week into shaftMonthId/index, and
                    // the reload below sends it. At month 0, week 0 the position stays put and the
                    // same week is reloaded.
                    showPreviousPosition(Integer.parseInt(shaftMonthId), Integer.parseInt(index));
                    if (category == 4)
                        loadCategoryDuties(category);
                    else
                        loadDuties(category, false);
                }
                break;
            case R.id.imageview_next:
                if (!TextUtils.isEmpty(shaftMonthId) && !TextUtils.isEmpty(index)) {
                    // Positions are compared as week counts (month*4 + index) against ageYears*48
                    // + (ageMonths+1)*4 + ageWeeks. For example, age 0y 5m 2w gives 0+24+2 = 26.
                    // Month 5 index 1 (21) may advance, but month 6 index 2 (26) may not.
                    if (Integer.parseInt(shaftMonthId) * 4 + Integer.parseInt(index) < ageYears * 48 + (ageMonths + 1) * 4 + ageWeeks) {
                        showNextPosition(Integer.parseInt(shaftMonthId), Integer.parseInt(index));
                        // By this point shaftMonthId holds the advanced month, because
                        // showNextPosition wrote it. The list reloads only while that month is
                        // below 37; otherwise only the label and the stored position move.
                        if (Integer.parseInt(shaftMonthId) < 37)
                            if (category == 4)
                                loadCategoryDuties(category);
                            else
                                loadDuties(category, false);
                    } else
                        showToast("\u540e\u9762\u7684\u4efb\u52a1\u8fd8\u4e0d\u9002\u5408\u8fd9\u4e2a\u9636\u6bb5\u7684\u5b9d\u5b9d");
                }
                break;
            case R.id.textview_age:
                // The picker opens at ageBean. A picked age becomes the shown position and
                // triggers a reload only if it passes the same week-count limit as the next
                // button.
                AgePickerDialog dialog = new AgePickerDialog(getActivity());
                dialog.setAgeBean(ageBean);
                dialog.setAgeSelectListener(new AgePickerDialog.AgeSelectListener() {
                    @Override
                    public void onAgeSelected(AgeBean ageBean) {
                        int pickedMonth = ageBean.getYear() * 12 + ageBean.getMonth();
                        int pickedIndex = Integer.parseInt(ageBean.getShaft_week_id());
                        // The picked week id stands in as the index. For example, 0 years 5
                        // months, week 2 gives 5*4+2 = 22, which is checked against the age limit.
                        if (pickedMonth * 4 + pickedIndex < ageYears * 48 + (ageMonths + 1) * 4 + ageWeeks) {
                            showPosition(pickedMonth, pickedIndex);
                            if (category == 4)
                                loadCategoryDuties(category);
                            else
                                loadDuties(category, false);
                        } else
                            showToast("还不适合这个阶段的宝宝");
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取任务卡列表
     *
     * @param category 当前要加载的任务卡分类,只能选择加载安全健康 行为习惯 和能力发展3个类别的任务卡
     */
    private void loadDuties(int category, final boolean isRefresh) {
        BaseStringRequestCallBack callBack = new BaseStringRequestCallBack(getActivity()) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Every success starts by showing the list and hiding the notice and empty views.
                // It then copies the response's position and age into the shared fields.
                listFrame.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(s);
                    // optString returns "" for a missing key. Later prev/next steps and requests
                    // start from whatever position the server returned here.
                    shaftMonthId = object.optString("shaft_month_id");
                    index = object.optString("index");
                    ageYears = object.optInt(Constants.Api.RESULT_AGE_YEARS);
                    ageMonths = object.optInt(Constants.Api.RESULT_AGE_MONTHS);
                    ageWeeks = object.optInt(Constants.Api.RESULT_AGE_WEEKS);
                    if (Integer.parseInt(shaftMonthId) < 36) {
                        //敏感期指标区间为0-35月
                        sensitiveText.setText(LorvalioApplication.getApplication().getAccountManager().getSensitiveTitle());
                        sensitiveText.setVisibility(View.VISIBLE);
                    } else {
                        //敏感期指标区间为0-35月,过了35月之后隐藏任务卡首页的敏感期指标
                        sensitiveText.setVisibility(View.GONE);
                    }
                    // The ad field goes to the banner as a raw string.
                    adView.setAdData(object.optString("ad"));
                    // When the access flag is "0", the notice text replaces the list and the
                    // callback returns before the list is parsed. dutyBeans keeps its old cards
                    // and no refresh follow-up runs.
                    if (object.optString(Constants.Api.PARAM_CHILD_ALLOW_ACCESS).equals("0")) {
                        //控制宝宝不符合查询要求时的提示界面以及遮罩的显示
                        listFrame.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText(object.optString(Constants.Api.PARAM_CHILD_NOT_ALLOWED_MSG));
                        ageLimitWeb.setVisibility(View.GONE);
                        return;
                    } else {
                        listFrame.setVisibility(View.VISIBLE);
                        noticeText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the callback still goes on to read the
                    // list array from the same string.
                    e.printStackTrace();
                }
                // Gson turns the array into DutyBean objects. A null result shows the empty view,
                // while an empty array counts as a success and shows no cards.
                JSONArray jsonArray = obtainDataArray(s, Constants.Api.RESULT_LIST);
                List<DutyBean> beans = new Gson().fromJson(
                        jsonArray.toString(),
                        new TypeToken<List<DutyBean>>() {
                        }.getType());
                // The list is cleared before the null check, so a null result also drops the
                // previous cards.
                dutyBeans.clear();
                if (beans == null) {//用于处理返回的任务卡数据为null时的界面显示
                    listFrame.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listFrame.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    dutyBeans.addAll(beans);
                    dutyAdapter.notifyDataSetChanged();
                    // On a refresh, the birthday-based lookup runs after this list is shown. It
                    // then reloads initialCategory at the position the server gives for the
                    // birthday.
                    if (isRefresh)
                        loadByBirthday(initialCategory);
                }
                // A refresh load with at least one card resets the field to initialCategory and
                // highlights that tab, with tab 1 as the fallback. DutyDetailListFragment.this is
                // needed because the parameter category shadows the field.
                if (isRefresh && beans != null && !beans.isEmpty()) {
                    DutyDetailListFragment.this.category = initialCategory;
                    clearSelection();
                    switch (initialCategory) {
                        case 3:
                            abilityItem.setItemSelected(true);
                            break;
                        case 2:
                            behaviorHabitatItem.setItemSelected(true);
                            break;
                        case 4:
                            musicStoryItem.setItemSelected(true);
                            break;
                        case 1:
                        default:
                            safeHealthItem.setItemSelected(true);
                            break;
                    }
                }
            }
        };
        // The request always carries category, plus either the child id or, when there is none,
        // the account birthday. shaft_month_id and index are added only when non-empty, so
        // clearing shaftMonthId (as BabyChangeReceiver does) drops it from the request.
        JSONObject map = new JSONObject();
        try {
            map.put("category", category);
            // Both list requests read childId from the account each time, so a switched baby shows
            // up in the very next request.
            childId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            if (!TextUtils.isEmpty(childId))
                map.put("user_child_id", childId);
            else
                map.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
            if (!TextUtils.isEmpty(shaftMonthId))
                map.put("shaft_month_id", shaftMonthId);
            if (!TextUtils.isEmpty(index))
                map.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getDutyList(getActivity(), callBack, map);
    }

    /**
     * 根据宝宝生日获取当前位置后重新加载指定分类
     */
    private void loadByBirthday(final int category) {
        // Stores the position and age from the birthday response, then reloads the given category
        // with isRefresh false. That keeps the refresh chain to a single round.
        BaseStringRequestCallBack callBack = new BaseStringRequestCallBack(getActivity()) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject object = new JSONObject(s);
                    shaftMonthId = object.optString("shaft_month_id");
                    index = object.optString("index");
                    ageYears = object.optInt(Constants.Api.RESULT_AGE_YEARS);
                    ageMonths = object.optInt(Constants.Api.RESULT_AGE_MONTHS);
                    ageWeeks = object.optInt(Constants.Api.RESULT_AGE_WEEKS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (category == 4)
                    loadCategoryDuties(category);
                else
                    loadDuties(category, false);
            }
        };
        JSONObject map = new JSONObject();
        try {
            // Only the birthday is sent, without the child id or the current position.
            map.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getDutyListByBirthday(getActivity(), callBack, map);
    }

    /**
     * 获取儿歌故事列表
     *
     * @param category 当前要加载的任务卡分类,只能选择加载音乐故事类别的任务卡
     */
    final void loadCategoryDuties(int category) {
        // Parses the position and age the same way loadDuties does, but without the access check,
        // sensitive label or ad update. The cards go to musicBeans and musicAdapter.
        BaseStringRequestCallBack callBack = new BaseStringRequestCallBack(getActivity()) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject object = new JSONObject(s);
                    shaftMonthId = object.optString("shaft_month_id");
                    index = object.optString("index");
                    ageYears = object.optInt(Constants.Api.RESULT_AGE_YEARS);
                    ageMonths = object.optInt(Constants.Api.RESULT_AGE_MONTHS);
                    ageWeeks = object.optInt(Constants.Api.RESULT_AGE_WEEKS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = obtainDataArray(s, Constants.Api.RESULT_LIST);
                List<DutyMusicBean> beans = new Gson().fromJson(
                        jsonArray.toString(),
                        new TypeToken<List<DutyMusicBean>>() {
                        }.getType());
                musicBeans.clear();
                if (beans == null) {//用于处理返回的儿歌故事数据为null时的界面显示
                    listFrame.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listFrame.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    musicBeans.addAll(beans);
                    musicAdapter.notifyDataSetChanged();
                }
            }
        };
        // Unlike loadDuties, this request never sends index. It carries category, the child id or
        // birthday, and shaft_month_id when set.
        JSONObject map = new JSONObject();
        try {
            childId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            map.put("category", category);
            if (!TextUtils.isEmpty(childId))
                map.put("user_child_id", childId);
            else
                map.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
            if (!TextUtils.isEmpty(shaftMonthId))
                map.put("shaft_month_id", shaftMonthId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getMusicList(getActivity(), callBack, map);
    }

    /**
     * 显示后一周
     *
     * @param shaftMonth 要显示的月龄，从0计数
     * @param index      通过index表明是shaftMonth所对应月的第几周，index从0计数，0<=index<=3
     */
    private void showNextPosition(int shaftMonth, int index) {
        // Weeks run 0 to 3 within a month, so index 3 rolls over to week 0 of the next month. For
        // example, (5,3) becomes (6,0) and (5,1) becomes (5,2). There is no upper bound here;
        // onClick checks the age limit first.
        if (index == 3) {
            shaftMonth++;
            index = 0;
        } else {
            index++;
        }
        showPosition(shaftMonth, index);
    }

    /**
     * 显示前一周
     *
     * @param shaftMonth 要显示的月龄，从0计数
     * @param index      通过index表明是shaftMonth所对应月的第几周，index从0计数，0<=index<=3
     */
    private void showPreviousPosition(int shaftMonth, int index) {
        // Index 0 steps back to week 3 of the previous month, so (6,0) becomes (5,3). At (0,0) the
        // method returns and showPosition is not called.
        if (index == 0) {
            if (shaftMonth == 0)//shaftMonth == 0表示到了第一周了
                return;
            shaftMonth--;
            index = 3;
        } else {
            index--;
        }
        showPosition(shaftMonth, index);
    }

    /**
     * Writes the position into shaftMonthId/index, which the next request sends, and updates
     * ageBean and the label to match. The month splits into years and remaining months; for
     * example, shaftMonth 29 with index 2 shows 2 years, 5 months, week 3.
     */
    final void showPosition(int shaftMonth, int index) {
        this.shaftMonthId = shaftMonth + "";
        this.index = index + "";
        String week = (index + 1) + "";
        String year = (shaftMonth / 12) + "";
        ageBean.setYear(Integer.parseInt(year));
        ageBean.setMonth(shaftMonth % 12);
        // The picker's week id is one higher than index, so index 0 is stored as "1".
        ageBean.setShaft_week_id(week);
        ageText.setText(year + getResources().getString(R.string.year)
                + " " + shaftMonth % 12 + getResources().getString(R.string.month_count)
                + " " + getResources().getString(R.string.the)
                + week + getResources().getString(R.string.week));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the two receivers added in onViewCreated and clears the shared instance.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(babyChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(dutyRefreshReceiver);
        if (instance != null)
            instance = null;
    }

    /**
     * Unhighlights all four tabs; each caller then highlights the tab for the new category.
     */
    private void clearSelection() {
        abilityItem.setItemSelected(false);
        behaviorHabitatItem.setItemSelected(false);
        musicStoryItem.setItemSelected(false);
        safeHealthItem.setItemSelected(false);
    }

    /**
     * 当宝宝切换时，收到“BROADCAST_RECEIVER_BABY_CHANGE_REFRESH”Action的广播，
     * 重新选中安全健康分类并刷新任务卡
     */
    class BabyChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing shaftMonthId drops it from the next request, and loading with isRefresh
            // true runs the birthday lookup for the newly chosen child.
            clearSelection();

            shaftMonthId = "";
            category = 1;//自动选中安全健康分类
            safeHealthItem.setItemSelected(true);
            //清空月龄后重新加载任务卡
            loadDuties(category, true);
        }
    }

    /**
     * 收到“BROADCAST_RECEIVER_DUTY_LIST_REFRESH_WHEN_SINGLE_DUTY_FINISH”Action的广播时，
     * 刷新当前分类的任务卡
     */
    class DutyListRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the current category at the current position, through the request that
            // category needs.
            if (category == 4)
                loadCategoryDuties(category);
            else
                loadDuties(category, false);
        }
    }
}
