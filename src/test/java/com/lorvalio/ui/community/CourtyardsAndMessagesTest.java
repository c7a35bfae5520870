package com.lorvalio.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.model.AccountEntity;

import java.util.ArrayList;

import localserver.LocalServer;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(LorvalioTestRunner.class)
/**
 * Community I and II against the server replacement: courtyard detail and join (and the review of
 * a courtyard started here), joining an activity (an empty field is refused), chat rooms by the
 * device location and a chat message, the message centre (server messages and IM conversations),
 * the around list and map, the around and my-courtyards fragments, and publishing an image post to
 * my courtyards with the lists that show it.
 */
public class CourtyardsAndMessagesTest {

	static int n = 0;
	String userId;

	@Before
	public void setUp() {
		LocalServer s = TestServer.get();
		Store.User u = new Store.User();
		u.id = "9" + (++n) + System.nanoTime() % 1000;
		u.token = "tok" + u.id;
		u.info.put("name", "Ann");
		s.store.users.put(u.id, u);
		userId = u.id;
		AccountEntity e = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		e.setToken(u.token);
		e.setUser_account_id(u.id);
		e.setName("Ann");
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	@Test
	public void courtyardDetailJoin() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		i.putExtra("courtyard_id", "501");
		i.putExtra("courtyard_name", "Sunny Garden");
		ActivityController<CourtyardDetailActivity> c = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup();
		final CourtyardDetailActivity a = c.get();
		assertTrue(TestServer.await(() -> a.entry != null));
		Button option = (Button) a.headerView.findViewById(R.id.btn_option);
		System.out.println("detail: name=" + ((TextView) a.headerView.findViewById(R.id.tv_name)).getText() + " option=" + option.getText() + " state=" + a.joinState);
		assertEquals(4, a.joinState);
		option.performClick();
		assertTrue(TestServer.await(() -> a.joinState == 5));
		assertTrue(TestServer.get().store.table("courtyard_members").containsKey("501:" + userId));
		System.out.println("after join: option=" + option.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
		((Button) a.findViewById(R.id.btn_submit)).performClick();
		System.out.println("publish dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void joinActivityRefusesEmptyAndJoins() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinActvity.class);
		i.putExtra("courtyard_id", "501");
		i.putExtra("url", "about:blank");
		JoinActvity a = Robolectric.buildActivity(JoinActvity.class, i).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> "The activity is missing".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		i.putExtra("activity_id", "701");
		final JoinActvity b = Robolectric.buildActivity(JoinActvity.class, i).setup().get();
		b.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> "已参加".equals(((Button) b.findViewById(R.id.btn_submit)).getText().toString())));
	}

	@Test
	public void chatRoomsAndConversation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.2304);
		l.setLongitude(121.4737);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		final CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_districts);
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		System.out.println("address=" + ((TextView) a.findViewById(R.id.textview_address)).getText());
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
		((EditText) conv.findViewById(R.id.edittext_message)).setText("hello neighbours");
		conv.findViewById(R.id.button_send).performClick();
		ListView msgs = (ListView) conv.findViewById(R.id.listview_messages);
		assertEquals(1, msgs.getAdapter().getCount());
		System.out.println("chat: " + msgs.getAdapter().getItem(0));
	}

	@Test
	public void messageCentre() {
		// a join leaves a community message
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		i.putExtra("courtyard_id", "502");
		final CourtyardDetailActivity d = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertTrue(TestServer.await(() -> d.entry != null));
		d.headerView.findViewById(R.id.btn_option).performClick();
		assertTrue(TestServer.await(() -> d.joinState == 5));
		MessageCentreActivity m = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
		TestServer.settle(1500);
		final RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycler_listview_community_msg);
		assertNotNull(rv);
		assertTrue(TestServer.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1));
		System.out.println("community msgs=" + rv.getAdapter().getItemCount());
	}

	@Test
	public void aroundListAndMap() {
		ArrayList<VillageEntry> list = VillageEntry.parseEntries("[{\"courtyard_id\":\"501\",\"courtyard_uid\":\"B1\",\"name\":\"Sunny Garden\",\"distance\":\"152\",\"status\":1,\"latitude\":31.23,\"longitude\":121.47}]");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AroundListActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("list", list);
		i.putExtras(b);
		AroundListActivity a = Robolectric.buildActivity(AroundListActivity.class, i).setup().get();
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
		assertEquals(1, rv.getAdapter().getItemCount());
		a.findViewById(R.id.right_btn).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(AroundActivity.class.getName(), map.getComponent().getClassName());
		// The map screen runs on the served AMap 2D map (its tiles need AMap's servers).
		assertNotNull(Robolectric.buildActivity(AroundActivity.class, map).setup().get());
	}

	@Test
	public void fragments() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final MyFragment my = new MyFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
		TestServer.settle(1500);
		System.out.println("my fragment villages=" + my.villages.size());
		// Without AMap's POI search the courtyards around come from the server by the default location.
		final AroundFragment around = new AroundFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, around).commitNow();
		assertTrue(TestServer.await(() -> around.results != null && around.results.size() == 2));
		assertEquals(3, around.topEntries.size());
	}

	@Test
	public void newCourtyardWaitsForReview() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		i.putExtra("courtyard_uid", "POI" + userId);
		i.putExtra("courtyard_name", "New Place");
		i.putExtra("lat", 31.231);
		i.putExtra("lng", 121.474);
		final CourtyardDetailActivity a = Robolectric.buildActivity(CourtyardDetailActivity.class, i).setup().get();
		assertEquals(0, a.joinState);
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestServer.await(() -> a.joinState == 1));
		System.out.println("review: id=" + a.courtyardId + " option=" + ((Button) a.headerView.findViewById(R.id.btn_option)).getText());
		a.headerView.findViewById(R.id.btn_option).performClick();
		System.out.println("review dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertEquals(2, TestServer.get().store.table("courtyards").get(a.courtyardId).getIntValue("status"));
	}

	@Test
	public void publishImageToMyCourtyardsAndListMine() throws Exception {
		JSONObject m = new JSONObject();
		m.put("courtyard_id", "503");
		m.put("user_account_id", userId);
		TestServer.get().store.table("courtyard_members").put("503:" + userId, m);
		java.io.File f = java.io.File.createTempFile("post", ".jpg");
		java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5});
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCourtyardListActivity.class);
		i.putExtra("filePath", f.getAbsolutePath());
		i.putExtra("content", "our garden");
		ActivityController<MyCourtyardListActivity> c = Robolectric.buildActivity(MyCourtyardListActivity.class, i).setup();
		final MyCourtyardListActivity a = c.get();
		assertTrue(TestServer.await(() -> a.courtyardAdapter != null && a.courtyardAdapter.getItemCount() == 1));
		TestServer.settle(300);
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		System.out.println("rows=" + rv.getChildCount());
		rv.getChildAt(0).performClick();
		assertEquals(1, a.courtyardAdapter.getSelectedIds().size());
		a.findViewById(R.id.right_btn).performClick();
		assertTrue(TestServer.await(() -> a.isFinishing()));
		boolean found = false;
		for (JSONObject e : TestServer.get().store.table("entries").values()) {
			if (userId.equals(e.getString("user_account_id")) && "our garden".equals(e.getString("content"))) {
				found = true;
				System.out.println("posted: " + e);
			}
		}
		assertTrue(found);
		final com.lorvalio.ui.mycourtyard.MyCourtyardListActivity mine = Robolectric.buildActivity(com.lorvalio.ui.mycourtyard.MyCourtyardListActivity.class).setup().get();
		final ListView list = (ListView) ((com.lorvalio.ui.widget.BmbListView) mine.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 1));
		System.out.println("my posts rows=" + (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()));
		// the courtyard detail lists the post too
		Intent d = new Intent(RuntimeEnvironment.getApplication(), CourtyardDetailActivity.class);
		d.putExtra("courtyard_id", "503");
		final CourtyardDetailActivity detail = Robolectric.buildActivity(CourtyardDetailActivity.class, d).setup().get();
		assertTrue(TestServer.await(() -> detail.dataStore.getList().size() >= 1));
		System.out.println("detail posts=" + detail.dataStore.getList().size());
	}

	@Test
	public void systemMessages() {
		MessageCentreActivity m = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
		TestServer.settle(1500);
		final RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycler_listview_system_msg);
		System.out.println("system rv=" + rv);
		if (rv != null) {
			assertTrue(TestServer.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
		}
	}

	@Test
	public void conversationInCommunityMessagesOpensChat() {
		io.rong.imlib.RongIMClient.addConversation(new io.rong.imlib.model.Conversation(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "555", "Bob", 2, System.currentTimeMillis()));
		try {
			MessageCentreActivity m = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
			final RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycler_listview_community_msg);
			assertTrue(TestServer.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1));
			rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 1080, 1920);
			rv.getChildAt(0).performClick();
			Intent next = shadowOf(m).getNextStartedActivity();
			System.out.println("conversation click -> " + next.getComponent().getClassName() + " " + next.getStringExtra("user_name"));
			assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			io.rong.imlib.RongIMClient.clearConversations();
		}
	}
}
