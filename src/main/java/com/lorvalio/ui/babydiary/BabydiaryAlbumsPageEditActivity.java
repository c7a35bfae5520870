/*
 * Lets the user edit one page of a baby diary album: pick one of three layout templates for the
 * page's 1–3 photos, replace or add photos, edit the caption, then save. The number of photos in
 * imageList picks the template group, and the static position picks the template within that
 * group; both feed initTemplatePage, which inflates the layout into ll_layout. Saving is a chain:
 * requestQnToken fetches an upload token, uploadImage walks imageList one item at a time uploading
 * local files, and the last step calls submit, which posts the page and broadcasts a refresh.
 * Child activities return photos and text through onActivityResult, which updates state and
 * rebuilds the template.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryAlbumPageEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.widget.SquareRadioButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryAlbumsPageEditActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_layout;
    private TextView tv_submit;
    private RadioGroup radio_group;

    private ImageLoader mImageLoadering;
    private SquareRadioButton template_1;
    private SquareRadioButton template_2;
    private SquareRadioButton template_3;
    private ImageView iv_add;
    //编辑照片
    private static final int REQUEST_CODE_EDIT_IMAGEVIEW = 10002;
    /**
     * Request code for adding photos from iv_add; its result is appended to imageList and the
     * template group is recomputed.
     */
    private static final int REQUEST_CODE_TEMPLATE = 10001;
    //编辑文字
    private static final int REQUEST_CODE_EDIT_CONTENT = 10003;

    /**
     * Nine layouts in row-major order: index = group * 3 + position, where the group is photo
     * count minus one. For example, two photos with the second template selected gives index 4,
     * template_2_2.
     */
    private int [] currentTemplate = { R.layout.template_1_1 , R.layout.template_1_2 , R.layout.template_1_3 , R.layout.template_2_1 , R.layout.template_2_2 , R.layout.template_2_3 , R.layout.template_3_1 , R.layout.template_3_2 , R.layout.template_3_3};
    //当前组内选中的模板序号
    private static int position = 0;

    /**
     * View ids of the photo slots inside an inflated template; slot i shows imageList entry i.
     */
    private int [] imageViewIds = { R.id.iv_1 , R.id.iv_2 , R.id.iv_3 };
    /**
     * Filled during upload, one entry per imageList item in the same order. It holds the MD5 key
     * for uploaded local files and the existing URL for remote ones; submit sends these values as
     * the image urls.
     */
    private String [] md5FileName;
    /**
     * Photos currently on the page, in slot order; isLocal tells whether url is a file path to
     * upload or an existing remote key.
     */
    private List<DisplayImage> imageList = new ArrayList<DisplayImage>();

    private String album_id;
    private String album_page_id;
    private String content;
    private TextView tv_content;
    /**
     * Page number from the launching intent, defaulting to 0, sent back unchanged in submit.
     */
    private int page = 0;

    private BabydiaryAlbumPageEntry entry;

    /**
     * One-based template id, always the currentTemplate index plus one; recomputed on every
     * initTemplatePage call.
     */
    private int album_page_template_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before content is added, which is why it precedes super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babydiary_albums_page_edit);

        mImageLoadering = LorvalioApplication.getApplication().getImageLoder();

        findViewById(R.id.left_btn).setOnClickListener(this);
        // entry is null for a new page. When present, it seeds the page id, caption, template and
        // existing photos.
        entry = (BabydiaryAlbumPageEntry) this.getIntent().getExtras().getSerializable("entry");
        album_id = this.getIntent().getStringExtra("album_id");
        page = this.getIntent().getIntExtra("page", 0);
        if(null != entry){
            album_page_id = entry.getAlbum_page_id();
            content = entry.getContent();
            album_page_template_id = entry.getAlbum_page_template_id();
            // Recovers the slot within a group from the one-based id, e.g. id 5 → (5-1)%3 = 1.
            // Because position is static, it keeps its last value across instances when no entry
            // is given.
            position = (album_page_template_id - 1) % 3;
            List<BabydiaryAlbumPageEntry.AlbumPageImageEntry> ls = entry.getList();
            // Photos already on the server are marked non-local, so the upload step passes their
            // url through without re-uploading.
            for(int i = 0 ; i < ls.size() ; i++){
                BabydiaryAlbumPageEntry.AlbumPageImageEntry en = ls.get(i);
                DisplayImage image = new DisplayImage();
                image.setUrl(en.getUrl());
                image.setIsLocal(false);
                imageList.add(image);
            }
        }
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        // Each radio button sets position and rebuilds the page in the current group; the group
        // itself only changes when the photo count changes.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.template_1:
                        position = 0;
                        initTemplatePage(position);
                        break;
                    case R.id.template_2:
                        position = 1;
                        initTemplatePage(position);
                        break;
                    case R.id.template_3:
                        position = 2;
                        initTemplatePage(position);

                        break;
                }
            }
        });

        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        template_1 = (SquareRadioButton) findViewById(R.id.template_1);
        template_2 = (SquareRadioButton) findViewById(R.id.template_2);
        template_3 = (SquareRadioButton) findViewById(R.id.template_3);
        // Runs after all views are bound, because initTemplate and initTemplatePage use
        // template_1..3 and ll_layout.
        initTemplate();



    }

    /**
     * 初始化模板界面
     */
    private void initTemplate(){
        // With no photos the first group is used, so an empty page still shows a one-photo
        // template.
        int layout_group;
        //图片为0张时，初始化第一组模板
        if (imageList.size() == 0) {
            layout_group = 0;
        }else{ layout_group = imageList.size() - 1; }
        // Swaps the three radio buttons' drawables to previews of the group's templates; groups 0
        // to 2 are handled.
        switch (layout_group){
            case 0:
                setTemplateImage(template_1 , R.drawable.selector_template_1_1);
                setTemplateImage(template_2 , R.drawable.selector_template_1_2);
                setTemplateImage(template_3 , R.drawable.selector_template_1_3);
                break;
            case 1:
                setTemplateImage(template_1 , R.drawable.selector_template_2_1);
                setTemplateImage(template_2 , R.drawable.selector_template_2_2);
                setTemplateImage(template_3 , R.drawable.selector_template_2_3);
                break;
            case 2:
                setTemplateImage(template_1 , R.drawable.selector_template_3_1);
                setTemplateImage(template_2 , R.drawable.selector_template_3_2);
                setTemplateImage(template_3 , R.drawable.selector_template_3_3);
                break;
        }
        // Checking a button fires the group listener only when its state changes. The explicit
        // initTemplatePage call below covers the case where it was already checked.
        switch (position){
            case 0:template_1.setChecked(true);break;
            case 1:template_2.setChecked(true);break;
            case 2:template_3.setChecked(true);break;
        }
        initTemplatePage(position);

    }

    /**
     * 初始化模板内容
     * @param position
     */
    private void initTemplatePage(int position){
        int layout_group;
        //图片为0张时，初始化第一组模板
        if (imageList.size() == 0) {
            layout_group = 0;
        }else{ layout_group = imageList.size() - 1; }

        // Example: three photos give group 2; with position 0 the index is 6 (template_3_1) and
        // the template id is 7.
        int album_page_template_position = layout_group * 3 + position;
        album_page_template_id = album_page_template_position + 1;
        int layoutId = currentTemplate[album_page_template_position];
        // Clears the previous template before adding the new one, so only one page view ever sits
        // in ll_layout.
        ll_layout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        int width = (int) LorvalioApplication.getApplication().getDeviceManager().getScreen_width();
        // The page height is two thirds of the screen width, e.g. width 1080 → height 720.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, width*2/3);
        // Margins are raw pixels, not dp.
        mLayoutParams.setMargins(32, 16, 32, 16);
        ll_layout.addView(view, mLayoutParams);

        //设置图片
        for (int i = 0; i <= layout_group; i++) {
            // The loop visits group + 1 slots, which is the number of image views that layout is
            // expected to contain.
            ImageView imageView = (ImageView) view.findViewById(imageViewIds[i]);
            // A slot with no matching photo keeps its layout default but still gets the click
            // listener, so tapping it can add a photo.
            if (imageList.size() > i) {
                if(imageList.get(i).isLocal()){
                    // Local photos are absolute file paths, turned into a file URI for the image
                    // loader.
                    mImageLoadering.displayImage("file:///"+imageList.get(i).getUrl(),
                            imageView, LorvalioApplication.getApplication().normalOptions(R.drawable.bg_template), null);
                }else{
                    // Remote photos hold a key, which getQnImageUrl turns into a loadable URL.
                    mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(imageList.get(i).getUrl()),
                            imageView, LorvalioApplication.getApplication().normalOptions(R.drawable.bg_template), null);
                }

            }
            imageView.setOnClickListener(onEditImageViewListener);
        }

        // Re-fetched on every rebuild because each inflated template has its own caption view;
        // onActivityResult writes to whichever one is current.
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_content.setOnClickListener(this);
    }

    private void setTemplateImage(SquareRadioButton view , int drawableId){
        view.setButtonDrawable(drawableId);
    }

    /**
     * Opens the picker for a single photo and passes the tapped view's id along, expecting it back
     * in the result so the replacement lands in the right slot.
     */
    private View.OnClickListener onEditImageViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            Intent intent = new Intent(BabydiaryAlbumsPageEditActivity.this, BabydiaryAlbumActivity.class);
            intent.putExtra("count", 0);
            intent.putExtra("max", 1);
            intent.putExtra("isMult", false);
            intent.putExtra("viewId", viewId);
            startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGEVIEW);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                // Leaving asks for confirmation; only OK finishes, and cancel does nothing.
                createSimpleOkCancelDialog(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, "确定要放弃本次编辑么？", R.string.op_tip).show();

                break;
            case R.id.iv_add:
                // Passes the current count and a max of 3 so the picker can limit how many more
                // photos are chosen.
                Intent intent = new Intent(this ,BabydiaryAlbumActivity.class);
                intent.putExtra("count" , imageList.size());
                intent.putExtra("max" , 3);
                startActivityForResult(intent, REQUEST_CODE_TEMPLATE);
                break;
            case R.id.tv_submit:

                // Saving starts with the token request; the upload chain and submit follow from
                // its callbacks.
                requestQnToken();

                break;
            case R.id.tv_content:
                // The current caption is handed to the editor and comes back under
                // REQUEST_CODE_EDIT_CONTENT.
                Intent in = new Intent(this,EditContentActivity.class);
                in.putExtra("content", content);
                startActivityForResult(in, REQUEST_CODE_EDIT_CONTENT);
                break;
        }
    }


    /**
     * 请求qn token
     */
    private void requestQnToken(){
        // A page cannot be saved without at least one photo.
        if(null == imageList  || imageList.size() == 0){
            displayMsg("请选择您要上传的照片！");
            return;
        }
        // Assigns the inherited httpClient field, replacing any earlier client.
        httpClient = new BaseHttpClient(){
            @Override
            public void onStart() {
                if (!isFinishing() && null != progressDialog)
                    progressDialog.show();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // The response nests its payload as a JSON string under data, so it is parsed
                    // a second time to reach token.
                    String data = object.optString("data", "");
                    JSONObject object2 = new JSONObject(data);
                    String token = object2.optString("token", "");
                    // Sized here so each upload step can write its own index.
                    md5FileName = new String[imageList.size()];
                    // Starts the upload chain at index 0. The progress dialog shown in onStart
                    // stays up until the chain fails or submit finishes.
                    uploadImage(token , imageList.get(0) , 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {

                // Shows the server's raw response text, then hides the dialog.
                displayMsg(responseString);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){

                }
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
     * 上传照片
     * @param token
     * @param displayImage
     * @param p
     */
    private void uploadImage(final String token , DisplayImage displayImage , final int p){
        // Local photos are uploaded; remote ones skip straight to the next index.
        if(displayImage.isLocal()){
            String path = displayImage.getUrl();
            try {
                File f = new File(path);
                if(f.exists()){
                    // The file's MD5 serves as the upload key, so the same file always maps to the
                    // same key.
                    String md5name = FileUtils.getMd5ByFile(f);
                    md5FileName[p] = md5name;
                    LorvalioApplication.getApplication().getUploadManager().
                            put(path, md5name, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                    // A null response body is treated as a failed upload. The
                                    // chain stops here and submit is never reached.
                                    if(null != jsonObject){
                                        String key = jsonObject.optString("key", "");

                                        // The next upload starts only inside this callback, so
                                        // uploads run strictly one after another in imageList
                                        // order.
                                        int next = p + 1;
                                        if(next < imageList.size()){
                                            uploadImage(token , imageList.get(next) , next);
                                        }else{
                                           submit();
                                        }

                                    }else{
                                        displayMsg("模板保存失败，请重试！");
                                        try {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }catch (Exception e){

                                        }
                                    }
                                }
                            }, null);

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }else{
            // An existing remote photo keeps its current url as the value sent to the server.
            md5FileName[p] = displayImage.getUrl();
            int next = p + 1;
            if(next < imageList.size()){
                uploadImage(token , imageList.get(next) , next);
            }else{
                submit();
            }
        }
    }

    /**
     * Sends the page built from md5FileName, caption and template; it runs only after every
     * imageList entry has been handled.
     */
    private void submit(){
        httpClient = new BaseHttpClient(){
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Hides the progress dialog that requestQnToken's client opened.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String data = object.optString("data", "");
                    JSONObject obj = new JSONObject(data);
                    // Reads album_id from the response for the broadcast; this local shadows the
                    // field of the same name.
                    String album_id = obj.optString("album_id", "");
                    displayMsg("编辑成功！");
                    // The broadcast goes out before finish, so listeners can reload the album this
                    // page belongs to.
                    sendRefresh(album_id);
                    finish();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);
            }
        };

        JSONObject json = new JSONObject();
        try {
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            JSONArray arr = new JSONArray();

            // Positions are one-based in imageList order, with left and top always 0.
            for(int i = 0 ; i < md5FileName.length ; i++ ){
                JSONObject obj = new JSONObject();
                obj.put("url", md5FileName[i]);
                obj.put("position", i+1);
                obj.put("left", 0);
                obj.put("top", 0);
                arr.put(obj);
            }
            json.put("user_child_id", user_child_id);
            json.put("album_id", album_id);
            json.put("album_page_id", album_page_id);
            // The template id set by the last initTemplatePage call.
            json.put("album_page_template_id", album_page_template_id);
            json.put("content", content);
            json.put("image", arr);
            json.put("page", page);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D10_requestPageEdit(this, httpClient, json);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the caption and the visible text view if a template is shown.
        if(requestCode == REQUEST_CODE_EDIT_CONTENT && resultCode == RESULT_OK){
            content = data.getStringExtra("content");
            if(null != tv_content){
                tv_content.setText(content);
            }
        }

        // Picked photos are new local files that will be uploaded on save.
        if(requestCode == REQUEST_CODE_TEMPLATE && resultCode == RESULT_OK){
            List<String> list = data.getStringArrayListExtra("list");
            if(null != list && list.size() > 0){
                List<DisplayImage> tmpList = new ArrayList<DisplayImage>();
                for(int i = 0 ; i < list.size() ; i++ ){
                    DisplayImage img = new DisplayImage();
                    String url = list.get(i);
                    img.setUrl(url);
                    img.setIsLocal(true);
                    tmpList.add(img);
                }
                // Appending raises the photo count, which moves the page to the next template
                // group.
                imageList.addAll(tmpList);
                // A new group always starts on its first template.
                position = 0;
                initTemplate();
            }
        }

        if(requestCode == REQUEST_CODE_EDIT_IMAGEVIEW && resultCode == RESULT_OK){

            // The picker returns the view id it was given, which identifies the slot to replace.
            List<String> list = data.getStringArrayListExtra("list");
            int viewId = data.getIntExtra("viewId", 0);
            if(null != list && list.size() > 0){
                int p = -1;
                // Unknown ids leave p at -1 and nothing is replaced, though the template is still
                // rebuilt.
                switch (viewId){
                    case R.id.iv_1:
                        p = 0;
                        break;
                    case R.id.iv_2:
                        p = 1;
                        break;
                    case R.id.iv_3:
                        p = 2;
                        break;
                }
                if(p >= 0){
                    DisplayImage img = new DisplayImage();
                    img.setIsLocal(true);
                    img.setUrl(list.get(0));
                    // On an empty page, any slot's photo becomes the first photo.
                    if(imageList.size() == 0){
                        imageList.add(img);
                    }else{
                        // Tapping a slot beyond the current photos does not add a photo; only
                        // existing entries are replaced.
                        if(p < imageList.size()){
                            imageList.set(p, img);
                        }
                    }
                }
                // Rebuilding redraws the slots from imageList so the new photo shows.
                initTemplate();
            }
        }

    }

    /**
     * The action constant comes from BabydiaryEditAlbumsActivity, which receivers use to match
     * this refresh.
     */
    public void sendRefresh(String album_id) {
        Intent mIntent = new Intent();
        mIntent.putExtra("album_id", album_id);
        mIntent.setAction(BabydiaryEditAlbumsActivity.FLAG_RECEIVER_REFRESH_ALBUMS);
        sendBroadcast(mIntent);
    }



    /**
     * Pairs a photo's location with where it comes from: a device file path when isLocal is true,
     * otherwise a remote key.
     */
    private class DisplayImage{
        private String url;
        private boolean isLocal;
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public boolean isLocal() {
            return isLocal;
        }
        public void setIsLocal(boolean isLocal) {
            this.isLocal = isLocal;
        }
    }

}
