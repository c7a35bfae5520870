/*
 * Drives the community screens through Robolectric against an in-process server whose Store tables
 * the test reads and writes directly. setUp seeds a courtyard of its own with three members, makes
 * ann its manager and logs in bob. Each test builds activities from intents, clicks their views,
 * then polls with TestServer.await until the store or the screen shows the result. The helpers put
 * users, memberships and entries straight into the store without going through the app, and they
 * find dialog rows by their text. The store outlives single tests, so setUp is idempotent and the
 * paging tests use fresh courtyard ids from nextId.
 */
package com.lorvalio.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.LikeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import localserver.LocalServer;
import localserver.Store;

/**
 * Community posts (issues 11 and 12) through the app's own screens against the server
 * replacement: experiences, accompany activities, shared goods, comments and likes, the blogger's
 * page, and the courtyard's management.
 */
@RunWith(LorvalioTestRunner.class)
public class CommunityPostsTest {
	/**
	 * Comes from TestServer.get() in setUp; its store keeps tables, users and files between tests.
	 */
	LocalServer server;
	String courtyardId;
	/**
	 * ann is made the courtyard's manager in every setUp, bob is the default logged-in user, and
	 * cat is the member that the forbid and resign tests act on.
	 */
	Store.User ann;
	Store.User bob;
	Store.User cat;

	/**
	 * Returns the stored user with this id, or creates and stores one; the name is applied only on
	 * creation, so a later call with another name keeps the first. For id "901" the token is
	 * "tok901".
	 */
	static Store.User user(LocalServer s, String id, String name) {
		Store.User u = s.store.users.get(id);
		if (u == null) {
			u = new Store.User();
			u.id = id;
			u.token = "tok" + id;
			u.phone = "1390000" + id;
			u.info.put("name", name);
			s.store.users.put(id, u);
		}
		return u;
	}

	/**
	 * The membership key is "courtyardId:userId", for example "cmnt-test-courtyard:902", so
	 * joining again replaces the row with a fresh one that has no forbid field; this resets any
	 * forbid state a previous test left behind.
	 */
	static void join(LocalServer s, String courtyardId, String userId) {
		JSONObject m = new JSONObject();
		m.put("courtyard_id", courtyardId);
		m.put("user_account_id", userId);
		s.store.table("courtyard_members").put(courtyardId + ":" + userId, m);
	}

	/**
	 * Sets the app's current account from the stored user, with the password "pw" and the user's
	 * token, so later requests are sent as this user.
	 */
	static void loginAs(Store.User u) {
		LorvalioApplication.getApplication().getAccountManager().setAccountEntity(u.id, u.info.getString("name"), "pw", u.token);
		LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setName(u.info.getString("name"));
	}

	@Before
	public void setUp() {
		// Shared server, so everything seeded below may already exist from an earlier test.
		server = TestServer.get();
		// A courtyard of this test's own, so the seeded ones stay as other tests expect them.
		courtyardId = "cmnt-test-courtyard";
		// The courtyard is created only once; fields changed by later tests stay unless they are
		// reset below.
		if (!server.store.table("courtyards").containsKey(courtyardId)) {
			JSONObject c = new JSONObject();
			c.put("courtyard_id", courtyardId);
			c.put("courtyard_uid", "CMNTTEST");
			c.put("name", "Test Garden");
			c.put("status", 1);
			c.put("people", 3);
			server.store.table("courtyards").put(courtyardId, c);
		}
		ann = user(server, "901", "Ann");
		bob = user(server, "902", "Bob");
		cat = user(server, "903", "Cat");
		join(server, courtyardId, ann.id);
		join(server, courtyardId, bob.id);
		join(server, courtyardId, cat.id);
		// Dan ("904") must start outside the courtyard so that joiningFromTheGoodsList can observe
		// the join, even after an earlier run added him.
		server.store.table("courtyard_members").remove(courtyardId + ":904");
		// Resets the manager to ann on every run, because administratorResignsToAMember hands the
		// courtyard over to cat.
		server.store.table("courtyards").get(courtyardId).put("user_account_id", ann.id);
		loginAs(bob);
	}

	/**
	 * Linear scan that returns the first entry, in the table's iteration order, whose content
	 * matches exactly, or null if none matches.
	 */
	private JSONObject entryWith(String content) {
		for (JSONObject e : server.store.table("entries").values()) {
			if (content.equals(e.getString("content"))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Seeds an entry posted by ann straight into the store. Category "2" is an experience, "3" an
	 * activity and "1" shared goods, and goods get share_flag "3" and price "12". The returned
	 * object is the same one the table holds, so callers can move it with put("courtyard_id", ...)
	 * and can read its comment and thumb counters after the server updates them.
	 */
	private JSONObject publishEntry(String category, String content) {
		JSONObject e = new JSONObject();
		String id = server.store.nextId();
		e.put("entry_id", id);
		e.put("user_account_id", ann.id);
		e.put("courtyard_id", courtyardId);
		e.put("category", category);
		e.put("content", content);
		e.put("file", new JSONArray());
		// create_time is stored in seconds, as a string.
		e.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		e.put("comment", "0");
		e.put("thumb", "0");
		if ("1".equals(category)) {
			e.put("share_flag", "3");
			e.put("share_price", "12");
		}
		server.store.table("entries").put(id, e);
		return e;
	}

	private static PostBean bean(JSONObject e) {
		// fastjson maps the row's keys onto PostBean so the detail screen can receive it as the
		// "data" extra.
		return e.toJavaObject(PostBean.class);
	}

	/** Types a value into a spinner's text field and leaves it, as a user does. */
	private static void type(View spinner, String value) {
		// The spinner's text field; a value that is only set does not commit, so the focus loss
		// below stands in for the user leaving the field.
		EditText input = (EditText) spinner.findViewById(R.id.np__numberpicker_input);
		input.requestFocus();
		input.setText(value);
		// Calls the listener directly with hasFocus false; this throws if the field has no focus
		// listener.
		input.getOnFocusChangeListener().onFocusChange(input, false);
	}

	/** Clicks the row with this text in the newest dialog. */
	private static void clickOption(String text) {
		// Fails if no dialog has been shown yet.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// Searches the whole window so that rows nested in layouts are found.
		View row = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("option " + text, row);
		row.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose text is exactly
	 * equal, or null if none matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void experienceWithPictureIsUploadedPublishedAndShownFirst() throws Exception {
		// An 8x8 JPEG on disk, to be returned as the picked image.
		File picture = File.createTempFile("walk", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// From the courtyard's experiences (a member's publish button) to the publish screen.
		ExperienceActivity entries = Robolectric.buildActivity(ExperienceActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId).putExtra("isJoin", true)).setup().get();
		// Robolectric only records started activities, so the publish screen is built from the
		// recorded intent.
		entries.findViewById(R.id.button_publish).performClick();
		final ExperiencePublishActivity publish = Robolectric.buildActivity(ExperiencePublishActivity.class,
				shadowOf(entries).getNextStartedActivity()).setup().get();
		// imageBasePath is filled in asynchronously; picking before it is set would be too early.
		assertTrue(TestServer.await(() -> publish.imageBasePath != null));
		shadowOf(publish.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		publish.findViewById(R.id.img1).performClick();
		// The image slot opens an options dialog, and this picks the gallery option; the started
		// picker is answered below with the "list" extra holding the file path.
		clickOption(publish.getString(R.string.cmnt_pick_images));
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(picture.getAbsolutePath());
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("list", pictures));
		// The upload finishes asynchronously; its URL must then be a key in the server's file map.
		assertTrue("uploaded", TestServer.await(() -> publish.images.get(0).getQnUrl() != null));
		assertTrue(server.store.files.containsKey(publish.images.get(0).getQnUrl()));
		((EditText) publish.findViewById(R.id.et_text)).setText("Our first walk");
		publish.findViewById(R.id.right_btn).performClick();
		// The screen closes itself only after the server accepts the post.
		assertTrue(TestServer.await(publish::isFinishing));
		JSONObject stored = entryWith("Our first walk");
		// Category "2" marks an experience, the same value publishEntry uses.
		assertEquals("2", stored.getString("category"));
		assertEquals(publish.images.get(0).getQnUrl(), stored.getJSONArray("file").getJSONObject(0).getString("url"));

		// A fresh list screen, with no isJoin, must show the newest post first.
		final ExperienceActivity list = Robolectric.buildActivity(ExperienceActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue(TestServer.await(() -> !list.posts.isEmpty()));
		assertEquals("Our first walk", list.posts.get(0).getContent());
	}

	@Test
	public void experiencesAndActivitiesPageOnScrollAndRefresh() {
		// A fresh courtyard id, so the counts are not affected by entries from other tests.
		String place = "cmnt-paging-" + server.store.nextId();
		// 16 experiences and 16 activities. With a page of 15, the first page holds 15 and the
		// second page 1, and "Page post 0", published first, ends last at index 15.
		for (int i = 0; i < 16; i++) {
			publishEntry("2", "Page post " + i).put("courtyard_id", place);
			publishEntry("3", "Activity " + i).put("courtyard_id", place);
		}
		final ExperienceActivity list = Robolectric.buildActivity(ExperienceActivity.class,
				new Intent().putExtra("courtyard_id", place)).setup().get();
		assertTrue(TestServer.await(() -> list.posts.size() == 15));
		// Scrolled to the end of a full page, the next page is added.
		toEnd(list.recyclerView);
		assertTrue(TestServer.await(() -> list.posts.size() == 16));
		assertEquals("Page post 0", list.posts.get(15).getContent());
		// Pulled to refresh, the list starts again from the newest.
		publishEntry("2", "Fresh post").put("courtyard_id", place);
		// The refresh listener is invoked directly instead of through a pull gesture.
		new ExperienceActivity.ExperienceRefreshListener(list).onRefresh();
		// The refresh replaces the list with a first page of 15 again, now headed by the new post.
		assertTrue(TestServer.await(() -> list.posts.size() == 15 && "Fresh post".equals(list.posts.get(0).getContent())));
		// and pages on scroll again
		toEnd(list.recyclerView);
		// 17 in all: 16 older experiences plus the fresh one.
		assertTrue(TestServer.await(() -> list.posts.size() == 17));
		// The activities' screen pages by 15 too (it sends no count).
		final AccompanyActivity activities = Robolectric.buildActivity(AccompanyActivity.class,
				new Intent().putExtra("courtyard_id", place)).setup().get();
		// Only the 16 activities (category "3") of this place appear here.
		assertTrue(TestServer.await(() -> activities.posts.size() == 15));
		toEnd(activities.recyclerView);
		assertTrue("past the first page", TestServer.await(() -> activities.posts.size() == 16));
	}

	/**
	 * Measuring and laying out the list at 480x20000 brings every row, including the last, into
	 * view without any scrolling, which the screens treat as reaching the end.
	 */
	private static void toEnd(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
	}

	@Test
	public void emptyExperienceIsRefused() {
		// Baseline count; a refused publish must leave it unchanged.
		int before = server.store.table("entries").size();
		final ExperiencePublishActivity publish = Robolectric.buildActivity(ExperiencePublishActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		// Lets the screen's startup requests finish before the tap.
		TestServer.settle(300);
		publish.findViewById(R.id.right_btn).performClick();
		TestServer.settle(300);
		// A refusal is shown as a dialog, and the screen stays open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(publish.isFinishing());
		assertEquals(before, server.store.table("entries").size());
	}

	@Test
	public void accompanyActivityIsPublishedAndAPastTimeRefused() {
		final AccompanyActivityPublishActivity publish = Robolectric.buildActivity(AccompanyActivityPublishActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		// Each field opens a text dialog; its OK button hands the text back to the screen.
		publish.findViewById(R.id.beautifuliconcheckview_do_what).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("Picnic");
		edit.findViewById(R.id.textview_ok).performClick();
		publish.findViewById(R.id.beautifuliconitemview_date_place).performClick();
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("North lawn");
		edit.findViewById(R.id.textview_ok).performClick();
		// the date-and-time dialog hands over what was picked: hour 07, minute 05, day 9 of the shown month
		publish.findViewById(R.id.beautifuliconcheckview_date_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// the wheels' numbers read dark on the white card
		assertEquals(publish.getResources().getColor(R.color.core_text),
				((TextView) picker.findViewById(R.id.time_picker).findViewById(R.id.np__numberpicker_input)).getCurrentTextColor());
		// The time picker uses its year and month wheels for hour and minute: typing "7" and "5"
		// gives "07:05", zero-padded, as the next assertion checks.
		type(picker.findViewById(R.id.time_picker).findViewById(R.id.year), "7");
		type(picker.findViewById(R.id.time_picker).findViewById(R.id.month), "5");
		type(picker.findViewById(R.id.datedouble_picker).findViewById(R.id.day), "9");
		assertEquals("07:05", ((TextView) picker.findViewById(R.id.textview_time)).getText().toString());
		picker.findViewById(R.id.textview_confirm).performClick();
		// The day wheel adds "-09", and seconds are appended as ":00".
		assertTrue(publish.offerTime, publish.offerTime.endsWith("-09 07:05:00"));
		// Splitting on a dash or a space turns "YYYY-MM-09 07:05:00" into the year, the month,
		// "09" and "07:05:00". The displayed month drops its leading zero through parseInt, so for
		// example "03" shows as "3月".
		String[] ymd = publish.offerTime.split("[- ]");
		assertEquals(ymd[0] + "年" + Integer.parseInt(ymd[1]) + "月9日 07:05", publish.dateTimeView.getContent());
		// A past time, fed straight into the screen's callback, must be refused on publish.
		new AccompanyActivityPublishActivity.DateTimeCallback(publish).onConfirm(null, "2020-01-01 10:00", "2020-01-01", "10:00:00");
		publish.findViewById(R.id.right_btn).performClick();
		TestServer.settle(300);
		// The refusal dialog shows the time_err text.
		assertEquals(publish.getString(R.string.time_err),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
		assertEquals(null, entryWith(" "));

		// A future time is accepted, and the stored offer_time keeps the seconds that were passed
		// in.
		new AccompanyActivityPublishActivity.DateTimeCallback(publish).onConfirm(null, "2099-05-01 09:30", "2099-05-01", "09:30:00");
		publish.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(publish::isFinishing));
		JSONObject stored = null;
		// Found by its tag, because an activity's content is not set here.
		for (JSONObject e : server.store.table("entries").values()) {
			if ("Picnic".equals(e.getString("offer_tag"))) stored = e;
		}
		assertNotNull(stored);
		assertEquals("North lawn", stored.getString("offer_place"));
		assertEquals("2099-05-01 09:30:00", stored.getString("offer_time"));

		final AccompanyActivity list = Robolectric.buildActivity(AccompanyActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue(TestServer.await(() -> !list.posts.isEmpty()));
		assertEquals("Picnic", list.posts.get(0).getOffer_tag());

		// A new publish screen loads the hot activities and the user's own earlier tags, which now
		// include "Picnic".
		final AccompanyActivityPublishActivity again = Robolectric.buildActivity(AccompanyActivityPublishActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue("hot activities", TestServer.await(() -> again.hotActivityLayout.getChildCount() > 0));
		assertTrue(again.myActivityList.contains("Picnic"));
	}

	@Test
	public void sharedGoodsArePublishedWithAPrice() {
		final CommoditySharePublishActivity publish = Robolectric.buildActivity(CommoditySharePublishActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue(TestServer.await(() -> publish.imageBasePath != null));
		// A typed newline is dropped (InputCharFilter).
		((EditText) publish.findViewById(R.id.et_text)).setText("A pram,\nalmost new");
		// Publishing without a price stores nothing, even though the text is filled in.
		publish.findViewById(R.id.right_btn).performClick();
		TestServer.settle(200);
		// The stored content would have the newline removed, so the check looks for the joined
		// text.
		assertNull(entryWith("A pram,almost new"));
		publish.findViewById(R.id.beautifuliconitemview_price).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("80");
		edit.findViewById(R.id.textview_ok).performClick();
		publish.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(publish::isFinishing));
		JSONObject stored = entryWith("A pram,almost new");
		// The screen stores goods with the same category "1" and share_flag "3" that publishEntry
		// seeds.
		assertEquals("1", stored.getString("category"));
		assertEquals("3", stored.getString("share_flag"));
		assertEquals("80", stored.getString("share_price"));

		final CommodityShareActivity list = Robolectric.buildActivity(CommodityShareActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue(TestServer.await(() -> !list.postList.isEmpty()));
		assertEquals("A pram,almost new", list.postList.get(0).getContent());

		// The row opens the goods' detail, where a comment is posted.
		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycler_listview);
		// Rows get view holders only after layout; without it findViewHolderForAdapterPosition
		// would return null.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 1600);
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		final CommodityShareDetailActivity detail = Robolectric.buildActivity(CommodityShareDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The price is shown in brackets after a currency sign, followed by a trailing space.
		assertEquals("[¥80] ", detail.priceText.getText().toString());
		detail.findViewById(R.id.relativelayout_like_list).performClick();
		// Only the started intent is checked; the like list screen itself is not built here.
		assertEquals(LikeListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		((EditText) detail.findViewById(R.id.edittext_input_real)).setText("Still free?");
		detail.findViewById(R.id.iamgebutton_comment).performClick();
		// The adapter is created once comments have loaded, and the server also raises the entry's
		// comment counter to "1".
		assertTrue(TestServer.await(() -> detail.commentAdapter != null && detail.commentAdapter.getItemCount() == 1));
		assertEquals("1", stored.getString("comment"));
	}

	@Test
	public void sharedGoodsPageOnScrollToTheEndAndStayThere() {
		// 40 goods in a fresh courtyard, more than one page.
		String place = "cmnt-goods-" + server.store.nextId();
		for (int i = 0; i < 40; i++) {
			publishEntry("1", "Goods " + i).put("courtyard_id", place);
		}
		final CommodityShareActivity list = Robolectric.buildActivity(CommodityShareActivity.class,
				new Intent().putExtra("courtyard_id", place).putExtra("isJoin", true)).setup().get();
		// The first answer fills exactly one page of list.pageSize rows.
		assertTrue(TestServer.await(() -> list.postList.size() == list.pageSize));
		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycler_listview);
		// Scrolled by a finger to the end and further: the rest come once, and an empty answer leaves them.
		for (int i = 0; i < 15; i++) {
			swipeUp(rows);
		}
		// All 40 arrive, and the empty text stays hidden even though the last request returned
		// nothing.
		assertEquals(40, list.postList.size());
		assertEquals(View.GONE, list.emptyText.getVisibility());
		// Position 40 is one past the last post, that is, the footer row.
		rows.scrollToPosition(40);
		TestServer.settle(100);
		// The footer row is a plain TextView that shows the end-of-list text.
		TextView footer = (TextView) rows.findViewHolderForAdapterPosition(40).itemView;
		assertEquals(list.getString(R.string.cmnt_no_more), footer.getText().toString());

		// a courtyard with no goods shows only its empty text
		final CommodityShareActivity none = Robolectric.buildActivity(CommodityShareActivity.class,
				new Intent().putExtra("courtyard_id", place + "-none").putExtra("isJoin", true)).setup().get();
		assertTrue(TestServer.await(() -> none.emptyText.getVisibility() == View.VISIBLE));
		// An empty result is not treated as a failure, so the reload layout stays hidden.
		assertEquals(View.GONE, none.reloadLayout.getVisibility());
	}

	/** A finger drawn up over the list, then the answers it asked for. */
	private static void swipeUp(View list) {
		// A drag from 90% to 10% of the list's height at x=100, moving in two steps over 200 ms
		// and released 2000 ms after the touch down.
		long t = android.os.SystemClock.uptimeMillis();
		int bottom = list.getHeight() * 9 / 10, top = list.getHeight() / 10;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, bottom, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, (bottom + top) / 2, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_MOVE, 100, top, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 100, top, 0));
		// Gives the load requests time to be answered, then runs the main looper for 50 ms so that
		// posted callbacks update the list.
		TestServer.settle(150);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	@Test
	public void bloggerPagePagesOnScrollAndShowsANewPostOnPull() {
		// A new id each run, so Eve has exactly the posts seeded here.
		Store.User eve = user(server, "9" + server.store.nextId(), "Eve");
		for (int i = 0; i < 15; i++) {
			publishEntry("2", "Eve's post " + i).put("user_account_id", eve.id);
		}
		final BloggerInfoActivity blogger = Robolectric.buildActivity(BloggerInfoActivity.class,
				new Intent().putExtra("user_account_id", eve.id).putExtra("user_name", "Eve")).setup().get();
		// The blogger page loads 10 at a time: first 10 posts, and the next load brings the
		// remaining 5.
		assertTrue(TestServer.await(() -> blogger.postModel.getList().size() == 10));
		blogger.onLastItemVisible();
		assertTrue(TestServer.await(() -> blogger.postModel.getList().size() == 15));
		publishEntry("2", "Eve's new post").put("user_account_id", eve.id);
		// A refresh reloads from the newest, so the post added after loading comes first.
		blogger.onRefresh(null);
		assertTrue(TestServer.await(() -> "Eve's new post".equals(((PostBean) blogger.postModel.getList().get(0)).getContent())));
	}

	/**
	 * Equivalent to JUnit's assertNull, which is not imported here.
	 */
	private static void assertNull(Object o) {
		assertEquals(null, o);
	}

	@Test
	public void joiningFromTheGoodsList() {
		// Dan is not a member, because setUp removed his membership; with isJoin false the publish
		// button makes him join.
		Store.User dan = user(server, "904", "Dan");
		loginAs(dan);
		final CommodityShareActivity list = Robolectric.buildActivity(CommodityShareActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId).putExtra("isJoin", false)).setup().get();
		list.findViewById(R.id.button_publish).performClick();
		assertTrue(TestServer.await(() -> server.store.table("courtyard_members").containsKey(courtyardId + ":" + dan.id)));
		// The toast text ends with the courtyard's name, "Test Garden".
		assertTrue(TestServer.await(() -> "你已加入Test Garden".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void commentsAndLikesCount() {
		JSONObject e = publishEntry("2", "Sunny day");
		final ExperienceDetailActivity detail = Robolectric.buildActivity(ExperienceDetailActivity.class,
				new Intent().putExtra("data", bean(e))).setup().get();
		TestServer.settle(300);
		// An empty comment is refused with a toast and sends nothing.
		detail.findViewById(R.id.iamgebutton_comment).performClick();
		assertEquals(detail.getString(R.string.no_finish_content), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.edittext_input_real)).setText("Lovely");
		detail.findViewById(R.id.iamgebutton_comment).performClick();
		// The counter is read from the same object the entries table holds, so it reflects the
		// server's update.
		assertTrue(TestServer.await(() -> "1".equals(e.getString("comment"))));
		detail.findViewById(R.id.imageview_title_like).performClick();
		assertTrue(TestServer.await(() -> "1".equals(e.getString("thumb"))));
		assertTrue(TestServer.await(() -> detail.likeAdapter != null && detail.likeAdapter.getItemCount() == 1));
		assertTrue(TestServer.await(() -> detail.commentAdapter != null && detail.commentAdapter.getItemCount() == 1));
		detail.findViewById(R.id.imageview_collect).performClick();
		// The favourite is keyed "entryId:userId" with bob, the logged-in user.
		assertTrue(TestServer.await(() -> server.store.table("entry_collects").containsKey(e.getString("entry_id") + ":" + bob.id)));

		final LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class,
				new Intent().putExtra("entry_id", e.getString("entry_id"))).setup().get();
		// The like list must hide its no-data text and show the single like.
		assertTrue(TestServer.await(() -> likes.findViewById(R.id.textview_nodata).getVisibility() == View.GONE
				&& ((android.support.v7.widget.RecyclerView) likes.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1));

		final CommunityCommentListActivity comments = Robolectric.buildActivity(CommunityCommentListActivity.class,
				new Intent().putExtra("entry_id", e.getString("entry_id"))).setup().get();
		assertTrue(TestServer.await(() -> comments.comments.size() == 1));
		comments.inputEdit.setText("See you there");
		comments.findViewById(R.id.button_comment).performClick();
		assertTrue(TestServer.await(() -> comments.comments.size() == 2));
		// The new comment is placed first, and the entry's counter rises to "2".
		assertEquals("See you there", comments.comments.get(0).getContent());
		assertEquals("2", e.getString("comment"));
	}

	@Test
	public void accompanyDetailLikesAndBloggerPage() {
		JSONObject e = publishEntry("3", "Kite flying");
		// This detail screen receives only the id, so it loads the post itself; post stays null
		// until the answer arrives.
		final AccompanyActivityDetailActivity detail = Robolectric.buildActivity(AccompanyActivityDetailActivity.class,
				new Intent().putExtra("entry_id", e.getString("entry_id"))).setup().get();
		assertTrue(TestServer.await(() -> detail.post != null));
		detail.findViewById(R.id.imageview_title_like).performClick();
		assertTrue(TestServer.await(() -> "1".equals(e.getString("thumb"))));
		// Tapping the poster's name opens ann's blogger page.
		detail.findViewById(R.id.textview_name).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BloggerInfoActivity.class.getName(), next.getComponent().getClassName());
		final BloggerInfoActivity blogger = Robolectric.buildActivity(BloggerInfoActivity.class, next).setup().get();
		assertTrue(TestServer.await(() -> !blogger.postModel.isEmpty()));
		// the last row, below the page's top, opens its own post
		android.widget.ListView rows = ((com.lorvalio.ui.widget.BmbListView) blogger.findViewById(R.id.mylist)).getRefreshableView();
		int last = blogger.postModel.getList().size() - 1;
		// ListView positions count its header views first, so data row last sits at headers plus
		// last.
		rows.performItemClick(null, rows.getHeaderViewsCount() + last, 0);
		PostBean opened = (PostBean) shadowOf(blogger).getNextStartedActivity().getSerializableExtra("data");
		assertEquals(((PostBean) blogger.postModel.getList().get(last)).getEntry_id(), opened.getEntry_id());
	}

	private CommunityManageActivity openManage() {
		// Manage requests are sent as ann, the courtyard's manager.
		loginAs(ann);
		final CommunityManageActivity manage = Robolectric.buildActivity(CommunityManageActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId).putExtra("courtyard_name", "Test Garden").putExtra("isManager", true)).setup().get();
		// Waits until the courtyard details have loaded.
		assertTrue(TestServer.await(() -> manage.courtyard != null));
		return manage;
	}

	@Test
	public void administratorChangesTheCourtyardsPortraitAndCover() {
		final CommunityManageActivity manage = openManage();
		manage.findViewById(R.id.relativelayout_avatar).performClick();
		clickOption(manage.getString(R.string.cmnt_choose_album));
		// A 64x48 image in an opaque colour: OR-ing with 0xFF000000 forces the alpha byte to full,
		// while the rest comes from the id's hash.
		TestServer.pickFromGallery(manage, shadowOf(manage).getNextStartedActivityForResult().intent, 64, 48, 0xFF000000 | courtyardId.hashCode());
		TestServer.crop(manage);
		final JSONObject courtyard = server.store.table("courtyards").get(courtyardId);
		assertTrue(TestServer.await(() -> courtyard.getString("portrait") != null && server.store.files.containsKey(courtyard.getString("portrait"))));
		// Whatever the picked size, the stored portrait is 320x320.
		assertEquals("320x320", TestServer.size(server.store.files.get(courtyard.getString("portrait"))));
		// The screen reloads the details and shows the uploaded portrait.
		assertTrue(TestServer.await(() -> courtyard.getString("portrait").equals(manage.courtyard.getPortrait())));

		manage.findViewById(R.id.beautifuliconitemview_change_bg).performClick();
		clickOption(manage.getString(R.string.cmnt_choose_album));
		// A 48x64 image in a different colour, from the inverted hash, so the cover differs from
		// the portrait.
		TestServer.pickFromGallery(manage, shadowOf(manage).getNextStartedActivityForResult().intent, 48, 64, 0xFF000000 | ~courtyardId.hashCode());
		TestServer.crop(manage);
		assertTrue(TestServer.await(() -> courtyard.getString("cover") != null && server.store.files.containsKey(courtyard.getString("cover"))));
		// The stored cover is 480x360.
		assertEquals("480x360", TestServer.size(server.store.files.get(courtyard.getString("cover"))));
	}

	@Test
	public void administratorForbidsAndDeletesMembers() {
		CommunityManageActivity manage = openManage();
		manage.findViewById(R.id.beautifuliconitemview_member_management).performClick();
		final MemberManageActivity members = Robolectric.buildActivity(MemberManageActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		// Ann, Bob and Cat; the row indexes are looked up by id because the order is not fixed
		// here.
		assertTrue(TestServer.await(() -> members.members.size() == 3));
		int catRow = -1;
		for (int i = 0; i < members.members.size(); i++) {
			if (cat.id.equals(members.members.get(i).getUser_account_id())) catRow = i;
		}
		// A row action opens an options dialog; forbidding removes the member from the list and
		// sets forbid to "1" on the membership row.
		new MemberManageActivity.MemberItemListener(members).onItemAction(null, members.members.get(catRow), catRow);
		clickOption(members.getString(R.string.cmnt_forbid_member));
		assertTrue(TestServer.await(() -> members.members.size() == 2));
		assertEquals("1", server.store.table("courtyard_members").get(courtyardId + ":" + cat.id).getString("forbid"));

		manage.findViewById(R.id.beautifuliconitemview_blacklist).performClick();
		final MemberManageActivity blacklist = Robolectric.buildActivity(MemberManageActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		// The blacklist holds only cat, and unforbidding empties it and sets forbid back to "0".
		assertTrue(TestServer.await(() -> blacklist.members.size() == 1));
		new MemberManageActivity.MemberItemListener(blacklist).onItemAction(null, blacklist.members.get(0), 0);
		clickOption(blacklist.getString(R.string.cmnt_unforbid_member));
		assertTrue(TestServer.await(() -> blacklist.members.isEmpty()));
		assertEquals("0", server.store.table("courtyard_members").get(courtyardId + ":" + cat.id).getString("forbid"));

		// Switches the member list into deletion mode, where a row action marks the member instead
		// of opening options.
		members.findViewById(R.id.imageview_more).performClick();
		clickOption(members.getString(R.string.cmnt_delete_members));
		TestServer.settle(300);
		int bobRow = -1;
		for (int i = 0; i < members.members.size(); i++) {
			if (bob.id.equals(members.members.get(i).getUser_account_id())) bobRow = i;
		}
		new MemberManageActivity.MemberItemListener(members).onItemAction(null, members.members.get(bobRow), bobRow);
		// A refresh brings the rows back unchecked, and nothing stays marked for deletion.
		new MemberManageActivity.MemberRefreshListener(members).onRefresh();
		assertTrue(TestServer.await(() -> members.selectedIds.isEmpty()));
		assertEquals(View.GONE, members.findViewById(R.id.button_delete).getVisibility());
		// The row index is looked up again because the refresh rebuilt the list.
		for (int i = 0; i < members.members.size(); i++) {
			if (bob.id.equals(members.members.get(i).getUser_account_id())) bobRow = i;
		}
		new MemberManageActivity.MemberItemListener(members).onItemAction(null, members.members.get(bobRow), bobRow);
		members.findViewById(R.id.button_delete).performClick();
		// Deleting removes bob's membership row, and the list drops to ann and cat.
		assertTrue(TestServer.await(() -> !server.store.table("courtyard_members").containsKey(courtyardId + ":" + bob.id)));
		assertTrue(TestServer.await(() -> members.members.size() == 2));
	}

	@Test
	public void membersPageOnScrollAgainAfterARefresh() {
		String place = "cmnt-members-" + server.store.nextId();
		JSONObject c = new JSONObject();
		c.put("courtyard_id", place);
		server.store.table("courtyards").put(place, c);
		// 16 members with ids "950" to "9515"; with a page of 15, the second page holds one.
		for (int i = 0; i < 16; i++) {
			join(server, place, "95" + i);
		}
		final MemberManageActivity members = Robolectric.buildActivity(MemberManageActivity.class,
				new Intent().putExtra("courtyard_id", place)).setup().get();
		// The second round checks that paging still works after the refresh at the end of the
		// first.
		for (int round = 0; round < 2; round++) {
			assertTrue(TestServer.await(() -> members.members.size() == 15));
			// Scrolled to the end of a full page, the next page is added; also after a refresh.
			members.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
			members.recyclerView.layout(0, 0, 480, 20000);
			assertTrue(TestServer.await(() -> members.members.size() == 16));
			new MemberManageActivity.MemberRefreshListener(members).onRefresh();
		}
	}

	@Test
	public void onlyTheAdministratorGetsTheDetails() {
		// Bob is logged in and isManager is not passed, so the server refuses and the details are
		// never set.
		final CommunityManageActivity manage = Robolectric.buildActivity(CommunityManageActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId)).setup().get();
		assertTrue(TestServer.await(() -> "只有大院的管理员可以这样做".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, manage.courtyard);
	}

	@Test
	public void applyingNeedsAValidMobileAndIsStored() {
		final AdministratorApplyActivity apply = Robolectric.buildActivity(AdministratorApplyActivity.class,
				new Intent().putExtra("courtyard_id", courtyardId).putExtra("courtyard_name", "Test Garden")).setup().get();
		apply.nameItem.setContent("Bob Lee");
		// "12345" is too short to pass as a mobile number, so the submit is refused with a toast.
		apply.mobileItem.setContent("12345");
		apply.qqItem.setContent("123456");
		apply.findViewById(R.id.right_btn).performClick();
		assertEquals(apply.getString(R.string.invalid_mobile), ShadowToast.getTextOfLatestToast());
		apply.mobileItem.setContent("13900000902");
		((com.gc.materialdesign.views.CheckBox) apply.findViewById(R.id.reg_agree_tip)).setChecked(true);
		apply.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(apply::isFinishing));
		boolean stored = false;
		for (JSONObject a : server.store.table("admin_applications").values()) {
			// Looks through every application for bob's, using the number he entered.
			stored |= bob.id.equals(a.getString("user_account_id")) && "13900000902".equals(a.getString("phone"));
		}
		assertTrue(stored);
	}

	@Test
	public void administratorResignsToAMember() {
		CommunityManageActivity manage = openManage();
		manage.findViewById(R.id.beautifuliconitemview_resign_manager).performClick();
		final ResignManagerActivity resign = Robolectric.buildActivity(ResignManagerActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		// The submit button must be visible to the manager.
		assertTrue(resign.findViewById(R.id.right_btn).isShown());
		resign.findViewById(R.id.right_btn).performClick();
		// Submitting before a member is chosen is refused with a toast.
		assertEquals(resign.getString(R.string.assign_member), ShadowToast.getTextOfLatestToast());
		// The member is picked from the courtyard's member list.
		resign.findViewById(R.id.beautifuliconitemview_assign_to_member).performClick();
		Intent pick = shadowOf(resign).getNextStartedActivity();
		final MemberManageActivity picker = Robolectric.buildActivity(MemberManageActivity.class, pick).setup().get();
		assertTrue(TestServer.await(() -> !picker.members.isEmpty()));
		int catRow = -1;
		for (int i = 0; i < picker.members.size(); i++) {
			if (cat.id.equals(picker.members.get(i).getUser_account_id())) catRow = i;
		}
		// In picking mode a row action sets the picker's result; that result is then delivered to
		// the resign screen as the answer to its request.
		new MemberManageActivity.MemberItemListener(picker).onItemAction(null, picker.members.get(catRow), catRow);
		shadowOf(resign).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Cat", resign.assignMemberItem.getContent().toString());
		resign.findViewById(R.id.beautifuliconitemview_mobile).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("13900000903");
		edit.findViewById(R.id.textview_ok).performClick();
		resign.findViewById(R.id.beautifuliconitemview_reason).performClick();
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("Moving away");
		edit.findViewById(R.id.textview_ok).performClick();
		resign.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(resign::isFinishing));
		// After resigning, cat is the courtyard's manager; setUp puts ann back for the other
		// tests.
		assertEquals(cat.id, server.store.table("courtyards").get(courtyardId).getString("user_account_id"));
	}
}
