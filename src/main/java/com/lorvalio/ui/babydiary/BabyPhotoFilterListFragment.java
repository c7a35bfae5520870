/*
 * Builds one FilterItemView per entry of FILTER_NAMES, with the first one selected. A tap calls
 * applyFilter with that filter's index. The first tap copies the editor's current photo into
 * sourceBitmap, and every filter then draws that copy through matrixOf's colour matrix into a new
 * bitmap handed to changeMainBitmap. Because the copy is kept, filters replace each other instead
 * of stacking.
 */
package com.lorvalio.ui.babydiary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter page of the photo editor: a row of FilterItemViews; a tap redraws the photo as first
 * loaded through that filter's colour matrix and shows it in the editor.
 */
public class BabyPhotoFilterListFragment extends Fragment {

    /**
     * The position of each label is the index matrixOf switches on, so this order must match its
     * cases: 0 original, 1 gray, 2 warm, 3 cold, 4 old.
     */
    private static final int[] FILTER_NAMES = { R.string.diary_filter_original, R.string.diary_filter_gray,
            R.string.diary_filter_warm, R.string.diary_filter_cold, R.string.diary_filter_old };

    private BabyDiaryEditPhotoActivity activity;
    private List<FilterItemView> items = new ArrayList<FilterItemView>();
    /** A copy of the photo before any filter, so filters never stack. */
    private Bitmap sourceBitmap;

    /**
     * The activity is kept in a field. After the fragment is re-created it is null, which
     * onCreateView covers with getActivity().
     */
    public static BabyPhotoFilterListFragment newInstance(BabyDiaryEditPhotoActivity activity) {
        BabyPhotoFilterListFragment fragment = new BabyPhotoFilterListFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BabyDiaryEditPhotoActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_photo_filter, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.ll_filter_list);
        // onCreateView can run again for the same fragment. Clearing first keeps items holding
        // only the views now on screen, which applyFilter's selection loop relies on.
        items.clear();
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            final int index = i;
            FilterItemView item = new FilterItemView(getActivity());
            item.setDesc(getString(FILTER_NAMES[i]));
            item.setPic(R.drawable.friends_sends_pictures_no);
            // The original filter starts selected.
            item.setIsSelected(i == 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(index);
                }
            });
            items.add(item);
            list.addView(item);
        }
        return view;
    }

    private void applyFilter(int index) {
        // Without a loaded, unrecycled photo there is nothing to filter, and the selection is left
        // as it was.
        if (activity.mainBitmap == null || activity.mainBitmap.isRecycled()) {
            return;
        }
        // The copy is taken only once. Picking warm and then gray therefore gives a gray of the
        // original photo, not of the warm one.
        if (sourceBitmap == null) {
            sourceBitmap = activity.mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIsSelected(i == index);
        }
        // Each tap draws into a fresh bitmap of the source's size, so sourceBitmap itself is never
        // changed.
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG asks for filtered sampling when the bitmap is drawn.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrixOf(index)));
        new Canvas(result).drawBitmap(sourceBitmap, 0, 0, paint);
        activity.changeMainBitmap(result);
    }

    /**
     * Index 0 and any unknown index keep the identity matrix, which draws the photo unchanged.
     */
    private static ColorMatrix matrixOf(int index) {
        ColorMatrix matrix = new ColorMatrix();
        switch (index) {
            case 1:
                // A saturation of 0 turns every colour into a gray of the same brightness.
                matrix.setSaturation(0);
                break;
            case 2:
                // Scales red, green, blue and alpha separately. A pixel (200, 100, 100) becomes
                // (220, 100, 85), which is warmer.
                matrix.setScale(1.1f, 1.0f, 0.85f, 1f);
                break;
            case 3:
                // The opposite shift: (200, 100, 100) becomes (170, 100, 115).
                matrix.setScale(0.85f, 1.0f, 1.15f, 1f);
                break;
            case 4:
                // Each output channel is a weighted sum of the input red, green and blue, and
                // alpha is unchanged. Gray 100 becomes about (135, 120, 94), a brown tone. Results
                // above 255 are clamped.
                matrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
                break;
            default:
                break;
        }
        return matrix;
    }
}
