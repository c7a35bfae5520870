/*
 * Exercises the community screens under Robolectric against the local server replacement and the
 * RongIM client. setUp makes a fresh user in the store and logs the app account in as that user.
 * Helpers at the end insert courtyards, memberships, posts and messages straight into store
 * tables, and locate sets the last GPS fix the screens read. Tests then build activities, or host
 * fragments in a bare FragmentActivity, wait for asynchronous loads with TestServer.await, and
 * follow navigation through the next started intent. Calling login again switches the account
 * mid-test, so one device can act as two users.
 */
package com.lorvalio.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.setting.FeedbackActivity;
import com.lorvalio.ui.widget.BmbListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import localserver.LocalServer;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Community I (chat rooms by the device location, a chat message, the message centre, a message's
 * image) and Community II (courtyards around, on the list and the map, a courtyard's detail and
 * join, joining an activity, my courtyards and publishing an image post to them) against the
 * server replacement.
 */
@RunWith(LorvalioTestRunner.class)
public class CourtyardsAndMessagesTest {

	/**
	 * Static counter shared by this class's tests; it goes into each user id so ids differ from
	 * test to test.
	 */
	static int n = 0;
	Store store;
	String userId;

	@Before
	public void setUp() {
		LocalServer s = TestServer.get();
		store = s.store;
		Store.User u = new Store.User();
		// The id joins "9", the counter and the nanoTime remainder: counter 2 with remainder 345
		// gives "92345", and remainder 5 gives "925".
		u.id = "9" + (++n) + System.nanoTime() % 1000;
		u.token = "tok" + u.id;
		u.info.put("name", "Ann");
		store.users.put(u.id, u);
		userId = u.id;
		login(u.id, u.token, "Ann");
	}

	private static void login(String id, String token, String name) {
		// Only the id, token and name are written to the saved account; calling this again
		// switches the logged-in user.
		AccountEntity e = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		e.setToken(token);
		e.setUser_account_id(id);
		e.setName(name);
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	// ---- Community I ----

	@Test
	public void chatRoomFromMainPageAndSendAMessage() {
		// Two chat rooms lie near this fix, as the count check below shows.
		locate(31.2304, 121.4737);
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		TestServer.settle(300);
		main.findViewById(R.id.textview_community).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), open.getComponent().getClassName());
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, open).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_districts);
		// The adapter is set only after the rooms arrive, so both null and count are part of the
		// wait.
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("阳光花园家长群", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_name)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.relativelayout_no_activity).getVisibility());
		// The address label shows the raw coordinates as "lat, lng".
		assertEquals("31.2304, 121.4737", ((TextView) a.findViewById(R.id.textview_address)).getText().toString());
		// The IM token the server hands out is "im-" followed by the user id.
		assertTrue(TestServer.await(() -> ("im-" + userId).equals(a.ry_token)));

		ConversationActivity conv = enterRoom(a, list);
		assertEquals("阳光花园家长群", ((TextView) conv.findViewById(R.id.textview_title)).getText().toString());
		String text = "hello neighbours " + userId;
		send(conv, text);
		// an empty message is not sent
		send(conv, "  ");
		ListView msgs = (ListView) conv.findViewById(R.id.listview_messages);
		// Message rows are "name: text" strings; the last row is still Ann's, so the blank message
		// added nothing.
		assertEquals("Ann: " + text, msgs.getAdapter().getItem(msgs.getAdapter().getCount() - 1));

		// another user on the device enters the same room, sees the message and answers
		Store.User bob = new Store.User();
		// Bob's id is derived from Ann's, so it is unique per test as well.
		bob.id = "b" + userId;
		bob.token = "tok" + bob.id;
		bob.info.put("name", "Bob");
		store.users.put(bob.id, bob);
		login(bob.id, bob.token, "Bob");
		CommunityActivity b = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		ListView rooms = (ListView) b.findViewById(R.id.listview_districts);
		// Waiting for Bob's token means the IM connection is Bob's before he enters the room.
		assertTrue(TestServer.await(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2 && ("im-" + bob.id).equals(b.ry_token)));
		ConversationActivity second = enterRoom(b, rooms);
		send(second, "hi Ann " + userId);
		java.util.List<String> both = java.util.Arrays.asList("Ann: " + text, "Bob: hi Ann " + userId);
		assertEquals(both, lastTwo((ListView) second.findViewById(R.id.listview_messages)));

		// the first user enters again and sees both; the IM service holds them
		login(userId, "tok" + userId, "Ann");
		// Screen a's room list is reused, but enterRoom builds a new ConversationActivity, which
		// loads the history again.
		assertEquals(both, lastTwo((ListView) enterRoom(a, list).findViewById(R.id.listview_messages)));
		// Asks for the two latest messages before id -1; they come newest first, so index 0 is
		// Bob's reply and index 1 Ann's message, and an error fails the test.
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.CHATROOM, "801", -1, 2, new RongIMClient.ResultCallback<java.util.List<io.rong.imlib.model.Message>>() {
			@Override
			public void onSuccess(java.util.List<io.rong.imlib.model.Message> held) {
				assertEquals("hi Ann " + userId, ((io.rong.message.TextMessage) held.get(0).getContent()).getContent());
				assertEquals(text, ((io.rong.message.TextMessage) held.get(1).getContent()).getContent());
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				throw new AssertionError(errorCode);
			}
		});
	}

	private static ConversationActivity enterRoom(CommunityActivity a, ListView rooms) {
		// A click on position 0 with no view opens the first room; the started conversation screen
		// is then built from its intent.
		rooms.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ConversationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static void send(ConversationActivity conv, String text) {
		((EditText) conv.findViewById(R.id.edittext_message)).setText(text);
		conv.findViewById(R.id.button_send).performClick();
	}

	private static java.util.List<Object> lastTwo(ListView msgs) {
		// Needs at least two rows: with 5 rows it returns rows 3 and 4 in order.
		int n = msgs.getAdapter().getCount();
		return java.util.Arrays.asList(msgs.getAdapter().getItem(n - 2), msgs.getAdapter().getItem(n - 1));
	}

	@Test
	public void noChatRoomNearShowsTheEmptyView() {
		// No seeded room lies near this fix.
		locate(39.9042, 116.4074);
		final CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_districts);
		// Only the adapter is awaited, since the expected count is zero.
		assertTrue(TestServer.await(() -> list.getAdapter() != null));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativelayout_no_activity).getVisibility());
	}

	@Test
	public void chatRoomsSendAnIncompleteProfileToTheSettings() {
		// A blank profile name makes the community screen finish and send the user to the account
		// settings.
		store.users.get(userId).info.put("name", "");
		locate(31.2304, 121.4737);
		final CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		assertTrue(TestServer.await(a::isFinishing));
		assertEquals(AccountSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageCentrePagesCommunityMessagesAndOpensThem() {
		// Sixteen community messages are one page of 15 plus one more, so the second page adds a
		// single row.
		for (int i = 0; i < 16; i++) {
			message(userId, "community", "neighbour note " + i, "{\"type\":\"5\"}");
		}
		// A private conversation is held by the IM client; the finally block clears it so later
		// tests don't see it.
		RongIMClient.addConversation(new Conversation(Conversation.ConversationType.PRIVATE, "555", "Bob", 2, System.currentTimeMillis()));
		try {
			MessageCentreActivity m = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
			final RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycler_listview_community_msg);
			// the conversation first, then the first page of 15 messages
			assertTrue(TestServer.await(() -> rv.getAdapter().getItemCount() == 16));
			// The recycler needs a measured size before scrolling can reach the end and load the
			// next page.
			layout(rv, 400);
			rv.scrollBy(0, 100000);
			assertTrue("second page", TestServer.await(() -> rv.getAdapter().getItemCount() == 17));
			rv.scrollToPosition(0);
			// Laid out again at full height from the top, so children 0 and 1 are the first two
			// rows.
			layout(rv, 1920);
			assertTrue(texts(rv.getChildAt(0)).contains("Bob"));
			// Note 15, the last inserted, sits right after the conversation, so messages come
			// newest first.
			assertTrue(texts(rv.getChildAt(1)).contains("neighbour note 15"));
			assertTrue("the app's own message names the app", texts(rv.getChildAt(1)).contains(m.getString(R.string.app_name)));
			// Tapping the conversation row opens the chat with that peer's name and id as extras.
			rv.getChildAt(0).performClick();
			Intent chat = shadowOf(m).getNextStartedActivity();
			assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("Bob", chat.getStringExtra("user_name"));
			assertEquals("555", chat.getStringExtra("user_account_id"));
		} finally {
			RongIMClient.clearConversations();
		}
	}

	@Test
	public void messageCentreSystemMessagesOpenTheirScreens() {
		// A redirect of type 6 is what sends the tap to the feedback screen below.
		message(userId, "system", "Your feedback matters " + userId, "{\"type\":\"6\"}");
		MessageCentreActivity m = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
		final RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycler_listview_system_msg);
		// Three rows are expected; the one just inserted is row 0.
		assertTrue(TestServer.await(() -> rv.getAdapter().getItemCount() == 3));
		layout(rv, 1920);
		assertTrue(texts(rv.getChildAt(0)).contains("Your feedback matters " + userId));
		rv.getChildAt(0).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageImageShowsFullSizeAndATapCloses() throws Exception {
		// an image a message carries, stored on the server
		store.files.put("message" + userId + ".png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable-xhdpi/banner_def.png")));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewMessageImageActivity.class);
		i.putExtra("url", TestServer.get().baseUrl() + "files/message" + userId + ".png");
		final ViewMessageImageActivity a = Robolectric.buildActivity(ViewMessageImageActivity.class, i).setup().get();
		final ImageView image = (ImageView) a.findViewById(R.id.imageView);
		// Polls until the loaded image replaces the placeholder with a bitmap.
		assertTrue(TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable));
		image.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void messageImageThatCannotLoadIsReported() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewMessageImageActivity.class);
		// No file is stored under this key, so the load fails and the screen shows the
		// fail_get_data toast.
		i.putExtra("url", TestServer.get().baseUrl() + "files/none" + userId);
		Robolectric.buildActivity(ViewMessageImageActivity.class, i).setup();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.fail_get_data);
		assertTrue(TestServer.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
	}

	// ---- Community II ----

	@Test
	public void courtyardsAroundOnTheListAndTheMap() {
		// Posted to courtyard "501" by author "0"; the content is unique per user so it can be
		// recognised as the newest post.
		post("501", "0", "around " + userId);
		// the device's fix, by River View
		locate(31.26, 121.52);
		// A bare FragmentActivity hosts the fragment; commitNow attaches it at once, so its view
		// exists straight after.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final AroundFragment around = new AroundFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, around).commitNow();
		// courtyards in the radius of the location (others' new courtyards nearby may be among them)
		assertTrue(TestServer.await(() -> around.results != null && around.results.size() >= 1));
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (com.lorvalio.ui.base.VillageEntry e : around.results) names.add(e.getName());
		// Only courtyards inside the radius are listed: one named seed is in and two others are
		// out.
		assertTrue(names.toString(), names.contains("江景小区") && !names.contains("阳光花园") && !names.contains("枫叶苑"));
		assertTrue(around.topEntries.size() >= 3);
		// the posts around, newest first; a click opens the post
		assertTrue(TestServer.await(() -> around.pagingModel.getList().size() > 0));
		assertEquals("around " + userId, ((Note) around.pagingModel.getList().get(0)).content);
		// A view needs a size before its children can take clicks.
		layout(around.getView(), 1920);
		// the top courtyards' first picture opens that courtyard
		around.getView().findViewById(R.id.iv_picture_1).performClick();
		Intent top = shadowOf(host).getNextStartedActivity();
		// The opened courtyard's name extra matches the stored name for its id extra.
		assertEquals(top.getStringExtra("courtyard_name"), store.table("courtyards").get(top.getStringExtra("courtyard_id")).getString("name"));
		((BmbListView) around.getView().findViewById(R.id.mylist)).getRefreshableView().performItemClick(null, 2, 0);
		Intent post = shadowOf(host).getNextStartedActivity();
		assertEquals(CourtyardEssayDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(((Note) around.pagingModel.getList().get(0)).entryId, post.getStringExtra("post_id"));
		android.widget.AdapterView<?> nearest = (android.widget.AdapterView<?>) around.getView().findViewById(R.id.hlistview);
		// The horizontal strip's first item opens the detail of the first result.
		nearest.performItemClick(null, 0, 0);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(CourtyardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(around.results.get(0).getCourtyardId(), detail.getStringExtra("courtyard_id"));
		around.getView().findViewById(R.id.tv_view_list).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(AroundListActivity.class.getName(), open.getComponent().getClassName());
		AroundListActivity list = Robolectric.buildActivity(AroundListActivity.class, open).setup().get();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
		// The list screen shows exactly the results the fragment found.
		assertEquals(around.results.size(), rv.getAdapter().getItemCount());
		list.findViewById(R.id.right_btn).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(AroundActivity.class.getName(), map.getComponent().getClassName());
		// The map gets the same results as a parcelable list under "list".
		assertEquals(around.results.size(), map.getExtras().getParcelableArrayList("list").size());
		// The map screen runs on the served AMap 2D map (its tiles need AMap's servers): a marker
		// per courtyard, whose info window opens the courtyard.
		AroundActivity onMap = Robolectric.buildActivity(AroundActivity.class, map).setup().get();
		java.util.List<com.amap.api.maps2d.model.Marker> markers = ((com.amap.api.maps2d.MapView) onMap.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		// The camera centres on the fix's latitude, within 0.001.
		assertEquals(31.26, ((com.amap.api.maps2d.MapView) onMap.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 0.001);
		assertEquals(around.results.size(), markers.size());
		// The info window click is called directly, with no tap on the map.
		onMap.onInfoWindowClick(markers.get(0));
		assertEquals(CourtyardDetailActivity.class.getName(), shadowOf(onMap).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void courtyardDetailShowsNoticeMembersPagedPostsAndJoins() {
		// A new courtyard with no members; the notice text is unique to this test.
		String id = courtyard("Notice for " + userId);
		Store.User other = new Store.User();
		other.id = "m" + userId;
		other.info.put("name", "Bob");
		store.users.put(other.id, other);
		// Bob becomes the only member, so people goes from 0 to 1.
		member(id, other.id);
		// Twelve posts are one page of 10 plus a second page of 2.
		for (int i = 0; i < 12; i++) {
			post(id, other.id, "post " + i);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		i.putExtra("courtyard_id", id);
		final CourtyardDetailActivity a = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertTrue(TestServer.await(() -> a.entry != null));
		assertEquals("Notice for " + userId, a.noticeView.getText().toString());
		// One member means the first avatar slot shows and the second is hidden.
		assertEquals(View.VISIBLE, a.headerView.findViewById(R.id.iv_1).getVisibility());
		// Bob has no portrait: the default picture
		assertEquals(R.drawable.head_default_small, shadowOf(((android.widget.ImageView) a.headerView.findViewById(R.id.iv_1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.headerView.findViewById(R.id.iv_2).getVisibility());
		Button option = (Button) a.headerView.findViewById(R.id.btn_option);
		// Before joining the state is 4; a successful join moves it to 5.
		assertEquals(4, a.joinState);

		option.performClick();
		assertTrue(TestServer.await(() -> a.joinState == 5));
		// The join stores the membership under "courtyard id:user id" and raises people to 2.
		assertTrue(store.table("courtyard_members").containsKey(id + ":" + userId));
		assertEquals(2, store.table("courtyards").get(id).getIntValue("people"));
		// The toast ends with the courtyard's name, "Yard " plus its id.
		assertEquals("你已加入Yard " + id, ShadowToast.getTextOfLatestToast());
		// the detail is loaded again (now two members), then its first page of posts
		assertTrue(TestServer.await(() -> a.members != null && a.members.size() == 2));
		TestServer.settle(500);
		// Only the first page of 10 posts is loaded at first.
		assertEquals(10, a.dataStore.getList().size());
		// Called directly, with no scrolling, to ask for the next page.
		a.onLastItemVisible();
		assertTrue("second page", TestServer.await(() -> a.dataStore.getList().size() == 12));

		// the entries to shared goods, experiences, activities, members and administration
		int[] views = {R.id.tv_share, R.id.tv_discuss, R.id.tv_meet, R.id.ll_header};
		// Parallel arrays: the header view at index k opens the screen at index k, each with
		// courtyard_id as an extra.
		Class<?>[] screens = {CommodityShareActivity.class, ExperienceActivity.class, AccompanyActivity.class, MemberManageActivity.class};
		for (int k = 0; k < views.length; k++) {
			a.headerView.findViewById(views[k]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
			assertEquals(id, next.getStringExtra("courtyard_id"));
		}
		a.findViewById(R.id.btn_submit).performClick();
		// The submit button only shows a confirm dialog; nothing is sent yet.
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.lorvalio.ui.widget.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		// Once joined, the option button opens the administrator application screen.
		option.performClick();
		assertEquals(AdministratorApplyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberChatsWithTheAdministratorAndTheOwnerManages() {
		// An empty notice hides the notice view.
		String id = courtyard("");
		store.table("courtyards").get(id).put("user_account_id", "a" + userId);
		Store.User admin = new Store.User();
		admin.id = "a" + userId;
		admin.info.put("name", "Cleo");
		store.users.put(admin.id, admin);
		// A plain member sees state 3, and the option button opens a chat with the owner.
		member(id, userId);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		i.putExtra("courtyard_id", id);
		final CourtyardDetailActivity a = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertTrue(TestServer.await(() -> a.joinState == 3));
		assertEquals(View.GONE, a.noticeView.getVisibility());
		a.headerView.findViewById(R.id.btn_option).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Cleo", chat.getStringExtra("user_name"));

		// its owner manages it
		store.table("courtyards").get(id).put("user_account_id", userId);
		final CourtyardDetailActivity own = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertTrue(TestServer.await(() -> own.joinState == 2));
		own.headerView.findViewById(R.id.btn_option).performClick();
		assertEquals(CommunityManageActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newCourtyardWaitsForReview() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		// The intent carries a uid, a name and a position but no courtyard_id, which starts the
		// detail screen at state 0.
		i.putExtra("courtyard_uid", "POI" + userId);
		i.putExtra("courtyard_name", "New Place");
		i.putExtra("lat", 31.231);
		i.putExtra("lng", 121.474);
		final CourtyardDetailActivity a = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertEquals(0, a.joinState);
		// Submitting creates the courtyard; the state becomes 1, the server stores status 2, and
		// the screen learns the new id.
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> a.joinState == 1));
		assertEquals("审核中", ((Button) a.headerView.findViewById(R.id.btn_option)).getText().toString());
		a.headerView.findViewById(R.id.btn_option).performClick();
		// The review dialog's message is found by scanning every text in its window.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在审核中请耐心等待"));
		assertEquals(2, store.table("courtyards").get(a.courtyardId).getIntValue("status"));
		assertEquals("New Place", store.table("courtyards").get(a.courtyardId).getString("name"));
	}

	@Test
	public void joinAnActivityOnceAndAMissingActivityIsRefused() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinActvity.class);
		i.putExtra("courtyard_id", "501");
		i.putExtra("url", "about:blank");
		// With no activity_id the join is refused with a toast and the button text stays the same.
		JoinActvity a = Robolectric.buildActivity(JoinActvity.class, i).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> "缺少活动".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("我要参加", ((Button) a.findViewById(R.id.btn_submit)).getText().toString());

		// The same intent is reused with an activity_id added; a successful join is stored under
		// "activity id:user id".
		i.putExtra("activity_id", "701");
		final JoinActvity b = Robolectric.buildActivity(JoinActvity.class, i).setup().get();
		b.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> "已参加".equals(((Button) b.findViewById(R.id.btn_submit)).getText().toString())));
		assertTrue(store.table("activity_joins").containsKey("701:" + userId));
	}

	@Test
	public void myCourtyardsListAndPublishAnImagePostToThem() throws Exception {
		String id = courtyard("");
		String other = courtyard("");
		member(id, userId);
		// The user is a member of both new courtyards, so both list pages show two entries.
		member(other, userId);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final MyFragment my = new MyFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
		assertTrue(TestServer.await(() -> my.villages.size() == 2));

		// a camera-size photo: 1600x1200 JPEG of over 1 MB
		java.io.File f = java.io.File.createTempFile("post", ".jpg");
		java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Random pixels keep JPEG compression from shrinking the file below 1 MiB (1 << 20 =
		// 1,048,576 bytes); seed 7 makes the bytes the same on every run.
		java.util.Random noise = new java.util.Random(7);
		for (int y = 0; y < 1200; y++) for (int x = 0; x < 1600; x++) photo.setRGB(x, y, noise.nextInt());
		javax.imageio.ImageIO.write(photo, "jpg", f);
		final byte[] sent = java.nio.file.Files.readAllBytes(f.toPath());
		assertTrue(sent.length > 1 << 20);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCourtyardListActivity.class);
		// The picture path and the text arrive as extras, and the list screen publishes them.
		i.putExtra("filePath", f.getAbsolutePath());
		i.putExtra("content", "our garden " + userId);
		final MyCourtyardListActivity a = Robolectric.buildActivity(MyCourtyardListActivity.class, i).setup().get();
		assertTrue(TestServer.await(() -> a.courtyardAdapter != null && a.courtyardAdapter.getItemCount() == 2));
		// done with no courtyard chosen is refused
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择您要分享的社区！", ShadowToast.getTextOfLatestToast());
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
		layout(rv, 1920);
		// shared to both courtyards at once
		rv.getChildAt(0).performClick();
		rv.getChildAt(1).performClick();
		a.findViewById(R.id.right_btn).performClick();
		// Publishing finishes the screen once both posts are stored.
		assertTrue(TestServer.await(a::isFinishing));
		java.util.Set<String> places = new java.util.HashSet<String>();
		// Each entry with this content adds its courtyard id. Its first file url must end in a
		// stored file key whose bytes equal the photo's, so the upload kept it unchanged.
		for (JSONObject e : store.table("entries").values()) {
			if (!("our garden " + userId).equals(e.getString("content"))) continue;
			places.add(e.getString("courtyard_id"));
			String key = e.getJSONArray("file").getJSONObject(0).getString("url");
			assertTrue("stored byte for byte", store.files.entrySet().stream().anyMatch(k -> key.endsWith(k.getKey()) && java.util.Arrays.equals(sent, k.getValue())));
		}
		// Exactly the two chosen courtyards got the post: none missing, none extra.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(id, other)), places);

		// my posts list both, each with its picture
		final com.lorvalio.ui.mycourtyard.MyCourtyardListActivity mine = Robolectric.buildActivity(com.lorvalio.ui.mycourtyard.MyCourtyardListActivity.class).setup().get();
		final ListView list = ((BmbListView) mine.findViewById(R.id.mylist)).getRefreshableView();
		// Both posts appear once header and footer rows are taken off the adapter count.
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
		layout(list, 1920);
	}

	// ---- helpers ----

	private static void locate(double lat, double lng) {
		// Sets the shadow location manager's last known GPS fix, stamped with the current time,
		// which screens built after this read.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static String texts(View v) {
		// Depth first, each TextView's text followed by "|". Button and EditText count too, since
		// they extend TextView: a group holding "Bob" and "hi" gives "Bob|hi|".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	private static void layout(View v, int height) {
		// Width is always exactly 1080; only the height varies, so a tall height lets more rows
		// lay out at once.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, height);
	}

	/** A new operator courtyard far from the seeded ones (no administrator), with this notice. */
	private String courtyard(String notice) {
		// The owner is "0", the status is 1 and people starts at 0; member() raises people.
		JSONObject c = new JSONObject();
		// Ids come from the store's counter, so every courtyard is new.
		String id = store.nextId();
		c.put("courtyard_id", id);
		c.put("courtyard_uid", "U" + id);
		c.put("name", "Yard " + id);
		c.put("user_account_id", "0");
		c.put("notice", notice);
		c.put("latitude", 22.5);
		c.put("longitude", 114.0);
		c.put("status", 1);
		c.put("type", 1);
		c.put("people", 0);
		store.table("courtyards").put(id, c);
		return id;
	}

	private void member(String courtyardId, String user) {
		JSONObject m = new JSONObject();
		m.put("courtyard_id", courtyardId);
		m.put("user_account_id", user);
		// Keyed as "courtyard id:user id", the same form the join test looks for.
		store.table("courtyard_members").put(courtyardId + ":" + user, m);
		JSONObject c = store.table("courtyards").get(courtyardId);
		c.put("people", c.getIntValue("people") + 1);
	}

	private void post(String courtyardId, String author, String content) {
		JSONObject e = new JSONObject();
		String entryId = store.nextId();
		e.put("entry_id", entryId);
		e.put("user_account_id", author);
		e.put("courtyard_id", courtyardId);
		// Category "2" and an empty file list; every post has the same create_time.
		e.put("category", "2");
		e.put("content", content);
		e.put("file", new JSONArray());
		e.put("create_time", "1765670400");
		store.table("entries").put(entryId, e);
	}

	private void message(String to, String kind, String content, String redirect) {
		JSONObject m = new JSONObject();
		String id = store.nextId();
		m.put("user_message_id", id);
		// The sender is "0"; kind picks the tab, "community" or "system", and redirect is a JSON
		// string giving the type a tap uses.
		m.put("send_user_account_id", "0");
		m.put("receive_user_account_id", to);
		m.put("content", content);
		m.put("level", "2");
		m.put("redirect", redirect);
		m.put("create_time", "1765670400");
		m.put("isChat", "0");
		m.put("kind", kind);
		store.table("messages").put(id, m);
	}
}
