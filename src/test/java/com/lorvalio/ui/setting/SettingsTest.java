/*
 * Exercises the settings screens under Robolectric against the shared local test server. setUp
 * makes a fresh user whose phone ends in its store id and whose password is stored as the double
 * MD5 of "secret1", then logs the app in with the plain password. Tests seed store tables through
 * the helpers and open screens directly, from the main screen's drawer, or from an intent that
 * another screen recorded. They then type and click and await either server-side rows or UI
 * changes. Store access in setUp and in the helpers holds the store's lock.
 */
package com.lorvalio.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.SystemConfig;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.PublicSelectorBean;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.PublicSelectorActivity;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.widget.BmbListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import localserver.Store;

/** The settings jobs: settings screen, feedback, collections, orders, password change, invitations, web pages. */
@RunWith(LorvalioTestRunner.class)
public class SettingsTest {

	/**
	 * The application instance whose account manager the tests log in and out.
	 */
	private LorvalioApplication app;
	/**
	 * The same User object placed in the store, so changes the server makes to it, such as a new
	 * password, show up here.
	 */
	private Store.User user;

	@Before
	public void setUp() {
		// The store is shared across tests, so the insert holds its lock.
		Store store = TestServer.get().store;
		app = LorvalioApplication.getApplication();
		synchronized (store) {
			user = new Store.User();
			// nextId makes the id, the phone suffix and the token unique to this run.
			user.id = store.nextId();
			user.phone = "1390000" + user.id;
			// The stored password is md5 applied twice to the plain text; the password-change test
			// checks the same form.
			user.password = Md5Utils.md5(Md5Utils.md5("secret1"));
			user.token = "t" + user.id;
			user.info.put("name", "Mia");
			store.users.put(user.id, user);
		}
		// The account manager gets the plain password, not the hash.
		app.getAccountManager().setAccountEntity(user.id, user.phone, "secret1", user.token);
	}

	private static Map<String, JSONObject> table(String name) {
		Store store = TestServer.get().store;
		synchronized (store) {
			// The map is fetched under the lock, but callers then read and write it after the lock
			// is released.
			return store.table(name);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps a drawer entry of the main screen; answers the screen it opens. */
	private static Intent drawer(int item) {
		// A new main screen is built for each call, and its drawer item is selected directly.
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
		return shadowOf(main).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		// Counts data rows only; with 12 adapter items, one header and one footer, it gives 10. It
		// returns -1 before any adapter is set, so waits on a row count keep polling.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void feedback(String content) {
		Store store = TestServer.get().store;
		synchronized (store) {
			// An ordered JSONObject keeps fields in insertion order.
			JSONObject row = new JSONObject(true);
			String id = store.nextId();
			row.put("user_feedback_id", id);
			row.put("user_account_id", user.id);
			row.put("content", content);
			// The day digit cycles from 1 to 9 with the table's size; a size of 10 gives 2.
			row.put("create_time", "2026-01-0" + (store.table("feedbacks").size() % 9 + 1) + " 10:00");
			row.put("status", 0);
			store.table("feedbacks").put(id, row);
		}
	}

	private static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The right button is the confirming one in the app's dialogs.
		dialog.findViewById(R.id.dialogRightBtn).performClick();
	}

	@Test
	public void feedbackEmptyIsRefusedThenSentAndListed() {
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Sending with no text is refused locally with the first tip toast.
		click(feedback, R.id.right_btn);
		assertEquals(feedback.getString(R.string.feedback_tip_one), ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_content, "Please add a night mode");
		click(feedback, R.id.right_btn);
		// Rows are keyed by store ids, so the test scans for one with this user's account id.
		assertTrue("stored", TestServer.await(() -> {
			for (JSONObject row : table("feedbacks").values()) {
				if (user.id.equals(row.getString("user_account_id"))) return true;
			}
			return false;
		}));
		assertTrue(TestServer.await(() -> feedback.getString(R.string.feedback_tip_success).equals(ShadowToast.getTextOfLatestToast())));

		// A new screen reloads the list from the server, which now holds one row.
		final FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		final ListView list = ((BmbListView) again.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue("listed", TestServer.await(() -> rows(list) == 1));
	}

	@Test
	public void feedbackListPagesAndOpensTheDetail() {
		// Eleven rows give one full first page of ten and one row on the next.
		for (int i = 0; i < 11; i++) {
			feedback("Idea " + i);
		}
		final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, drawer(R.id.nav_feedback)).setup().get();
		final ListView list = ((BmbListView) screen.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue("first page", TestServer.await(() -> rows(list) == 10));
		// loadMoreData asks for the second page, which appends the eleventh row.
		screen.loadMoreData();
		assertTrue("second page", TestServer.await(() -> rows(list) == 11));

		// The first data row sits after any header views.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
		Intent toDetail = shadowOf(screen).getNextStartedActivity();
		String id = toDetail.getStringExtra("user_feedback_id");
		final Activity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, toDetail).setup().get();
		// The expected text is looked up by the id that the list put into the intent.
		final String content = table("feedbacks").get(id).getString("content");
		assertTrue("detail shown", TestServer.await(() ->
				content.equals(((TextView) detail.findViewById(R.id.tv_content)).getText().toString())));
	}

	@Test
	public void settingsFromTheDrawerShowBoundAccountsClearCacheAndLogOut() throws Exception {
		com.alibaba.fastjson.JSONArray thirds = new com.alibaba.fastjson.JSONArray();
		// A "weixin" entry in the user's thirds marks WeChat as bound; QQ has no entry and must
		// not show as bound.
		thirds.add("weixin:wx-key");
		user.info.put("thirds", thirds);
		File cached = new File(app.getCacheDir(), "cached.bin");
		FileOutputStream out = new FileOutputStream(cached);
		// A 2048-byte file in the cache dir ensures the shown size is not "0B" before clearing.
		out.write(new byte[2048]);
		out.close();

		final Activity settings = Robolectric.buildActivity(SettingActivity.class, drawer(R.id.nav_setting)).setup().get();
		assertTrue("bound WeChat shown", TestServer.await(() -> settings.getString(R.string.bounded)
				.equals(((TextView) settings.findViewById(R.id.textview_wechat)).getText().toString())));
		assertFalse(settings.getString(R.string.bounded).equals(((TextView) settings.findViewById(R.id.textview_qq)).getText().toString()));
		TextView size = (TextView) settings.findViewById(R.id.textview_cache);
		assertFalse("0B".equals(size.getText().toString()));
		click(settings, R.id.rl_cache);
		// Clearing needs confirmation; it then deletes the file and shows "0B".
		confirmLatestDialog();
		assertFalse(cached.exists());
		assertEquals("0B", size.getText().toString());

		click(settings, R.id.btn_submit);
		// Logging out also needs confirmation; it clears the login and starts the login screen.
		confirmLatestDialog();
		assertFalse(app.isLogin());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		// A new main screen shows the not-logged-in image in the drawer header.
		assertEquals(View.VISIBLE, ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
				.findViewById(R.id.imageview_not_login).getVisibility());
	}

	@Test
	public void aboutFromTheDrawerShowsTheVersion() {
		Activity about = Robolectric.buildActivity(AboutLorvalioActivity.class, drawer(R.id.nav_about)).setup().get();
		// The version text is the resource formatted with SystemConfig.VERSION_NAME.
		assertEquals(about.getString(R.string.core_about_version, SystemConfig.VERSION_NAME),
				((TextView) about.findViewById(R.id.core_about_version)).getText().toString());
	}

	@Test
	public void protocolPageFromTheLoginScreenIsServed() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The right button is tapped first, then the agreement link, which starts the web screen.
		click(login, R.id.right_btn);
		click(login, R.id.reg_agree_info);
		Intent toWeb = shadowOf(login).getNextStartedActivity();
		Activity web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.core_webview)).getLastLoadedUrl();
		assertEquals(SystemConfig.URL_F1, url);
		// The agreement URL points at the test server, so the page is served locally.
		assertTrue(url.startsWith(TestServer.get().baseUrl()));
	}

	@Test
	public void selectorReturnsTheChosenKey() {
		ArrayList<PublicSelectorBean> items = new ArrayList<PublicSelectorBean>();
		items.add(new PublicSelectorBean(1, "Mother"));
		items.add(new PublicSelectorBean(2, "Father"));
		Intent start = new Intent(app, PublicSelectorActivity.class).putParcelableArrayListExtra("list", items).putExtra("title", "Relation");
		PublicSelectorActivity selector = Robolectric.buildActivity(PublicSelectorActivity.class, start).setup().get();
		ListView list = (ListView) selector.findViewById(R.id.mylist);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping position 1 picks "Father", whose key is 2.
		shadowOf(list).performItemClick(1);
		assertTrue(selector.isFinishing());
		// The selector finishes with RESULT_OK and returns the key under "key".
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(2, shadowOf(selector).getResultIntent().getIntExtra("key", 0));
	}

	@Test
	public void changePasswordWithSmsCodeThenLogIn() {
		// Granted before the screen starts, since the phone screen asks for phone-state
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent start = new Intent(app, InputMobileActivity.class).putExtra("from_bind", 1);
		final InputMobileActivity input = Robolectric.buildActivity(InputMobileActivity.class, start).setup().get();
		// Dropping the first digit leaves ten digits, which is refused with the eleven-number
		// toast.
		type(input, R.id.edittext_input, user.phone.substring(1));
		click(input, R.id.btn_submit);
		assertEquals(input.getString(R.string.eleven_number), ShadowToast.getTextOfLatestToast());
		type(input, R.id.edittext_input, user.phone);
		click(input, R.id.btn_submit);
		// The next screen starts only after the code request succeeds, so its intent appearing
		// shows the code was sent.
		assertTrue("code sent", TestServer.await(() -> shadowOf(input).peekNextStartedActivity() != null));
		Intent toSms = shadowOf(input).getNextStartedActivity();
		// The server keeps the code under the phone number, and the test reads it there.
		String code = table("sms_codes").get(user.phone).getString("code");

		SettingConfirmSmsActivity sms = Robolectric.buildActivity(SettingConfirmSmsActivity.class, toSms).setup().get();
		// One digit short is refused with the six-digit toast.
		type(sms, R.id.et_code, code.substring(1));
		click(sms, R.id.btn_submit);
		assertEquals(sms.getString(R.string.input_six_val_code), ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_code, code);
		click(sms, R.id.btn_submit);
		Intent toPassword = shadowOf(sms).getNextStartedActivity();
		assertEquals(SettingSetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

		final SettingSetPasswordActivity password = Robolectric.buildActivity(SettingSetPasswordActivity.class, toPassword).setup().get();
		type(password, R.id.et_pwd, "brandnew");
		click(password, R.id.btn_submit);
		assertTrue("saved", TestServer.await(() -> password.isFinishing()));
		// The server writes the double hash into the same User object that the test holds.
		assertEquals(Md5Utils.md5(Md5Utils.md5("brandnew")), user.password);

		// Clearing the account forces a real login with the new password.
		app.getAccountManager().clearAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acc, user.phone);
		type(login, R.id.et_pwd, "brandnew");
		click(login, R.id.btn_submit);
		assertTrue("logged in", TestServer.await(() -> app.isLogin()));
	}

	@Test
	public void invitationIsSaved() {
		// The phone and relation reach the screen through the intent, and the right button saves
		// them.
		Intent start = new Intent(app, InviteActivity.class).putExtra("mobile", "13700000000").putExtra("relation", 2);
		final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, start).setup().get();
		click(invite, R.id.right_btn);
		// Invites are keyed by inviter id, a colon and the invited phone; the relation is stored
		// as a string.
		assertTrue("saved", TestServer.await(() -> table("invites").containsKey(user.id + ":13700000000")));
		assertEquals("2", table("invites").get(user.id + ":13700000000").getString("relation"));
	}

	@Test
	public void myCollectionsListCollectedArticles() {
		JSONObject row = new JSONObject(true);
		row.put("user_account_id", user.id);
		row.put("article_id", "301");
		row.put("create_time", "2026-01-02 10:00");
		// The collection is keyed by user id and article id, like other per-user tables.
		table("article_collections").put(user.id + ":301", row);

		final MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class, drawer(R.id.nav_collection)).setup().get();
		final ListView list = ((BmbListView) collections.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue("listed", TestServer.await(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
		// Tapping the first data row, which sits after the headers, opens the article.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = shadowOf(collections).getNextStartedActivity();
		// The article id travels under the key "extral_id", spelled as the screen expects.
		assertEquals("301", detail.getStringExtra("extral_id"));
		assertEquals(com.lorvalio.ui.essay_highlight.EssayHightlightDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void myOrdersFromTheDrawer() {
		// no orders yet: the empty view, its picture and text
		MyOrderActivity none = Robolectric.buildActivity(MyOrderActivity.class, drawer(R.id.nav_order)).setup().get();
		final ListView noneList = ((BmbListView) none.findViewById(R.id.mylist)).getRefreshableView();
		// With no orders the list's empty view is shown, carrying the no-order text and a picture.
		assertTrue("empty view", TestServer.await(() -> noneList.getEmptyView() != null && noneList.getEmptyView().isShown()));
		assertEquals(none.getString(R.string.no_order), ((TextView) noneList.getEmptyView().findViewById(R.id.tv_notice)).getText().toString());
		assertNotNull(((android.widget.ImageView) noneList.getEmptyView().findViewById(R.id.iv_notice)).getDrawable());

		// twelve trades, newest first on the server; 0 and 5 unpaid
		for (int i = 0; i < 12; i++) {
			String tid = "E" + user.id + "-" + i;
			JSONObject row = new JSONObject(true);
			row.put("user_account_id", user.id);
			row.put("kdt_tid", tid);
			row.put("state", "TRADE_BUYER_SIGNED");
			row.put("create_time", "2026-01-02 10:00");
			table("orders").put(user.id + ":" + tid, row);
			// the shop stand-in answers unpaid unless the test registers the trade as paid
			if (i != 0 && i != 5) {
				// Trade i is registered as paid with price 59.0 + i, so trade 1 costs 60.0.
				com.youzan.sdk.http.query.TradeDetailQuery.paid(new com.youzan.sdk.model.trade.TradeDetailModel(tid, 59.0 + i, "Baby stroller " + i, 7001, ""));
			}
		}

		// A new screen is needed because the first one has already shown its empty state.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, drawer(R.id.nav_order)).setup().get();
		final ListView list = ((BmbListView) orders.findViewById(R.id.mylist)).getRefreshableView();
		// Pages hold ten trades with the newest first, so the first page has trades 11 down to 2.
		// Only trade 5 among them is unpaid, so nine rows show.
		assertTrue("the first page's paid orders", TestServer.await(() -> rows(list) == 9));
		// Reaching the last item loads trades 1 and 0; only trade 1 is paid, which makes ten rows.
		orders.onLastItemVisible();
		assertTrue("the next page's paid order", TestServer.await(() -> rows(list) == 10));
		// The tenth data row, after the headers, is trade 1.
		View shown = list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
		assertEquals("Baby stroller 1", ((TextView) shown.findViewById(R.id.textview_order_desc)).getText().toString());
		// The price is the price label, a colon and 60.0.
		assertEquals(orders.getString(R.string.price) + ": 60.0", ((TextView) shown.findViewById(R.id.textview_money)).getText().toString());
		// the status button tells the order's state
		shown.findViewById(R.id.button_status).performClick();
		// The toast shows the raw state stored for the order.
		assertEquals("TRADE_BUYER_SIGNED", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
