/*
 * Loads the photo named by an intent extra into a zoomable view and lets the user decorate it
 * through a three-page bottom pager of stickers, tags and filters. In tag mode, a tap on the image
 * stores an anchor point. Choosing an entry from a server-fetched, text-filtered list then places
 * a draggable tag view there and records the tag in saveList. New tag text is first posted to the
 * server and recorded once an id comes back. Drag limits come from the displayed bitmap's bounds,
 * which are computed after the image loads. The Next button packs the save path and saveList into
 * an ImageBean and asks the sticker fragment to save; its finish callback opens
 * BabydiaryEditActivity with that bean.
 */
package com.lorvalio.ui.babydiary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.ScreenUtils;
import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;
import com.xinlan.imageeditlibrary.editimage.view.CustomViewPager;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyDiaryEditPhotoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /*ImageBean Bean*/
    ImageBean imageBean;
    /**
     * Intent extra key holding the path of the photo to edit, read in getData and handed to
     * loadImage.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";

    /**
     * Mode values kept in mode; only MODE_TIPS changes behaviour here, since single taps on the
     * main image set the tag anchor only in that mode.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_STICKERS = 1;//贴纸模式
    public static final int MODE_TIPS = 2;//标签模式
    public static final int MODE_FILTER = 3;//滤镜模式
    public StickerView mStickerView;

    public BabyPhotoStirckerFragment mStirckerFragment;

    public BabyPhotoFilterListFragment mFliterListFragment;
    public BabyPhotoTipsFragment mTipsFragment;


    /**
     * Pager whose pages 0, 1 and 2 are the sticker, tag and filter fragments, matching
     * BottomGalleryAdapter.getItem and changeSelectedButton.
     */
    public CustomViewPager bottomGallery;
    public ImageViewTouch mainImage;
    private LoadImageTask mLoadImageTask;
    public String filePath;
    public String saveFilePath;
    public int mode = MODE_NONE;
    private BottomGalleryAdapter mBottomGalleryAdapter;
    /**
     * Bitmap currently shown; replaced by LoadImageTask and changeMainBitmap, which recycle the
     * previous one.
     */
    public Bitmap mainBitmap;
    public Bitmap mainOriginalBitmap;

    Button buttonSticker;
    Button buttonTips;
    Button buttonFilter;
    LinearLayout linearLayoutTips;
    EditText editTextTips;
    ListView listViewTips;
    /**
     * Tag category of the last list request, set by requestTipsList (person 1, tip 2, place 3 per
     * onClick) and sent with newly created tags.
     */
    public int tips_type = 1;
    //记录能显示出来的实际宽度
    int actualBitmapWidth;
    /**
     * Size in pixels of the bitmap as fitted inside mainImage, computed in
     * LoadImageTask.onPostExecute from the view's edges.
     */
    int actualBitmapHeight;

    /**
     * Drag limits for tag views: screen width and half the screen height until an image loads,
     * then the right and bottom edges of the displayed bitmap.
     */
    int workspaceWidth;
    int workspaceHeight;
    /*为标签添加触摸点对象*/
    FrameLayout framenLayoutTipWorkspace;
    ImageView previousImageview;
    RelativeLayout relativeLayoutTips;

    /**
     * Last single-tap position on mainImage in view coordinates, updated only while mode is
     * MODE_TIPS and used as the anchor for the next tag.
     */
    float x = 0.0f;
    float y = 0.0f;
    FrameLayout frameLayoutTipWorkspaceParent;
    /*为已经查询好的标签列表*/
    List<TipsBean> listTips = new ArrayList<TipsBean>();
    /**
     * Tags the list view currently shows; item click positions index into this list, so it must be
     * replaced together with the adapter.
     */
    List<TipsBean> queryListTips = new ArrayList<TipsBean>();
    /**
     * Tags to attach to the ImageBean when Next is pressed: chosen existing tags are added
     * directly, new ones only after the server returns an id.
     */
    List<TipsBean> saveList = new ArrayList<TipsBean>();

    /**
     * Number of tag views added; addTag refuses to add more once it reaches 10.
     */
    int tagTotalCount = 0;
    /**
     * Offset in dp applied to a tag view's margins so its pointer lands on the tapped point
     * instead of its top-left corner.
     */
    int tagOffset = 13;

    private int imageWidth, imageHeight;
    int mainImageWidth = 0;
    int mainImageHeight = 0;
    ImageView imageViewBack;
    TextView textViewNext;
    int screenHeight;
    int screenWidth;
    Context mContext;
    BabyPhotoTipsAdapter babyPhotoTipsAdapter;
    /**
     * Drag state shared by onTouch across one gesture: raw pointer position of the previous event
     * and the view's computed edges.
     */
    int lastX;
    int lastY;
    int left;
    int top;
    int right;
    int bottom;

    /**
     * Offset of the displayed bitmap's top-left corner inside mainImage; subtracted from tap
     * coordinates before a tag position is stored.
     */
    int workspaceLeft;
    int workspaceTop;

    private String diary_remind_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before getData because loading the image ends in onPostExecute, which uses
        // mainImage and overwrites the workspace defaults set in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_diary_edit_photo);
        initView(this);
        getData();
    }

    private void getData() {
        filePath = getIntent().getStringExtra(FILE_PATH);
        diary_remind_id = getIntent().getStringExtra("diary_remind_id");
        PathConfigManager pathConfigManager = new PathConfigManager();
        // Output file name is the current time in milliseconds plus .jpg, so each editing session
        // gets a fresh name.
        saveFilePath = pathConfigManager.getSavePathFromModule(this,PathConfigManager.Module.BabyDiary,System.currentTimeMillis()+".jpg");
        loadImage(filePath);
    }

    private void initView(Context context) {
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Decode bounds for the photo are two thirds of the screen; a 1080 x 1920 screen gives 720
        // x 1280.
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);

        imageViewBack = (ImageView) findViewById(R.id.left_btn);
        imageViewBack.setOnClickListener(this);
        textViewNext = (TextView) findViewById(R.id.right_btn);
        textViewNext.setOnClickListener(new ApplyBtnClick());

        buttonSticker = (Button) findViewById(R.id.button_sticker);
        buttonSticker.setOnClickListener(this);

        buttonTips = (Button) findViewById(R.id.button_tips);
        buttonTips.setOnClickListener(this);

        buttonFilter = (Button) findViewById(R.id.button_filter);
        buttonFilter.setOnClickListener(this);

        bottomGallery = (CustomViewPager) findViewById(R.id.bottom_gallery);
        // With three pages, a limit of 2 keeps every fragment alive while the user switches modes.
        bottomGallery.setOffscreenPageLimit(2);
        mBottomGalleryAdapter = new BottomGalleryAdapter(getSupportFragmentManager());
        //贴纸
        mStirckerFragment = BabyPhotoStirckerFragment.newInstance(this);
        // Called by the sticker fragment once it has saved; relies on ApplyBtnClick having filled
        // imageBean first.
        mStirckerFragment.setOnSaveImageListener(new BabyPhotoStirckerFragment.OnSaveImageListener() {
            @Override
            public void finish() {
                Intent intent = new Intent(BabyDiaryEditPhotoActivity.this, BabydiaryEditActivity.class);
                intent.putExtra("diary_remind_id", diary_remind_id);
                Bundle b = new Bundle();
                b.putSerializable("imagebean", imageBean);
                intent.putExtras(b);
                startActivity(intent);
                BabyDiaryEditPhotoActivity.this.finish();
            }
        });
        //滤镜
        mFliterListFragment = BabyPhotoFilterListFragment.newInstance(this);
        //标签
        mTipsFragment = BabyPhotoTipsFragment.newInstance(this);


        bottomGallery.setAdapter(mBottomGalleryAdapter);


        /*设置默认选中贴纸*/
        mode = MODE_STICKERS;
        // Starts in sticker mode on page 0, so the tag anchor is not set by taps until the tags
        // button is pressed.
        bottomGallery.setCurrentItem(0);


        /*标签添加所用到的对象*/
        frameLayoutTipWorkspaceParent = (FrameLayout) findViewById(R.id.framelayout_workspace_parent);
        framenLayoutTipWorkspace = (FrameLayout) findViewById(R.id.framenlayout_workspace);

        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        mainImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent e) {
                // Taps outside tag mode are left to the sticker and filter pages; here the tap
                // only records the anchor and reveals the category buttons.
                if (mode == MODE_TIPS) {
                    setX(e.getX());
                    setY(e.getY());
                    if (!relativeLayoutTips.isShown()) {
                        relativeLayoutTips.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Default limits used if a tag is dragged before the image has loaded.
        workspaceWidth = dm.widthPixels;
        workspaceHeight = dm.heightPixels / 2;

        mStickerView = (StickerView) findViewById(R.id.sticker_panel);
        /*隐藏和显示的显图*/
        linearLayoutTips = (LinearLayout) findViewById(R.id.linearlayout_tips);
        listViewTips = (ListView) findViewById(R.id.listview_tips);


        listViewTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Closes the category buttons, keyboard and list panel before placing the tag so
                // the workspace is visible again.
                hideTipsButtonGroup();
                ScreenUtils.hideSoftKeyboard(BabyDiaryEditPhotoActivity.this);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_bottom_out);
                linearLayoutTips.startAnimation(animation);
                linearLayoutTips.setVisibility(View.GONE);

                // Positions are stored relative to the bitmap's corner, while the tag view itself
                // is placed with the raw tap point.
                float x = getX() - workspaceLeft;
                float y = getY() - workspaceTop;
                queryListTips.get(position).setLeft("" + x);
                queryListTips.get(position).setTop("" + y);
                // When the filter found nothing, queryExistedTips returns a single synthetic
                // entry, so entry 0 is the one to create. Its text after the first six characters
                // is sent as the new tag.
                if (queryListTips.get(0).getTag().contains("添加标签")) {
                    addTag(queryListTips.get(0).getTag().substring(6), (int) getX(), (int) getY());
                    requestAddTips(queryListTips.get(0).getTag().substring(6), tips_type, queryListTips.get(0).getLeft(), queryListTips.get(0).getTop());
                    editTextTips.setText("");
                } else {
                    // Existing tag: drawn at the tap point and recorded with the position just
                    // written into its bean.
                    addTag(queryListTips.get(position).getTag(), (int) getX(), (int) getY());
                    saveList.add(queryListTips.get(position));
                }
            }
        });

        findViewById(R.id.button_tip).setOnClickListener(this);
        findViewById(R.id.button_person).setOnClickListener(this);
        findViewById(R.id.button_place).setOnClickListener(this);

        relativeLayoutTips = (RelativeLayout) findViewById(R.id.relativelayout_tips);
        relativeLayoutTips.setOnClickListener(this);
        relativeLayoutTips.setVisibility(View.GONE);

        editTextTips = (EditText) findViewById(R.id.edittext_add_tips);
        editTextTips.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke builds a fresh filtered list and adapter, so queryListTips and
                // the list view stay aligned for item clicks.
                queryListTips = queryExistedTips(s.toString(), listTips);
                babyPhotoTipsAdapter = new BabyPhotoTipsAdapter(mContext, queryListTips);
                listViewTips.setAdapter(babyPhotoTipsAdapter);
                babyPhotoTipsAdapter.notifyDataSetInvalidated();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * 添加一条新标签
     */
    private void addTag(String tag, int x, int y) {
        // With 10 tags already placed, a message is shown and nothing is added or counted.
        if (tagTotalCount == 10) {
            displayMsg(getResources().getString(R.string.max_tips));
            return;
        }
        TipsView tipsView = new TipsView(this);
        tipsView.setTips(tag);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Measuring with UNSPECIFIED specs yields the tag's natural size before it is attached,
        // which is needed to right-align it.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tipsView.measure(w, h);
        int height = tipsView.getMeasuredHeight();
        int width = tipsView.getMeasuredWidth();

        //处理在控件的右半部分
        if (x > screenWidth / 2) {
            // Tags tapped on the right half are mirrored so they extend leftwards. With x 900,
            // width 300 and an offset of 39 px, leftMargin is 900 + 39 - 300 = 639.
            tipsView.isNearRight(true);
            layoutParams.leftMargin = x + ScreenUtils.dip2px(this, tagOffset) - width;
            layoutParams.topMargin = y - ScreenUtils.dip2px(this, tagOffset);
        } else {
            tipsView.isNearRight(false);
            layoutParams.leftMargin = x - ScreenUtils.dip2px(this, tagOffset);
            layoutParams.topMargin = y - ScreenUtils.dip2px(this, tagOffset);
        }
        tipsView.setLayoutParams(layoutParams);
        tipsView.setOnTouchListener(this);
        framenLayoutTipWorkspace.addView(tipsView);
        // Removes any point marker left in the workspace once a real tag replaces it.
        if (previousImageview != null) {
            framenLayoutTipWorkspace.removeView(previousImageview);
        }
        tagTotalCount++;
    }

    /**
     * Posts a new tag of the given type for the account's child. left and top are captured for the
     * callback, and the result is added to saveList only when the response carries data.
     */
    private void requestAddTips(String tag, int type, final String left, final String top) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
            json.put("tag", tag);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpClient httpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    String data = (new JSONObject(responseString)).optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        // The new tag's server id becomes the saved entry; its text is not stored
                        // in this bean.
                        String id = (new JSONObject(data)).optString("diary_tag_id");
                        TipsBean b = new TipsBean();
                        b.setDiary_tag_id(id);
                        b.setTop(top);
                        b.setLeft(left);
                        saveList.add(b);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                // Failure only prints the response; the tag view stays on screen but is not added
                // to saveList.
                System.out.println(responseString);
            }
        };
        BmbHttpTools.D5_requestTipAdd(this, httpClient, json);
    }

    /**
     * Draws a point marker at the given margins after removing the previous one; the caller
     * receives the new view.
     */
    private ImageView addPoint(int x, int y) {
        if (previousImageview != null) {
            framenLayoutTipWorkspace.removeView(previousImageview);
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.tip_point);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        imageView.setLayoutParams(layoutParams);
        framenLayoutTipWorkspace.addView(imageView);
        return imageView;
    }

    /**
     * Substring filter over listTips. When nothing matches, an empty query returns the whole
     * listTips object itself and any other query returns one entry, built from the tips_add
     * string, a space and the query text. For example, typing "zz" with no match yields that
     * single create entry.
     */
    private List<TipsBean> queryExistedTips(String queryStr, List<TipsBean> listTips) {
        List<TipsBean> tempList = new ArrayList<TipsBean>();
        tempList.clear();
        int len = listTips.size();
        for (int i = 0; i < len; i++) {
            if (listTips.get(i).getTag().contains(queryStr)) {
                tempList.add(listTips.get(i));
            }
        }
        if (tempList.size() == 0) {
            if (TextUtils.isEmpty(queryStr)) {
                // Same list object as listTips, not a copy, so later changes to one show in the
                // other.
                tempList = listTips;
            } else {
                TipsBean tipsBean = new TipsBean();
                tipsBean.setTag(getResources().getString(R.string.tips_add) + " " + queryStr);
                tempList.add(tipsBean);
            }
        }
        return tempList;
    }

    /**
     * Caches the text view of a recycled row so getView skips findViewById.
     */
    class ViewHolder {
        TextView textViewContent;
    }

    /**
     * Shows each TipsBean's tag text; holds the given list by reference, so a new adapter is built
     * whenever the list is replaced.
     */
    class BabyPhotoTipsAdapter extends BaseAdapter {
        List<TipsBean> list = new ArrayList<TipsBean>();
        Context context;

        public BabyPhotoTipsAdapter(Context context, List<TipsBean> list) {
            this.context = context;
            this.list = list;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates only when no row is offered for reuse; recycled rows carry their holder in
            // the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_tips, null);
                viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.textview_tips);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textViewContent.setText(list.get(position).getTag());
            return convertView;
        }

    }

    /**
     * 对应的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.button_sticker:
                changeSelectedButton(R.id.button_sticker);
                // Leaving tag mode hides the category buttons and any point marker; switching to
                // tags leaves them as they were.
                hideTipsButtonGroup();
                break;
            case R.id.button_tips:
                changeSelectedButton(R.id.button_tips);
                break;
            case R.id.button_filter:
                changeSelectedButton(R.id.button_filter);
                hideTipsButtonGroup();
                break;
            case R.id.relativelayout_tips:
                // Tapping the category panel's background closes it.
                if (relativeLayoutTips.isShown()) {
                    relativeLayoutTips.setVisibility(View.GONE);
                }
                break;
            case R.id.button_tip:
                // Category buttons map to request types: tip 2, person 1, place 3.
                requestTipsList(2);
                break;
            case R.id.button_person:
                requestTipsList(1);
                break;
            case R.id.button_place:
                requestTipsList(3);
                break;
        }
    }

    /**
     * imageBean must be set before saveStikcers, because the sticker fragment's finish callback
     * reads it to start the next screen.
     */
    final class ApplyBtnClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            imageBean = new ImageBean();
            imageBean.setUrl(saveFilePath);
            imageBean.setTag(saveList);
            mStirckerFragment.saveStikcers();

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                left = v.getLeft();
                top = v.getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取触摸事件触摸位置的原始X坐标
                if (v instanceof TipsView) {

                    // Movement since the previous event in raw screen pixels, so the offset is
                    // unaffected by the view moving under the finger.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    right = v.getRight() + dx;
                    bottom = v.getBottom() + dy;
                    // Each edge is clamped and the opposite edge recomputed from the view's size.
                    // With workspaceLeft 0 and a 300 px wide tag dragged to left -20, left becomes
                    // 0 and right 300.
                    if (left < workspaceLeft) {
                        left = workspaceLeft;
                        right = left + v.getWidth();
                    }
                    if (right > workspaceWidth) {
                        right = workspaceWidth;
                        left = right - v.getWidth();
                    }
                    if (top < workspaceTop) {
                        top = workspaceTop;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > workspaceHeight) {
                        bottom = workspaceHeight;
                        top = bottom - v.getHeight();
                    }
                    // layout moves the view immediately without changing its layout params;
                    // ACTION_UP stores the result as margins so the next layout pass keeps it.
                    v.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v instanceof TipsView) {
                    // The margins come from the last ACTION_MOVE. A tap with no move keeps the
                    // position this view had at ACTION_DOWN.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    framenLayoutTipWorkspace.updateViewLayout(v, layoutParams);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 隐藏标签所用到的工作区
     */
    private void hideTipsButtonGroup() {
        // Hides the category panel and removes any point marker; safe to call when neither is
        // showing.
        if (relativeLayoutTips.isShown()) {
            relativeLayoutTips.setVisibility(View.GONE);
        }
        if (previousImageview != null) {
            framenLayoutTipWorkspace.removeView(previousImageview);
        }
    }

    @SuppressWarnings("deprecation")
    private void changeSelectedButton(int resId) {
        switch (resId) {
            case R.id.button_sticker:
                mode = MODE_STICKERS;
                bottomGallery.setCurrentItem(0);
                mBottomGalleryAdapter.notifyDataSetChanged();
                buttonSticker.setBackgroundResource(R.drawable.age_selected);
                buttonSticker.setTextColor(getResources().getColor(R.color.white));
                buttonTips.setBackgroundResource(R.drawable.age_unselected);
                buttonTips.setTextColor(getResources().getColor(R.color.gray));
                buttonFilter.setBackgroundResource(R.drawable.age_unselected);
                buttonFilter.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.button_tips:
                mode = MODE_TIPS;
                bottomGallery.setCurrentItem(1);
                mBottomGalleryAdapter.notifyDataSetChanged();
                buttonSticker.setBackgroundResource(R.drawable.age_unselected);
                buttonSticker.setTextColor(getResources().getColor(R.color.gray));
                buttonTips.setBackgroundResource(R.drawable.age_selected);
                buttonTips.setTextColor(getResources().getColor(R.color.white));
                buttonFilter.setBackgroundResource(R.drawable.age_unselected);
                buttonFilter.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.button_filter:
                mode = MODE_FILTER;
                bottomGallery.setCurrentItem(2);
                mBottomGalleryAdapter.notifyDataSetChanged();
                buttonSticker.setBackgroundResource(R.drawable.age_unselected);
                buttonSticker.setTextColor(getResources().getColor(R.color.gray));
                buttonTips.setBackgroundResource(R.drawable.age_unselected);
                buttonTips.setTextColor(getResources().getColor(R.color.gray));
                buttonFilter.setBackgroundResource(R.drawable.age_selected);
                buttonFilter.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the tag list panel when it is showing. Otherwise the case falls
        // through to default and the normal back handling runs.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (linearLayoutTips.isShown()) {
                    Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.shrink_bottom_out);
                    linearLayoutTips.startAnimation(animationOut);
                    linearLayoutTips.setVisibility(View.GONE);
                    result = true;
                    break;
                }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Returns the fragments created in initView for pages 0 to 2, so the pager reuses those
     * instances instead of building new ones.
     */
    private final class BottomGalleryAdapter extends FragmentPagerAdapter {
        public BottomGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return mStirckerFragment;
            } else if (index == 1) {
                return mTipsFragment;
            } else if (index == 2) {
                return mFliterListFragment;
            }
            return BabyPhotoStirckerFragment.newInstance(BabyDiaryEditPhotoActivity.this);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Decodes the photo off the main thread at the imageWidth x imageHeight bounds, then installs
     * it and computes the workspace rectangle.
     */
    final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return BitmapUtils.loadImageByPath(params[0], imageWidth, imageHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed decode leaves the current bitmap and workspace values unchanged.
            if (bitmap == null) {
                return;
            }

            if (mainBitmap != null) {
                mainBitmap.recycle();
                mainBitmap = null;
                System.gc();
            }

            mainBitmap = bitmap;
            // The original reference is the same object as mainBitmap, not a copy.
            mainOriginalBitmap = mainBitmap;
            mainImage.setImageBitmap(mainBitmap);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mainImage.measure(w, h);
            mainImageWidth = mainImage.getMeasuredWidth();
            mainImageHeight = mainImage.getMeasuredHeight();
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            // These read mainImage's current layout edges, which serve as the view size in the fit
            // calculation below.
            workspaceHeight = mainImage.getBottom();
            workspaceWidth = mainImage.getRight();
            float scaleRatio;
            // The bitmap is assumed to fill the view along the side that limits its fit, and the
            // other side is scaled to match. For example, with a view right 1080 and bottom 1200 and a 2000x1000
            // bitmap, actualBitmapWidth is 1080, the ratio is 0.54, and actualBitmapHeight is 540.
            if (mainBitmap.getWidth() * (long) workspaceHeight > mainBitmap.getHeight() * (long) workspaceWidth) {
                actualBitmapWidth = workspaceWidth;
                scaleRatio = actualBitmapWidth / (float) mainBitmap.getWidth();
                actualBitmapHeight = (int) (mainBitmap.getHeight() * scaleRatio);
            } else {
                actualBitmapHeight = workspaceHeight;
                scaleRatio = actualBitmapHeight / (float) mainBitmap.getHeight();
                actualBitmapWidth = (int) (mainBitmap.getWidth() * scaleRatio);
            }
            // Centres the fitted bitmap inside the view. Continuing the example (view 1080 x 1200,
            // bitmap shown 1080 x 540) gives top 600 - 270 = 330, left 0, bottom 870 and right
            // 1080.
            workspaceTop = Math.abs(mainImage.getBottom() / 2 - actualBitmapHeight / 2);
            workspaceLeft = Math.abs(mainImage.getRight() / 2 - actualBitmapWidth / 2);
            workspaceHeight = Math.abs(mainImage.getBottom() / 2 + actualBitmapHeight / 2);
            workspaceWidth = Math.abs(mainImage.getRight() / 2 + actualBitmapWidth / 2);
        }
    }

    /**
     * Cancels any load still running so an older result cannot replace a newer one.
     */
    public void loadImage(String filtPath) {
        if (mLoadImageTask != null) {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = new LoadImageTask();
        mLoadImageTask.execute(filtPath);
    }

    /**
     * Recycles the outgoing bitmap unless it already is recycled, then shows the new one.
     */
    public void changeMainBitmap(Bitmap newBit) {
        if (mainBitmap != null) {
            if (!mainBitmap.isRecycled()) {
                mainBitmap.recycle();
            }

            mainBitmap = newBit;
        } else {
            mainBitmap = newBit;
        }
        mainImage.setImageBitmap(mainBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the tag list for one category. On a non-empty response it replaces listTips and
     * queryListTips, builds a new adapter and slides the panel in with the text field focused.
     */
    private void requestTipsList(int type) {
        tips_type = type;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpClient httpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    String data = (new JSONObject(responseString)).optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        // Parses the data string as a JSON array of TipsBean using fastjson.
                        listTips = com.alibaba.fastjson.JSONObject.parseArray(data, TipsBean.class);
                        // Until the user types, the shown list and the full list are the same
                        // object, so item positions index straight into the server list.
                        queryListTips = listTips;
                        babyPhotoTipsAdapter = new BabyPhotoTipsAdapter(mContext, listTips);
                        listViewTips.setAdapter(babyPhotoTipsAdapter);
                        babyPhotoTipsAdapter.notifyDataSetChanged();
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_bottom_in);
                        linearLayoutTips.startAnimation(animation);
                        linearLayoutTips.setVisibility(View.VISIBLE);
                        editTextTips.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list view's animation and visibility run for any successful response,
                // including an empty data field.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_bottom_in);
                listViewTips.startAnimation(animation);
                listViewTips.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
            }
        };
        BmbHttpTools.D4_requestTipsList(mContext, httpClient, jsonObject);
    }
}
