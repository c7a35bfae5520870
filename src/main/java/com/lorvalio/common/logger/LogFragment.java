/*
 * Builds its whole view in code, with no layout inflation: a full-size ScrollView wrapping a
 * monospace LogView. onCreateView calls createContentView, which fills both fields, then hooks a
 * text listener so that every change to the log text scrolls the view to the bottom. getLogView
 * returns null until onCreateView has run.
 */
package com.lorvalio.common.logger;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Simple fragment which contains a LogView and uses it to output log data it receives
 * through the LogNode interface.
 */
public class LogFragment extends Fragment {

    private LogView logView;
    ScrollView scrollView;

    public View createContentView() {

        scrollView = new ScrollView(getActivity());
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        logView = new LogView(getActivity());
        ViewGroup.LayoutParams logParams = new ViewGroup.LayoutParams(scrollParams);
        // Copies the scroll view's match-parent size, then lets the height wrap the text so the
        // LogView can grow taller than the ScrollView and be scrolled.
        logParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        logView.setLayoutParams(logParams);
        logView.setClickable(true);
        logView.setFocusable(true);
        logView.setTypeface(Typeface.MONOSPACE);

        // Want to set padding as 16 dips, setPadding takes pixels.
        int paddingDips = 16;
        double scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: at density
        // 1.3, 16 * 1.3 = 20.8, plus 0.5 gives 21.3, which casts to 21 rather than 20.
        int paddingPixels = (int) ((paddingDips * scale) + 0.5);
        logView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        logView.setCompoundDrawablePadding(paddingPixels);

        logView.setGravity(Gravity.BOTTOM);
        logView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo_Medium);
        scrollView.addView(logView);
        return scrollView;
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = createContentView();
        logView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Scrolling on each text change keeps the newest appended line in view; any
                    // exception from the scroll is printed and swallowed, so logging continues.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return result;
    }

    public LogView getLogView() {
        return logView;
    }
}
