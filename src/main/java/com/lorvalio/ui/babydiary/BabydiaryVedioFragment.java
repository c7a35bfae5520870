/*
 * Camera screen fragment for a diary entry. It wires a CameraContainer to a photo shutter, a
 * press-and-hold record shutter, a flash cycle button and a camera switch button. A photo goes
 * through takePicture to onTakePictureEnd, which saves the bitmap and opens
 * BabyDiaryEditPhotoActivity. A video starts on touch down and ends on touch up or when the
 * container's time limit fires; stopRecord then opens BabydiaryEditActivity with the recorded
 * path. The host BabydiaryAddActivity receives mHandler in onAttach and switches between photo and
 * record mode by sending what values 3 and 4, and both editor paths finish the host after
 * launching.
 */
package com.lorvalio.ui.babydiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.utils.FileUtils;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;

public class BabydiaryVedioFragment extends BaseFragment implements
        View.OnClickListener, CameraContainer.TakePictureListener {

    /**
     * Public key and values for a capture type; the code in this class does not read them and
     * passes the literal 2 as "type" instead.
     */
    public static String VEDIO_TYPE = "vedio_type";
    public static int VEDIO_TYPE_PHOTO = 1;
    public static int VEDIO_TYPE_RECORED = 2;

    private CameraContainer mContainer;
    private ImageButton mRecordShutterButton;
    private ImageButton mCameraShutterButton;
    private TextView mFlashView;
    private ImageView mSwitchCameraView;

    /**
     * Tracks which shutter is shown; the init methods and the handler set it, and it is passed to
     * displayProgressbar.
     */
    private boolean mIsRecordMode = false;

    /**
     * Touch-down time of the last recording that was started; it stays zero until the first one,
     * and the touch handler maps that zero to Long.MAX_VALUE.
     */
    private long pressBackTime;
    private String diary_remind_id;
    /**
     * Path the container reports right after startRecord; it is sent as the "url" extra when a
     * recording is submitted.
     */
    private String vedioPath;
    private String mSaveRoot;

    /**
     * True from a successful startRecord until the next stopRecord, so a second ACTION_DOWN while
     * it is set starts nothing.
     */
    private boolean isRecording = false;

    /**
     * Labels shown next to the flash icon, one per mode in the onClick cycle.
     */
    private String FLASH_MODE_TEXT_ON = "打开";
    private String FLASH_MODE_TEXT_OFF = "关闭";
    private String FLASH_MODE_TEXT_AUTO = "自动";
    private String FLASH_MODE_TEXT_TORCH = "手电";

    /**
     * Puts the reminder id in the arguments so onCreateView can read it back; if no argument
     * bundle is set, the id becomes an empty string.
     */
    public static BabydiaryVedioFragment newInstance(String diary_remind_id){
        BabydiaryVedioFragment fragment = new BabydiaryVedioFragment();
        Bundle args = new Bundle();
        args.putString("diary_remind_id", diary_remind_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_babydiary_vedio,
                container, false);
        diary_remind_id = getArguments() != null ? getArguments().getString(
                "diary_remind_id", "") : "";
        
        new Camera.CameraInfo();
        // The camera count decides below whether the switch button is hidden, which happens with
        // fewer than two cameras.
        int cameraCount = Camera.getNumberOfCameras();

        mContainer = (CameraContainer) view.findViewById(R.id.container);

        // 锁定屏幕滑动
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE keeps move gestures from the container's own touch
                // handling, while down and up fall through because false is returned.
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_MOVE:
                    return true;
                }
                return false;
            }
        });

        mCameraShutterButton = (ImageButton) view
                .findViewById(R.id.btn_shutter_camera);
        mRecordShutterButton = (ImageButton) view
                .findViewById(R.id.btn_shutter_record);
        mSwitchCameraView = (ImageView) view
                .findViewById(R.id.btn_switch_camera);
        if (cameraCount < 2)
            mSwitchCameraView.setVisibility(View.GONE);
        
        mFlashView = (TextView) view.findViewById(R.id.btn_flash_mode);
        mCameraShutterButton.setOnClickListener(this);
        mFlashView.setOnClickListener(this);
        mSwitchCameraView.setOnClickListener(this);
        
        // When the container's maximum video time runs out, the recording is stopped and submitted
        // as if the user had released the button.
        mContainer
                .setOnVideoTimeFinishListener(new CameraContainer.OnVideoTimeFinishListener() {
                    @Override
                    public void onVideoFinish() {
                        mContainer.stopRunnable();
                        stopRecord(true);
                    }
                });

        mRecordShutterButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boolean isSubmit = true;
                int actionId = event.getAction();
                long time;
                // A zero pressBackTime means no recording has started yet; Long.MAX_VALUE makes
                // the difference from now huge, so that release is never judged too short.
                if (pressBackTime == 0) {
                    time = Long.MAX_VALUE;
                } else {
                    time = pressBackTime;
                }
                if (actionId == MotionEvent.ACTION_DOWN) {
                    if (!isRecording) {
                        pressBackTime = System.currentTimeMillis();
                        // The result of startRecord decides whether the recording state and button
                        // background change; on false the fragment stays idle.
                        isRecording = mContainer.startRecord();
                        vedioPath = mContainer.getVedioPath();
                        if (isRecording)
                            mRecordShutterButton
                                    .setBackgroundResource(R.drawable.btn_shutter_recording);
                    }
                } else if (actionId == MotionEvent.ACTION_UP) {
                    // recordings shorter than 3 seconds are discarded
                    if (Math.abs((time - System.currentTimeMillis())) < 3000) {
                        // For example, down at 10000 ms and up at 12500 ms gives 2500, which is
                        // below 3000, so the progress is reset and stopRecord(false) does not open
                        // the editor.
                        isSubmit = false;
                        mContainer.reInitProgress();
                        displayMsg("录制长度太短了，请录制长一些吧！");
                    }
                    // Every release runs stopRunnable and then stopRecord, even when no recording
                    // was started on the matching down.
                    mContainer.stopRunnable();
                    stopRecord(isSubmit);
                }
                // Returning false lets the button go on handling the event itself.
                return false;
            }
        });

        mSaveRoot = "test";
        mContainer.setRootPath(mSaveRoot);
        // Flash starts as AUTO, and the label set next matches it, so the cycle in onClick begins
        // from the state shown.
        mContainer.setFlashMode(CameraView.FlashMode.AUTO);

        setDrawableLeft(mFlashView, R.drawable.btn_flash_auto,
                FLASH_MODE_TEXT_AUTO);

        return view;
    }

    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
        case R.id.btn_shutter_camera:
            // The shutter is disabled until onTakePictureEnd turns it back on, which stops a
            // second capture while one is running; if saving throws, it is enabled again there too.
            mCameraShutterButton.setClickable(false);
            mContainer.takePicture(this);
            break;
        case R.id.btn_switch_camera:
            mContainer.switchCamera();
            break;
        case R.id.btn_flash_mode:
            // Flash cycles ON to OFF to AUTO to TORCH and back to ON, updating the icon and label
            // together; any other mode leaves both unchanged.
            if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
                mContainer.setFlashMode(CameraView.FlashMode.OFF);
                setDrawableLeft(mFlashView, R.drawable.btn_flash_off,
                        FLASH_MODE_TEXT_OFF);
            } else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                mContainer.setFlashMode(CameraView.FlashMode.AUTO);
                setDrawableLeft(mFlashView, R.drawable.btn_flash_auto,
                        FLASH_MODE_TEXT_AUTO);
            } else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                mContainer.setFlashMode(CameraView.FlashMode.TORCH);
                setDrawableLeft(mFlashView, R.drawable.btn_flash_torch,
                        FLASH_MODE_TEXT_TORCH);
            } else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                mContainer.setFlashMode(CameraView.FlashMode.ON);
                setDrawableLeft(mFlashView, R.drawable.btn_flash_on,
                        FLASH_MODE_TEXT_ON);
            }
            break;
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so it is first sized to its minimum
     * width and height and then placed left of the text.
     */
    private void setDrawableLeft(TextView view, int resId, String text) {
        Drawable cameraDrawable = getResources().getDrawable(
                resId);
        cameraDrawable.setBounds(0, 0,
                cameraDrawable.getMinimumWidth(),
                cameraDrawable.getMinimumHeight());
        view.setCompoundDrawables(cameraDrawable, null,
                null, null);
        view.setText(text);
    }

    /**
     * Shows the photo shutter, puts the container in mode 0 and calls stopRecord(false), so a
     * running recording ends without opening the editor.
     */
    private void initCameraMode() {
        mCameraShutterButton.setVisibility(View.VISIBLE);
        mRecordShutterButton.setVisibility(View.GONE);
        mIsRecordMode = false;
        mContainer.displayProgressbar(mIsRecordMode);
        mContainer.switchMode(0);
        stopRecord(false);
    }

    /**
     * Shows the record shutter and puts the container in mode 5; recording itself waits for a
     * touch down on that button.
     */
    private void initRecordMode() {
        mCameraShutterButton.setVisibility(View.GONE);
        mRecordShutterButton.setVisibility(View.VISIBLE);
        mIsRecordMode = true;
        mContainer.displayProgressbar(mIsRecordMode);
        mContainer.switchMode(5);
    }

    /**
     * Resets the recording flag and button, then stops the container. BabydiaryEditActivity is
     * opened with the id, path and type 2, and the host is finished, only when the returned bitmap
     * is non-null and isSubmit is true.
     */
    private void stopRecord(boolean isSubmit) {
        isRecording = false;
        mRecordShutterButton
                .setBackgroundResource(R.drawable.btn_shutter_record);
        Bitmap bitmap = mContainer.stopRecord(this);
        if (bitmap != null) {
            if (isSubmit) {
                Intent intent = new Intent(getActivity(), BabydiaryEditActivity.class);
                intent.putExtra("diary_remind_id", diary_remind_id);
                intent.putExtra("url",  vedioPath);
                intent.putExtra("type", 2);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onTakePictureEnd(Bitmap thumBitmap) {
        // Saves the bitmap under a millisecond-timestamp name in the Recored module path; a
        // capture at 123456 ms, for example, becomes 123456.jpg. Any exception on the way
        // re-enables the shutter and shows a retry message.
        try{
            PathConfigManager mPathConfigManager = new PathConfigManager();
            String photoNameString = System.currentTimeMillis() + ".jpg";
            String filepath = mPathConfigManager.getSavePathFromModule(getActivity(),
                    PathConfigManager.Module.Recored, photoNameString);
            FileUtils.saveBitmap(thumBitmap, filepath);
            
            mCameraShutterButton.setClickable(true);
            Intent intent = new Intent(getActivity(), BabyDiaryEditPhotoActivity.class);
            intent.putExtra("file_path", filepath);
            intent.putExtra("diary_remind_id", diary_remind_id);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            mCameraShutterButton.setClickable(true);
            displayMsg("照片保存失败，请重试！");
        }
    }

    /**
     * Required by TakePictureListener and left empty.
     */
    @Override
    public void onAnimtionEnd(Bitmap bm, boolean isVideo) {
    }

    /**
     * Messages from the host activity: what 3 selects photo mode, 4 selects record mode, and other
     * values are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 3:
                mIsRecordMode = false;
                initCameraMode();
                break;
            case 4:
                mIsRecordMode = true;
                initRecordMode();
                break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BabydiaryAddActivity, and any other activity throws
        // ClassCastException; the host gets mHandler so it can send mode switches.
        BabydiaryAddActivity mActivity = (BabydiaryAddActivity) activity;
        mActivity.setVedioHandler(mHandler);
    }
}
