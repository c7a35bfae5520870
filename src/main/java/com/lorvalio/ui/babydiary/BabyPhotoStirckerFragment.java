/*
 * Lists the STICKERS drawables as 64dp image buttons, and a tap adds a freshly decoded sticker to
 * the editor's sticker view. saveStikcers hands the editor's current photo to SaveStickersTask. On
 * a background thread, the task has the sticker view draw the stickers onto it, using the main
 * image view's matrix, and writes the result to activity.saveFilePath. Back on the main thread, a
 * successful save clears the stickers and calls the listener; a failed one only shows a toast.
 */
package com.lorvalio.ui.babydiary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.ui.utils.BitmapUtils;

/**
 * Sticker page of the photo editor: a row of stickers; a tap places one on the photo. saveStikcers
 * draws the placed stickers into the photo, writes it to the editor's save path and then calls the
 * save listener.
 */
public class BabyPhotoStirckerFragment extends Fragment {

    private static final int[] STICKERS = { R.drawable.diary_sticker_1, R.drawable.diary_sticker_2,
            R.drawable.diary_sticker_3, R.drawable.diary_sticker_4 };

    private BabyDiaryEditPhotoActivity activity;
    private OnSaveImageListener onSaveImageListener;

    public interface OnSaveImageListener {
        void finish();
    }

    public static BabyPhotoStirckerFragment newInstance(BabyDiaryEditPhotoActivity activity) {
        BabyPhotoStirckerFragment fragment = new BabyPhotoStirckerFragment();
        fragment.activity = activity;
        return fragment;
    }

    public void setOnSaveImageListener(OnSaveImageListener listener) {
        this.onSaveImageListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BabyDiaryEditPhotoActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_photo_sticker, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.ll_sticker_list);
        // 64dp converted to pixels. At density 2 this gives 128px per sticker, with 16px padding
        // on each side.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (final int resId : STICKERS) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(resId);
            item.setPadding(size / 8, size / 8, size / 8, size / 8);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap decodes a new bitmap, so every placed sticker gets its own copy.
                    Bitmap sticker = BitmapFactory.decodeResource(getResources(), resId);
                    activity.mStickerView.addBitImage(sticker);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        return view;
    }

    /**
     * Saves the photo with its stickers to activity.saveFilePath, then calls the listener.
     */
    public void saveStikcers() {
        // With no photo loaded there is nothing to draw on. The user is told, and neither the task
        // nor the listener runs.
        if (activity.mainBitmap == null) {
            Toast.makeText(activity, R.string.diary_photo_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        new SaveStickersTask().execute(activity.mainBitmap);
    }

    /**
     * AsyncTask runs doInBackground off the main thread and then onPostExecute on it. Only the
     * latter touches views and toasts.
     */
    private final class SaveStickersTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // The main image view's matrix is passed along with the photo to drawStickers.
            Bitmap result = activity.mStickerView.drawStickers(params[0],
                    activity.mainImage.getImageViewMatrix());
            // The Boolean from saveBitmap decides which branch onPostExecute takes.
            return BitmapUtils.saveBitmap(result, activity.saveFilePath);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                // Stickers are cleared only after a successful save, so a failed save leaves them
                // in place for another try.
                activity.mStickerView.clear();
                // The listener is optional; without one, a successful save only clears the
                // stickers.
                if (onSaveImageListener != null) {
                    onSaveImageListener.finish();
                }
            } else {
                Toast.makeText(activity, R.string.diary_photo_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
