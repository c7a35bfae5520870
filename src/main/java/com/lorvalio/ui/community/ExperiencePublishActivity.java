/*
 * Lets the user write a short community post of up to 150 characters, attach up to nine pictures
 * or one video, and publish it. On start it takes any media passed in the intent and asks the
 * server for upload settings. Both outcomes of that request draw the nine image slots through
 * refreshImages. Each slot view reports an upload key through ImageOpListener, and the key is
 * stored on the matching ImageBean; publishing is refused until every entry has one. The images
 * list and the slot views share one index, so a removal redraws every slot from zero. Nested
 * static callback classes hold the activity and carry server, upload and share results back into
 * it.
 */
package com.lorvalio.ui.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.babydiary.BabydiaryAlbumActivity;
import com.lorvalio.ui.babydiary.BabydiaryVedioActivity;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.widgets.CustomEditText;
import com.lorvalio.ui.dialog.ShowToNeighborDialog;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.utils.NewlineFilter;
import com.lorvalio.ui.widget.MediaPickerDialog;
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
 * Serves as the click listener only for the title bar's back and publish buttons; image slots use
 * their own listener objects.
 */
public class ExperiencePublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the album picker; the other two pickers use 10002 and 10003 inline, and
     * onActivityResult must switch on the same three values.
     */
    private final static int albumRequestCode = 10001;
    private ShareAction shareAction;
    /**
     * Anchor view for the permission snackbars.
     */
    View parentLayout;

    /**
     * Used only to take the screenshot that shareImage sends.
     */
    LoginUtils screenshotHelper = new LoginUtils();
    /**
     * Picked media in slot order: entry i is drawn in imageViewIds[i], and its qnUrl, set once its
     * upload is reported, is what gets published.
     */
    ArrayList<ImageBean> images = new ArrayList<>();
    /**
     * Media mode: 1 means pictures and enables the add slot, and 2 is set after a video is picked.
     * onCreate replaces the initial 3 with the intent's "type" extra, which defaults to 1. The
     * value is also handed to MediaPickerDialog.
     */
    int imageType = 3;
    private String diaryRemindId;
    /**
     * Sent as "courtyard_id" when publishing; it is null if the extra is absent.
     */
    String courtyardId;
    /**
     * Holds the "token" from the upload-config answer and is handed to every slot's setImageData.
     * It stays null if that request fails.
     */
    String imageBasePath;
    /**
     * Dismissed in onDestroy if it is still showing.
     */
    ShowToNeighborDialog neighborDialog;
    /**
     * Rebuilt from images on every refreshImages call.
     */
    BabydiaryAllEntry diaryEntry;
    private boolean isSystem;
    /**
     * The nine slot views; a slot index equals the entry's index in images, which caps a post at
     * nine items.
     */
    private int[] imageViewIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,
            R.id.img6, R.id.img7, R.id.img8, R.id.img9};
    TextView rightButton;
    TextView numberText;
    private CustomEditText contentEdit;
    private int pickerType = 0x01;

    /**
     * Shared by the input's LengthFilter and ContentWatcher's countdown, so changing it changes
     * both.
     */
    int maxLength = 150;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate and setContentView, because a window feature can't be
        // requested once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_publish);
        findViewById(R.id.left_btn).setOnClickListener(this);
        setTitleInfo(R.string.edit_content);

        parentLayout = findViewById(R.id.linearlayout_parent);

        numberText = (TextView) findViewById(R.id.tv_num);
        diaryRemindId = getIntent().getStringExtra("diary_remind_id");
        courtyardId = getIntent().getStringExtra("courtyard_id");
        isSystem = getIntent().getBooleanExtra("system", false);

        contentEdit = (CustomEditText) findViewById(R.id.et_text);

        if (isSystem) {
            contentEdit.setHint("在这里填写内容哦！");
        }

        // 右上角发布内容按钮
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.release));
        rightButton.setOnClickListener(this);

        // The newline filter runs first, then the length cap of maxLength characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new NewlineFilter(this, "\n");
        filters[1] = new InputFilter.LengthFilter(maxLength);
        contentEdit.setFilters(filters);
        // Keeps numberText at the count of characters left.
        contentEdit.addTextChangedListener(new ContentWatcher(this));

        // 设置图片
        ArrayList<String> urlList = getIntent().getStringArrayListExtra("list");
        // Preselected pictures from the "list" extra become entries with only a local url; their
        // qnUrl is filled later by the slot's upload report.
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                ImageBean info = new ImageBean();
                info.setUrl(urlList.get(i));
                images.add(info);
            }
        }


        // A single ready-made entry may also be passed; it is appended after the list.
        ImageBean imageInfo = (ImageBean) getIntent().getSerializableExtra("imagebean");

        if(imageInfo != null) {
            images.add(imageInfo);
        }
        // The mode is set before any slot is drawn, so the add slot appears only when this extra
        // is 1 or missing.
        imageType = getIntent().getIntExtra("type", 1);
        // A video path passed as "url" is appended like any other entry.
        String videoPath = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(videoPath)) {
            ImageBean info = new ImageBean();
            info.setUrl(videoPath);
            images.add(info);
        }

        // Slots aren't drawn here: both outcomes of this request call refreshImages(0, images), so
        // on success the token is already stored when the slots get their data.
        requestUploadConfig();
    }


    /**
     * The back button goes through the same exit check as the hardware back key; the publish
     * button first checks that every upload has finished.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                confirmExit();
                break;
            case R.id.right_btn:

                collectUploadUrls();
                break;
        }
    }

    /**
     * Fetches upload settings with a body of one fixed pair; UploadConfigCallback handles the
     * answer.
     */
    private void requestUploadConfig() {
        httpClient = new UploadConfigCallback(this);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getUploadConfig(this, httpClient, requestData);
    }

    /**
     * Builds the "file" array with one object per entry in images order, e.g. [{"url": key, "tag":
     * [{"diary_tag_id", "left", "top"}]}]. The "tag" key is left out when an entry has no tags. If
     * any entry lacks its upload key, the loop stops, a wait toast shows and nothing is sent. An
     * empty images list yields an empty array.
     */
    private void collectUploadUrls() {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < images.size(); i++) {
            QiNiuUploadImageView itemView = (QiNiuUploadImageView) findViewById(imageViewIds[i]);
            String qnUrl = images.get(i).getQnUrl();
            if (TextUtils.isEmpty(qnUrl)) {
                showToast(getString(R.string.file_uploading_wait));
                return;
            }
            JSONObject path = new JSONObject();
            try {
                path.put("url", qnUrl);
                List<TipsBean> tags = images.get(i).getTag();
                if (tags != null && tags.size() > 0) {
                    JSONArray tagsArray = new JSONArray();
                    for (int j = 0; j < tags.size(); j++) {
                        JSONObject tagObject = new JSONObject();
                        TipsBean tipsBean = tags.get(j);
                        tagObject.put("diary_tag_id", tipsBean.getDiary_tag_id());
                        tagObject.put("left", tipsBean.getLeft());
                        tagObject.put("top", tipsBean.getTop());
                        tagsArray.put(tagObject);
                    }
                    path.put("tag", tagsArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(path);
        }

        publishDiary(jsonArray);
    }

    /**
     * A post needs either a file or some text. With an empty array and empty content, a one-button
     * dialog shows and no request is made.
     */
    private void publishDiary(JSONArray array) {

        String content = contentEdit.getText().toString();
        if (array.length() == 0 && TextUtils.isEmpty(content)) {
            createSimpleOkDialog(R.string.ok, null, "还没写这刻的想法呢").show();
            return;
        }

        // Disabled before the request so a second tap can't post twice; the same button is handed
        // to PublishCallback.
        rightButton.setEnabled(false);
        PublishCallback publishCallback = new PublishCallback(this);
        JSONObject md = new JSONObject();
        try {
            md.put("courtyard_id", courtyardId);
            // The category is fixed at "2" and the location fields are always sent as empty
            // strings; "file" is only added when there is at least one entry.
            md.put("category", "2");
            md.put("content", content);
            if (array.length() > 0) {
                md.put("file", array);
            }

            md.put("longitude", "");
            md.put("latitude", "");
            md.put("place", "");
            md.put("ip", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.publishPost(this, publishCallback, md);
    }


    public void afterInit() {

    }

    /**
     * Redraws slots from index type up to 8. A slot below data.size() shows that entry and gets
     * its position as its view tag. The slot at data.size() becomes the add button when fewer than
     * nine entries exist and imageType is 1. Every later slot is hidden. E.g. three pictures with
     * type 0 and imageType 1: slots 0–2 show them, slot 3 is the add button, and slots 4–8 are
     * gone. Passing the old size as type leaves earlier slots as they were drawn.
     */
    private void refreshImages(int type, List<ImageBean> data) {
        if (data != null && data.size() > 0) {
            for (int i = type; i < 9; i++) {
                final QiNiuUploadImageView itemView = (QiNiuUploadImageView) findViewById(imageViewIds[i]);
                if (i < data.size()) {
                    String path = data.get(i).getUrl();
                    String qnUrl = data.get(i).getQnUrl();
                    String width = data.get(i).getWidth();
                    String height = data.get(i).getHeight();
                    itemView.setImageData(imageBasePath, path, width, height, qnUrl, R.drawable.bg_default_rectangle, FileUtils.IMAGE_CACHE_DIR);
                    itemView.setVisibility(View.VISIBLE);
                    // ImageClickListener reads this position back; it only matches while images
                    // keeps the same order, hence the full redraw after a removal.
                    itemView.setTag(i);
                    itemView.setOnClickListener(imageClickListener);
                    // A new listener per slot; its onUploaded writes the key into images at the
                    // reported position.
                    itemView.setOnImageOpListener(new ImageOpListener(this));

                } else if (i == data.size()) {
                    // In video mode (imageType 2), or with nine entries, there is no add slot, so
                    // the post can't grow.
                    if (data.size() < 9 && imageType == 1) {
                        final QiNiuUploadImageView addView = (QiNiuUploadImageView) findViewById(imageViewIds[data.size()]);
                        addView.setImageData(imageBasePath, "", "", "", "", R.drawable.icon_add, FileUtils.IMAGE_CACHE_DIR);
                        addView.setVisibility(View.VISIBLE);
                        addView.setOnClickListener(addImageListener);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                } else {
                    itemView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no entries, slot 0 becomes the add button and slot 1 is hidden, whatever
            // imageType is.
            final QiNiuUploadImageView itemView = (QiNiuUploadImageView) findViewById(imageViewIds[data.size() + 1]);
            itemView.setVisibility(View.GONE);

            final QiNiuUploadImageView addView = (QiNiuUploadImageView) findViewById(imageViewIds[data.size()]);
            addView.setImageData(imageBasePath, "", "", "", "", R.drawable.icon_add, FileUtils.IMAGE_CACHE_DIR);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(addImageListener);

        }

        // Uses the images field rather than data; every caller passes images, so both are the same
        // list.
        buildDiaryEntry(images);

    }

    private void buildDiaryEntry(List<ImageBean> images) {

        diaryEntry = new BabydiaryAllEntry();
        List<BabydiaryAllEntry.DiaryImage> diaryImageList = new ArrayList<BabydiaryAllEntry.DiaryImage>();
        for (int i = 0; i < images.size(); i++) {
            ImageBean info = images.get(i);
            BabydiaryAllEntry.DiaryImage itemImage = new BabydiaryAllEntry.DiaryImage();
            itemImage.setUrl("file:////" + info.getUrl());
            List<TipsBean> tipList = info.getTag();
            ArrayList<BabydiaryAllEntry.DiaryTag> diaryTagArrayList = new ArrayList<BabydiaryAllEntry.DiaryTag>();
            if (tipList != null) {
                for (int j = 0; j < tipList.size(); j++) {
                    TipsBean item = tipList.get(j);
                    BabydiaryAllEntry.DiaryTag itemTag = new BabydiaryAllEntry.DiaryTag();
                    itemTag.setLeft(item.getLeft());
                    itemTag.setOrien(item.getOrien());
                    itemTag.setTag(item.getTag());
                    itemTag.setTop(item.getTop());
                    diaryTagArrayList.add(itemTag);
                }
            }

            itemImage.setTaglist(diaryTagArrayList);
            diaryImageList.add(itemImage);
        }

        diaryEntry.setImagelist(diaryImageList);

    }

    /**
     * Shared by all image slots; the position comes from each view's tag.
     */
    private View.OnClickListener imageClickListener = new ImageClickListener(this);


    /**
     * The add slot's tap goes through the camera permission check before the picker opens.
     */
    private View.OnClickListener addImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            checkCameraPermission();

        }
    };

    /**
     * Asks before deleting; only the OK button removes the entry at index.
     */
    private void confirmDeleteImage(final int index) {

        DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeImage(index);

            }
        };

        DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        createTwoButtonDialog(R.string.ok,
                deleteConfirmListener,
                R.string.cancel,
                deleteCancelListener
                , R.string.sure_for_deleting, 0).show();

    }

    /**
     * Removing an entry shifts later entries down by one, so all slots are redrawn from zero to
     * keep view tags equal to list indices. E.g. removing index 1 of four moves entry 2 into slot
     * 1, and with imageType 1 slot 3 becomes the add button.
     */
    private void removeImage(int i) {
        images.remove(i);
        refreshImages(0, images);
    }

    /**
     * The dialog is given imageType, and the index it reports is passed to openMediaPicker.
     */
    private void showPickerDialog() {

        Dialog pickerDialog = new MediaPickerDialog(this, R.style.default_custom_dialog, new MediaPickerDialog.MediaPickerListener() {
            @Override
            public void onPickerClick(int i, Dialog dialog) {

                dialog.dismiss();
                openMediaPicker(i);

            }
        }, imageType);

        pickerDialog.show();
    }

    /**
     * Index 0 opens the album with the current entry count. Indexes 1 and 2 open the recording
     * screen with diary_type 3 or 4. Each uses its own request code, which onActivityResult
     * switches on.
     */
    private void openMediaPicker(int m) {
        switch (m) {
            case 0:
                Intent intent = new Intent(ExperiencePublishActivity.this, BabydiaryAlbumActivity.class);
                intent.putExtra("count", images.size());
                intent.putExtra("is_community", true);
                startActivityForResult(intent, albumRequestCode);
                break;
            case 1:
                Intent intent2 = new Intent(ExperiencePublishActivity.this, BabydiaryVedioActivity.class);
                intent2.putExtra("is_community", true);
                intent2.putExtra("diary_type", 3);
                startActivityForResult(intent2, 10002);
                break;
            case 2:
                Intent videoIntent = new Intent(ExperiencePublishActivity.this, BabydiaryVedioActivity.class);
                videoIntent.putExtra("is_community", true);
                videoIntent.putExtra("diary_type", 4);
                startActivityForResult(videoIntent, 10003);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share library first, so share flows get their answers
        // whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case albumRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // lastCount is taken before appending so that refreshImages starts at the
                    // first new slot. E.g. two entries plus three returned paths: slots 2–4 get
                    // the new ones, slot 5 is the add button, and slots 6–8 are hidden.
                    int lastCount = images.size();

                    ImageBean imageInfo = (ImageBean) data.getSerializableExtra("imagebean");

                    if(imageInfo != null) {
                        images.add(imageInfo);
                    }

                    List<String> urlList = data.getStringArrayListExtra("list");
                    if (urlList != null && urlList.size() > 0) {
                        List<ImageBean> pathList = new ArrayList<>();
                        for (int i = 0; i < urlList.size(); i++) {
                            ImageBean path = new ImageBean();
                            path.setUrl(urlList.get(i));
                            pathList.add(path);
                        }
                        images.addAll(pathList);
                    }
                    // Any picture result switches to picture mode, which brings the add slot back.
                    imageType = 1;
                    refreshImages(lastCount, images);
                }
                break;
            // Handled exactly like the album result.
            case 10002:
                if (resultCode == Activity.RESULT_OK) {
                    int lastCount = images.size();

                    ImageBean imageInfo = (ImageBean) data.getSerializableExtra("imagebean");

                    if(imageInfo != null) {
                        images.add(imageInfo);
                    }

                    List<String> urlList = data.getStringArrayListExtra("list");
                    if (urlList != null && urlList.size() > 0) {
                        List<ImageBean> pathList = new ArrayList<>();
                        for (int i = 0; i < urlList.size(); i++) {
                            ImageBean path = new ImageBean();
                            path.setUrl(urlList.get(i));
                            pathList.add(path);
                        }
                        images.addAll(pathList);
                    }
                    imageType = 1;
                    refreshImages(lastCount, images);

                }
                break;
            case 10003:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned "type" is read first. A non-empty path then forces video mode 2
                    // and a full redraw, which drops the add slot. An empty path still changes
                    // imageType but leaves the slots as drawn.
                    imageType = data.getIntExtra("type", 1);
                    String videoPath = data.getStringExtra("url");
                    if (!TextUtils.isEmpty(videoPath)) {
                        ImageBean imageInfo = new ImageBean();
                        imageInfo.setUrl(videoPath);
                        images.add(imageInfo);
                        imageType = 2;
                        refreshImages(0, images);
                    }
                }
                break;


        }
    }

    /**
     * The back key is consumed and routed to confirmExit, so it never drops a draft without
     * asking; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean valueReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            valueReturn = true;
        } else {
            valueReturn = super.onKeyDown(keyCode, event);
        }

        return valueReturn;
    }


    /**
     * Leaves at once when there is no text and no entry; otherwise a give-up dialog asks, and only
     * its OK finishes.
     */
    private void confirmExit() {
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && images.size() <= 0) {
            finish();
            return;
        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                finish();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();

            }
        };

        createTwoButtonTextDialog(R.string.ok,
                confirmListener,
                R.string.cancel,
                cancelListener
                , getString(R.string.give_up_editing), 0).show();
    }

    /**
     * @ 检查相机使用权限
     */
    public boolean checkCameraPermission() {
        // Only the camera permission is checked here. When it is missing, a request starts and
        // true is returned; otherwise the picker opens at once and false is returned. The add slot
        // ignores the result.
        int permissionCheck = ActivityCompat.checkSelfPermission(ExperiencePublishActivity.this,
                Manifest.permission.CAMERA);
        boolean isChecking = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestMediaPermissions();
            isChecking = true;
        } else {
            showPickerDialog();
        }
        return isChecking;
    }

    /**
     * A rationale snackbar with an OK action is shown first when either the audio or the camera
     * permission was refused before. Either way the request uses code 0, which
     * onRequestPermissionsResult handles.
     */
    private void requestMediaPermissions() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ExperiencePublishActivity.this,
                Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(ExperiencePublishActivity.this,
                Manifest.permission.CAMERA)) {
            Snackbar.make(parentLayout, R.string.request_permission,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ActivityCompat.requestPermissions(ExperiencePublishActivity.this, Constants.CAMERA_PERMISSIONS, 0);
                }
            }).show();

        } else {
            // Camera permission have not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(ExperiencePublishActivity.this, Constants.CAMERA_PERMISSIONS, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 2:
                // Codes 0 and 2 need exactly three results, all granted, before the picker opens.
                // Any refusal shows a toast and closes the screen, losing the draft. Code 4 is
                // ignored, and other codes go to the base class.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(parentLayout, R.string.permissions_granted,
                            Snackbar.LENGTH_SHORT).show();

                    showPickerDialog();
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


    /**
     * Shares a screenshot of the dialog's ll_shot layout, and nothing is shared if no screenshot
     * path comes back. QZONE also gets the app name, the text and the share url; SINA gets the
     * name and the text; any other platform gets only the image. Results go to shareListener.
     */
    private void shareImage(Dialog loadingDialog, SHARE_MEDIA shareMedia, String content) {
        LinearLayout shotLayout = (LinearLayout) loadingDialog.findViewById(R.id.ll_shot);
        String screenshot = screenshotHelper.takeScreenshot(this, shotLayout);

        if (TextUtils.isEmpty(screenshot)) {
            return;
        }

        UMImage image = new UMImage(this, BitmapFactory.decodeFile(screenshot));
        shareAction = new ShareAction(this);
        shareAction.setPlatform(shareMedia).setCallback(shareListener).withMedia(image);
        if (shareMedia == SHARE_MEDIA.QZONE) {
            shareAction.withTitle(getResources().getString(R.string.app_name));
            shareAction.withText(content);
            shareAction.withTargetUrl(getResources().getString(R.string.share_url));

        } else if (shareMedia == SHARE_MEDIA.SINA) {
            shareAction.withTitle(getResources().getString(R.string.app_name));
            shareAction.withText(content);

        }

        shareAction.share();
    }

    /**
     * One listener serves every share.
     */
    UMShareListener shareListener = new ShareCallback(this);


    /**
     * Fetches upload settings again. On success, RequestWithFileUrlCallback stores the token and
     * posts fileUrl with content through submitFileContent, without uploading anything.
     */
    private void requestWithFileUrl(String fileUrl, String content) {
        httpClient = new RequestWithFileUrlCallback(this, fileUrl, content);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getUploadConfig(this, httpClient, requestData);
    }

    /**
     * Reads the local file as text and passes the path, that text, fileUrl and an
     * UploadImageCallback to the application's upload manager. A missing file returns without
     * uploading. If reading throws FileNotFoundException, the upload still goes ahead with an
     * empty string.
     */
    private void uploadFile(final String fileUrl, String filePath, final String content) {


        String strTxt = "";
        try {
            File txtFile = new File(filePath);
            if (!txtFile.exists()) {
                return;
            }

            strTxt = FileUtils.readFileToString(txtFile, FileUtils.charset);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        LorvalioApplication.getApplication().getUploadManager().put(filePath, strTxt, fileUrl,
                new UploadImageCallback(this, content), null);
    }


    /**
     * Posts {"file": [{"url": fileUrl}], "content": content}, and SubmitFileContentCallback
     * handles the answer. It is reached from RequestWithFileUrlCallback and UploadImageCallback.
     */
    private void submitFileContent(String fileUrl, String content) {
        httpClient = new SubmitFileContentCallback(this);
        JSONObject requestData = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", fileUrl);
            array.put(jsonObject);
            requestData.put("file", array);
            requestData.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postFileContent(this, httpClient, requestData);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, since a dialog still showing when its
        // activity is destroyed leaks its window.
        if (neighborDialog != null && neighborDialog.isShowing()) {
            neighborDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Counts down the characters left while the text is typed. */
    static class ContentWatcher implements TextWatcher {
        private final ExperiencePublishActivity activity;

        ContentWatcher(ExperiencePublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // E.g. 40 characters leave 110; Math.max keeps the count at zero or above.
            activity.numberText.setText(String.valueOf(Math.max(0, activity.maxLength - s.length())));
        }
    }

    /** Upload settings: the token is kept for the images' uploads and the image slots are drawn. */
    static class UploadConfigCallback extends BaseHttpClient {
        private final ExperiencePublishActivity activity;

        UploadConfigCallback(ExperiencePublishActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // The token is stored before the redraw, so the slot views get it with their data.
            activity.imageBasePath = CmntJson.data(responseString).getString("token");
            activity.refreshImages(0, activity.images);
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
            // Slots are still drawn on failure, with imageBasePath left as it was.
            activity.refreshImages(0, activity.images);
        }
    }

    /** Published: the experience list reloads and this screen closes. */
    static class PublishCallback extends CmntCallbacks.PublishCallback {
        PublishCallback(ExperiencePublishActivity activity) {
            // The same publish button that publishDiary disabled is handed to the shared base
            // callback.
            super(activity, activity.rightButton, "BROADCAST_RECEIVER_REFRESH_EXPERIENCE_LIST");
        }
    }

    /** A tap on a picked image offers to remove it (the slot's position is the view's tag). */
    static class ImageClickListener implements View.OnClickListener {
        private final ExperiencePublishActivity activity;

        ImageClickListener(ExperiencePublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag must be the Number that refreshImages set; only slots drawn with an entry
            // are given this listener.
            activity.confirmDeleteImage(((Number) v.getTag()).intValue());
        }
    }

    /** A picked image's slot: delete asks first; a finished upload gives the image its key. */
    static class ImageOpListener implements QiNiuUploadImageView.OnImageOpListener {
        private final ExperiencePublishActivity activity;

        ImageOpListener(ExperiencePublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDelete(int position) {
            activity.confirmDeleteImage(position);
        }

        @Override
        public void onUploaded(int position, String key) {
            // A report for a position outside images, e.g. after a removal shrank the list, is
            // ignored.
            if (position >= 0 && position < activity.images.size()) {
                activity.images.get(position).setQnUrl(key);
            }
        }
    }

    /** The share service's answer. */
    static class ShareCallback extends CmntCallbacks.ShareResult {
        ShareCallback(ExperiencePublishActivity activity) {
            super(activity);
        }
    }

    /** With the upload settings at hand the file's entry is posted with its text. */
    static class RequestWithFileUrlCallback extends BaseHttpClient {
        private final ExperiencePublishActivity activity;
        private final String fileUrl;
        private final String content;

        RequestWithFileUrlCallback(ExperiencePublishActivity activity, String fileUrl, String content) {
            this.activity = activity;
            this.fileUrl = fileUrl;
            this.content = content;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Overwrites imageBasePath with the new token before posting.
            activity.imageBasePath = CmntJson.data(responseString).getString("token");
            activity.submitFileContent(fileUrl, content);
        }
    }

    /** The file is on the image host: its entry is posted with the text. */
    static class UploadImageCallback implements UpCompletionHandler {
        private final ExperiencePublishActivity activity;
        private final String content;

        UploadImageCallback(ExperiencePublishActivity activity, String content) {
            this.activity = activity;
            this.content = content;
        }

        @Override
        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
            // A failed upload or a null info posts nothing.
            if (info != null && info.isOK()) {
                activity.submitFileContent(key, content);
            }
        }
    }

    /** The file's entry is posted. */
    static class SubmitFileContentCallback extends CmntCallbacks.MessageCallback {
        SubmitFileContentCallback(ExperiencePublishActivity activity) {
            super(activity);
        }
    }
}
