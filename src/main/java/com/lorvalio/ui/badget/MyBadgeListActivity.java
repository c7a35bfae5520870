/*
 * Shows the badge grid and lets the user inspect and share badges. onCreate fills the grid at once
 * with every badge inactive. For a logged-in user, BadgeListCallback then rebuilds the list from
 * the server's earned ids and refreshes the adapter. Tapping a badge requests its details, and
 * BadgeClickCallback opens either a dialog that can share a screenshot of itself or one that shows
 * how many people hold the badge. The title-bar share button screenshots the whole grid and routes
 * the chosen channel through ShareDialogListener to shareImage, and ShareResultListener reports
 * the outcome of both share paths.
 */
package com.lorvalio.ui.badget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.dialog.BadgeActiveDialog;
import com.lorvalio.ui.dialog.BadgeInactiveDialog;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.dialog.BadgeShowDialog;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.LoginUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title-bar buttons and grid taps itself; the nested static callbacks keep a reference
 * to the activity and call its fields and private methods directly.
 */
public class MyBadgeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    StickyGridHeadersGridView badgeGrid;
    BadgeListAdapter adapter;
    /**
     * The list handed to the adapter; callbacks refill this same instance instead of assigning a
     * new one, and onItemClick indexes it by grid position.
     */
    List<BadgeEntry> badges;

    /**
     * Created on the first share tap and reused afterwards.
     */
    BadgeShowDialog shareDialog;

    /**
     * Replaced by a new ShareAction on every share.
     */
    private ShareAction shareAction;
    private LoginUtils screenshotHelper = new LoginUtils();
    private TextView shareButton;

    /**
     * One listener instance serves both share paths.
     */
    UMShareListener shareListener = new ShareResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added to the window, so it comes before setContentView;
        // Android rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_list);
        setTitleInfo(R.string.title_badge);

        findViewById(R.id.left_btn).setOnClickListener(this);

        shareButton = (TextView) findViewById(R.id.right_btn);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(R.string.share);
        shareButton.setOnClickListener(this);

        badgeGrid = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);

        // All-null input makes every badge inactive with count 0, so the grid has content before,
        // or without, a server response.
        badges = BadgeEntry.initDate(null, null, null);
        adapter = new BadgeListAdapter(this, badges);
        badgeGrid.setAdapter(adapter);
        badgeGrid.setOnItemClickListener(this);
        // Only logged-in users fetch earned badges; everyone else keeps the all-inactive grid.
        if(isLoggedIn()) {
            loadBadgeList();
        }
    }

    private void loadBadgeList() {
        // httpClient is an inherited field; the callback stored there is also the one passed to
        // the request below.
        httpClient = new BadgeListCallback(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body {"count": 100}. put only throws for a null key or a non-finite number,
            // so the catch is there only for the checked exception.
            jsonObject.put("count", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getBadgeList(this, httpClient, jsonObject);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // Save a screenshot of the badge grid and offer it for sharing
                String path = screenshotHelper.saveViewScreenshot(this, badgeGrid);
                // isEmpty covers both null and "", so a failed screenshot shows no dialog.
                if (!TextUtils.isEmpty(path)) {
                    showBadgeShareDialog(path);
                }
                break;
        }
    }

    private void showBadgeShareDialog(String path) {
        final String imagePath = path;
        if (shareDialog == null) {
            shareDialog = new BadgeShowDialog(this);
        }
        // The listener is replaced on every tap so the reused dialog shares the screenshot just
        // taken, not an earlier one.
        shareDialog.setShareListener(new ShareDialogListener(this, imagePath));
        shareDialog.show();
    }

    private void shareImage(SHARE_MEDIA platform, String filePath) {
        // The saved file is decoded into a bitmap that becomes the shared image.
        UMImage image = new UMImage(this, BitmapFactory.decodeFile(filePath));
        shareAction = new ShareAction(this);
        shareAction.setPlatform(platform).setCallback(shareListener).withMedia(image);
        // Qzone gets a title, fixed text and a target link, and Sina gets a title and text; any
        // other platform shares the image alone.
        if (platform == SHARE_MEDIA.QZONE) {
            shareAction.withTitle(getResources().getString(R.string.app_name));
            shareAction.withText("我的勋章");
            shareAction.withTargetUrl(getResources().getString(R.string.share_url));
        } else if (platform == SHARE_MEDIA.SINA) {
            shareAction.withTitle(getResources().getString(R.string.app_name));
            shareAction.withText("我的勋章");
        }
        shareAction.share();
    }

    /**
     * Works like shareImage, but screenshots the dialog's ll_shot layout and uses message (the
     * badge description) as the text; nothing is shared if the screenshot fails.
     */
    private void shareDialogImage(Dialog dialog, SHARE_MEDIA platform, String message) {
        LinearLayout view = (LinearLayout) dialog.findViewById(R.id.ll_shot);
        String path = screenshotHelper.saveViewScreenshot(this, view);
        if (!TextUtils.isEmpty(path)) {
            UMImage image = new UMImage(this, BitmapFactory.decodeFile(path));
            shareAction = new ShareAction(this);
            shareAction.setPlatform(platform).setCallback(shareListener).withMedia(image);
            if (platform == SHARE_MEDIA.QZONE) {
                shareAction.withTitle(getResources().getString(R.string.app_name));
                shareAction.withText(message);
                shareAction.withTargetUrl(getResources().getString(R.string.share_url));
            } else if (platform == SHARE_MEDIA.SINA) {
                shareAction.withTitle(getResources().getString(R.string.app_name));
                shareAction.withText(message);
            }
            shareAction.share();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is used directly as an index into badges, so grid positions must match the
        // list's order.
        BadgeEntry badgeEntry = badges.get(position);
        showBadgeDetail(badgeEntry, position);
    }

    private void showBadgeDetail(BadgeEntry badgeEntry, int position) {
        // A new callback per tap carries the tapped entry, so the dialog shows the badge as it was
        // at tap time.
        httpClient = new BadgeClickCallback(this, badgeEntry);
        JSONObject jsonObject = new JSONObject();
        try {
            // Server id of the badge, e.g. 303 for the third diary badge.
            jsonObject.put("badge_id", badgeEntry.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getBadgeInfo(this, httpClient, jsonObject);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so share flows started through ShareAction
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** The share platform a dialog's share channel (the tapped icon's drawable id) stands for. */
    static SHARE_MEDIA platformOf(int channel) {
        if (channel == R.drawable.icon_share_qq_room) {
            return SHARE_MEDIA.QZONE;
        } else if (channel == R.drawable.icon_share_wb) {
            return SHARE_MEDIA.SINA;
        }
        // Any other channel, including unknown ids, falls back to WEIXIN_CIRCLE.
        return SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    /**
     * Converts a JSON array of ids into a list. Null stays null, so BadgeEntry treats the group as
     * having no earned data. optInt yields 0 for entries that are not numbers; 0 matches no badge
     * id but still adds to count. Example: [101, "x"] becomes [101, 0].
     */
    static List<Integer> idsOf(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.optInt(i));
        }
        return ids;
    }

    /** Marks the badges the user earned: data holds the earned ids per type (task, diary, community). */
    static class BadgeListCallback extends BaseHttpClient {
        private final MyBadgeListActivity activity;

        BadgeListCallback(MyBadgeListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            try {
                // A missing or non-object data field returns early and leaves the current grid
                // unchanged.
                JSONObject data = new JSONObject(responseString).optJSONObject("data");
                if (data == null) {
                    return;
                }
                // An absent key gives a null array, so that group comes back all inactive; the
                // whole list is rebuilt rather than patched.
                List<BadgeEntry> earned = BadgeEntry.initDate(idsOf(data.optJSONArray("task")),
                        idsOf(data.optJSONArray("diary")), idsOf(data.optJSONArray("community")));
                // Cleared and refilled in place so the list instance the adapter was given stays
                // the same.
                activity.badges.clear();
                activity.badges.addAll(earned);
                activity.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Shows the server's response text as given.
            activity.showToast(responseString);
        }
    }

    /** Shows the tapped badge: earned ones in the share dialog, the others with how many people have them. */
    static class BadgeClickCallback extends BaseHttpClient {
        private final MyBadgeListActivity activity;
        private final BadgeEntry badge;

        BadgeClickCallback(MyBadgeListActivity activity, BadgeEntry badge) {
            this.activity = activity;
            this.badge = badge;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Skips the dialog while the activity is closing, because a dialog shown over a
            // finishing activity can fail to attach to its window.
            if (activity.isFinishing()) {
                return;
            }
            JSONObject data = null;
            try {
                data = new JSONObject(responseString).optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Falls back to 0 when the response lacks data or fails to parse.
            int count = data == null ? 0 : data.optInt("count", 0);
            // Activation was decided when the list was last built, so a badge earned after that
            // refresh still opens the inactive dialog.
            if (badge.isActivation()) {
                final BadgeActiveDialog dialog = new BadgeActiveDialog(activity, badge);
                dialog.setDescText(badge.getDescription());
                dialog.setBadgeImage(badge.getImgResId());
                dialog.setShareListener(new BadgeActiveDialog.OnShareListener() {
                    @Override
                    public void onShare(int channel) {
                        // The dialog itself is screenshotted and shared, with the badge
                        // description as text.
                        activity.shareDialogImage(dialog, platformOf(channel), badge.getDescription());
                    }
                });
                dialog.show();
            } else {
                BadgeInactiveDialog dialog = new BadgeInactiveDialog(activity);
                dialog.setDescText(badge.getDescription());
                // The count is formatted into the badge_people_count string.
                dialog.setPeopleText(activity.getResources().getString(R.string.badge_people_count, count));
                dialog.setBadgeImage(badge.getImgResId());
                dialog.show();
            }
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            activity.showToast(responseString);
        }
    }

    /** Shares the screenshot of the badge grid to the channel tapped in the share dialog. */
    static class ShareDialogListener implements BadgeShowDialog.OnShareListener {
        private final MyBadgeListActivity activity;
        private final String imagePath;

        ShareDialogListener(MyBadgeListActivity activity, String imagePath) {
            this.activity = activity;
            this.imagePath = imagePath;
        }

        @Override
        public void onShare(int channel) {
            // Uses the path captured when the dialog was last opened from the share button.
            activity.shareImage(platformOf(channel), imagePath);
        }
    }

    /** Tells the user how the share ended. */
    static class ShareResultListener implements UMShareListener {
        private final MyBadgeListActivity activity;

        ShareResultListener(MyBadgeListActivity activity) {
            this.activity = activity;
        }

        /**
         * Nothing is shown when a share starts; only its end is reported.
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            activity.showToast(activity.getResources().getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            activity.showToast(activity.getResources().getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            activity.showToast(activity.getResources().getString(R.string.share_cancel));
        }
    }
}
