/*
 * Shows one task's detail page and lets the user mark it done. onCreate takes the task id and
 * index from the intent, falling back to a DutyBean extra, and then initView sends the detail
 * request. Its response fills the title, the answer options and the goods grid. It then loads a
 * local HTML page whose script reads the article text back through ProxyBridge. Finishing goes
 * either through the finish button, for tasks with no answers, or through picking an answer and
 * confirming it. Both send the same finish request, whose success broadcasts list refreshes, shows
 * a reward dialog for one second and then closes the page.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.Constants;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.DutyBean;
import com.lorvalio.bean.GoodBean;
import com.lorvalio.bean.RespondBean;
import com.lorvalio.bean.TaskBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.ObservableScrollView;
import com.lorvalio.youzan.CommodityManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DutyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A task with a null or empty respond list counts as FILE_TYPE_NO_QUESTION and gets the finish
     * button; any other task counts as FILE_TYPE_QUESTION and is finished by choosing an answer.
     */
    private static final int FILE_TYPE_NO_QUESTION = 1; // 没有回答
    private static final int FILE_TYPE_QUESTION = 2; // 带问答

    DutyItemTitle dutyItemTitle;

    // 当前文章任务ID
    String task_id;
    // 当前任务排序ID
    String index;
    // 当前排班ID
    String shaft_week_id;
    // 用户儿童ID
    String user_child_id;
    // 任务回复ID
    String task_info_respond_id;

    Button buttonFinishDuty;
    TaskBean taskBean;
    RadioGroupAnswerOption radioGroupAnswerOption;
    ObservableScrollView scrollViewArticle;

    RelativeLayout relativeLayoutAnswer;
    TextView textViewClose;

    GridView gridViewTips;
    List<GoodBean> listTips = new ArrayList<GoodBean>();
    DutyEssentialThingAdapter dutyEssentialThingAdapter;
    WebView webViewYouzan;
    ImageButton imageButtonClose;
    TextView textViewEssentialThing;
    WebView wWebview;

    JSONObject jsonObjectRequest;
    BaseHttpClient httpClientFinish;
    /**
     * Starts as FILE_TYPE_QUESTION, so scrolling before the detail response arrives keeps the
     * finish button hidden.
     */
    int currentFileType = FILE_TYPE_QUESTION;
    ListView listViewAnswer;

    /**
     * The bridge is registered under "AliansBridge" before the page loads, so the page script can
     * call one(). This runs only from the detail onSuccess, after taskBean is set, because one()
     * reads taskBean.
     */
    private void initWebView() {
        ProxyBridge pBridge = new ProxyBridge();
        wWebview.addJavascriptInterface(pBridge, "AliansBridge");
        wWebview.setBackgroundResource(R.color.transparent);
        // JavaScript must be on, or the page could not call the bridge.
        wWebview.getSettings().setJavaScriptEnabled(true);
        wWebview.loadUrl("file:///android_asset/index.html");
    }

    public int getCurrentFileType() {
        return currentFileType;
    }

    public void setCurrentFileType(int currentFileType) {
        this.currentFileType = currentFileType;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getUser_child_id() {
        return user_child_id;
    }

    public void setUser_child_id(String user_child_id) {
        this.user_child_id = user_child_id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getShaft_week_id() {
        return shaft_week_id;
    }

    public void setShaft_week_id(String shaft_week_id) {
        this.shaft_week_id = shaft_week_id;
    }

    public String getTask_info_respond_id() {
        return task_info_respond_id;
    }

    public void setTask_info_respond_id(String task_info_respond_id) {
        this.task_info_respond_id = task_info_respond_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail);

        setTask_id(getIntent().getStringExtra("task_id"));
        setIndex(getIntent().getStringExtra("index"));
        // The duty list and the task collection hand over the whole DutyBean instead.
        Object duty = getIntent().hasExtra("data") ? getIntent().getSerializableExtra("data")
                : getIntent().getSerializableExtra(Constants.Keywords.EXTRA_DATA);
        // Fallback is used only when no "task_id" extra came in. The DutyBean's id is turned into
        // a string by concatenation, and a missing index defaults to "1", which becomes the number
        // shown in the title.
        if (getTask_id() == null && duty instanceof DutyBean) {
            setTask_id(((DutyBean) duty).getTask_id() + "");
            if (getIndex() == null) {
                setIndex("1");
            }
        }
        setShaft_week_id(getIntent().getStringExtra("shaft_week_id"));
        // The child id comes from the account entity of the current account and goes into both the
        // detail and the finish requests.
        setUser_child_id(LorvalioApplication.getApplication().
                getAccountManager().getAccountEntity().getChild_id());

        // initView also sends the detail request, so task_id and user_child_id must already be set
        // at this point.
        initView(this);
    }

    private void initView(Context context) {

        // 左上角关闭键
        imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_close);
        imageButtonClose.setOnClickListener(this);
        // 中间标题部分
        dutyItemTitle = (DutyItemTitle) findViewById(R.id.dutyitem_title);
        // 必备品部分
        gridViewTips = (GridView) findViewById(R.id.gridview_tips);
        gridViewTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A goods item with a null or empty url does nothing. Otherwise its url opens in
                // webViewYouzan. listTips is replaced in the detail onSuccess, so the click always
                // reads the list the grid currently shows.
                if (!TextUtils.isEmpty(listTips.get(position).getUrl())) {
                    CommodityManager.initYouzanCommodity(DutyDetailActivity.this,
                            listTips.get(position).getUrl(), webViewYouzan, 3, "");
                }
            }
        });
        // 选择问答
        radioGroupAnswerOption = (RadioGroupAnswerOption) findViewById(R.id.listview_anwser_option);
        // 教学内容部分
        scrollViewArticle = (ObservableScrollView) findViewById(R.id.scrollview_article);
        // buttonFinishDuty is looked up further down, but these callbacks only run on later
        // scrolls, after initView has finished.
        scrollViewArticle.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onSroll() {

                // Tasks without answers reveal the finish button on scroll. This is how an article
                // of 400 or more characters shows the button, since onSuccess only shows it right
                // away for shorter text.
                if (getCurrentFileType() == FILE_TYPE_NO_QUESTION) {
                    buttonFinishDuty.setVisibility(View.VISIBLE);
                } else {
                    buttonFinishDuty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onArrivedBottom() {
                if (getCurrentFileType() == FILE_TYPE_NO_QUESTION) {
                    buttonFinishDuty.setVisibility(View.VISIBLE);
                } else {
                    buttonFinishDuty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });
        // 完成任务按钮
        buttonFinishDuty = (Button) findViewById(R.id.button_accomplish_duty);
        buttonFinishDuty.setOnClickListener(this);
        // 确认回答问题
        textViewClose = (TextView) findViewById(R.id.textview_close);
        textViewClose.setOnClickListener(this);
        // 问题回答列表
        relativeLayoutAnswer = (RelativeLayout) findViewById(R.id.relativelayout_answer);
        // The answer panel starts hidden and is shown only after a logged-in user checks an
        // answer.
        relativeLayoutAnswer.setVisibility(View.GONE);
        listViewAnswer = (ListView) findViewById(R.id.listview_anwser);

        wWebview = (WebView) findViewById(R.id.wv1);

        // The detail request carries only task_id and user_child_id.
        jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("task_id", getTask_id());
            jsonObjectRequest.put("user_child_id", getUser_child_id());

            requestDutyDetail(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webViewYouzan = (WebView) findViewById(R.id.webview_youzan);
        textViewEssentialThing = (TextView) findViewById(R.id.textview_essential_thing);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_close:
                finish();
                break;
            case R.id.button_accomplish_duty:
                // Guests are sent to the login screen instead. For logged-in users the button is
                // disabled and shows the done text before the request goes out, and onFailure
                // restores it.
                if (LorvalioApplication.getApplication().isLogin()) {
                    buttonFinishDuty.setEnabled(false);
                    buttonFinishDuty.setText(getResources().getString(R.string.duty_done));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("user_account_id", LorvalioApplication.getApplication().
                                getAccountManager().getAccountEntity().getUser_account_id());
                        jsonObject.put("user_child_id", getUser_child_id());
                        jsonObject.put("shaft_week_id", getShaft_week_id());
                        jsonObject.put("task_id", getTask_id());
                        // Either the respond id from the detail response or, if the user checked
                        // an answer, that radio button's tag.
                        jsonObject.put("task_info_respond_id", getTask_info_respond_id()); // 答案id
                        requestDutyFinish(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.textview_close:
                // textview_close works as the confirm step, and only while the answer panel is
                // visible. It hides the panel and sends the finish request only for a task whose
                // finish flag is not 1, so a finished task just closes the panel.
                if (relativeLayoutAnswer.isShown()) {
                    relativeLayoutAnswer.setVisibility(View.GONE);
                    if (taskBean.getFinish() != 1) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("user_account_id", LorvalioApplication.getApplication().
                                    getAccountManager().getAccountEntity().getUser_account_id());
                            jsonObject.put("user_child_id", getUser_child_id());
                            jsonObject.put("shaft_week_id", getShaft_week_id());
                            jsonObject.put("task_id", getTask_id());
                            jsonObject.put("task_info_respond_id", getTask_info_respond_id()); // 答案id
                            requestDutyFinish(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key event is consumed because the method returns true. Back hides webViewYouzan
        // first if it is showing, and only otherwise closes the page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webViewYouzan.isShown()) {
                    webViewYouzan.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void requestDutyDetail(JSONObject jsonObject) {
        // Assigns the inherited httpClient field.
        httpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
                // The progress dialog is not shown once the activity is finishing.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onFinish() {
                // Any exception from dismissing the dialog is swallowed, so onFinish always
                // completes.
                onFinishedRefresh();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(responseString);
                    // If "data" is absent or empty, nothing on the page is filled in.
                    String data = jsonObjectResult.optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        taskBean = com.alibaba.fastjson.JSONObject.parseObject(data, TaskBean.class);
                        // The index string from the intent, or "1" from the fallback, becomes the
                        // number shown in the title.
                        int index = Integer.parseInt(getIndex());
                        dutyItemTitle.setNum(index);
                        dutyItemTitle.setTitle(taskBean.getTitle());
                        if (taskBean.getRespond() != null && taskBean.getRespond().size() > 0) {
                            setCurrentFileType(FILE_TYPE_QUESTION);
                        } else {
                            setCurrentFileType(FILE_TYPE_NO_QUESTION);
                        }
                        // The numeric respond id is stored as a string. For example, 12 becomes
                        // "12" and is parsed back to 12 below for preselection and ordering.
                        setTask_info_respond_id(taskBean.getTask_info_respond_id() + "");
                        // Only no-question tasks touch the finish button here. If the task is
                        // done, the button is disabled with the done text; if not, it is enabled.
                        // Visibility is set right away only for short text: a 250-character info
                        // shows the button now, while a 600-character one waits for the scroll
                        // listener.
                        if (taskBean.getFinish() == 1) {
                            if (getCurrentFileType() == FILE_TYPE_NO_QUESTION) {
                                if (taskBean.getInfo().length() < 400) {
                                    buttonFinishDuty.setVisibility(View.VISIBLE);
                                }
                                buttonFinishDuty.setEnabled(false);
                                buttonFinishDuty.setText(getResources().getString(R.string.duty_done));
                            }
                        } else {
                            if (getCurrentFileType() == FILE_TYPE_NO_QUESTION) {
                                if (taskBean.getInfo().length() < 400) {
                                    buttonFinishDuty.setVisibility(View.VISIBLE);
                                }
                                buttonFinishDuty.setEnabled(true);
                            }
                        }

                        // For a logged-in user, checking an answer records that radio button's tag
                        // as the respond id and opens the panel whose close view confirms it.
                        // Guests are sent to login.
                        radioGroupAnswerOption.setOnAnswerCheckedListener(new RadioGroupAnswerOption.OnAnswerCheckedListener() {
                            @Override
                            public void onAnswerCheckedChanged(int checkId) {
                                if (LorvalioApplication.getApplication().isLogin()) {
                                    RadioButton radioButton = (RadioButton) radioGroupAnswerOption.findViewById(checkId);
                                    setTask_info_respond_id(radioButton.getTag() + "");
                                    relativeLayoutAnswer.setVisibility(View.VISIBLE);
                                } else {
                                    Intent intent = new Intent(DutyDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // A null respond list skips answer setup. An empty list still builds an
                        // empty adapter.
                        if (taskBean.getRespond() != null) {
                            radioGroupAnswerOption.setRespond_id(Integer.parseInt(getTask_info_respond_id())); // 答案id
                            radioGroupAnswerOption.setRespondList(taskBean.getRespond());
                            // The list shown in the panel puts the stored answer first, and the
                            // adapter highlights it by the same id.
                            ResponseAdapter responseAdapter = new ResponseAdapter(DutyDetailActivity.this,
                                    refreshRespondeList(taskBean.getRespond(), Integer.parseInt(getTask_info_respond_id())),
                                    taskBean.getTask_info_respond_id());
                            listViewAnswer.setAdapter(responseAdapter);
                            responseAdapter.notifyDataSetChanged();
                        }

                        // The server's goods list replaces listTips. The essential-things label is
                        // shown only when that list is non-empty.
                        listTips = taskBean.getGoods();
                        if (listTips != null && listTips.size() > 0) {
                            textViewEssentialThing.setVisibility(View.VISIBLE);
                            dutyEssentialThingAdapter = new DutyEssentialThingAdapter(DutyDetailActivity.this, listTips);
                            gridViewTips.setAdapter(dutyEssentialThingAdapter);
                            dutyEssentialThingAdapter.notifyDataSetChanged();
                        } else {
                            textViewEssentialThing.setVisibility(View.GONE);
                        }// 加载webview的资源文件

                        // The page is loaded only after taskBean is set, so the bridge has text to
                        // return.
                        initWebView();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed detail request leaves the page unfilled.
            @Override
            protected void onFailure(int statusCode, String responseString) {
            }
        };
        BmbHttpTools.B3_requestTaskDetail(this, httpClient, jsonObject);
    }

    /**
     * 把自己选的答案放在首要位置
     */
    private List<RespondBean> refreshRespondeList(List<RespondBean> list, int selecedRespondId) {
        // Moves the matching answer to the front and keeps the order of the rest. For example, ids
        // [3,5,7] with 5 selected give [5,3,7]. If no id matches, the order is unchanged. If
        // several match, the later ones end up ahead of the earlier ones, because each is added
        // first.
        LinkedList<RespondBean> listResult = new LinkedList<RespondBean>();
        for (int i = 0, len = list.size(); i < len; i++) {
            if (list.get(i).getTask_info_respond_id() == selecedRespondId) {
                listResult.addFirst(list.get(i));
            } else {
                listResult.addLast(list.get(i));
            }
        }
        return listResult;
    }

    /**
     * Lists the answers in the panel and colours the title of the one whose id equals
     * selecedRespondId with num_eight; all others use text_666.
     */
    class ResponseAdapter extends BaseAdapter {
        List<RespondBean> list = new ArrayList<RespondBean>();
        Context context;
        int selecedRespondId;
        LayoutInflater layoutInflater;

        public ResponseAdapter(Context context, List<RespondBean> list, int selecedRespondId) {
            this.context = context;
            this.list = list;
            this.selecedRespondId = selecedRespondId;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and keep their ViewHolder in the tag. Recycled rows reuse
            // it, so the colour must be set on every call, as it is below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_duty_anwser, null);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textview_title);
                viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.textview_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (selecedRespondId == list.get(position).getTask_info_respond_id()) {
                viewHolder.textViewTitle.setTextColor(getResources().getColor(R.color.num_eight));
            } else {
                viewHolder.textViewTitle.setTextColor(getResources().getColor(R.color.text_666));
            }
            viewHolder.textViewTitle.setText(list.get(position).getRespond());
            viewHolder.textViewContent.setText(list.get(position).getDescription());
            return convertView;
        }
    }

    class ViewHolder {
        TextView textViewTitle; // 正文
        TextView textViewContent; // 答案正文
    }

    /**
     * Uses its own client field, httpClientFinish, separate from the detail request's httpClient.
     */
    private void requestDutyFinish(JSONObject json) {
        httpClientFinish = new BaseHttpClient() {
            @Override
            protected void onStart() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onFinish() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                // Both refresh broadcasts go out before the response is parsed, so the other
                // screens reload even if parsing fails.
                try {
                    // 任务列表页面列表数据刷新的广播
                    LocalBroadcastManager.getInstance(DutyDetailActivity.this).
                            sendBroadcast(new Intent("BROADCAST_RECEIVER_DUTYLIST_REFRESH"));
                    // 主页面内容刷新的广播
                    LocalBroadcastManager.getInstance(DutyDetailActivity.this).
                            sendBroadcast(new Intent("BROADCAST_RECEIVER_MAINCONTENT_REFRESH"));

                    JSONObject jsonObject = new JSONObject(responseString);
                    // The "data" value is read as the reward count shown by MoneyBeanDialog.
                    String countBean = jsonObject.optString("data", "");
                    final MoneyBeanDialog moneyBeanDialog = new MoneyBeanDialog(DutyDetailActivity.this);
                    moneyBeanDialog.setMoneyCount(Integer.parseInt(countBean));
                    // Dismissing the dialog closes this page. The delayed task below dismisses it
                    // after 1000 ms, so the page closes about one second after success.
                    moneyBeanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    moneyBeanDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moneyBeanDialog.dismiss();
                        }
                    }, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                // Shows the server's message and puts the button back to enabled with the
                // accomplish text, so the user can try again.
                displayMsg(responseString);
                buttonFinishDuty.setEnabled(true);
                buttonFinishDuty.setText(getResources().getString(R.string.accomplish_duty));
            }
        };
        BmbHttpTools.B4_requestTaskFinished(this, httpClientFinish, json);
    }

    /**
     * The page script calls one() through the "AliansBridge" name to get the article text from
     * taskBean.
     */
    public class ProxyBridge {
        @JavascriptInterface
        public String one() {
            return taskBean.getInfo();
        }
    }
}
