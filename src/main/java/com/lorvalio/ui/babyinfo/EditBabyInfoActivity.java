/*
 * Lets the user edit a child's profile (portrait, name, birthday, gender and relationship) and
 * submit it to the server. The BabyBean passed in the intent fills the form, and each widget
 * writes its change straight back into that bean; submit checks the bean and turns it into the
 * JSON for the modify-child request. The portrait goes through a chain of activity results:
 * gallery or camera, then a crop activity, then the cropped bitmap is saved to a file, a Qiniu
 * upload token is fetched and the file is uploaded, and the returned key becomes the bean's
 * portrait. When the intent's ishold flag is set, the left button is hidden and the back key is
 * swallowed, so the screen closes only after a successful submit.
 */
package com.lorvalio.ui.babyinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.BabyBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.utils.ImageTools;
import com.lorvalio.ui.utils.ScreenUtils;
import com.lorvalio.ui.widget.selector.DatePicker;
import com.lorvalio.ui.widget.selector.DatePickerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBabyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult dispatches on them: camera
     * capture, gallery pick, then the crop result that carries the bitmap.
     */
    private final int PHOTOHRAPH_HEAD = 10012;// 拍摄图片
    private final int PHOTOZOOM_HEAD = 10022;
    private final int PHOTORESOULT = 10032;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private ImageView iv_header;
    private RelativeLayout rl_head;
    private TextView tv_name,tv_birthday;
    private RadioGroup radioGroupBabyGender,radioGroupRalationship;
    private RadioButton radioButtonBoy,radioButtonGirl,radioButtonUnknown,radioButtonFather,radioButtonMother;

    /**
     * Path the camera writes its photo into. It is set to an empty string when the gallery is
     * chosen, and it is read back in onActivityResult for PHOTOHRAPH_HEAD.
     */
    private String tempfile;
    /**
     * Target file name for the cropped image. Tapping the portrait row sets it to tempPhotoName,
     * and saveImageBitmap does nothing while it is null.
     */
    private String photoName = null;
    private String tempPhotoName = "head.jpg";
    private JSONObject jsonObjectBaby;
    /**
     * Holds the form state. The radio listeners, the name dialog, the date picker and the upload
     * callback all write here, and onCreate replaces this instance with the intent's bean.
     */
    private BabyBean babyBean = new BabyBean();
    private DisplayImageOptions option;
    private ImageLoader mImageLoadering;	
    private PathConfigManager pathmag = new PathConfigManager();
    private ImageTools imageTools = new ImageTools();
    /**
     * When true, the user cannot leave without submitting: the left button is hidden and onKeyDown
     * consumes the back key.
     */
    private boolean ishold;
    EditDialog editDialog;
    DatePickerDialog datePickerDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept across recreation because the activity can be destroyed while the camera or gallery
        // is in front. onActivityResult then still needs the capture path and the file name.
        outState.putString("tempfile", tempfile);
        outState.putString("photoName", photoName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView, or Android throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_baby_info);
        this.setTitleInfo(R.string.title_activity_edit_babyinfo);

        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.relativelayout_name).setOnClickListener(this);
        findViewById(R.id.relativelayout_birthday).setOnClickListener(this);

        if (savedInstanceState != null) {
            tempfile = savedInstanceState.getString("tempfile");
            photoName = savedInstanceState.getString("photoName");

        }

        iv_header = (ImageView) this.findViewById(R.id.iv_header);

        rl_head = (RelativeLayout)this.findViewById(R.id.rl_head);
        rl_head.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
        option = LorvalioApplication.getApplication().circleOptions(
                R.drawable.icon_head_male);


        radioButtonBoy = (RadioButton) findViewById(R.id.radiobutton_boy);
        radioButtonGirl = (RadioButton) findViewById(R.id.radiobutton_girl);
        radioButtonUnknown = (RadioButton) findViewById(R.id.radiobutton_unknown);

        radioButtonFather = (RadioButton) findViewById(R.id.radiobutton_father);
        radioButtonMother = (RadioButton) findViewById(R.id.radiobutton_mother);

        radioGroupBabyGender = (RadioGroup) findViewById(R.id.radiogroup_gender);
        // Maps the checked gender button to the bean's sex code: boy 1, girl 2, unknown 0. The
        // listener reads the babyBean field when it fires, so it keeps writing into the bean
        // installed later in onCreate.
        radioGroupBabyGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radiobutton_boy:
                        babyBean.setSex(1);
                        break;
                    case R.id.radiobutton_girl:
                        babyBean.setSex(2);
                        break;
                    case R.id.radiobutton_unknown:
                        babyBean.setSex(0);
                        break;
                    default:
                        break;
                }
            }
        });

        radioGroupRalationship = (RadioGroup) findViewById(R.id.radiogroup_relationship);
        // Maps the checked relationship button to the bean's relation code: father 1, mother 2.
        radioGroupRalationship.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radiobutton_father:
                        babyBean.setRelation(1);
                        break;
                    case R.id.radiobutton_mother:
                        babyBean.setRelation(2);
                        break;
                    default:
                        break;
                }
            }
        });

        if (this.getIntent() != null) {
            // The listeners already exist at this point. Checking buttons below fires them again,
            // and they write the same codes back into this bean.
            babyBean = (BabyBean) this.getIntent().getSerializableExtra("bean");
            if (babyBean != null) {
                //设置头像图片
                if (!TextUtils.isEmpty(babyBean.getPortrait()))
                    mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(babyBean.getPortrait()),
                            iv_header, option);

                tv_name.setText(babyBean.getName());
                tv_birthday.setText(babyBean.getBirthday());
                // A sex value outside 0..2 leaves all three gender buttons unchecked, and the bean
                // keeps that value.
                switch (babyBean.getSex()) {
                    case 0:
                        radioButtonUnknown.setChecked(true);
                        break;
                    case 1:
                        radioButtonBoy.setChecked(true);
                        break;
                    case 2:
                        radioButtonGirl.setChecked(true);
                        break;
                    default:
                        break;
                }

                switch (babyBean.getRelation()) {
                    case 1:
                        radioButtonFather.setChecked(true);
                        break;
                    case 2:
                        radioButtonMother.setChecked(true);
                        break;
                    default:
                        break;
                }

            } else {
                // Without a passed bean, the form starts from a fresh, empty BabyBean.
                babyBean = new BabyBean();
            }

            ishold = this.getIntent().getBooleanExtra("ishold", false);
            if (ishold) {
                findViewById(R.id.left_btn).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            // 提交宝贝信息
            case R.id.btn_submit:
                // Checks run in order: portrait, then name, then birthday. The first missing one
                // shows a prompt, and break leaves the switch before any request is sent. A
                // portrait exists only after an upload completes, so a submit right after picking
                // a photo can still be rejected.
                try {
                    if(TextUtils.isEmpty(babyBean.getPortrait())) {
                        displayMsg("请上传宝贝头像！");
                        break;
                    } else if (babyBean.getName() == null ||TextUtils.isEmpty(babyBean.getName().trim())) {
                        displayMsg("请填写宝贝姓名！");
                        break;
                    } else if(babyBean.getBirthday() == null ||TextUtils.isEmpty(babyBean.getBirthday().trim())) {
                        displayMsg("请选择宝贝出生年月日！");
                        break;
                    } else {
                        jsonObjectBaby = new JSONObject();
                        // The account id comes from the logged-in account. user_child_id from the
                        // bean selects which child record the server modifies.
                        jsonObjectBaby.put("user_account_id",	LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
                        jsonObjectBaby.put("user_child_id", babyBean.getUser_child_id());
                        jsonObjectBaby.put("portrait", babyBean.getPortrait());
                        jsonObjectBaby.put("name", babyBean.getName().trim());
                        jsonObjectBaby.put("birthday", babyBean.getBirthday());
                        jsonObjectBaby.put("sex", babyBean.getSex());
                        jsonObjectBaby.put("relation", babyBean.getRelation());

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                requestAddBaby(jsonObjectBaby);
                break;
            // 设置头像
            case R.id.rl_head:
                // Marks the next crop as the portrait, so saveImageBitmap shows it, saves it as
                // head.jpg and uploads it.
                photoName = tempPhotoName;
                setHeadPhoto();
                break;
            case R.id.relativelayout_name:
                editDialog = new EditDialog(this);
                editDialog.setTitle(getResources().getString(R.string.baby_name));
                editDialog.setContent(tv_name.getText().toString());
                editDialog.setHint(getResources().getString(R.string.enter_baby_name));
                // Passes a limit of 5 to the dialog.
                editDialog.setLetterMaxCount(5);
                editDialog.setOKOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK copies the dialog text into both the label and the bean. Dismissing
                        // the dialog any other way leaves both unchanged.
                        tv_name.setText(editDialog.getContent());
                        babyBean.setName(editDialog.getContent());
                        ScreenUtils.hideSoftKeyboard(editDialog);
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
                break;
            case R.id.relativelayout_birthday:
                // Seeds the picker from the current label. An empty or unparsable label leaves the
                // calendar at today's date.
                String dateStr = tv_birthday.getText().toString();
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(dateStr.trim())) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = df.parse(dateStr);
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention the picker callback uses
                // below.
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String month;
                        // Pads to yyyy-MM-dd so the parser above can read the value again. For
                        // example, monthOfYear 8 becomes "09", 9 becomes "10", and dayOfMonth 5
                        // becomes "05".
                        if (monthOfYear < 9) {
                            month = "0" + (monthOfYear+1);
                        } else {
                            month = "" + (monthOfYear+1);
                        }

                        String day;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = "" + dayOfMonth;
                        }
                        tv_birthday.setText(year + "-" + month + "-" + day);
                        babyBean.setBirthday(year + "-" + month + "-" + day);
                    }

                }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 提交宝贝信息
     * @param jsonObject
     */
    private void requestAddBaby(JSONObject jsonObject) {
        // Stores the client in the inherited httpClient field. The inherited progress dialog is
        // shown while the request runs and is dismissed in onFinish.
        httpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
                if (!isFinishing() && null != progressDialog)
                    progressDialog.show();
            }

            @Override
            protected void onFinish() {
                onFinishedRefresh();
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                // A local broadcast tells other screens to reload child data, then the activity
                // closes. This is the only exit when ishold is set.
                displayMsg("宝贝信息编辑成功！");
                LocalBroadcastManager.getInstance(EditBabyInfoActivity.this).sendBroadcast(new Intent("BROADCAST_RECEIVER_BABY_REFRESH"));
                EditBabyInfoActivity.this.finish();
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                // On failure, the server's response text is shown and the form stays open, so the
                // user can retry.
                displayMsg(responseString);
            }
        };
        BmbHttpTools.A6_requestModifyChild(EditBabyInfoActivity.this, httpClient, jsonObject);
    }

    private void setHeadPhoto() {

        try {
            // Offers two sources. Each starts a different request code, and both results end in
            // startPhotoZoom.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle("上传照片");
            mBuilder.setItems(new String[] { "选择本地图片", "拍照" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    try {
                                        // An empty tempfile marks the gallery path. The picked
                                        // image URI arrives in the result intent instead.
                                        tempfile = "";
                                        // 手机系统相册
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                IMAGE_UNSPECIFIED);
                                        startActivityForResult(intent,
                                                PHOTOZOOM_HEAD);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        displayMsg("加载失败...");
                                    }
                                    break;
                                case 1:
                                    try {
                                        // The camera writes the full-size photo to this file
                                        // through EXTRA_OUTPUT, rather than returning it in the
                                        // result intent.
                                        tempfile = pathmag.getSavePathFromModule(EditBabyInfoActivity.this, PathConfigManager.Module.BabyInfo, "headtemp.jpg");
                                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        it.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(tempfile)));
                                        startActivityForResult(it,
                                                PHOTOHRAPH_HEAD);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        displayMsg("加载失败...");
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
            mBuilder.setNeutralButton("取消", null);
            mBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the camera, gallery or crop keeps the
        // current portrait.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTOHRAPH_HEAD) {
                // The camera result intent need not carry the image, so the photo is found again
                // through the saved tempfile.
                Uri uri = Uri.fromFile(new File(tempfile));
                startPhotoZoom(uri);
            }
            if (requestCode == PHOTOZOOM_HEAD) {
                Uri uri = data.getData();
                startPhotoZoom(uri);
            }
            if (requestCode == PHOTORESOULT) {
                // The crop activity returns the bitmap inline in the "data" extra, because
                // startPhotoZoom asks for return-data.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    saveImageBitmap(bitmap);
                }
            }
        }

    }

    /**
     * Launches the crop activity by its custom action, asking for a square 1:1 crop scaled to 320
     * by 320. The result comes back under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("lorvalio.crop.aciton");
        intent.putExtra("photo_uri", uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    private void saveImageBitmap(Bitmap bitmap) {
        // Only a portrait crop updates the header view. Its background drawable is cleared so the
        // placeholder does not show behind the round image.
        if (photoName != null && photoName.equals(tempPhotoName)) {
            iv_header.setBackgroundDrawable(null);
            iv_header.setImageBitmap(imageTools.toRoundBitmap(bitmap));
        }

        if (photoName != null) {
            // The file goes in the BabyInfo module folder under photoName, so each new portrait
            // overwrites the previous head.jpg.
            String path = pathmag.getSavePathFromModule(this, PathConfigManager.Module.BabyInfo, photoName);
            saveBitmap(bitmap, path);

            if (photoName.equalsIgnoreCase(tempPhotoName)) {
                // The upload starts only after the file is written, because uploadToQiNiu reads
                // the image from this path.
                requestToken(path);
            }
        }
    }

    private void requestToken(final String path) {
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                onFinishedRefresh();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The token is nested: the response's data field is itself a JSON string that is
                // parsed a second time. A missing token is passed on as an empty string, and a
                // parse error prints the trace and skips the upload.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    String data = jsonObject.optString("data", "");
                    JSONObject json_internal = new JSONObject(data);
                    String token = json_internal.optString("token", "");
                    uploadToQiNiu(token, path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);
            }
        };
        // Body of the token request, which carries a single fixed field.
        JSONObject json = new JSONObject();

        try {
            json.put("haha", "haha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.Global3_qiniuToken(this, httpClient, json);
    }

    private void uploadToQiNiu(String token, String path) {
        // The upload key is the MD5 of the file contents, so the same image always gets the same
        // key. If the file is missing, the method returns without uploading and the portrait stays
        // unchanged.
        String key = "";
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            key = FileUtils.getMd5ByFile(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LorvalioApplication.getApplication().getUploadManager().put(path, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // The callback's JSON carries the stored key. It is saved as the portrait,
                        // which submit sends and getQnImageUrl resolves. A null JSON is treated as
                        // a failed upload.
                        if (jsonObject != null) {
                            String qnHeaderUrl = jsonObject.optString("key", "");
                            babyBean.setPortrait(qnHeaderUrl);
                        } else
                            displayMsg("上传头像照片失败！");
                    }
                }, null);
    }

    private void saveBitmap(final Bitmap bitmap, String path) {
        File file = new File(path);
        // An existing file is deleted so the stream writes a fresh one. Otherwise the parent
        // directory is created if absent, but mkdir creates only that one level.
        if (file.exists()) { /** 如果文件存在 */
            file.delete();
        } else {
            String dir = path.substring(0, path.lastIndexOf("/"));
            File saveFile = new File(dir);
            if (!saveFile.exists()) {
                saveFile.mkdir();
            }
        }
        FileOutputStream outStreamz = null;
        try {
            outStreamz = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outStreamz != null) {
            // Writes a JPEG at quality 90. The finally block then recycles the caller's bitmap, so
            // it must not be drawn afterwards; saveImageBitmap sets the header image before
            // calling here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStreamz);
            try {
                outStreamz.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outStreamz != null) {
                    try {
                        outStreamz.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With ishold set, the back key is consumed so the screen cannot be closed; any other key,
        // or ishold false, goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && ishold ? true:super.onKeyDown(keyCode, event);
    }
}
