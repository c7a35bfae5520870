/*
 * Static helpers and two small listeners shared by the post detail screens. They hold no state:
 * the screen owns the adapters and the post and passes them in on each call. showLikes and
 * showComments return the adapter they used. The screen must keep that adapter and pass it back on
 * the next call, or a new adapter replaces the old one. liked changes the given PostBean, so later
 * reads of the post on the screen see the new flag.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.community.adapter.CommentAdapter;
import com.lorvalio.ui.community.adapter.LikeAdapter;
import com.lorvalio.ui.widget.KeyboardListenerRelativeLayout;

import java.util.List;

/**
 * What the post detail screens (accompany activity, experience) do alike: the comment keyboard,
 * the like and comment rows and the answers to liking, commenting and collecting.
 */
final class PostDetailParts {

    private PostDetailParts() {
    }

    /** Leaving the comment field closes the keyboard. */
    static class KeyboardHider implements View.OnFocusChangeListener {
        /**
         * Held only to reach the input method service when focus leaves.
         */
        private final Context context;

        KeyboardHider(Context context) {
            this.context = context;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // Only losing focus acts; gaining focus does nothing here.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The window token of the view that lost focus picks the window whose keyboard
                    // is closed.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /** When the keyboard opens, the real comment field is shown and focused. */
    static class InputShower implements KeyboardListenerRelativeLayout.onKybdsChangeListener {
        private final View editLayout;
        private final EditText realInputEdit;

        InputShower(View editLayout, EditText realInputEdit) {
            this.editLayout = editLayout;
            this.realInputEdit = realInputEdit;
        }

        @Override
        public void onKeyBoardStateChange(int state, int oldw, int oldh, int w, int h) {
            // Only the show state acts; this listener never hides the field again when the
            // keyboard closes.
            if (state == KeyboardListenerRelativeLayout.KEYBOARD_STATE_SHOW) {
                editLayout.setVisibility(View.VISIBLE);
                realInputEdit.setVisibility(View.VISIBLE);
                // Focus is requested after the field is made visible, since a gone view cannot
                // take focus.
                realInputEdit.requestFocus();
            }
        }
    }

    /**
     * text is a string resource id, not the message itself.
     */
    static void toast(Context context, int text) {
        Toast.makeText(context, context.getString(text), Toast.LENGTH_SHORT).show();
    }

    /** Liked: the message, the active icon and the post's flag. */
    static void liked(Context context, View likeButton, PostBean post) {
        toast(context, R.string.liked);
        likeButton.setBackgroundResource(R.drawable.ic_title_like_active);
        // Sets the flag to the text "1" on the caller's PostBean, so the screen sees the post as
        // liked without a reload.
        post.setThumbed("1");
    }

    /** Commented: both fields are emptied and the message shown. */
    static void commented(Context context, EditText realInputEdit, EditText inputEdit) {
        // Both fields are cleared so neither keeps the text just sent.
        realInputEdit.setText("");
        inputEdit.setText("");
        toast(context, R.string.comment_success);
    }

    /** The server's message, or the general one when it has none. */
    static void commentFailed(Context context, String message) {
        // A null or empty message falls back to the comment_failed string.
        Toast.makeText(context, TextUtils.isEmpty(message) ? context.getString(R.string.comment_failed) : message, Toast.LENGTH_SHORT).show();
    }

    /** The newest likes fill the avatar row (the adapter is made once); the row hides when there is none. */
    static LikeAdapter showLikes(Context context, LikeAdapter adapter, RecyclerView view, String body) {
        // A parse failure or missing data gives an empty list, which hides the row.
        List<LikeAndCommentBean> likes = CmntJson.list(body, LikeAndCommentBean.class);
        if (adapter == null) {
            adapter = new LikeAdapter(context, likes);
            // The adapter is attached only on the first call; later calls update the returned one
            // through setData.
            view.setAdapter(adapter);
        } else {
            adapter.setData(likes);
        }
        view.setVisibility(likes.isEmpty() ? View.GONE : View.VISIBLE);
        return adapter;
    }

    /** The newest comments fill the comment list (the adapter is made once); it hides when there is none. */
    static CommentAdapter showComments(Context context, CommentAdapter adapter, RecyclerView view, String body) {
        // As with the likes, an unreadable answer gives an empty list and the list is hidden.
        List<LikeAndCommentBean> comments = CmntJson.list(body, LikeAndCommentBean.class);
        if (adapter == null) {
            adapter = new CommentAdapter(context, comments);
            view.setAdapter(adapter);
        } else {
            adapter.setData(comments);
        }
        view.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
        return adapter;
    }

    /** The server's new collected state is shown (icon and a message); answers the state, "1" or "0". */
    static String collected(Context context, View collectButton, String body) {
        // Only the exact text "1" counts as collected; anything else, including a missing key or
        // an unreadable body, takes the second branch and answers "0".
        if ("1".equals(CmntJson.data(body).getString("collected"))) {
            collectButton.setBackgroundResource(R.drawable.ic_title_collection);
            toast(context, R.string.collect_success);
            return "1";
        }
        collectButton.setBackgroundResource(R.drawable.ic_title_collection_active);
        toast(context, R.string.cancel_collect_success);
        return "0";
    }
}
