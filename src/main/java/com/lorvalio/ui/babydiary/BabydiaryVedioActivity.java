/*
 * Full-screen camera screen that either takes a photo or records a video through CameraContainer
 * and returns the result to the caller. onStart posts the intent's diary_type to VedioHandler,
 * which switches to photo mode for 3 or record mode for 4, and 4 is the default. A photo passes
 * through onTakePictureEnd, where it is rotated, saved and announced to the media scanner. It is
 * then either returned directly or handed to BabyDiaryEditPhotoActivity, whose answer comes back
 * through onActivityResult. Videos are recorded while the record button is held, and both the
 * release and the time-limit listener end in returnVideoResult, with isSaving marking a recording
 * in progress.
 */
package com.lorvalio.ui.babydiary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.ui.base.BaseLandActivity;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.utils.BitmapUtils;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;

import java.io.File;

public class BabydiaryVedioActivity extends BaseLandActivity implements View.OnClickListener, CameraContainer.TakePictureListener {

    /*Camera container*/
    CameraContainer cameraContainer;

    private int diaryType;
    private String diaryRemindId;
    private String rootPath;
    /**
     * Passed when opening the photo editor and matched in onActivityResult to forward its answer.
     */
    private int requestCodeEdit = 10001;
    ImageButton recordButton;
    public static String VEDIO_TYPE_KEY = "vedio_type";
    public static int TYPE_PHOTO = 1;
    public static int TYPE_VIDEO = 2;
    /**
     * True only while startRecord has succeeded and the recording has not yet been ended through
     * returnVideoResult; it stops a second start and makes release do nothing when no recording is
     * running.
     */
    boolean isSaving = false;
    /**
     * Holds the time recording started, in milliseconds, not a length; the touch listener
     * subtracts it on release.
     */
    long videoDuration;
    String resultUrl;
    View rootLayout;
    private TextView flashModeText;
    private ImageView switchCameraButton;
    private ImageView closeButton;
    private TextView noticeText;
    private ImageButton shutterCameraButton;
    /**
     * Read from the application context when the activity object is built, before onCreate runs.
     */
    private String openText = LorvalioApplication.getApplication().getString(R.string.open);
    private String closeText = LorvalioApplication.getApplication().getString(R.string.close);
    private String autoText =   LorvalioApplication.getApplication().getString(R.string.auto);
    private String flashLightText =  LorvalioApplication.getApplication().getString(R.string.flash_light);

    boolean isCommunity = false;//是否来自大院
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_babydiary_vedio);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = findViewById(R.id.linearLayout_parent);
        diaryRemindId = getIntent().getStringExtra("diary_remind_id");
        // A missing extra gives 4, which VedioHandler turns into record mode.
        diaryType = getIntent().getIntExtra("diary_type", 4);
        System.out.println("diary_type = " + diaryType);
        isCommunity= getIntent().getBooleanExtra("is_community",false);

        int numberOfCameras = Camera.getNumberOfCameras();
        cameraContainer = (CameraContainer) findViewById(R.id.container);
        shutterCameraButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        recordButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // With only one camera there is nothing to switch to, so the button is hidden.
        if (numberOfCameras < 2) {
            switchCameraButton.setVisibility(View.GONE);
        }

        flashModeText = (TextView) findViewById(R.id.btn_flash_mode);
        noticeText = (TextView) findViewById(R.id.tv_notice);
		shutterCameraButton.setOnClickListener(this);
		flashModeText.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        cameraContainer.setOnVideoTimeFinishListener(new VideoTimeFinishListener(this));
        recordButton.setOnTouchListener(new ShutterTouchListener(this));

        rootPath = "test";


        cameraContainer.setRootPath(rootPath);


        // Starts in AUTO so that the flash cycle in onClick and the icon shown agree from the
        // start.
        cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
        setFlashIcon(flashModeText, R.drawable.btn_flash_auto, autoText);
    }
    /**
     * Built at field initialization on the main thread, so the handler uses the main looper and
     * its mode changes run on the UI thread.
     */
    public Handler handler2 = new VedioHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the mode is applied again whenever the screen comes back; values
        // other than 3 and 4 leave it unchanged.
        handler2.sendEmptyMessage(diaryType);

    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_camera:
                cameraContainer.switchCamera();
                break;
            case R.id.btn_flash_mode:
                // Each tap moves the flash one step through ON, OFF, AUTO, TORCH and back to ON;
                // from the initial AUTO, taps give TORCH, ON, OFF and then AUTO again.
                if(cameraContainer.getFlashMode() == CameraView.FlashMode.ON){
                    cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                    setFlashIcon(flashModeText,R.drawable.btn_flash_off,closeText);

                }else if(cameraContainer.getFlashMode() == CameraView.FlashMode.OFF){
                    cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                    setFlashIcon(flashModeText,R.drawable.btn_flash_auto,autoText);

                }else  if(cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO){
                    cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                    setFlashIcon(flashModeText,R.drawable.btn_flash_torch,flashLightText);

                }else if(cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH){
                    cameraContainer.setFlashMode(CameraView.FlashMode.ON);
                    setFlashIcon(flashModeText,R.drawable.btn_flash_on,openText);

                }
                break;
            case R.id.btn_shutter_camera:
                cameraContainer.takePicture(this);
                // Blocks further shots until onTakePictureEnd makes the button clickable again; if
                // saving throws before that, it stays blocked.
                shutterCameraButton.setClickable(false);
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void setFlashIcon(TextView textView,int drawableId,String showText){
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses the bounds as given, so they are set from the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        // The label is cleared, so the button shows only the icon.
        textView.setText("");

    }

    final void showCameraMode() {

        shutterCameraButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        noticeText.setVisibility(View.GONE);
        isRecording = false;
        cameraContainer.setRecordMode(isRecording);
        cameraContainer.setZoom(0);
        // Stops any running recording without returning a result, because success is false.
        returnVideoResult(false);
    }

    final void showRecordMode() {

        shutterCameraButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.VISIBLE);
        isRecording = true;
        cameraContainer.setRecordMode(isRecording);
        cameraContainer.setZoom(0);
    }

    private void returnVideoResult(boolean isSuccess) {
        isSaving = false;
        // A result is returned only when stopRecord gives a non-null value and the caller reported
        // success; isSaving is cleared in every case.
        if (cameraContainer.stopRecord(this) != null) {
            if(isSuccess) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("url", resultUrl);
                // Type 2 equals TYPE_VIDEO and tells the caller that url is a video path.
                resultIntent.putExtra("type", 2);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    boolean isRecording = false;

    @Override
    public void onBitmapResult(Bitmap bitmap, boolean success) {
    }

    @Override
    public void onTakePictureEnd(Bitmap bitmap, int orientationDegree) {


        System.out.println("onTakePictureEnd");
        try {
            // The file name is the current time in milliseconds with a .jpg ending, placed in the
            // module's path.
            String path = new PathConfigManager().getModulePath(this,
                PathConfigManager.Module.Recored, System.currentTimeMillis() + ".jpg");

        Matrix matrix = new Matrix();
        matrix.preRotate(orientationDegree);

        // Makes a rotated copy using orientationDegree, so the saved picture is upright; the last
        // argument turns on filtering.
        Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        BitmapUtils.saveBitmap(b2, path);
        Uri localUri = Uri.fromFile(new File(path));
        // Asks the media scanner to index the new file so that galleries can see it.
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        sendBroadcast(localIntent);
        shutterCameraButton.setClickable(true);
        if(isCommunity){
            ImageBean imagebean = new ImageBean();
            imagebean.setUrl(path);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("imagebean", imagebean);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();

        }else{
            Intent intent = new Intent(BabydiaryVedioActivity.this,BabyDiaryEditPhotoActivity.class);
            intent.putExtra("file_path",path);
            startActivityForResult(intent,requestCodeEdit);
        }
    } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer from the editor that carries an imagebean is passed on; anything else
        // leaves the camera open.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeEdit) {
                ImageBean imagebean = (ImageBean) data.getSerializableExtra("imagebean");
                if (imagebean != null) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imagebean", imagebean);
                    i.putExtras(bundle);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        }
    }

    /**
     * Returns false when both audio and camera permission are granted; otherwise it starts a
     * request and returns true, which makes the touch listener skip recording.
     */
    public boolean createLoadingDialog() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        requestCameraPermission();
        return true;
    }

    private void requestCameraPermission() {
        // If a rationale should be shown, a snackbar explains and its OK repeats the request;
        // otherwise the request goes out directly with code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
            Snackbar.make(rootLayout, R.string.request_permission, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new PermissionSnackbarListener(this)).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    Constants.PERMISSIONS_CAMERA,
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 2: {
                // Needs exactly three results, all granted, so Constants.PERMISSIONS_CAMERA must
                // hold three permissions; any other length or any denial shows the dialog and
                // finishes.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, R.string.permissions_granted, Snackbar.LENGTH_SHORT).show();
                } else {
                    createSingleButtonDialog(R.string.ok, null, R.string.permissions_not_granted, 0).show();
                    finish();
                }
                break;
            }

            case 4: {
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Message 3 switches the screen to taking photos, 4 to recording videos.
     */
    static class VedioHandler extends Handler {
        private final BabydiaryVedioActivity activity;

        VedioHandler(BabydiaryVedioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    activity.showCameraMode();
                    break;
                case 4:
                    activity.showRecordMode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hold the record button to record; releasing it ends the clip. Clips shorter than three
     * seconds are dropped, longer ones are returned as the result.
     */
    static class ShutterTouchListener implements View.OnTouchListener {
        private final BabydiaryVedioActivity activity;

        ShutterTouchListener(BabydiaryVedioActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event so that the button receives the whole gesture,
            // including the UP or CANCEL that ends the recording.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While a permission is missing, the press is consumed without recording.
                    if (activity.createLoadingDialog()) {
                        return true;
                    }
                    if (!activity.isSaving) {
                        // The path is read just after starting so it belongs to this recording;
                        // the start time is taken even if the start failed.
                        activity.isSaving = activity.cameraContainer.startRecord();
                        activity.resultUrl = activity.cameraContainer.getVedioPath();
                        activity.videoDuration = System.currentTimeMillis();
                        if (activity.isSaving) {
                            activity.recordButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (activity.isSaving) {
                        activity.recordButton.setBackgroundResource(R.drawable.btn_shutter_record);
                        activity.cameraContainer.stopRunnable();
                        // Example: a release 2500 ms after the press is too short, so progress is
                        // reset, a toast is shown and the recording is stopped without a result;
                        // 3000 ms or more returns it.
                        if (System.currentTimeMillis() - activity.videoDuration < 3000) {
                            activity.cameraContainer.reInitProgress();
                            activity.showToast(activity.getString(R.string.diary_video_too_short));
                            activity.returnVideoResult(false);
                        } else {
                            activity.returnVideoResult(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * The recording reached its time limit: it ends and is returned.
     */
    static class VideoTimeFinishListener implements CameraContainer.OnVideoTimeFinishListener {
        private final BabydiaryVedioActivity activity;

        VideoTimeFinishListener(BabydiaryVedioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onVideoFinish() {
            // Stops the progress updates before ending, so a result is returned even while the
            // button is still held.
            activity.cameraContainer.stopRunnable();
            activity.returnVideoResult(true);
        }
    }

    /**
     * The permission explanation's OK asks for the camera permissions again.
     */
    static class PermissionSnackbarListener implements View.OnClickListener {
        private final BabydiaryVedioActivity activity;

        PermissionSnackbarListener(BabydiaryVedioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses request code 0, the same as the direct request, so the answer is handled by the
            // same case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, Constants.PERMISSIONS_CAMERA, 0);
        }
    }
}
