/*
 * Drives the diary book screens with Robolectric against the server replacement. Each test signs
 * in a new child and builds its starting state through Diaries: published diaries, albums and
 * calendar rows. It opens screens with prepared intents. It stands in for the other screens by
 * building them from the intents the first screen started, then handing their results back by
 * hand. Assertions read visible texts through screen, toasts through ShadowToast, and server state
 * from the Store under its lock.
 */
package com.lorvalio.ui.babydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.model.BabydiaryBookEntry;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.youzan.YouzanWebClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Baby diary II: the book list (albums, calendars), making an album from chosen
 * diaries, editing an album page, the landscape picker and slideshow screens, and buying, which
 * stays unpaid unless the test itself reports a paid shop page.
 */
@RunWith(LorvalioTestRunner.class)
public class DiaryBookTest {

	/**
	 * The child id from Diaries.signIn, unique per test. All server rows are matched on it.
	 */
	private String child;

	@Before
	public void setUp() {
		// Starts the server and resets the app statics before signIn writes the account, so the
		// account belongs to this test's application.
		TestServer.get();
		child = Diaries.signIn();
	}

	private static String screen(Activity activity) {
		// The window's visible texts, each in brackets, so a test can look for "[text]".
		return Diaries.texts(activity.getWindow().getDecorView());
	}

	/** An album made on the server from one diary with the given number of photos; answers its id. */
	private String album(String content, int photos) throws Exception {
		// A diary with the given number of photos is published first, and an album is then made
		// from that one diary id.
		String diary = Diaries.publish(child, content, photos);
		JSONObject body = new JSONObject().fluentPut("user_child_id", child)
				.fluentPut("diary_id", new JSONArray().fluentAdd(diary));
		// The new album_id comes from the data object of the answer.
		return Diaries.post("diary/album/add", body).getJSONObject("data").getString("album_id");
	}

	private static Intent listOf(String type) {
		return new Intent().putExtra("type", type);
	}

	/**
	 * Opens the album editor for an existing album through its album_id extra.
	 */
	private Activity openAlbum(String albumId) {
		return Robolectric.buildActivity(BabydiaryEditAlbumsActivity.class, new Intent().putExtra("album_id", albumId)).setup().get();
	}

	@Test
	public void bookListShowsTheChildsAlbumsAndCalendarsAndOpensAnAlbum() throws Exception {
		String albumId = album("album day", 1);
		// The calendar is inserted straight into the Store under the key cal-(child), so the
		// calendars list holds only this test's entry.
		synchronized (TestServer.get().store) {
			JSONObject calendar = new JSONObject().fluentPut("calendar_id", "cal-" + child).fluentPut("user_child_id", child)
					.fluentPut("name", "Calendar 2027").fluentPut("create_time", "2026-12-01");
			TestServer.get().store.table("calendars").put("cal-" + child, calendar);
		}
		Activity albums = Robolectric.buildActivity(BabydiaryBookListActivity.class, listOf(BabydiaryBookEntry.TYPE_ALBUMS)).setup().get();
		// The expected text appears only after the server's answer is handled, so it is awaited.
		assertTrue(TestServer.await(() -> screen(albums).contains("[宝宝的纪念册]")));
		GridView grid = (GridView) albums.findViewById(R.id.asset_grid);
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping the only album should start the editor with that album's id.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(BabydiaryEditAlbumsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(albumId, open.getStringExtra("album_id"));

		Activity calendars = Robolectric.buildActivity(BabydiaryBookListActivity.class, listOf(BabydiaryBookEntry.TYPE_CALENDARS)).setup().get();
		assertTrue(TestServer.await(() -> screen(calendars).contains("[Calendar 2027]")));
	}

	@Test
	public void chooseDiariesToMakeAnAlbumThatShowsInTheBookList() throws Exception {
		// A video-only diary is published first. The picker leaves it out, as the row count below
		// shows.
		Diaries.post("diary/main/publish", new JSONObject().fluentPut("user_child_id", child).fluentPut("content", "a video")
				.fluentPut("video", new JSONArray().fluentAdd(new JSONObject().fluentPut("url", "clip.mp4"))));
		Diaries.publish(child, "thirty photos", 30);
		Activity select = Robolectric.buildActivity(SelectDiaryActivity.class).setup().get();
		ListView rows = (ListView) ((BmbListView) select.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue(TestServer.await(() -> screen(select).contains("[thirty photos]")));
		// The data rows are the adapter count minus header and footer views: two diaries were
		// published, but only the photo diary is listed.
		assertEquals("photo diaries only", 1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The first data row comes after the header views, so its position equals the header
		// count.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getItemIdAtPosition(first));
		// Choosing the thirty-photo diary selects all 30 of its photos at once, and the count text
		// shows the total.
		assertTrue(screen(select).contains("[已选30张]"));
		select.findViewById(R.id.right_btn).performClick();
		// Making the album needs server calls, so the success toast is awaited; the screen then
		// finishes itself.
		assertTrue(TestServer.await(() -> "批量生成完毕！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(select.isFinishing());

		List<JSONObject> albums = Diaries.rows("albums", child);
		assertEquals(1, albums.size());
		int pages = 0;
		synchronized (TestServer.get().store) {
			for (JSONObject p : TestServer.get().store.table("album_pages").values()) {
				// Pages are counted by album id, so pages of other albums in the Store do not
				// count.
				if (albums.get(0).getString("album_id").equals(p.getString("album_id"))) pages++;
			}
		}
		// One album with one page per chosen photo: 30 photos give 30 pages.
		assertEquals(30, pages);
		Activity list = Robolectric.buildActivity(BabydiaryBookListActivity.class, listOf(BabydiaryBookEntry.TYPE_ALBUMS)).setup().get();
		assertTrue(TestServer.await(() -> screen(list).contains("[宝宝的纪念册]")));
	}

	@Test
	public void albumNeedsDiariesChosenAndThirtyPhotos() throws Exception {
		// Two photos are fewer than the 30 an album needs.
		Diaries.publish(child, "few photos", 2);
		Activity select = Robolectric.buildActivity(SelectDiaryActivity.class).setup().get();
		ListView rows = (ListView) ((BmbListView) select.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue(TestServer.await(() -> screen(select).contains("[few photos]")));
		// With nothing chosen, the first toast asks for a choice. After the two-photo diary is
		// chosen, the second toast states the 30-photo minimum.
		select.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择要生成纪念册的日记图片！", ShadowToast.getTextOfLatestToast());
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getItemIdAtPosition(first));
		select.findViewById(R.id.right_btn).performClick();
		assertEquals("生成纪念册至少需要30张日记图片！", ShadowToast.getTextOfLatestToast());
		// A short settle gives any request time to land before the test checks that no album was
		// made.
		TestServer.settle(200);
		assertTrue(Diaries.rows("albums", child).isEmpty());
	}

	@Test
	public void editAnAlbumPagesPhotoAndTextThenReopenShowsIt() throws Exception {
		String albumId = album("before the edit", 1);
		// The editor shows the diary's text only after its album data arrives.
		Activity book = openAlbum(albumId);
		assertTrue(TestServer.await(() -> screen(book).contains("[before the edit]")));

		// Page 1 of the album is the one edited.
		Intent in = new Intent().putExtra("album_id", albumId).putExtra("page", 1);
		Activity page = Robolectric.buildActivity(BabydiaryAlbumsPageEditActivity.class, in).setup().get();
		page.findViewById(R.id.iv_add).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(BabydiaryAlbumActivity.class.getName(), pick.getComponent().getClassName());
		// The photo is written before the picker is built, so it is among the photos the picker
		// lists.
		Diaries.photo();
		Activity picker = Robolectric.buildActivity(BabydiaryAlbumActivity.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.asset_grid);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		int first = grid.getNumColumns(); // the month header fills the first row
		// For example, with 3 columns, positions 0 to 2 hold the header and position 3 is the
		// photo.
		grid.performItemClick(grid.getChildAt(first), first, grid.getItemIdAtPosition(first));
		picker.findViewById(R.id.right_btn).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is handed back by hand, because the two screens were built
		// separately.
		shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		page.findViewById(R.id.tv_content).performClick();
		Intent toText = shadowOf(page).getNextStartedActivity();
		// The text editor is built from the intent the page started, and its only EditText
		// receives the new text.
		Activity text = Robolectric.buildActivity(EditContentActivity.class, toText).setup().get();
		((EditText) Diaries.find(text.getWindow().getDecorView(), EditText.class)).setText("after the edit");
		text.findViewById(R.id.right_btn).performClick();
		shadowOf(page).receiveResult(toText, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());

		// Submitting uploads the new photo and saves the page; the success toast marks completion.
		page.findViewById(R.id.tv_submit).performClick();
		assertTrue(TestServer.await(() -> "编辑成功！".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject saved = null;
		synchronized (TestServer.get().store) {
			for (JSONObject p : TestServer.get().store.table("album_pages").values()) {
				// If several rows matched, the last one would win; only one page 1 is expected.
				if (albumId.equals(p.getString("album_id")) && p.getIntValue("page") == 1) saved = p;
			}
			assertNotNull(saved);
			assertEquals("after the edit", saved.getString("content"));
			// The first image's url is a storage key that must be present among the Store's
			// uploaded files.
			String key = saved.getJSONArray("image").getJSONObject(0).getString("url");
			assertTrue("new photo uploaded", TestServer.get().store.files.containsKey(key));
		}
		// Reopening loads the album from the server again, showing the edit was saved there and
		// not only on screen.
		Activity again = openAlbum(albumId);
		assertTrue(TestServer.await(() -> screen(again).contains("[after the edit]")));
	}

	@Test
	public void savingAPageWithNoPhotoIsRefused() throws Exception {
		String albumId = album("untouched", 1);
		// Page 2 is submitted with no photo chosen.
		Intent in = new Intent().putExtra("album_id", albumId).putExtra("page", 2);
		Activity page = Robolectric.buildActivity(BabydiaryAlbumsPageEditActivity.class, in).setup().get();
		page.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择您要上传的照片！", ShadowToast.getTextOfLatestToast());
		TestServer.settle(200);
		synchronized (TestServer.get().store) {
			for (JSONObject p : TestServer.get().store.table("album_pages").values()) {
				// After the refused save, the Store holds no page 2 row for this album.
				assertFalse(albumId.equals(p.getString("album_id")) && p.getIntValue("page") == 2);
			}
		}
	}

	@Test
	public void landscapePickerAnswersTheChosenPhotoAndSlideshowStarts() throws Exception {
		String photo = Diaries.photo();
		// Single choice with a maximum of one: tapping a photo returns it at once and closes the
		// picker.
		Intent in = new Intent().putExtra("isMult", false).putExtra("max", 1);
		Activity land = Robolectric.buildActivity(BabydiaryAlbumLandActivity.class, in).setup().get();
		GridView grid = (GridView) land.findViewById(R.id.asset_grid);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		// Here the first grid child is the photo itself, with no header row before it.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertTrue(land.isFinishing());
		ArrayList<String> chosen = shadowOf(land).getResultIntent().getStringArrayListExtra("list");
		assertEquals(1, chosen.size());
		// The chosen path points at the file photo() wrote.
		assertTrue(new java.io.File(chosen.get(0)).exists());

		// The clip path sits next to the photo. Only its media info is registered; no file is
		// written.
		String video = new java.io.File(photo).getParent() + "/clip.mp4";
		// MediaInfo(3000, 0) means a 3000 ms duration with no preparation delay, so the shadow
		// player can prepare the clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity play = Robolectric.buildActivity(BabydiaryPlayActivity.class, new Intent().putExtra("path", video)).setup().get();
		TestServer.settle(200);
		// The play screen stays open and shows the baby_diary title text.
		assertFalse(play.isFinishing());
		assertTrue(screen(play).contains("[" + play.getString(R.string.baby_diary) + "]"));
	}

	@Test
	public void buyingAnAlbumStaysUnpaidUntilTheShopReportsPayment() throws Exception {
		String albumId = album("to buy", 1);
		Activity book = openAlbum(albumId);
		// Lets the album load before buying, so the buy button has an album to act on.
		TestServer.settle(300);
		book.findViewById(R.id.btn_buy).performClick();
		WebView shop = (WebView) book.findViewById(R.id.webview_youzan);
		assertEquals(View.VISIBLE, shop.getVisibility());
		// The client set on the shop view is the one whose page-finished handler reports payments.
		WebViewClient client = shadowOf(shop).getWebViewClient();
		assertTrue(client instanceof YouzanWebClient);
		TestServer.settle(300);
		// Opening the shop alone marks nothing as paid and records no purchase.
		assertFalse("no payment, no purchase", Diaries.rows("albums", child).get(0).getBooleanValue("paid"));
		assertTrue(purchases(albumId).isEmpty());

		// only the test's own call reports a paid order page
		client.onPageFinished(shop, "https://shop.test/trade/paid?order_no=E2026121400001&kdt_id=1");
		// Reporting the paid page makes the app send the order number. The purchase row then holds
		// it as kdt_tid, and the album becomes paid.
		assertTrue(TestServer.await(() -> !purchases(albumId).isEmpty()));
		assertEquals("E2026121400001", purchases(albumId).get(0).getString("kdt_tid"));
		assertTrue(Diaries.rows("albums", child).get(0).getBooleanValue("paid"));
	}

	@Test
	public void buyingBeforeTheAlbumExistsOnlyHints() throws Exception {
		// Built with no album_id, so there is no album to buy yet.
		Activity book = Robolectric.buildActivity(BabydiaryEditAlbumsActivity.class).setup().get();
		book.findViewById(R.id.btn_buy).performClick();
		assertEquals("请先编辑纪念册后再购买", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, book.findViewById(R.id.webview_youzan).getVisibility());
		// Neither the shop nor any other screen opens.
		assertNull(shadowOf(book).getNextStartedActivity());
	}

	/**
	 * This album's purchase rows, read under the Store lock.
	 */
	private static List<JSONObject> purchases(String albumId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (TestServer.get().store) {
			for (JSONObject p : TestServer.get().store.table("diary_purchases").values()) {
				if (albumId.equals(p.getString("album_id"))) out.add(p);
			}
		}
		return out;
	}
}
