/*
 * Runs the app's main screen: a MainFragment in the content area, a navigation drawer whose header
 * shows the account, and a title strip that names the current baby and opens a dropdown list of
 * the account's babies. onCreate builds the views, asks the server for the baby list and registers
 * two local broadcast receivers. A list response rebuilds the dropdown and writes the baby marked
 * current into the shared account entity. Choosing a baby posts the choice, then asks for the list
 * again. A sign request stores the new bean total and broadcasts an account refresh, which redraws
 * the drawer header.
 */
package com.lorvalio.ui.maininterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.BabyBean;
import com.lorvalio.bean.SignBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.babyinfo.BabyListActivity;
import com.lorvalio.ui.babyinfo.EditBabyInfoActivity;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.CommunityManageActivity;
import com.lorvalio.ui.dialog.SignDialog;
import com.lorvalio.ui.fragment_main.MainFragment;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.setting.AboutLorvalioActivity;
import com.lorvalio.ui.setting.FeedbackActivity;
import com.lorvalio.ui.setting.MyCollectionActivity;
import com.lorvalio.ui.setting.MyOrderActivity;
import com.lorvalio.ui.setting.SettingActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main interface.
 */
public class MainInterfaceActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    /**
     * Menu button that opens or closes the drawer through mDrawerToggle; it is also handed to
     * CustomActionBarDrawerToggle as its icon view.
     */
    ImageButton mImageButtonMenu;

    /**
     * Title strip with the current baby's name and age; tapping it opens the baby dropdown when
     * logged in, otherwise LoginActivity.
     */
    LinearLayout mLinearlayoutTitle;
    /**
     * Dropdown panel that slides in from the title. Its click listener is set again each time it
     * opens, because choosing a baby clears it.
     */
    LinearLayout mLinearLayoutAddBaby;
    /**
     * Container that refreshBabyList empties and refills with one BabyItemView per baby.
     */
    LinearLayout mLinearLayoutBabyList;
    LinearLayout mLinearLayoutAdd;
    /**
     * Shown and hidden together with mLinearLayoutAddBaby.
     */
    LinearLayout mLinearLayoutAddParent;
    ImageView mImageViewSign;

    /**
     * Shows the current baby's age, or the stored birthday when there is no account id.
     */
    public TextView mTextViewBabyAge;
    TextView mTextViewBabyName;
    DrawerLayout mDrawerLayout;

    CustomActionBarDrawerToggle mDrawerToggle;

    MainFragment mainFragment;

    /**
     * Both receivers are created and registered once per instance in onCreate and unregistered in
     * onDestroy.
     */
    BabyRefreshBroadcastReceiver babyRefreshBroadcastReceiver;
    RefreshAccountBroadcastReceiver refreshAccountBroadcastReceiver;

    /**
     * Drawer header views, filled by RefreshAccountBroadcastReceiver from the stored account
     * entity.
     */
    NavigationView navigationView;
    ImageView iv_header;
    ImageView imageview_not_login;
    TextView tv_username;
    TextView tv_bean_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_interface);
        // initView must run first: requestBabylist writes to mTextViewBabyAge, which initView
        // looks up.
        initView(this);
        if (babyRefreshBroadcastReceiver == null) {
            // The fields start out null on a new instance, so the first baby list request is made
            // here once. Later refreshes come through the baby refresh broadcast.
            requestBabylist();
            babyRefreshBroadcastReceiver = new BabyRefreshBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(
                            babyRefreshBroadcastReceiver,
                            new IntentFilter("BROADCAST_RECEIVER_BABY_REFRESH"));
        }
        if (refreshAccountBroadcastReceiver == null) {
            refreshAccountBroadcastReceiver = new RefreshAccountBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(
                            refreshAccountBroadcastReceiver,
                            new IntentFilter("BROADCAST_RECEIVER_REFRESH_ACCOUNT"));
        }
        // The launching intent may come from a tapped push message and carry a target to open.
        openPushTarget(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to a running instance is handled the same way. getIntent() still
        // returns the launching intent, because setIntent is not called.
        openPushTarget(intent);
    }

    /**
     * A tapped push message (GetuiReceiver) names an address to open or a courtyard to enter; it
     * opens them as the message centre (SystemMsgFragment) does. Without either nothing opens.
     */
    private void openPushTarget(Intent intent) {
        // href is checked first, so a message carrying both href and courtyard_id opens only the
        // web page.
        if (!TextUtils.isEmpty(intent.getStringExtra("href"))) {
            startWebActivity(R.string.app_name, intent.getStringExtra("href"));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("courtyard_id"))) {
            startActivity(new Intent(this, CommunityManageActivity.class).putExtra("courtyard_id", intent.getStringExtra("courtyard_id")));
        }
    }

    /*
     * init the main view.
     */
    private void initView(Context context) {
        // Looks up the screen's views and wires clicks to this activity's onClick. It also sets up
        // the drawer, adds the main fragment and applies the menu setting.
        mImageButtonMenu = (ImageButton) this.findViewById(R.id.imgbutton_menu);
        mImageButtonMenu.setOnClickListener(this);

        mLinearlayoutTitle = (LinearLayout) this.findViewById(R.id.linearlayout_baby_title);
        mLinearlayoutTitle.setOnClickListener(this);

        mLinearLayoutAddBaby = (LinearLayout) this.findViewById(R.id.linearlayout_add_baby);
        mLinearLayoutAddBaby.setOnClickListener(this);

        mLinearLayoutBabyList = (LinearLayout) this.findViewById(R.id.linearlayout_baby_list);

        mLinearLayoutAdd = (LinearLayout) this.findViewById(R.id.linearlayout_add);
        mLinearLayoutAdd.setOnClickListener(this);

        mLinearLayoutAddParent = (LinearLayout) this.findViewById(R.id.linearlayout_add_parent);

        mTextViewBabyAge = (TextView) this.findViewById(R.id.textview_baby_age);
        mTextViewBabyName = (TextView) this.findViewById(R.id.textview_baby_name);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mImageViewSign = (ImageView) this.findViewById(R.id.imageview_sign);
        mImageViewSign.setOnClickListener(this);

        //navigation
        CustomActionBarDrawerToggle.mIconView = mImageButtonMenu;
        // mIconView is a static field, so it is assigned before the toggle is constructed, and
        // whichever instance ran initView last set its value.
        mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout, R.drawable.transparent_bg, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Brings the toggle's indicator into line with whether the drawer is open now.
        mDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header is the first header view; the user info and login views are looked up
        // inside it, not in the activity layout.
        View view = navigationView.getHeaderView(0);
        iv_header = (ImageView) view.findViewById(R.id.iv_header);
        imageview_not_login = (ImageView) view.findViewById(R.id.imageview_not_login);
        imageview_not_login.setOnClickListener(this);
        view.findViewById(R.id.relativelayout_userinfo).setOnClickListener(this);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_bean_count = (TextView) view.findViewById(R.id.tv_bean);

        // The fragment is created and getTotalDuty is called on it before the add. commit is
        // asynchronous, so the fragment is not yet attached when initView returns.
        mainFragment = MainFragment.newInstance(this);

        mainFragment.getTotalDuty();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.relativelayout_content, mainFragment);
        fragmentTransaction.commit();

        // The hidden_order setting is read only here. When it equals "1", the menu item at index
        // 2, the third, is hidden. A later change takes effect only in a new activity.
        if (LorvalioApplication.getApplication().getSettingDataConfig().getHidden_order().equals("1")) {
            navigationView.getMenu().getItem(2).setVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state is checked again on every resume, so coming back from LoginActivity hides
        // the not-logged-in image. When logged out, the title falls back to the add_baby text. The
        // baby list is not requested here.
        if (LorvalioApplication.getApplication().isLogin()) {
            imageview_not_login.setVisibility(View.GONE);
        } else {
            imageview_not_login.setVisibility(View.VISIBLE);
            mTextViewBabyName.setText(getResources().getString(R.string.add_baby));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of leaving the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every entry except nav_about needs login. Without it, a login_first message is shown and
        // LoginActivity opens. The analytics event is sent only on the logged-in path.
        int id = item.getItemId();

        if (id == R.id.nav_baby_manager) {
            if (LorvalioApplication.getApplication().isLogin()) {
                TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u5b69\u5b50\u7ba1\u7406");
                startActivity(this, BabyListActivity.class);
            } else {
                displayMsg(getResources().getString(R.string.login_first));
                startActivity(this, LoginActivity.class);
            }
        } else if (id == R.id.nav_collection) {
            if (LorvalioApplication.getApplication().isLogin()) {
                TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u6211\u7684\u6536\u85cf");
                startActivity(this, MyCollectionActivity.class);
            } else {
                displayMsg(getResources().getString(R.string.login_first));
                startActivity(this, LoginActivity.class);
            }
        } else if (id == R.id.nav_order) {
            if (LorvalioApplication.getApplication().isLogin()) {
                TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u6211\u7684\u8ba2\u5355");
                startActivity(this, MyOrderActivity.class);
            } else {
                displayMsg(getResources().getString(R.string.login_first));
                startActivity(this, LoginActivity.class);
            }
        } else if (id == R.id.nav_about) {
            // About opens without a login check.
            TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u5173\u4e8e");
            startActivity(this, AboutLorvalioActivity.class);
        } else if (id == R.id.nav_feedback) {
            if (LorvalioApplication.getApplication().isLogin()) {
                TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u53cd\u9988");
                startActivity(this, FeedbackActivity.class);
            } else {
                displayMsg(getResources().getString(R.string.login_first));
                startActivity(this, LoginActivity.class);
            }
        } else if (id == R.id.nav_setting) {
            if (LorvalioApplication.getApplication().isLogin()) {
                TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u8bbe\u7f6e");
                startActivity(this, SettingActivity.class);
            } else {
                displayMsg(getResources().getString(R.string.login_first));
                startActivity(this, LoginActivity.class);
            }
        }
        // The drawer closes after any item, handled or not. Returning true lets the NavigationView
        // show the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long pressBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open drawer is closed first, without starting the exit countdown.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
            // A stored 0 is replaced by Long.MAX_VALUE, so the first press never exits. Example:
            // hint at t=10000 and a second press at t=11200 gives 1200 < 3000, so the app exits.
            // At t=13500 the gap is 3500, so the hint shows again and restarts the window.
            if (Math.abs((pressBackTime == 0 ? Long.MAX_VALUE : pressBackTime) - System.currentTimeMillis()) < 3000L) {
                finish();
                // After this activity finishes, the application's own exit routine runs.
                LorvalioApplication.getApplication().exitAppByKeyback();
            } else {
                pressBackTime = System.currentTimeMillis();
                // Any other back press inside the window stores its time; the toast tells the user
                // to press back again to exit.
                Toast.makeText(this, "亲，再按一次退出系统!", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Only back is reported as consumed here. Other keys reach the default handling, while
        // onBackPressed is not reached from a back key press.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Baby item clicks have their own listeners in
        // refreshBabyList, so they never reach here.
        switch (v.getId()) {
            case R.id.imgbutton_menu:
                mDrawerToggle.onOptionsItemSelected();
                break;

            case R.id.linearlayout_baby_title:
                if (LorvalioApplication.getApplication().isLogin()) {
                    // The animation starts before the panel becomes visible. The listener is
                    // attached again because a baby choice cleared it.
                    Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.title_top_in);
                    mLinearLayoutAddBaby.startAnimation(animationIn);
                    mLinearLayoutAddBaby.setVisibility(View.VISIBLE);
                    mLinearLayoutAddBaby.setOnClickListener(this);
                    mLinearLayoutAddParent.setVisibility(View.VISIBLE);
                } else {
                    startActivity(this, LoginActivity.class);
                }
                break;

            case R.id.imageview_sign:
                // Taps that ScreenUtils reports as a fast double click are dropped before the
                // login check.
                if (!ScreenUtils.isFastDoubleClick()) {
                    if (LorvalioApplication.getApplication().isLogin()) {
                        TCAgent.onEvent(this, "EVENT\u4e3b\u754c\u9762\u70b9\u51fb", "Label\u7b7e\u5230");
                        requestSign();
                    } else {
                        startActivity(this, LoginActivity.class);
                    }
                }
                break;

            case R.id.relativelayout_userinfo:
                if (LorvalioApplication.getApplication().isLogin()) {
                    TCAgent.onEvent(this, "EVENT\u4fa7\u8fb9\u680f\u70b9\u51fb", "Label\u8d26\u6237\u8bbe\u7f6e");
                    startActivity(this, AccountSettingActivity.class);
                } else {
                    displayMsg(getResources().getString(R.string.login_first));
                    startActivity(this, LoginActivity.class);
                }
                break;
            case R.id.imageview_not_login:
                startActivity(this, LoginActivity.class);
                break;
            case R.id.linearlayout_add_baby:
                TCAgent.onEvent(this, "EVENT\u4e3b\u754c\u9762\u70b9\u51fb", "Label\u6dfb\u52a0\u6216\u9009\u62e9\u5b9d\u5b9d");
                // Visibility goes to GONE only when the slide-out ends, so the animation can be
                // seen. Unlike a baby choice, this path keeps the panel's click listener.
                Animation animationGone = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
                animationGone.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLinearLayoutAddBaby.setVisibility(View.GONE);
                        mLinearLayoutAddParent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mLinearLayoutAddBaby.startAnimation(animationGone);
                break;

            case R.id.linearlayout_add:
                // Opens the baby editor with no extras; the empty-list prompt in refreshBabyList
                // opens it with ishold set.
                startActivity(this, EditBabyInfoActivity.class);
                break;
        }
    }

    private void updateCurrentBaby(BabyBean babyBean) {
        // Copies the child id, name, birthday and the bean itself into the shared account entity,
        // then saves it. The no-account branch of requestBabylist later reads the stored child id
        // and birthday.
        LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setChild_id(babyBean.getUser_child_id());
        LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setName(babyBean.getName());
        LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setBirthday(babyBean.getBirthday());
        LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setCurrentBaby(babyBean);
        LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
    }

    /*
    * getBabyList by login user
    */
    private void requestBabylist() {
        System.out.println("requestBabylist");
        // Without an account id no request is made. The stored birthday is shown in the age field
        // only when no child id is stored and the birthday is not empty.
        if (TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id())) {
            if (TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id())) {
                String birthday = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday();
                if (!TextUtils.isEmpty(birthday)) {
                    mTextViewBabyAge.setText(birthday);
                }
            }
        } else {
            JSONObject jsonObjectBabylist = new JSONObject();
            try {
                jsonObjectBabylist.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
                // Page 1 with a page size of 999, so a single request returns up to 999 babies.
                jsonObjectBabylist.put("pagesize", "999");
                jsonObjectBabylist.put("pageindex", "1");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            BaseHttpClient httpClient = new BaseHttpClient() {
                @Override
                protected void onStart() {
                }

                @Override
                protected void onFinish() {
                    onFinishedRefresh();
                }

                @Override
                protected void onSuccess(int statusCode, String responseString) {
                    System.out.println("onSuccess...");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseString);
                        // A missing or empty data field changes nothing: no broadcast is sent and
                        // the list is not rebuilt.
                        final String data = jsonObject.optString("data", "");
                        if (!TextUtils.isEmpty(data)) {
                            // data is itself a JSON string whose "list" array is mapped to
                            // BabyBean by fastjson. If "list" is missing, getJSONArray throws,
                            // which is caught below, so neither the broadcast nor the rebuild
                            // happens.
                            List<BabyBean> listBabies = com.alibaba.fastjson.JSONObject.parseArray(new JSONObject(data).getJSONArray("list").toString(), BabyBean.class);
                            // The content refresh broadcast goes out before the list is rebuilt,
                            // and also when the list is empty.
                            LocalBroadcastManager.getInstance(MainInterfaceActivity.this).sendBroadcast(new Intent("BROADCAST_RECEIVER_MAINCONTENT_REFRESH"));
                            refreshBabyList(listBabies);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailure(int statusCode, String responseString) {
                    // The server's response text is shown to the user as is.
                    displayMsg(responseString);
                }
            };
            BmbHttpTools.A8_requestChildren(this, httpClient, jsonObjectBabylist);
        }
    }

    /**
     * @param list the babylist about the login user
     */
    public void refreshBabyList(List<BabyBean> list) {

        // An empty or null list prompts the user and opens EditBabyInfoActivity with ishold set to
        // true. The method then goes on, so the old items are still cleared.
        if (list == null
                || list.size() == 0) {
            displayMsg("您还没有宝贝信息哦，请添加宝贝信息！");
            Intent intent = new Intent(this, EditBabyInfoActivity.class);
            intent.putExtra("ishold", true);
            startActivity(intent);
        }

        mLinearLayoutBabyList.removeAllViews();
        // A null list counts as length 0, so the loop is skipped.
        int len = list == null ? 0 : list.size();
        for (int i = 0; i < len; i++) {
            // babyItemView is final so the click listener can read the child id of its own item.
            final BabyItemView babyItemView = new BabyItemView(this);
            BabyBean babyBean = list.get(i);
            babyItemView.setName(babyBean.getName());
            babyItemView.setUser_child_id(babyBean.getUser_child_id());
            babyItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The choice is posted to the server first. Its success handler stores the
                    // returned baby and asks for the list again, which rebuilds these items.
                    requestChooseBaby(babyItemView.getUser_child_id());

                    Animation animationGone = AnimationUtils.loadAnimation(MainInterfaceActivity.this, R.anim.push_up_out);
                    animationGone.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mLinearLayoutAddBaby.setVisibility(View.GONE);
                            // The panel's listener is cleared after a choice; the next title tap
                            // sets it again.
                            mLinearLayoutAddBaby.setOnClickListener(null);
                            mLinearLayoutAddParent.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mLinearLayoutAddBaby.startAnimation(animationGone);
                }

            });
            // Only a bean whose current equals "1" updates the title and the stored account. If
            // several are marked, the last one wins. If none is, the title keeps its old text.
            if (babyBean.getCurrent().equals("1")) {
                mTextViewBabyAge.setText(babyBean.getAge());
                mTextViewBabyName.setText(babyBean.getName());
                babyItemView.setSelected(true);
                updateCurrentBaby(babyBean);
            } else {
                babyItemView.setSelected(false);
            }
            // Each portrait value is turned into a full URL by getQnImageUrl before loading.
            LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(babyBean.getPortrait()), babyItemView.imageViewAvatar);
            if (i >= 0) {
                // Every item gets the same default_margin on its left side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.default_margin), 0, 0, 0);
                babyItemView.setLayoutParams(layoutParams);
            }
            mLinearLayoutBabyList.addView(babyItemView);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are always registered in onCreate, so both are unregistered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(babyRefreshBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshAccountBroadcastReceiver);
    }

    /**
     * Any local broadcast of BROADCAST_RECEIVER_BABY_REFRESH makes this activity fetch the baby
     * list again.
     */
    class BabyRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("BabyRefreshBroadcastReceiver onReceive");
            requestBabylist();
        }
    }

    /**
     * Redraws the drawer header from the stored account entity. This activity sends the matching
     * broadcast itself after a sign request succeeds.
     */
    class RefreshAccountBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AccountEntity accountEntity = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
            DisplayImageOptions option = LorvalioApplication.getApplication().circleOptions(R.drawable.default_avatar);
            // A portrait containing http: or https: is used as it is. Any other value, including
            // null, goes through getQnImageUrl first. Both paths use the circular default_avatar
            // options.
            if (accountEntity.getPortrait() != null && (accountEntity.getPortrait().contains("http:") || accountEntity.getPortrait().contains("https:"))) {
                LorvalioApplication.getApplication().getImageLoder().displayImage(accountEntity.getPortrait(), iv_header, option);
            } else {
                LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(accountEntity.getPortrait()), iv_header, option);
            }
            tv_username.setText(accountEntity.getName());
            // A null spea shows as 0. Example: spea "35" gives the bean text, a colon, then 35.
            tv_bean_count.setText(getResources().getString(R.string.bean) + ":" + (accountEntity.getSpea() == null ? "0" : accountEntity.getSpea()));

        }
    }


    /*
    * user sign
    */
    private void requestSign() {
        // Sends the account id in a sign request. On success it shows a SignDialog, stores the new
        // bean total and broadcasts an account refresh that updates this activity's header.
        JSONObject json = new JSONObject();
        try {
            json.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        BaseHttpClient baseHttpClientSign = new BaseHttpClient() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {

            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    final String data = jsonObject.optString("data", "");

                    // No dialog, stored change or broadcast happens when the response has no data.
                    if (!TextUtils.isEmpty(data)) {
                        final SignBean signBean = com.alibaba.fastjson.JSONObject.parseObject(data, SignBean.class);

                        // create SignDialog
                        SignDialog signDialog = new SignDialog(MainInterfaceActivity.this);
                        // sustain, the count of consecutive signs, is parsed as an int for the
                        // dialog's list.
                        signDialog.setConsequenceList(Integer.parseInt(signBean.getSustain()));
                        // Example: sustain "3" and spea "5" give continuous_sign, 3, day, a comma,
                        // achieve, 5, bean and "!".
                        signDialog.setContent(getResources().getString(R.string.continuous_sign) + signBean.getSustain() + getResources().getString(R.string.day) + "," + getResources().getString(R.string.achieve) + signBean.getSpea() + getResources().getString(R.string.bean) + "!");
                        signDialog.show();

                        // total_spea replaces the stored count; it is not added to it. The entity
                        // is saved before the broadcast so the receiver reads the new value.
                        LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setSpea(signBean.getTotal_spea());
                        LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();

                        LocalBroadcastManager.getInstance(MainInterfaceActivity.this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_ACCOUNT"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                // Unlike a baby list failure, the server text is not shown; a fixed sign_failed
                // message is used instead.
                displayMsg(getResources().getString(R.string.sign_failed));
            }
        };
        BmbHttpTools.A11_requestSignin(this, baseHttpClientSign, json);
    }

    /**
     * Posts the chosen child id for the account. A progress dialog covers the round trip, and on
     * success the returned baby becomes the stored current baby.
     */
    private void requestChooseBaby(String user_child_id) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonObject.put("user_child_id", user_child_id);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        BaseHttpClient httpClient = new BaseHttpClient() {
            @Override
            protected void onStart() {
                // The dialog is shown only if the activity is not finishing and progressDialog
                // exists.
                if (!isFinishing() && progressDialog != null)
                    progressDialog.show();
            }

            @Override
            protected void onFinish() {
                onFinishedRefresh();
                try {
                    // Any exception while dismissing is swallowed, so onFinish still completes.
                    if (progressDialog != null
                            && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    final String data = jsonObject.optString("data", "");

                    if (!TextUtils.isEmpty(data)) {

                        final BabyBean babyBean = com.alibaba.fastjson.JSONObject.parseObject(data, BabyBean.class);

                        // The returned baby is stored before the list is fetched again. The new
                        // list then sets the title and item selection from the server's current
                        // flag.
                        updateCurrentBaby(babyBean);

                        requestBabylist();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
            }
        };
        // A failed choice changes nothing; onFailure is empty and the old selection stays.
        BmbHttpTools.A9_requestChooseChild(this, httpClient, jsonObject);
    }

}
