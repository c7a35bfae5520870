/*
 * Builds the screen for composing a community post that shares an item. The user writes up to 150
 * characters, attaches media shown in nine fixed slots, and picks a share mode: give away,
 * exchange, or sale at a price entered in a dialog. Picked media are held in selectedImages, in
 * slot order. refreshImageViews draws each entry into its slot, and the slot reports the stored
 * key back through onUploaded. On release, collectImageJson waits until every entry has a key,
 * then publishPost sends the text, picture list, share_flag and share_price. The slots are first
 * drawn only when the token request made in onCreate returns, because its result is passed to
 * every slot.
 */
package com.lorvalio.ui.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.Constants;
import com.lorvalio.ui.babydiary.BabydiaryAlbumActivity;
import com.lorvalio.ui.babydiary.BabydiaryVedioActivity;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.widgets.BeautifulIconCheckView;
import com.lorvalio.ui.community.widgets.BeautifulIconItemView;
import com.lorvalio.ui.community.widgets.CustomEditText;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.dialog.ShowToNeighborDialog;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.model.BabydiaryAllEntry.DiaryImage;
import com.lorvalio.ui.model.BabydiaryAllEntry.DiaryTag;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.utils.InputCharFilter;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.widget.MediaPickDialog;
import com.lorvalio.ui.widget.QiNiuUploadImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布社区商品分享帖
 */
public class CommoditySharePublishActivity extends BaseActivity implements OnClickListener {

    private CustomEditText contentEdit;
    /**
     * Slot i displays selectedImages entry i. refreshImageViews and collectImageJson both index
     * this array by list position, so there are slots for nine entries.
     */
    private int[] imageViewIds = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9};
    View linearLayoutParent;
    TextView rightButton;
    TextView numText;
    /**
     * Caps the post text. It is enforced both by the LengthFilter set in onCreate and by the
     * trimming fallback in afterTextChanged.
     */
    int maxLength = 150;
    /**
     * Holds the media picked so far, in slot order. An entry's url is its local path. Its QnUrl
     * stays empty until the slot's onUploaded callback stores the upload key, and collectImageJson
     * refuses to publish while any entry lacks one.
     */
    ArrayList<ImageBean> selectedImages = new ArrayList<ImageBean>();
    String imageBasePath;
    String courtyardId;
    /**
     * Request code for the picture album. The video and voice choosers use 10002 and 10003, and
     * onActivityResult matches all three.
     */
    private static final int REQUEST_ALBUM = 10001;
    private int unusedMode = 1;
    private String shareImageUrl;

    //商品 新增
    String shareFlag;//	分享标示（1：免费送；3：义卖；4：积分兑换；为空：不是分享）
    String sharePrice = "";//	义卖价格/积分兑换积分及数量【格式：价格（积分兑换） 或 价格|积分数（义卖）】
    BeautifulIconCheckView freeChargeCheck;//免费送
    BeautifulIconCheckView exchangeCheck;//兑换
    BeautifulIconItemView priceItem;//售价

    /**
     * Builds the editor and the share-mode controls and seeds the picked media from the intent.
     * The image slots are not drawn here; they are drawn in onRequestFinished once the token
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because Android only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_publish);
        setTitleInfo(R.string.edit_content);
        findViewById(R.id.left_btn).setOnClickListener(this);
        linearLayoutParent = findViewById(R.id.linearlayout_parent);
        numText = (TextView) findViewById(R.id.tv_num);
        // Sent as courtyard_id when publishing. It stays null if the caller passed no such extra.
        courtyardId = getIntent().getStringExtra("courtyard_id");
        contentEdit = (CustomEditText) findViewById(R.id.et_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.release));
        rightButton.setOnClickListener(this);

        //过滤输入；最多输入150个字符
        InputFilter[] filters = new InputFilter[]{new InputCharFilter(this, "\n"), new InputFilter.LengthFilter(maxLength)};
        // Android runs these filters on every edit, typing and pasting alike, in array order. The
        // newline string is handed to InputCharFilter, and the LengthFilter cuts anything past
        // maxLength.
        contentEdit.setFilters(filters);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    // Gives the characters left. For example, 140 characters leave 10. Only a
                    // negative count writes to numText, and then it writes 0.
                    int num = maxLength - s.toString().length();
                    if (num < 0) {
                        numText.setText(0 + "");
                    }

                    int length = text.length();
                    // Fallback trim that keeps the first maxLength characters and restores the
                    // cursor, clamped to the new end. For example, 160 characters with the cursor
                    // at 155 become 150 characters with the cursor at 150.
                    if (length > maxLength) {
                        int selEndIndex = Selection.getSelectionEnd(s);
                        String str = s.toString();
                        String newStr = str.substring(0, maxLength);
                        contentEdit.setText(newStr);
                        // setText replaces the Editable, so the live one is read again before
                        // setting the selection. setText also calls this watcher again, but the
                        // new length is at most maxLength, so the nested call does not trim.
                        s = contentEdit.getText();
                        int newLen = s.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = s.length();
                        }
                        Selection.setSelection(s, selEndIndex);
                    }
                }
            }
        });

        // Seeds selectedImages from the intent in a fixed order: the 'list' paths first, then a
        // serialized 'imagebean', then the 'url' path. None of these entries has an upload key
        // yet.
        ArrayList<String> imageList = getIntent().getStringArrayListExtra("list");
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageBean image = new ImageBean();
                image.setUrl(imageList.get(i));
                selectedImages.add(image);
            }
        }

        ImageBean imagebean = (ImageBean) getIntent().getSerializableExtra(
                "imagebean");
        if (imagebean != null)
            selectedImages.add(imagebean);

        // pickType is 1 when the caller sets no 'type', which replaces the field's initial 3. Only
        // value 1 lets refreshImageViews show the add slot after the last entry, and the value is
        // also handed to the media dialog.
        pickType = getIntent().getIntExtra("type", 1);
        String voicePath = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(voicePath)) {
            ImageBean image = new ImageBean();
            image.setUrl(voicePath);
            selectedImages.add(image);
        }
        // The fetched token is kept as imageBasePath for the images' uploads.
        requestConfig();

        //商品 新增
        //免费送
        freeChargeCheck = (BeautifulIconCheckView) findViewById(R.id.beautifuliconcheckview_free_charge);
        // Checking this box sets the flag first and then calls resetShareState. That order matters
        // because resetShareState clears sharePrice and both boxes but leaves shareFlag alone. The
        // box is then checked again, since the reset unchecked it.
        freeChargeCheck.setOnCheckChangeExtendListener(new BeautifulIconCheckView.OnCheckChangeExtendListener() {

            @Override
            public void onCheckStateChange(BeautifulIconCheckView beautifulIconCheckView, boolean isChecked) {
                if (isChecked) {
                    shareFlag = getResources().getString(R.string.free_charge_flag);
                    resetShareState();
                    freeChargeCheck.setChecked(true);
                } else {
                    // Unchecking clears both flag and price, so publishPost will refuse to send
                    // until another mode is chosen.
                    shareFlag = "";
                    sharePrice = "";
                }
            }
        });
        //换购
        exchangeCheck = (BeautifulIconCheckView) findViewById(R.id.beautifuliconcheckview_commodity_exchange);
        // Follows the same pattern as the give-away box, with the exchange flag. Each box clears
        // the other and any price, so at most one mode holds a value at a time.
        exchangeCheck.setOnCheckChangeExtendListener(new BeautifulIconCheckView.OnCheckChangeExtendListener() {

            @Override
            public void onCheckStateChange(BeautifulIconCheckView beautifulIconCheckView, boolean isChecked) {
                if (isChecked) {
                    shareFlag = getResources().getString(R.string.exchange_flag);
                    resetShareState();
                    exchangeCheck.setChecked(true);
                } else {
                    shareFlag = "";
                    sharePrice = "";
                }
            }
        });
        //价格
        priceItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_price);
        priceItem.setOnClickListener(this);
    }

    /**
     * 重置商品状态
     */
    final void resetShareState() {
        // Leaves shareFlag untouched; each caller sets or replaces it itself.
        sharePrice = "";
        freeChargeCheck.setChecked(false);
        exchangeCheck.setChecked(false);
        priceItem.setContent("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                handleBack();
                break;
            case R.id.right_btn:
                // Publishing goes through collectImageJson first. It stops with a wait message
                // while any entry is still missing its upload key.
                collectImageJson();
                break;

            //价格设置
            case R.id.beautifuliconitemview_price:
                // Clears both mode boxes and any old price before the dialog opens, so a sale
                // excludes the other two modes. shareFlag is replaced only if the dialog returns a
                // real price.
                resetShareState();
                EditDialog dialog = new EditDialog(this);
                dialog.setTitle(getResources().getString(R.string.price));
                dialog.setHint(!TextUtils.isEmpty(priceItem.getContent().toString()) ? priceItem.getContent() : getResources().getString(R.string.price).toString());
                dialog.setLetterMaxCount(20);
                dialog.setContent(priceItem.getContent());
                dialog.setInputType(1);
                dialog.setOnEditCallback(new EditDialog.OnEditCallback() {

                    @Override
                    public void callback(Dialog dialog, String name) {
                        priceItem.setContent(name);
                        // A returned text equal to the placeholder label counts as no price. It is
                        // still shown in the item, but neither the sale flag nor sharePrice is
                        // set.
                        if (!name.equals(getResources().getString(R.string.price))) {
                            shareFlag = getResources().getString(R.string.sale_flag);
                            sharePrice = name;
                        }
                    }
                    @Override
                    public void onCancel(Dialog dlg) {
                        ((BaseActivity) CommoditySharePublishActivity.this).onCancel(dlg);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 获取七牛token
     */
    private void requestConfig() {
        // Stores the handler in the shared requestAdapter field. When the response text arrives,
        // it is kept and the slots are drawn for the first time through onRequestFinished.
        requestAdapter = new RequestFinishedAdapter() {
            @Override
            protected void handleDto(String json) {
                imageBasePath = json;
                onRequestFinished();
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getUploadToken(
                CommoditySharePublishActivity.this, requestAdapter,
                jObject);
    }

    /**
     * 收集所有图片路径
     */
    private void collectImageJson() {

        // Builds one object per entry in the form {url: upload key, tag: [{diary_tag_id, left,
        // top}, ...]}. The tag array is added only when the entry has tags. A single entry without
        // a key aborts the whole publish with a toast, so nothing is sent until every upload has
        // reported back.
        JSONArray imgJSArray = new JSONArray();
        for (int index = 0; index < selectedImages.size(); index++) {

            QiNiuUploadImageView imageView = ((QiNiuUploadImageView) findViewById(imageViewIds[index]));
            String filePath = selectedImages.get(index).getQnUrl();
            if (TextUtils.isEmpty(filePath)) {
                showToast(getString(R.string.file_uploading_wait));
                return;
            }
            JSONObject bit = new JSONObject();
            try {
                bit.put("url", filePath);
                List<TipsBean> tags = selectedImages.get(index).getTag();
                if (tags != null && tags.size() > 0) {
                    JSONArray tagArray = new JSONArray();
                    for (int j = 0; j < tags.size(); j++) {
                        JSONObject tag = new JSONObject();
                        TipsBean bean = tags.get(j);
                        tag.put("diary_tag_id", bean.getDiary_tag_id());
                        tag.put("left", bean.getLeft());
                        tag.put("top", bean.getTop());
                        tagArray.put(tag);
                    }
                    bit.put("tag", tagArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imgJSArray.put(bit);
        }
        publishPost(imgJSArray);
    }

    /**
     * 发帖
     */
    private void publishPost(JSONArray imgJSArray) {
        // Has three outcomes. With no pictures and no text, a notice dialog is shown. With content
        // but no share flag and no price, a different notice is shown. Otherwise the post is sent.
        String content = contentEdit.getText().toString();
        if (imgJSArray.length() == 0 && TextUtils.isEmpty(content)) {
            Dialog dialog = createSimpleOkDialog(R.string.confirm, new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }, getResources().getString(R.string.what_fuck_the_thing));
            dialog.show();
        } else {
            //分享标示与价格不能都为空
            if (TextUtils.isEmpty(shareFlag)&&TextUtils.isEmpty(sharePrice)) {
                Dialog dialog = createSimpleOkDialog(R.string.confirm, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }, getResources().getString(R.string.no_share_flag));
                dialog.show();
            }else {
                // Disabled so a second tap cannot send the post twice while the request is
                // pending. onShowTips enables it again.
                rightButton.setEnabled(false);

                RequestFinishedAdapter requestFinishedAdapter = new RequestFinishedAdapter() {
                    @Override
                    protected void handleDto(String json) {
                        // On success the slots are only redrawn; the screen stays open.
                        onRequestFinished();
                    }

                    @Override
                    protected void onShowTips(TipsDto tipsDto) {
                        // When the base class reports tips, the screen is closed and the button
                        // re-enabled.
                        finish();
                        rightButton.setEnabled(true);

                    }
                };


                // category is fixed at "1", and the location fields and ip go out empty.
                // share_flag and share_price come from the mode controls; for example, a sale at
                // 20 sends the sale flag with "20".
                JSONObject obj = new JSONObject();
                try {
                    obj.put("courtyard_id", courtyardId);
                    obj.put("category", "1");
                    obj.put("content", content);
                    obj.put("file", imgJSArray);
                    obj.put("longitude", "");
                    obj.put("latitude", "");
                    obj.put("place", "");
                    obj.put("ip", "");
                    obj.put("share_flag", shareFlag);
                    obj.put("share_price", sharePrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiRequests.publishEntry(
                        CommoditySharePublishActivity.this, requestFinishedAdapter, obj);
            }
        }
    }

    /** A request came back: the image slots are drawn with what is picked so far. */
    public void onRequestFinished() {
        refreshImageViews(0, selectedImages);
    }

    /**
     * Walks the slots from startPosition to the last one. A slot below the list size shows its
     * entry and gets delete and upload callbacks. The slot at exactly the list size becomes the
     * add button, but only when there are fewer than nine entries and pickType is 1. Later slots
     * are hidden. For example, three entries from 0 give media in slots 0 to 2, the add button in
     * slot 3, and slots 4 to 8 hidden. diaryEntry is then rebuilt from the whole list.
     */
    private void refreshImageViews(int startPosition, List<ImageBean> images) {
        if (images != null && images.size() > 0) {
            for (int i = startPosition; i < imageViewIds.length; i++) {
                QiNiuUploadImageView curImageView = ((QiNiuUploadImageView) findViewById(imageViewIds[i]));

                if (i < images.size()) {
                    String path = images.get(i).getUrl();
                    String qnUrl = images.get(i).getQnUrl();
                    String width = images.get(i).getWidth();
                    String height = images.get(i).getHeight();
                    curImageView.setImageData(imageBasePath, path, width, height, qnUrl, R.drawable.bg_default_rectangle, FileUtils.IMAGE_DIR);
                    curImageView.setVisibility(View.VISIBLE);
                    // Stores the slot index as the tag that imageClickListener reads back. It is
                    // rewritten on every redraw, so it keeps matching list positions after a
                    // removal.
                    curImageView.setTag(i);
                    //该点击事件是移除图片使用
                    curImageView.setOnClickListener(imageClickListener);
                    curImageView.setOnImageOpListener(new QiNiuUploadImageView.OnImageOpListener() {
                        @Override
                        public void onDelete(int position) {
                            confirmDelete(position);
                        }

                        @Override
                        public void onUploaded(int position, String key) {
                            // Checks the reported position against the current list size before
                            // storing the key as QnUrl, which is the value collectImageJson
                            // requires.
                            if (position < selectedImages.size()) {
                                selectedImages.get(position).setQnUrl(key);
                            }
                        }
                    });
                } else if (i == images.size()) {
                    if (images.size() < 9 && pickType == 1) {//小于9张时显示添加按钮
                        curImageView = ((QiNiuUploadImageView) findViewById(imageViewIds[images.size()]));
                        curImageView.setImageData(imageBasePath, "", "", "", "", R.drawable.icon_add, FileUtils.IMAGE_DIR);
                        curImageView.setVisibility(View.VISIBLE);
                        //该点击方法是添加图片使用
                        curImageView.setOnClickListener(addImageListener);
                    }
                } else {
                    curImageView.setVisibility(View.GONE);
                }
            }
        } else {
            ((QiNiuUploadImageView) findViewById(imageViewIds[images.size() + 1])).setVisibility(View.GONE);
            // For an empty list, slot 0 becomes the add button whatever pickType is, and slot 1
            // has just been hidden.
            QiNiuUploadImageView curImageView = ((QiNiuUploadImageView) findViewById(imageViewIds[images.size()]));
            curImageView.setImageData(imageBasePath, "", "", "", "", R.drawable.icon_add, FileUtils.IMAGE_DIR);
            curImageView.setVisibility(View.VISIBLE);
            curImageView.setOnClickListener(addImageListener);
        }
        buildDiaryEntry(selectedImages);
    }

    private void buildDiaryEntry(List<ImageBean> images) {
        diaryEntry = new BabydiaryAllEntry();
        List<DiaryImage> imageList = new ArrayList<DiaryImage>();
        for (int i = 0; i < images.size(); i++) {
            ImageBean bean = images.get(i);
            DiaryImage image = new DiaryImage();
            //本地图片地址
            image.setUrl("file:////" + bean.getUrl());

            List<TipsBean> tipList = bean.getTag();
            ArrayList<DiaryTag> tags = new ArrayList<DiaryTag>();
            if (tipList != null) {
                for (int j = 0; j < tipList.size(); j++) {
                    TipsBean tip = tipList.get(j);
                    DiaryTag tag = new DiaryTag();
                    tag.setLeft(tip.getLeft());
                    tag.setOrien(tip.getOrien());
                    tag.setTag(tip.getTag());
                    tag.setTop(tip.getTop());
                    tags.add(tag);
                }
            }
            image.setTaglist(tags);
            imageList.add(image);
        }
        diaryEntry.setImagelist(imageList);
    }

    BabydiaryAllEntry diaryEntry;

    //点击图片删除
    private OnClickListener imageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the slot index that refreshImageViews stored.
            Number number = (Number) v.getTag();
            int clickTag = number.intValue();
            confirmDelete(clickTag);
        }
    };
    //	点击添加部分
    private OnClickListener addImageListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showPicker();
        }
    };

    /**
     * The entry is removed only after the user confirms; cancelling does nothing.
     */
    private void confirmDelete(final int position) {
        Dialog dialog = createSimpleOkCancelDialog(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeImage(position);
                    }
                }, R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                },
                R.string.sure_for_deleting, 0);
        dialog.show();
    }

    private void removeImage(int selPosition) {
        // Removing an entry shifts the later ones down by one, so every slot is redrawn from 0 to
        // keep slot tags and list positions aligned.
        selectedImages.remove(selPosition);
        refreshImageViews(0, selectedImages);
    }

    private void showPicker() {
        MediaPickDialog picker = new MediaPickDialog(this,
                R.style.default_custom_dialog, new MediaPickCallback()
                , pickType);
        picker.show();
    }

    private class MediaPickCallback implements OnMediaPickListener {

        @Override
        public void onPick(int pickMode) {
            openMediaChooser(pickMode);// 0图片 1视频 2语音
        }
    }

    /**
     * Stays 1 after album or video results. A voice result sets it to 2, which keeps the add slot
     * from appearing after the last entry.
     */
    private int pickType = 3;

    private void openMediaChooser(int pickMode) {
        switch (pickMode) {
            case 0: {
                Intent intent = new Intent(this, BabydiaryAlbumActivity.class);
                // The album receives the number of entries already picked.
                intent.putExtra("count", selectedImages.size());
                intent.putExtra("is_community", true);
                startActivityForResult(intent, REQUEST_ALBUM);
                break;
            }
            case 1: {
                Intent intent = new Intent(this, BabydiaryVedioActivity.class);
                intent.putExtra("is_community", true);
                intent.putExtra("diary_type", 3);
                startActivityForResult(intent, 10002);
                break;
            }
            case 2: {
                Intent intent = new Intent(this, BabydiaryVedioActivity.class);
                intent.putExtra("is_community", true);
                intent.putExtra("diary_type", 4);
                startActivityForResult(intent, 10003);
                break;
            }
        }
    }

    /**
     * Every result is first forwarded to the share API. Album and video results append a
     * serialized 'imagebean' and any 'list' paths, then redraw only from the old count onward,
     * since the earlier slots are unchanged. For example, two entries plus three new ones redraw
     * slots 2 to 8.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            int count = selectedImages.size();

            ImageBean imagebean = (ImageBean) data
                    .getSerializableExtra("imagebean");
            if (imagebean != null)
                selectedImages.add(imagebean);

            ArrayList<String> imageList = data.getStringArrayListExtra("list");
            if (imageList != null && imageList.size() > 0) {
                List<ImageBean> list = new ArrayList<ImageBean>();
                for (int i = 0; i < imageList.size(); i++) {
                    ImageBean image = new ImageBean();
                    image.setUrl(imageList.get(i));
                    list.add(image);
                }
                selectedImages.addAll(list);
            }
            pickType = 1;
            refreshImageViews(count, selectedImages);
        }
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            int count = selectedImages.size();
            ImageBean imagebean = (ImageBean) data
                    .getSerializableExtra("imagebean");
            if (imagebean != null)
                selectedImages.add(imagebean);

            ArrayList<String> imageList = data.getStringArrayListExtra("list");
            if (imageList != null && imageList.size() > 0) {
                List<ImageBean> list = new ArrayList<ImageBean>();
                for (int i = 0; i < imageList.size(); i++) {
                    ImageBean image = new ImageBean();
                    image.setUrl(imageList.get(i));
                    list.add(image);
                }
                selectedImages.addAll(list);
            }
            pickType = 1;
            refreshImageViews(count, selectedImages);
        }
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            // pickType takes the result's 'type'. If a path comes back, it is appended, pickType
            // becomes 2, and every slot is redrawn from 0.
            pickType = data.getIntExtra("type", 1);
            String voicePath = data.getStringExtra("url");
            if (!TextUtils.isEmpty(voicePath)) {
                ImageBean image = new ImageBean();
                image.setUrl(voicePath);
                selectedImages.add(image);
                pickType = 2;
                refreshImageViews(0, selectedImages);
            }
        }
    }

    /**
     * Consumes the back key so it goes through the same discard check as the on-screen back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // Leaves at once only when both the text and the media list are empty; otherwise it asks
        // before discarding.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && selectedImages.size() <= 0) {
            finish();
        } else {
            Dialog dialog = createSimpleOkCancelDialog(R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    },
                    getString(R.string.give_up_editing), 0);
            dialog.show();
        }
    }

    /**
     * Returns true when a permission request was started, and false when the camera was already
     * granted and the picker opened directly.
     */
    public boolean checkCameraPermission() {
        //获得摄像机的权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestMediaPermissions();
            return true;
        } else {
            showPicker();
            return false;
        }
    }

    private void requestMediaPermissions() {
        // When the system says a rationale is due for audio or camera, an indefinite Snackbar is
        // shown and the request is sent from its OK action. Both paths use request code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(linearLayoutParent, R.string.request_permission, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(CommoditySharePublishActivity.this, Constants.PERMISSIONS_MEDIA,
                                    0);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_MEDIA, 0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 2:
                // For codes 0 and 2, the picker opens only when exactly three results come back
                // and all are granted. Any other outcome shows a toast and closes the screen. Code
                // 4 is swallowed, and other codes go to the base class.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    Snackbar.make(linearLayoutParent, R.string.permissions_granted,
                            Snackbar.LENGTH_SHORT)
                            .show();
                    showPicker();
                } else {
                    showToast(R.string.permissions_not_granted);
                    finish();
                }
                break;
            case 4:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    ShowToNeighborDialog neighborDialog;

    /**
     * Saves the dialog's ll_shot view to a file, decodes it as the share image, and shares it to
     * the given platform. QZONE also gets a title, the text and a target url, and SINA gets a
     * title and the text. Nothing is shared when no file name comes back.
     */
    private void shareToPlatform(Dialog dialog, SHARE_MEDIA platform, String
            shareContent) {

        //设置图片
        LinearLayout ll_shot = (LinearLayout) dialog.findViewById(R.id.ll_shot);
        String fileName = imageHelper.saveViewToFile(this, ll_shot);
        if (!TextUtils.isEmpty(fileName)) {
            Bitmap image = BitmapFactory.decodeFile(fileName);
            UMImage thumb = new UMImage(this, image);
            shareAction = new ShareAction(this);
            shareAction.setPlatform(platform).setCallback(shareCallback).withMedia(thumb);
            if (platform == SHARE_MEDIA.QZONE
                    ) {
                shareAction.withTitle(getResources().getString(R.string.app_name));
                shareAction.withText(shareContent);
                shareAction.withTargetUrl(getResources().getString(R.string.share_url));

            }
            if (platform == SHARE_MEDIA.SINA) {
                shareAction.withTitle(getResources().getString(R.string.app_name));
                shareAction.withText(shareContent);
            }
            shareAction.share();
        }
    }

    LoginUtils imageHelper = new LoginUtils();

    private ShareAction shareAction;

    /**
     * Requests a token through the shared requestAdapter field, then uploads the file at path with
     * it.
     */
    private void requestUploadToken(final String path, final String tag) {
        requestAdapter = new RequestFinishedAdapter() {
            @Override
            protected void handleDto(String json) {
                String token = json;
                uploadImageFile(token, path, tag);
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getUploadToken(
                CommoditySharePublishActivity.this, requestAdapter,
                jObject);
    }

    /**
     * The storage key is the file's hash, computed with FileUtils.HASH_ALGORITHM, so identical
     * files get identical keys. A path that does not exist returns before any upload.
     */
    private void uploadImageFile(String token, String path, final String tag) {
        String key = "";
        try {
            File pic = new File(path);
            if (pic.exists()) {
                key = FileUtils.getFileHash(pic, FileUtils.HASH_ALGORITHM);
            } else {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LorvalioApplication.getApplication().getUploadManager().put(path, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
                    }
                }, null
        );
    }

    /**
     * Dismisses a dialog that is still showing before the activity goes away, so its window is not
     * left attached.
     */
    @Override
    protected void onDestroy() {
        if (neighborDialog != null && neighborDialog.isShowing()) {
            neighborDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A WEIXIN_FAVORITE result shows a collection message. Any other successful platform shows a
     * success message and then reports the share through submitShare with shareImageUrl and the
     * current text. Errors and cancels both show the failure message.
     */
    UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(CommoditySharePublishActivity.this, platform + " " + getResources().getString(R.string
                        .collection_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CommoditySharePublishActivity.this, platform + " " + getResources().getString(R.string
                        .share_success), Toast.LENGTH_SHORT).show();
                submitShare(shareImageUrl, contentEdit.getText().toString());
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CommoditySharePublishActivity.this, platform + " " + getResources().getString(R.string
                    .share_fail), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CommoditySharePublishActivity.this, platform + " " + getResources().getString(R.string
                    .share_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends a body of the form {file: [{url: imageurl}], content: update}. Both response handlers
     * are empty.
     */
    private void submitShare(String imageurl, String update) {
        requestAdapter = new RequestFinishedAdapter() {
            @Override
            protected void handleDto(String json) {

            }

            @Override
            protected void onShowTips(TipsDto tipsDto) {

            }

        };
        JSONObject jObject = new JSONObject();
        try {
            JSONArray cJSONArray = new JSONArray();
            JSONObject cJsonobj = new JSONObject();
            cJsonobj.put("url", imageurl);
            cJSONArray.put(cJsonobj);
            jObject.put("file", cJSONArray);
            jObject.put("content", update);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.shareEntry(this, requestAdapter,
                jObject);
    }

    /** The handler of the token and share requests just sent. */
    RequestFinishedAdapter requestAdapter;
}
