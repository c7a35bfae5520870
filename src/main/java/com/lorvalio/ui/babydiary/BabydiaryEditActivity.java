/*
 * Lets the user write a baby diary entry (text plus up to nine images, or a video) and publish it.
 * onCreate gathers image paths from intent extras into imgBeanList and then asks for an upload
 * token. When the token arrives, initViewByData binds each list item to one of nine
 * QiNiuUploadImageView slots, which handle the upload themselves. Pressing publish runs getUrl,
 * which reads the uploaded URLs back from those slots in list order and hands a JSON array to
 * submit, which posts the diary and broadcasts a list refresh. Item i of imgBeanList always lives
 * in slot imgs[i], and token must be set before any slot is initialized.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.QiNiuUploadImageView;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝日记编辑
 */
public class BabydiaryEditActivity extends BaseActivity implements OnClickListener{

    private EditText et_text;
    /**
     * Items in display order. Index i is drawn in view imgs[i], so the list can hold at most nine
     * entries.
     */
    private ArrayList<ImageBean> imgBeanList = new ArrayList<>();
    private CheckBox cb_weichat,cb_weibo,cb_qq;
    private TextView right_btn;
    /**
     * token is set only by the success callback in requestQnToken. diary_remind_id comes from the
     * intent and is sent unchanged with the publish request.
     */
    private String token,diary_remind_id;
    /**
     * Read from the intent extra type, defaulting to 1. With 1 the add slot is shown and URLs are
     * sent under images; with 2 they are sent under video and no add slot appears.
     */
    private int type = 1;//1图片 2视频
    private static final int REQUEST_CODE_ADD = 10001;
    private int[] imgs = new int[]{R.id.img1,R.id.img2,R.id.img3,R.id.img4,R.id.img5,
            R.id.img6,R.id.img7,R.id.img8,R.id.img9};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is added, so it comes before super.onCreate
        // and setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_diary_edit);
        setTitleInfo(R.string.title_add_edit);
        this.findViewById(R.id.left_btn).setOnClickListener(this);

        // Items are appended in this order: the list extra, then the serialized bean, then the
        // single url. For example, a two-path list plus a url puts the url at index 2.
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        if (null != list && list.size() > 0){
            for (int i = 0 ; i < list.size(); i ++){
                ImageBean bean = new ImageBean();
                bean.setUrl(list.get(i));
                imgBeanList.add(bean);
            }
        }

        ImageBean imageBean = (ImageBean)getIntent().getSerializableExtra("imagebean");
        if(null != imageBean){
            imgBeanList.add(imageBean);
        }
        type = getIntent().getIntExtra("type",1);
        String url = getIntent().getStringExtra("url");
        if(!TextUtils.isEmpty(url)){
            ImageBean bean = new ImageBean();
            bean.setUrl(url);
            imgBeanList.add(bean);
        }
        diary_remind_id = getIntent().getStringExtra("diary_remind_id");
        et_text = (EditText)findViewById(R.id.et_text);
        cb_weichat = (CheckBox)findViewById(R.id.cb_weichat);
        cb_weibo = (CheckBox)findViewById(R.id.cb_weibo);
        cb_qq= (CheckBox)findViewById(R.id.cb_qq);

        right_btn = (TextView)findViewById(R.id.right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText("发布");
        right_btn.setOnClickListener(this);
        // No slot is filled yet; initViewByData runs only from the token response callback.
        requestQnToken();
    }

    /**
     * 初始化图片信息
     *
     */
    private void initViewByData(int position,List<ImageBean> imgBeanList){
        // Filling starts at position, so slots that are already set up are left alone. Example: 3
        // existing images plus 2 picked gives position 3, fills slots 3 and 4, and makes slot 5
        // the add button.
        if (null != imgBeanList && imgBeanList.size() > 0){
            for (int i = position ; i < imgBeanList.size(); i ++){
                String path = imgBeanList.get(i).getUrl();//全路径
                // A list longer than nine would index past the end of imgs and throw.
                QiNiuUploadImageView imageview = (QiNiuUploadImageView)findViewById(imgs[i]);
                imageview.initViewData(token,path ,R.drawable.icon_head_male);
                imageview.setVisibility(View.VISIBLE);
                // Filled slots are made non-clickable, so only the trailing add slot opens the
                // album.
                imageview.setClickable(false);

                // The add slot goes at index size, the first empty slot, and only for pictures
                // with room left. The block reconfigures that same slot on each pass of the loop.
                if (imgBeanList.size() < 9 && type == 1){
                    QiNiuUploadImageView imageview_next = (QiNiuUploadImageView)findViewById(imgs[imgBeanList.size()]);
                    imageview_next.initViewData(token, "", R.drawable.icon_add);
                    imageview_next.setVisibility(View.VISIBLE);
                    imageview_next.setOnClickListener(addListener);
                }
            }
        }


    }

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//跳转到相册
            Intent intent = new Intent(BabydiaryEditActivity.this, BabydiaryAlbumActivity.class);
            // Sends the current image count to the album as the count extra.
            intent.putExtra("count",imgBeanList.size());
            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                confirmBack();
                break;
            case R.id.right_btn:
                getUrl();
                break;
        }
    }


    private void confirmBack() {
        // OK closes the editor and discards the entry; Cancel does nothing, so the user stays in
        // the editor.
        createSimpleOkCancelDialog(R.string.ok, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.string.cancel, new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, "确定要放弃本次编辑么？", R.string.op_tip).show();
    }



    /**
     * 请求7牛的token值
     * */
    private void requestQnToken(){
        httpClient = new BaseHttpClient(){

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    // The data field holds JSON text that is parsed a second time. If it is
                    // missing, the empty default makes new JSONObject throw, the exception is
                    // caught, and no slots are shown.
                    String data = new JSONObject(responseString).optString("data","");
                    JSONObject json = new JSONObject(data);
                    token = json.optString("token","");
                    initViewByData(0,imgBeanList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // Shows the server's response text as is.
                displayMsg(responseString);
            }
        };
        JSONObject json = new JSONObject();
        try {
            json.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.Global3_qiniuToken(this, httpClient, json);
    }

    /**
     * 获取url
     */
    private void getUrl(){
        JSONArray urllist = new JSONArray();
        String thumbnail = "";
        // Slots are read in list order, and the first URL becomes the thumbnail.
        for (int i = 0 ; i < imgBeanList.size(); i ++){
            QiNiuUploadImageView imageview = (QiNiuUploadImageView)findViewById(imgs[i]);
            String url = imageview.getUploadurl();
            if (i == 0){
                thumbnail = url;
            }

            // A single slot without an uploaded URL aborts the whole publish, so nothing is sent
            // until every upload has finished.
            if (TextUtils.isEmpty(url)){
                displayMsg("照片正在上传，请稍后提交！");
                return;
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("url",url);

                //以下是图片标签
                List<TipsBean> tipsBeans = imgBeanList.get(i).getTag();
                if (null != tipsBeans && tipsBeans.size() > 0){
                    JSONArray arr = new JSONArray();
                    for (int l = 0; l < tipsBeans.size(); l ++){
                        JSONObject tagobj = new JSONObject();
                        TipsBean bean = tipsBeans.get(l);
                        tagobj.put("diary_tag_id",bean.getDiary_tag_id());
                        tagobj.put("left",bean.getLeft());
                        tagobj.put("top",bean.getTop());
                        arr.put(tagobj);
                    }
                    obj.put("tag",arr);
                }

            } catch (JSONException e) {
                // If a put fails, the partly built object is still added to the array.
                e.printStackTrace();
            }
            urllist.put(obj);
        }

        submit(urllist,thumbnail);
    }

    /**
     * 提交宝宝日记
     *
     */
    private void submit(JSONArray urllist,String thumbnail){
        httpClient = new BaseHttpClient(){

            @Override
            public void onStart() {
                // The isFinishing check keeps the dialog from showing on an activity that is
                // closing.
                if (!isFinishing() && null != progressDialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // Dismissal is wrapped in a try so a failure here, for example after finish in
                // onSuccess, is ignored.
                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                displayMsg("笔记发布成功！");
                // finish only schedules the close, so sendRefresh still runs afterwards.
                finish();
                sendRefresh();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // Both ids come from the logged-in account entity.
            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            json.put("user_account_id", user_account_id);
            json.put("user_child_id", user_child_id);
            json.put("content", et_text.getText().toString());
            // Any type other than 1 or 2 sends the text with no media at all.
            if (type == 1){
                json.put("images", urllist);
            }else if (type == 2){
                json.put("video", urllist);
            }

            // With org.json, putting a null value removes the key, so a missing remind id is left
            // out of the request.
            json.put("diary_remind_id", diary_remind_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D1_requestDiaryPublish(this, httpClient, json);
    }

    /**
     * 发射一个广播，刷新列表
     */
    public void sendRefresh() {
        Intent mIntent = new Intent();
        // Receivers registered for this action reload their lists.
        mIntent.setAction("babydiaryallfragment.refresh");
        sendBroadcast(mIntent);
    }
    /**
     * Only checked targets get their real keys; unchecked targets are passed empty strings to
     * SocialSDK.init.
     */
    private void shareTo(String imageUrl) {
        /* init */
        String weChatId = "";
        String weChatSecret = "";
        String weiboKey = "";
        String weiboRedirectUrl = "";
        String qqId = "";

        if (cb_weichat.isChecked()) {
            /* we chat */
            weChatId = getResources().getString(R.string.wechat_app_id);
            weChatSecret = getResources().getString(R.string.wechat_app_secret);
        }
        if (cb_weibo.isChecked()) {
            /* wei bo */
            weiboKey = getResources().getString(R.string.weibo_app_key);
            weiboRedirectUrl = getResources().getString(R.string.weibo_app_redirect_url);
        }
        if (cb_qq.isChecked()) {
            /* QQ */
            qqId = getResources().
                    getString(R.string.qq_app_id);
        }

        SocialSDK.init(weChatId, weChatSecret, weiboKey, weiboRedirectUrl, qqId);
        // The share text comes from the editor, and the image URL is expanded through
        // getQnImageUrl.
        SocialShareScene scene = new SocialShareScene(
                0,
                "乐育之家",
                0,
                "宝宝成长记忆",
                et_text.getText().toString(),
                LorvalioApplication.getApplication().getQnImageUrl(imageUrl),
                "www.diaryapp.example"
        );
        SocialSDK.shareTo(this, scene);
    }

    /**
     * Event types 0, 1 and 2 map to success, failure and cancel, as the messages show. Failure
     * reports the event's exception.
     */
    @Subscribe
    public void onShareResult(ShareBusEvent event) {
        switch (event.getType()) {
            case 0:
                displayMsg("onShareResult#ShareBusEvent.TYPE_SUCCESS " + event.getId());
                break;
            case 1:
                Exception e = event.getException();
                displayMsg("onShareResult#ShareBusEvent.TYPE_FAILURE " + e.toString
                        ());
                break;
            case 2:
                displayMsg("onShareResult#ShareBusEvent.TYPE_CANCEL");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful album results are handled; a cancelled pick changes nothing.
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("list");
            List<ImageBean> templist = new ArrayList<ImageBean>();
            // The old size is captured before the new items are appended, so initViewByData only
            // sets up the new slots and the add slot.
            int position = imgBeanList.size();
            for (int i = 0 ; i < list.size(); i ++){
                ImageBean bean = new ImageBean();
                bean.setUrl(list.get(i));
                templist.add(bean);
            }
            imgBeanList.addAll(templist);
            initViewByData(position, imgBeanList);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//防止按返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
