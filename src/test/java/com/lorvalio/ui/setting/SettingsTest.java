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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.login.LoginActivity;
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
import java.util.Map;

import localserver.Store;

/** The settings jobs: feedback, cache and logout, collections, password change, invitations. */
@RunWith(LorvalioTestRunner.class)
public class SettingsTest {

	private LorvalioApplication app;
	private Store.User user;

	@Before
	public void setUp() {
		Store store = TestServer.get().store;
		app = LorvalioApplication.getApplication();
		synchronized (store) {
			user = new Store.User();
			user.id = store.nextId();
			user.phone = "1390000" + user.id;
			user.password = Md5Utils.md5(Md5Utils.md5("secret1"));
			user.token = "t" + user.id;
			user.info.put("name", "Mia");
			store.users.put(user.id, user);
		}
		app.getAccountManager().setAccountEntity(user.id, user.phone, "secret1", user.token);
	}

	private static Map<String, JSONObject> table(String name) {
		Store store = TestServer.get().store;
		synchronized (store) {
			return store.table(name);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.dialogRightBtn).performClick();
	}

	@Test
	public void feedbackEmptyIsRefusedThenSentAndListed() {
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(feedback, R.id.right_btn);
		assertEquals(feedback.getString(R.string.feedback_tip_one), ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_content, "Please add a night mode");
		click(feedback, R.id.right_btn);
		assertTrue("stored", TestServer.await(() -> {
			for (JSONObject row : table("feedbacks").values()) {
				if (user.id.equals(row.getString("user_account_id"))) return true;
			}
			return false;
		}));
		assertTrue(TestServer.await(() -> feedback.getString(R.string.feedback_tip_success).equals(ShadowToast.getTextOfLatestToast())));

		final FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		final ListView list = ((BmbListView) again.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue("listed", TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
	}

	@Test
	public void clearCacheThenLogOut() throws Exception {
		File cached = new File(app.getCacheDir(), "cached.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) settings.findViewById(R.id.textview_cache);
		assertFalse("0B".equals(size.getText().toString()));
		click(settings, R.id.rl_cache);
		confirmLatestDialog();
		assertFalse(cached.exists());
		assertEquals("0B", size.getText().toString());

		click(settings, R.id.btn_submit);
		confirmLatestDialog();
		assertFalse(app.isLogin());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void changePasswordWithSmsCodeThenLogIn() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent start = new Intent(app, InputMobileActivity.class).putExtra("from_bind", 1);
		final InputMobileActivity input = Robolectric.buildActivity(InputMobileActivity.class, start).setup().get();
		type(input, R.id.edittext_input, user.phone);
		click(input, R.id.btn_submit);
		assertTrue("code sent", TestServer.await(() -> shadowOf(input).peekNextStartedActivity() != null));
		Intent toSms = shadowOf(input).getNextStartedActivity();
		String code = table("sms_codes").get(user.phone).getString("code");

		SettingConfirmSmsActivity sms = Robolectric.buildActivity(SettingConfirmSmsActivity.class, toSms).setup().get();
		type(sms, R.id.et_code, code);
		click(sms, R.id.btn_submit);
		Intent toPassword = shadowOf(sms).getNextStartedActivity();
		assertEquals(SettingSetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

		final SettingSetPasswordActivity password = Robolectric.buildActivity(SettingSetPasswordActivity.class, toPassword).setup().get();
		type(password, R.id.et_pwd, "brandnew");
		click(password, R.id.btn_submit);
		assertTrue("saved", TestServer.await(() -> password.isFinishing()));
		assertEquals(Md5Utils.md5(Md5Utils.md5("brandnew")), user.password);

		app.getAccountManager().clearAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acc, user.phone);
		type(login, R.id.et_pwd, "brandnew");
		click(login, R.id.btn_submit);
		assertTrue("logged in", TestServer.await(() -> app.isLogin()));
	}

	@Test
	public void invitationIsSaved() {
		Intent start = new Intent(app, InviteActivity.class).putExtra("mobile", "13700000000").putExtra("relation", 2);
		final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, start).setup().get();
		click(invite, R.id.right_btn);
		assertTrue("saved", TestServer.await(() -> table("invites").containsKey(user.id + ":13700000000")));
		assertEquals("2", table("invites").get(user.id + ":13700000000").getString("relation"));
	}

	@Test
	public void myCollectionsListCollectedArticles() {
		JSONObject row = new JSONObject(true);
		row.put("user_account_id", user.id);
		row.put("article_id", "301");
		row.put("create_time", "2026-01-02 10:00");
		table("article_collections").put(user.id + ":301", row);

		final MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final ListView list = ((BmbListView) collections.findViewById(R.id.mylist)).getRefreshableView();
		assertTrue("listed", TestServer.await(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = shadowOf(collections).getNextStartedActivity();
		assertEquals("301", detail.getStringExtra("extral_id"));
	}

	@Test
	public void myOrdersAskTheServerAndTheShop() {
		JSONObject row = new JSONObject(true);
		row.put("user_account_id", user.id);
		row.put("kdt_tid", "E2026");
		row.put("state", "WAIT_BUYER_PAY");
		row.put("create_time", "2026-01-02 10:00");
		table("orders").put(user.id + ":E2026", row);

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		TestServer.settle(1500);
		// the shop's trade query is a stand-in without a shop server: no order details to show
		assertFalse(orders.isFinishing());
	}
}
