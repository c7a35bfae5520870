/*
 * Shows the tag page of the photo editor as the fixed fragment_photo_tips layout. No views are
 * bound here.
 */
package com.lorvalio.ui.babydiary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;

/**
 * Tag page of the photo editor: tells how tags are placed; the tag buttons and list belong to the
 * editor itself.
 */
public class BabyPhotoTipsFragment extends Fragment {

    private BabyDiaryEditPhotoActivity activity;

    public static BabyPhotoTipsFragment newInstance(BabyDiaryEditPhotoActivity activity) {
        BabyPhotoTipsFragment fragment = new BabyPhotoTipsFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_photo_tips, container, false);
    }
}
