/*
 * Tests the push receiver and the shop entry point against the Store of the server replacement.
 * setUp adds a fresh user to the Store and signs the app in as that user, so server rows can be
 * matched by user id. Broadcasts go through the application and the main looper is idled at once,
 * so the receiver has run before the assertions. Server-side effects are awaited because they
 * arrive over HTTP from other threads. Each notification is looked up by the message's type, which
 * is also its notification id.
 */
package com.lorvalio.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushConsts;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.bean.NotificationMsgBean;
import com.lorvalio.database.NotificationDBHelper;
import com.lorvalio.ui.community.CommunityManageActivity;
import com.lorvalio.ui.duty_details.DutyDetailActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import localserver.Store;

/** Push broadcasts (client id, messages) and the web shop. */
@RunWith(LorvalioTestRunner.class)
public class PushShopShareTest {

	/**
	 * The action every push broadcast here is sent with. The CMD_ACTION extra selects between a
	 * client id and message data.
	 */
	private static final String PUSH = "com.igexin.sdk.action.lorvalio";

	private LorvalioApplication app;
	private Store.User user;

	@Before
	public void setUp() {
		Store store = TestServer.get().store;
		app = LorvalioApplication.getApplication();
		// The Store is read and written under its own monitor throughout these tests.
		synchronized (store) {
			user = new Store.User();
			user.id = store.nextId();
			// For example, id 12 gives phone 137500012 and token p12, so each test has its own
			// user.
			user.phone = "1375000" + user.id;
			user.token = "p" + user.id;
			store.users.put(user.id, user);
		}
		// Signs the app in with the new user's id, phone and token, so requests are made as this
		// user.
		app.getAccountManager().setAccountEntity(user.id, user.phone, "secret1", user.token);
	}

	/**
	 * Reads one row by key under the Store lock; returns null when the row is absent.
	 */
	private static JSONObject row(String table, String key) {
		Store store = TestServer.get().store;
		synchronized (store) {
			return store.table(table).get(key);
		}
	}

	private List<JSONObject> messages() {
		Store store = TestServer.get().store;
		synchronized (store) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : store.table("push_messages").values()) {
				// Only rows for this test's user count, so messages left by other tests in the
				// same Store are ignored.
				if (user.id.equals(r.getString("user_account_id"))) {
					out.add(r);
				}
			}
			return out;
		}
	}

	private void pushClientId(String cid) {
		app.sendBroadcast(new Intent(PUSH).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", cid));
		// Idling the main looper delivers the broadcast to the receiver before this method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pushMessage(String payload) {
		app.sendBroadcast(new Intent(PUSH).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra("payload", payload.getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) LorvalioApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void clientIdIsUploadedOnceForTheAccount() {
		final String cid = "cid-" + user.id;
		pushClientId(cid);
		// The upload happens over HTTP on another thread, so the row is awaited rather than read
		// at once.
		assertTrue("uploaded", TestServer.await(() -> row("push_clients", user.id) != null));
		assertEquals(cid, row("push_clients", user.id).getString("cid"));

		// the same id again is not uploaded again
		synchronized (TestServer.get().store) {
			// Removing the row makes a second upload detectable.
			TestServer.get().store.table("push_clients").remove(user.id);
		}
		pushClientId(cid);
		// The settle gives a repeated upload time to arrive. The row staying null shows the same
		// id was not sent again.
		TestServer.settle(300);
		assertNull(row("push_clients", user.id));
	}

	@Test
	public void messageIsShownReportedAndStored() {
		// Type 7 becomes both the notification id and the type extra of the intent that opens on a
		// tap. The inform field is present, which the next test contrasts by leaving it out.
		pushMessage("{\"type\":\"7\",\"title\":\"t\",\"alert\":\"Hello " + user.id + "\",\"inform\":\"x\",\"href\":\"http://a/b\"}");
		Notification shown = shadowOf(notifications()).getNotification(7);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainInterfaceActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(7, opens.getIntExtra("type", 0));
		assertEquals("http://a/b", opens.getStringExtra("href"));
		// Receiving a message sets the account's notification-read flag to "0".
		assertEquals("0", app.getAccountManager().getAccountEntity().getIs_notificaiton_msg_read());

		// The server stores one push_messages row for this user, with the alert as its content.
		// Its msg_id is then the key looked for in the local database.
		assertTrue("reported", TestServer.await(() -> messages().size() == 1));
		assertEquals("Hello " + user.id, messages().get(0).getString("content"));
		final String id = messages().get(0).getString("msg_id");
		// The local copy in NotificationDBHelper is written asynchronously too, so it is awaited
		// by msg_id and its content compared.
		assertTrue("stored", TestServer.await(() -> {
			for (NotificationMsgBean m : NotificationDBHelper.getInstance(app).getMessages()) {
				if (id.equals(m.getMsg_id())) {
					return ("Hello " + user.id).equals(m.getContent());
				}
			}
			return false;
		}));
	}

	@Test
	public void messageWithoutInformIsShownButNotReported() {
		// Without inform, a notification is still posted under id 8, but nothing reaches the
		// server.
		pushMessage("{\"type\":\"8\",\"alert\":\"Quiet\"}");
		assertNotNull(shadowOf(notifications()).getNotification(8));
		TestServer.settle(300);
		assertTrue(messages().isEmpty());
	}

	private static Intent tapped(int type) {
		// The intent saved in the notification's PendingIntent, for the notification posted under
		// that type.
		return shadowOf(shadowOf(notifications()).getNotification(type).contentIntent).getSavedIntent();
	}

	@Test
	public void tappedMessageOpensItsAddressOrCourtyard() {
		app.getAccountManager().clearAccount(); // signed out, the main screen opens nothing of its own
		pushMessage("{\"type\":\"9\",\"alert\":\"Notice\",\"href\":\"http://localhost/notice\"}");
		// The main screen is built with the tapped intent, so it reacts to the type and href when
		// it is created.
		ActivityController<MainInterfaceActivity> main = Robolectric.buildActivity(MainInterfaceActivity.class, tapped(9)).setup();
		Intent page = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The address reaches the web screen in the extral_web_url extra.
		assertEquals("http://localhost/notice", page.getStringExtra("extral_web_url"));

		// the main screen is brought to front by the next taps
		pushMessage("{\"type\":\"10\",\"alert\":\"Garden\",\"courtyard_id\":\"c1\"}");
		// newIntent delivers the next taps to the same instance, the way a screen already in front
		// receives them.
		main.newIntent(tapped(10));
		Intent courtyard = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CommunityManageActivity.class.getName(), courtyard.getComponent().getClassName());
		assertEquals("c1", courtyard.getStringExtra("courtyard_id"));
		pushMessage("{\"type\":\"11\",\"alert\":\"Plain\"}");
		main.newIntent(tapped(11));
		// Type 11 carries neither href nor courtyard_id, so no activity is started.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	/** The shop opening in the WebView is the duties' goods test; logged out, the goods open the login. */
	@Test
	public void shopNeedsLogin() {
		app.getAccountManager().clearAccount();
		DutyDetailActivity detail = Robolectric.buildActivity(DutyDetailActivity.class,
				new Intent().putExtra("task_id", "101").putExtra("index", "1").putExtra("shaft_week_id", "57")).setup().get();
		final GridView goods = (GridView) detail.findViewById(R.id.gridview_tips);
		// The goods grid is filled from a server answer, so it is awaited until it holds exactly
		// one item.
		assertTrue("goods", TestServer.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1));
		// performItemClick needs a view; a fresh one from the adapter is enough.
		goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		WebView shop = (WebView) detail.findViewById(R.id.webview_youzan);
		// While signed out, the shop WebView stays hidden and has loaded no URL.
		assertFalse(shop.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(shop).getLastLoadedUrl());
	}
}
