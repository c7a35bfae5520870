/*
 * Turns the around-list extras into a minimal PostBean and hands it to ExperienceDetailActivity,
 * then finishes at once, so this screen never shows a layout of its own.
 */
package com.lorvalio.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.UserBean;

/**
 * A courtyard post opened from the around list (extras courtyard_uid, post_id, creator_id): the
 * post is shown by the post detail screen, which loads it by its entry id.
 */
public class CourtyardEssayDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PostBean post = new PostBean();
        post.setEntry_id(intent.getStringExtra("post_id"));
        // creator_id arrives as an int extra; a missing one becomes "0", and both the post and its
        // author carry it as text.
        String creatorId = String.valueOf(intent.getIntExtra("creator_id", 0));
        post.setUser_account_id(creatorId);
        UserBean author = new UserBean();
        author.setUser_account_id(creatorId);
        post.setUser_info(author);
        // Only the id fields are set; every other field of the post is left empty here.
        Intent detail = new Intent(this, ExperienceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", post);
        detail.putExtras(bundle);
        startActivity(detail);
        // Finishing right after the start keeps this screen out of the back stack, so going back
        // from the detail skips it.
        finish();
    }
}
