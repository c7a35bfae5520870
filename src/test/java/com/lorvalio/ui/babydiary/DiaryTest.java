/*
 * Drives the app's baby-diary screens under Robolectric against the local test server, checking
 * both what the screens show and what the server's tables and file store hold afterwards. Each
 * test signs in afresh, and the child id it gets keys every row the test seeds and reads back
 * through Diaries. Activities are built in the order a user moves through them: each step takes
 * the Intent the previous screen started, read from its shadow, and builds the next activity from
 * it. Uploads, list loads and toasts are waited on with TestServer.await or settle instead of
 * being read at once.
 */
package com.lorvalio.ui.babydiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.bean.ImageBean;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.ui.widget.QiNiuUploadImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Baby diary I: the diary's home, publishing a photo diary (pick, edit, tag, upload,
 * publish), the list with paging, detail, full-size image and delete, tags and their pictures.
 * A video diary is recorded through the camera stand-in, published and played.
 */
@RunWith(LorvalioTestRunner.class)
public class DiaryTest {

	/**
	 * Child id from setUp's sign-in; every diary a test publishes or looks up in the server's
	 * tables is filed under it.
	 */
	private String child;

	/**
	 * Runs before each test: the shared server is fetched first, then Diaries.signIn yields the
	 * child id kept in child.
	 */
	@Before
	public void setUp() {
		TestServer.get();
		child = Diaries.signIn();
	}

	/**
	 * For a view holding one text, Diaries.texts returns that text in square brackets, as the
	 * filter test's check on the gray label shows, so a search for "[...]" matches a whole text.
	 */
	private static String screen(Activity activity) {
		return Diaries.texts(activity.getWindow().getDecorView());
	}

	/**
	 * The home's list is a pull-to-refresh wrapper, and the ListView inside it holds the adapter,
	 * headers and footers.
	 */
	private static ListView list(Activity activity) {
		return (ListView) ((BmbListView) activity.findViewById(R.id.mylist)).getRefreshableView();
	}

	/** The texts of the diaries the home's list holds, in order. */
	private static List<String> diaries(Activity home) {
		ListView rows = list(home);
		List<String> out = new ArrayList<String>();
		// Only adapter positions between the header views and the footer views are diary entries,
		// so both ends are skipped; with no adapter yet the result is an empty list rather than an
		// error, which lets callers poll it inside await.
		for (int i = rows.getHeaderViewsCount(); rows.getAdapter() != null && i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			out.add(((BabydiaryAllEntry) rows.getAdapter().getItem(i)).getContent());
		}
		return out;
	}

	/** Waits for the editor's photos to reach the server, then presses publish. */
	private static void publish(Activity editor) {
		// Diaries.find locates a QiNiuUploadImageView under the editor's window; its upload URL is
		// null or empty until the photo has reached the server.
		final QiNiuUploadImageView image = Diaries.find(editor.getWindow().getDecorView(), QiNiuUploadImageView.class);
		// Publish is pressed only after this wait succeeds; if the URL never becomes non-empty the
		// test fails with "photo uploaded".
		assertTrue("photo uploaded", TestServer.await(() -> image.getUploadurl() != null && !image.getUploadurl().isEmpty()));
		editor.findViewById(R.id.right_btn).performClick();
		// The outcome of this wait is not asserted: callers check the toast or the stored rows
		// instead.
		TestServer.await(editor::isFinishing);
	}

	/**
	 * A seeded diary must appear on the home before its tab and buttons are tried, so the home has
	 * finished its first load.
	 */
	@Test
	public void homeShowsTheDiariesAndOpensBooksAndWriting() throws Exception {
		Diaries.publish(child, "first steps", 1);
		FragmentActivity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		assertTrue(TestServer.await(() -> screen(home).contains("[first steps]")));

		ViewPager pager = (ViewPager) home.findViewById(R.id.core_diary_pager);
		// Pressing the books tab moves the pager to page 2, counting from 0.
		home.findViewById(R.id.core_diary_tab_books).performClick();
		assertEquals(2, pager.getCurrentItem());
		// getNextStartedActivity consumes each started intent, so every check reads the one
		// started after the previous check.
		home.findViewById(R.id.ll_albums).performClick();
		assertEquals(BabydiaryBookListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.right_btn).performClick();
		assertEquals(BabydiaryAddActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The full photo path: pick from the device's pictures, pass through the photo editor, write
	 * text, upload and publish, then check the stored row, the uploaded bytes and the home's
	 * order.
	 */
	@Test
	public void publishAPhotoFromThePicturesUploadsItAndListsItFirst() throws Exception {
		Diaries.publish(child, "an older day", 1);
		// Diaries.photo supplies a picture file, here only so the add screen's grid has an entry.
		Diaries.photo();
		Activity add = Robolectric.buildActivity(BabydiaryAddActivity.class).setup().get();
		GridView grid = (GridView) add.findViewById(R.id.asset_grid);
		assertTrue("pictures found", TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		int first = grid.getNumColumns(); // the month header fills the first row
		// With 4 columns, for example, positions 0 to 3 are the header row and position 4 is the
		// first picture, so the click goes to the position equal to the column count.
		grid.performItemClick(grid.getChildAt(first), first, grid.getItemIdAtPosition(first));
		Intent toPhoto = shadowOf(add).getNextStartedActivity();
		assertEquals(BabyDiaryEditPhotoActivity.class.getName(), toPhoto.getComponent().getClassName());

		BabyDiaryEditPhotoActivity photo = Robolectric.buildActivity(BabyDiaryEditPhotoActivity.class, toPhoto).setup().get();
		// mainBitmap is filled after the activity starts, so it is awaited before next is pressed.
		assertTrue("photo loaded", TestServer.await(() -> photo.mainBitmap != null));
		photo.findViewById(R.id.right_btn).performClick();
		// The next screen is started only after the photo editor's work finishes, so the intent is
		// peeked until present and only then taken.
		assertTrue(TestServer.await(() -> shadowOf(photo).peekNextStartedActivity() != null));
		Intent toEditor = shadowOf(photo).getNextStartedActivity();
		assertEquals(BabydiaryEditActivity.class.getName(), toEditor.getComponent().getClassName());

		Activity editor = Robolectric.buildActivity(BabydiaryEditActivity.class, toEditor).setup().get();
		((EditText) editor.findViewById(R.id.et_text)).setText("our day at the park");
		publish(editor);
		assertEquals("笔记发布成功！", ShadowToast.getTextOfLatestToast());

		JSONObject diary = null;
		// Looked up by content rather than by position, because the child already has the older
		// diary.
		for (JSONObject d : Diaries.rows("diaries", child)) {
			if ("our day at the park".equals(d.getString("content"))) diary = d;
		}
		assertNotNull("published", diary);
		// The first image's url field is the storage key of the uploaded photo, and the file store
		// is keyed by it.
		String key = diary.getJSONArray("image").getJSONObject(0).getString("url");
		// The store's files map is read while holding the store's monitor.
		synchronized (TestServer.get().store) {
			assertTrue("the photo's bytes reached the server", TestServer.get().store.files.containsKey(key));
		}

		Activity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		// Waits for exactly two entries before reading the order; the new diary must come before
		// the older one.
		assertTrue(TestServer.await(() -> diaries(home).size() == 2));
		assertEquals(Arrays.asList("our day at the park", "an older day"), diaries(home));
	}

	@Test
	public void tagAPhotoInTheEditorThenSeeTheTagAndItsPictures() throws Exception {
		// The photo editor is started directly with a file_path extra, skipping the add screen.
		Intent in = new Intent().putExtra("file_path", Diaries.photo());
		BabyDiaryEditPhotoActivity photo = Robolectric.buildActivity(BabyDiaryEditPhotoActivity.class, in).setup().get();
		assertTrue("photo loaded", TestServer.await(() -> photo.mainBitmap != null));
		// Tips is pressed, the activity's X and Y are set to 50 and 60, and place is pressed, in
		// that order; the tag list then appears.
		photo.findViewById(R.id.button_tips).performClick();
		photo.setX(50);
		photo.setY(60);
		photo.findViewById(R.id.button_place).performClick();
		ListView tips = (ListView) photo.findViewById(R.id.listview_tips);
		assertTrue(TestServer.await(() -> tips.getAdapter() != null));
		// The first pause lets the tag list's first load finish before typing; the second lets the
		// typed text reach the list, whose first item must then contain it.
		TestServer.settle(300);
		((TextView) photo.findViewById(R.id.edittext_add_tips)).setText("Seaside");
		TestServer.settle(200);
		assertTrue(((TipsBean) tips.getAdapter().getItem(0)).getTag().contains("Seaside"));
		// Choosing that first suggestion stores a tag on the server for this child, and exactly
		// one tag row is expected.
		tips.performItemClick(tips.getChildAt(0), 0, 0);
		assertTrue("tag stored", TestServer.await(() -> Diaries.rows("diary_tags", child).size() == 1));
		JSONObject tag = Diaries.rows("diary_tags", child).get(0);
		assertEquals("Seaside", tag.getString("tag"));

		// Moving on from the photo editor carries the placed tag along: after publishing, the
		// first image's tag array must hold the stored tag's diary_tag_id.
		photo.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(() -> shadowOf(photo).peekNextStartedActivity() != null));
		Activity editor = Robolectric.buildActivity(BabydiaryEditActivity.class, shadowOf(photo).getNextStartedActivity()).setup().get();
		((EditText) editor.findViewById(R.id.et_text)).setText("by the sea");
		publish(editor);
		JSONArray placed = Diaries.rows("diaries", child).get(0).getJSONArray("image").getJSONObject(0).getJSONArray("tag");
		assertEquals(tag.getString("diary_tag_id"), placed.getJSONObject(0).getString("diary_tag_id"));

		FragmentActivity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		// The home shows the tag as "#Seaside"; ll_1 opens the tag's group, whose screen must list
		// the diary written with that photo.
		assertTrue(TestServer.await(() -> screen(home).contains("[#Seaside]")));
		home.findViewById(R.id.ll_1).performClick();
		Intent toGroup = shadowOf(home).getNextStartedActivity();
		assertEquals(BabydiaryTagGroupActivity.class.getName(), toGroup.getComponent().getClassName());
		Activity group = Robolectric.buildActivity(BabydiaryTagGroupActivity.class, toGroup).setup().get();
		assertTrue(TestServer.await(() -> screen(group).contains("[by the sea]")));
	}

	@Test
	public void photoEditorFiltersThePhotoAndSavesItWithItsSticker() throws Exception {
		Intent in = new Intent().putExtra("file_path", Diaries.photo());
		BabyDiaryEditPhotoActivity photo = Robolectric.buildActivity(BabyDiaryEditPhotoActivity.class, in).setup().get();
		assertTrue("photo loaded", TestServer.await(() -> photo.mainBitmap != null));
		android.graphics.Bitmap original = photo.mainBitmap;
		photo.findViewById(R.id.button_filter).performClick();
		TestServer.settle(100);
		android.view.ViewGroup filters = (android.view.ViewGroup) photo.findViewById(R.id.ll_filter_list);
		// Child 1 of the filter strip is checked by its label to be the gray filter before it is
		// clicked, so a reordered strip fails here instead of applying another filter.
		View gray = filters.getChildAt(1);
		assertEquals("[" + photo.getString(R.string.diary_filter_gray) + "]", Diaries.texts(gray));
		gray.performClick();
		// Filtering replaces mainBitmap with a new object; identity, not pixels, is compared.
		assertTrue("filtered", photo.mainBitmap != original);
		// The first sticker is chosen before moving on; afterwards the only check is that a new,
		// non-empty file was written.
		photo.findViewById(R.id.button_sticker).performClick();
		((android.view.ViewGroup) photo.findViewById(R.id.ll_sticker_list)).getChildAt(0).performClick();
		photo.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(() -> shadowOf(photo).peekNextStartedActivity() != null));
		// The next screen's imagebean extra carries the saved path, which must name a non-empty
		// file other than the source photo.
		ImageBean bean = (ImageBean) shadowOf(photo).getNextStartedActivity().getSerializableExtra("imagebean");
		assertTrue("edited photo saved", new java.io.File(bean.getUrl()).length() > 0);
		assertNotEquals(in.getStringExtra("file_path"), bean.getUrl());
	}

	@Test
	public void listPagesDetailImageAndDelete() throws Exception {
		// Eleven diaries of two photos each, one more than the ten the first page shows, so
		// exactly one lands on page 2.
		for (int i = 1; i <= 11; i++) {
			Diaries.publish(child, "day " + i, 2);
		}
		// the child born 2025-02-11, day 1 written on 2026-01-01: its row reads the age on that day
		TestServer.get().store.table("children").put(child, new JSONObject().fluentPut("birthday", "2025-02-11"));
		Diaries.rows("diaries", child).get(0).put("create_time", "2026-01-01");
		FragmentActivity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		BabydiaryAllFragment all = null;
		// The all-diaries fragment is found among the home's fragments so its load-more callback
		// can be called directly.
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof BabydiaryAllFragment) all = (BabydiaryAllFragment) f;
		}
		ListView rows = list(home);
		// Newest first: the first page holds days 11 down to 2, and day 1 arrives alone with page
		// 2.
		assertTrue(TestServer.await(() -> diaries(home).size() == 10));
		assertEquals("day 11", diaries(home).get(0));
		all.onLastItemVisible(); // the list scrolled to its end
		assertTrue("load more brings page 2", TestServer.await(() -> diaries(home).size() == 11));
		assertEquals("day 1", diaries(home).get(10));
		// Ten whole months from the birthday reach the same day of the month before the write
		// date, and 21 more days reach the write date, giving the expected age text for day 1's
		// entry.
		assertEquals("10个月21天", ((BabydiaryAllEntry) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 10)).getAge());

		// The first entry after the headers is day 11, and clicking it opens its detail.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getAdapter().getItemId(first));
		Intent toDetail = shadowOf(home).getNextStartedActivity();
		assertEquals(BabydiaryDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(BabydiaryDetailActivity.class, toDetail).setup().get();
		assertTrue(screen(detail).contains("[day 11]"));
		// A photo diary's video mark is hidden with INVISIBLE, not GONE.
		assertEquals("a photo diary's rows carry no video mark", View.INVISIBLE, detail.findViewById(R.id.iv_video_tag).getVisibility());

		detail.findViewById(R.id.iv_item_1).performClick();
		Intent toImage = shadowOf(detail).getNextStartedActivity();
		Activity image = Robolectric.buildActivity(BabydiaryImageViewActivity.class, toImage).setup().get();
		// The image viewer opened from the first picture shows its place as "1/2", since each
		// diary has two photos.
		assertTrue(screen(image).contains("[1/2]"));

		// Delete asks for confirmation; the latest dialog's OK button is found by its text and
		// clicked.
		detail.findViewById(R.id.right_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		clickText(confirm.getWindow().getDecorView(), detail.getString(R.string.ok));
		assertTrue(TestServer.await(() -> "已成功删除！".equals(ShadowToast.getTextOfLatestToast())));
		// The server keeps ten diaries, none of them day 11, and a freshly built home starts with
		// day 10.
		List<JSONObject> left = Diaries.rows("diaries", child);
		assertEquals(10, left.size());
		for (JSONObject d : left) {
			assertFalse("day 11".equals(d.getString("content")));
		}
		Activity again = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		assertTrue(TestServer.await(() -> !diaries(again).isEmpty()));
		assertEquals("day 10", diaries(again).get(0));
	}

	/**
	 * Records a clip by holding the shutter, publishes it, then checks the uploaded bytes, the
	 * list's frame and the player.
	 */
	@Test
	public void recordAVideoHoldingTheShutterThenPublishAndPlayIt() throws Exception {
		// the app's start fetches where the stored files are
		Robolectric.buildActivity(com.lorvalio.ui.splash.BmbSplashActivity.class).setup();
		// The test waits until the settings hold a non-empty image server before recording.
		assertTrue(TestServer.await(() -> !LorvalioApplication.getApplication().getSettingDataConfig().getImage_server().isEmpty()));
		Activity add = Robolectric.buildActivity(BabydiaryAddActivity.class).setup().get();
		((android.view.ViewGroup) add.findViewById(R.id.fragment_photo_indicator)).getChildAt(2).performClick(); // the video tab
		// The indicator's third child is the video tab; after a short settle the shutter button
		// must be visible.
		TestServer.settle(100);
		View shutter = add.findViewById(R.id.btn_shutter_record);
		assertEquals(View.VISIBLE, shutter.getVisibility());
		// The press starts with ACTION_DOWN at event time 0.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestServer.settle(3100); // held for over three seconds, on the wall clock and the device's uptime
		// idleFor also runs the main looper's tasks queued within those 3100 ms.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
		// Lifting at event time 3100 matches the time that passed; the add screen then starts the
		// editor.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 3100, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent toEditor = shadowOf(add).getNextStartedActivity();
		assertEquals(BabydiaryEditActivity.class.getName(), toEditor.getComponent().getClassName());
		// The editor gets type 2 and a url extra naming the recorded file on disk.
		assertEquals(2, toEditor.getIntExtra("type", 0));
		byte[] recorded = java.nio.file.Files.readAllBytes(new java.io.File(toEditor.getStringExtra("url")).toPath());
		// 2 << 20 is 2,097,152 bytes, so the clip must be larger than two megabytes.
		assertTrue("a clip of several MB", recorded.length > 2 << 20);

		Activity editor = Robolectric.buildActivity(BabydiaryEditActivity.class, toEditor).setup().get();
		((EditText) editor.findViewById(R.id.et_text)).setText("first words on video");
		publish(editor);
		// The stored row keeps type 2, and its video key must map to exactly the recorded bytes in
		// the file store.
		JSONObject diary = Diaries.rows("diaries", child).get(0);
		assertEquals(2, diary.getIntValue("type"));
		String key = diary.getString("video");
		synchronized (TestServer.get().store) {
			assertArrayEquals("the recorded clip reached the server", recorded, TestServer.get().store.files.get(key));
		}

		// the diary list shows a frame of the video
		Activity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		assertTrue(TestServer.await(() -> diaries(home).contains("first words on video")));
		ListView rows = list(home);
		// The row's view is built through getView at the entry's position plus the header count;
		// its first image view is accepted when width times 4 equals height times 3, e.g. 360 × 4
		// = 1440 = 480 × 3.
		ImageView frame = (ImageView) rows.getAdapter().getView(rows.getHeaderViewsCount() + diaries(home).indexOf("first words on video"), null, rows).findViewById(R.id.iv_item_1);
		// (the placeholder while loading is a wide banner; the frame asked for is 360 x 480)
		assertTrue("frame", TestServer.await(() -> frame.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) frame.getDrawable()).getBitmap().getWidth() * 4 == ((android.graphics.drawable.BitmapDrawable) frame.getDrawable()).getBitmap().getHeight() * 3));

		// The player is given the URL built from the video key and must keep it unchanged and be
		// in the START state.
		String url = LorvalioApplication.getApplication().getQnImageUrl(key);
		Activity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	/**
	 * Walks the view tree depth first and clicks any TextView whose text equals the given one,
	 * ignoring case, and that has a click listener. A match stops descent into that view only; the
	 * loop over its siblings goes on, so every matching view is clicked.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString()) && root.hasOnClickListeners()) {
			root.performClick();
			return;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				clickText(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/**
	 * Pressing the add screen's right button twice with no picture chosen must show the refusal
	 * toast, keep the screen open and start nothing.
	 */
	@Test
	public void finishingWithNoPhotoChosenIsRefused() throws Exception {
		Diaries.photo();
		Activity add = Robolectric.buildActivity(BabydiaryAddActivity.class).setup().get();
		GridView grid = (GridView) add.findViewById(R.id.asset_grid);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		add.findViewById(R.id.right_btn).performClick();
		add.findViewById(R.id.right_btn).performClick();
		TestServer.settle(200);
		assertEquals("请选择您要上传的照片！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	/**
	 * The editor is built from an empty intent, so it has text but no photo; the server's refusal
	 * arrives as a toast, the editor stays open and no diary row is written.
	 */
	@Test
	public void publishingWithNoPhotoShowsTheServersRefusal() throws Exception {
		Activity editor = Robolectric.buildActivity(BabydiaryEditActivity.class, new Intent()).setup().get();
		((EditText) editor.findViewById(R.id.et_text)).setText("words only");
		editor.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(() -> "请选择您要上传的照片！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(editor.isFinishing());
		assertTrue(Diaries.rows("diaries", child).isEmpty());
	}

	/**
	 * After the detail opens, the diary is deleted on the server by a direct post, so the app's
	 * own delete hits a diary that is gone.
	 */
	@Test
	public void deletingADiaryTheServerNoLongerHasShowsItsMessage() throws Exception {
		String id = Diaries.publish(child, "gone elsewhere", 1);
		FragmentActivity home = Robolectric.buildActivity(BabydiaryActivity.class).setup().get();
		assertTrue(TestServer.await(() -> screen(home).contains("[gone elsewhere]")));
		ListView rows = list(home);
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getAdapter().getItemId(first));
		Activity detail = Robolectric.buildActivity(BabydiaryDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Diaries.post("diary/main/del", new JSONObject().fluentPut("user_child_id", child).fluentPut("diary_id", id));
		detail.findViewById(R.id.right_btn).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.ok));
		// The server's message must reach a toast, and the detail must stay open.
		assertTrue(TestServer.await(() -> "没有这篇日记".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(detail.isFinishing());
	}
}
