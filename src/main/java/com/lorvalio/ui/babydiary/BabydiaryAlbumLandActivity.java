/*
 * Lets the user choose pictures from the device's image store in a full-screen grid and returns
 * the chosen file paths to the caller. onCreate reads the selection limits from the intent and
 * starts an ImageScanner scan. The scan callback shows a progress dialog until the scan finishes,
 * then builds the grid items, sorts them, numbers each distinct day as a section and installs the
 * grid adapter. In single-choice mode a tap returns that picture at once; otherwise the finish
 * button returns every selected path under "list" together with "viewId".
 */
package com.lorvalio.ui.babydiary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.adapter.AlbumGridAdapter;
import com.lorvalio.ui.base.BaseLandActivity;
import com.lorvalio.ui.model.GridItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BabydiaryAlbumLandActivity extends BaseLandActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    GridView assetGrid;
    List<GridItem> gridItems = new ArrayList<GridItem>();
    AlbumGridAdapter gridAdapter;
    boolean multiSelect;

    static int selectMode = 1;
    private ImageScanner imageScanner;
    private ImageView leftButton;
    private TextView rightButton;
    ProgressDialog progressDialog2;
    private int selectedCount;
    private int maxCount;
    private  int viewId;
    /**
     * Maps a formatted day to its 1-based section number, numbered in the order the days first
     * appear in the sorted grid.
     */
    Map<String, Integer> indexMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the first
        // layout already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_diary_album);
        setCenterTitle(R.string.title_sel_photo);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.finish));
        rightButton.setOnClickListener(this);
        leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        // The adapter is later given max minus count as the number still allowed; for example max
        // 9 and count 3 allow 6 more.
        selectedCount = getIntent().getIntExtra("count", 0);
        maxCount = getIntent().getIntExtra("max", 9);
         viewId = getIntent().getIntExtra("viewId", 0);
        // When the extra is missing, selection is multiple by default.
        multiSelect = getIntent().getBooleanExtra("isMult",true);
        assetGrid = (GridView) findViewById(R.id.asset_grid);
        imageScanner = new ImageScanner(this);
        assetGrid.setOnItemClickListener( this);
        imageScanner.scanImages(new ImageScanCallback(this));
    }


    /**
     * Expects seconds, as MediaStore's DATE_ADDED gives, and multiplies by 1000; for example 86400
     * is 00:00 UTC on 2 January 1970, which is 08:00 in Shanghai, giving "1970年01月02日". Each call
     * also sets the process-wide default time zone and the user.timezone property.
     */
    public String formatDate(long timeMillis) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

        return format.format(new Date(timeMillis * 1000));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any exception raised while selecting or reading the path is caught and shown as the
            // same toast.
            gridAdapter.select(maxCount-selectedCount,position, multiSelect);
            if (!multiSelect) {
                // The row id is used as an index into gridItems, so the adapter's ids must be
                // positions in that list.
                String url = gridItems.get((int) id).getPath();
                ArrayList<String> items = new ArrayList<>();
                items.add(url);
                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("list", items);
                resultIntent.putExtra("viewId", viewId);
                setResult(RESULT_OK, resultIntent);
                finish();
                return;
            }
        }catch (Exception e){
            showToast("您选择的图片过大，加载异常，请选择其他图片！");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                createLoadingDialog();
                break;
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the selected paths with viewId and finishes; with nothing selected it only shows a
     * prompt and stays open.
     */
    private void createLoadingDialog() {
          ArrayList<String> files = gridAdapter.getSelectedPaths();



        if (files != null && files.size() > 0) {
            Intent resultIntent = new Intent();
            resultIntent.putStringArrayListExtra("list", files);
            resultIntent.putExtra("viewId", viewId);
            setResult(RESULT_OK, resultIntent);
            finish();
        }else {
            showToast(getResources().getString(R.string.choose_photo));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if the screen is destroyed before the scan has finished.
        if (progressDialog2 != null) progressDialog2.dismiss();

    }

    /**
     * Fills the grid with the scanned pictures, grouped by the day they were added.
     */
    static class ImageScanCallback implements ImageScanner.ScanCompleteCallBack {
        private final BabydiaryAlbumLandActivity activity;

        ImageScanCallback(BabydiaryAlbumLandActivity activity) {
            this.activity = activity;
            // The dialog appears when the callback is built, before scanImages is even called.
            activity.progressDialog2 = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
        }

        @Override
        public void scanComplete(Cursor cursor) {
            if (activity.progressDialog2 != null) activity.progressDialog2.dismiss();
            activity.gridItems.clear();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                activity.gridItems.add(new GridItem(path, activity.formatDate(time)));
            }
            cursor.close();
            // Sections are numbered after sorting, so their order follows YMComparator; for
            // example, days A, A, B, A in sorted order get sections 1, 1, 2, 1.
            Collections.sort(activity.gridItems, new YMComparator());
            for (GridItem item : activity.gridItems) {
                Integer section = activity.indexMap.get(item.getTime());
                if (section == null) {
                    // Size plus one before insertion makes numbering start at 1 and rise by one
                    // for each new day.
                    section = activity.indexMap.size() + 1;
                    activity.indexMap.put(item.getTime(), section);
                }
                item.setSection(section);
            }
            activity.gridAdapter = new AlbumGridAdapter(activity, activity.gridItems);
            activity.assetGrid.setAdapter(activity.gridAdapter);
        }
    }
}
