package com.lorvalio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.database.DatabaseForMi;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.account.LocationCityActivity;
import com.lorvalio.ui.account.LocationProvinceActivity;
import com.lorvalio.ui.account.LocationZoneActivity;
import com.lorvalio.ui.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import localserver.Store;

/** The account jobs: register with an SMS code, log in, find password, social sign-in, region. */
@RunWith(LorvalioTestRunner.class)
public class AccountTest {

	private LorvalioApplication app;

	@Before
	public void setUp() {
		TestServer.get();
		app = LorvalioApplication.getApplication();
	}

	private static Store store() {
		return TestServer.get().store;
	}

	private static String smsCode(String phone) {
		synchronized (store()) {
			com.alibaba.fastjson.JSONObject row = store().table("sms_codes").get(phone);
			return row == null ? null : row.getString("code");
		}
	}

	private static Store.User user(String phone) {
		synchronized (store()) {
			for (Store.User u : store().users.values()) {
				if (phone.equals(u.phone)) {
					return u;
				}
			}
			return null;
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Registers phone/password from the login screen's register state; answers the account id. */
	private String register(final String phone, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.right_btn);
		type(login, R.id.et_acc, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_submit);
		assertTrue("SMS code sent", TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent confirm = shadowOf(login).getNextStartedActivity();
		assertEquals(ConfirmSmsActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(phone, confirm.getStringExtra("phone"));
		String code = smsCode(phone);
		assertNotNull(code);

		ConfirmSmsActivity sms = Robolectric.buildActivity(ConfirmSmsActivity.class, confirm).setup().get();
		type(sms, R.id.et_code, code);
		click(sms, R.id.btn_submit);
		assertTrue("registered", TestServer.await(() -> app.isLogin()));
		Store.User u = user(phone);
		assertNotNull(u);
		assertEquals(Md5Utils.md5(Md5Utils.md5(password)), u.password);
		return u.id;
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String id = register("13800000001", "secret1");
		assertEquals(id, app.getAccountManager().getAccountEntity().getUser_account_id());

		app.getAccountManager().clearAccount();
		assertFalse(app.isLogin());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acc, "13800000001");
		type(login, R.id.et_pwd, "wrong-pwd");
		click(login, R.id.btn_submit);
		assertTrue("wrong password told", TestServer.await(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(app.isLogin());

		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_submit);
		assertTrue("logged in", TestServer.await(() -> app.isLogin()));
		assertEquals(id, app.getAccountManager().getAccountEntity().getUser_account_id());
		assertEquals(user("13800000001").token, app.getAccountManager().getAccountEntity().getToken());
	}

	@Test
	public void loginRulesAreCheckedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acc, "1380000");
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_submit);
		assertEquals(login.getString(R.string.eleven_number), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_acc, "13800000009");
		type(login, R.id.et_pwd, "123");
		click(login, R.id.btn_submit);
		assertEquals(login.getString(R.string.pwd_at_least), ShadowToast.getTextOfLatestToast());
		TestServer.settle(300);
		assertNull(user("13800000009"));
		assertFalse(app.isLogin());
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() {
		register("13800000002", "oldpass");
		app.getAccountManager().clearAccount();

		final FindPWDActivity find = Robolectric.buildActivity(FindPWDActivity.class).setup().get();
		type(find, R.id.et_number, "13800000002");
		click(find, R.id.tv_send_sms);
		assertTrue("code sent", TestServer.await(() -> smsCode("13800000002") != null));
		type(find, R.id.et_code, smsCode("13800000002"));
		type(find, R.id.et_pwd, "newpass");
		click(find, R.id.btn_submit);
		assertTrue("password reset", TestServer.await(() -> find.isFinishing()));
		assertEquals(Md5Utils.md5(Md5Utils.md5("newpass")), user("13800000002").password);

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_acc, "13800000002");
		type(login, R.id.et_pwd, "newpass");
		click(login, R.id.btn_submit);
		assertTrue("logged in", TestServer.await(() -> app.isLogin()));
	}

	@Test
	public void socialSignInIsCancelledAndTheScreenStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.iv_wx);
		click(login, R.id.iv_qq);
		click(login, R.id.iv_wb);
		TestServer.settle(300);
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());
	}

	@Test
	public void regionPickedProvinceCityZoneIsSaved() {
		register("13800000003", "secret3");
		DatabaseForMi.createDatabase(app);

		Activity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		click(settings, R.id.beautifultextview_region);
		Intent toProvince = shadowOf(settings).getNextStartedActivity();
		assertEquals(LocationProvinceActivity.class.getName(), toProvince.getComponent().getClassName());

		Activity province = Robolectric.buildActivity(LocationProvinceActivity.class, toProvince).setup().get();
		ListView provinces = (ListView) province.findViewById(R.id.listview_location);
		assertEquals(4, provinces.getAdapter().getCount());
		shadowOf(provinces).performItemClick(2); // 浙江省
		Intent toCity = shadowOf(province).getNextStartedActivity();
		assertEquals("330000", toCity.getStringExtra("parentid"));

		Activity city = Robolectric.buildActivity(LocationCityActivity.class, toCity).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.listview_location);
		assertEquals(2, cities.getAdapter().getCount());
		shadowOf(cities).performItemClick(0); // 杭州市
		Intent toZone = shadowOf(city).getNextStartedActivity();

		Activity zone = Robolectric.buildActivity(LocationZoneActivity.class, toZone).setup().get();
		shadowOf((ListView) zone.findViewById(R.id.listview_location)).performItemClick(1); // 西湖区
		assertTrue(zone.isFinishing());
		assertEquals("330106", app.getAccountManager().getAccountEntity().getRegion_id());
		assertEquals("浙江省,杭州市,西湖区", app.getAccountManager().getAccountEntity().getRegion_name());

		// back on the account settings: the region is sent to the server
		Robolectric.buildActivity(AccountSettingActivity.class).setup();
		final Store.User u = user("13800000003");
		assertTrue("region saved", TestServer.await(() -> "330106".equals(u.info.getString("region_id"))));
		assertEquals("浙江省,杭州市,西湖区", u.info.getString("region_name"));
	}

	@Test
	public void newerRegisterScreensCreateTheAccount() {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.edittext_input, "13800000004");
		click(regist, R.id.btn_submit);
		assertTrue("SMS code sent", TestServer.await(() -> shadowOf(regist).peekNextStartedActivity() != null));
		Intent toSms = shadowOf(regist).getNextStartedActivity();
		assertEquals(com.lorvalio.ui.setting.SettingConfirmSmsActivity.class.getName(), toSms.getComponent().getClassName());

		// the password screen of this flow, as the SMS screen opens it
		Intent toPassword = new Intent(app, SetPasswordActivity.class)
				.putExtra("phone", "13800000004").putExtra("code", smsCode("13800000004"));
		final SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
		type(password, R.id.et_pwd, "12");
		click(password, R.id.btn_submit);
		assertEquals(password.getString(R.string.pwd_at_least), ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_pwd, "secret4");
		click(password, R.id.btn_submit);
		assertTrue("account created and signed in", TestServer.await(() -> app.isLogin()));
		assertEquals(user("13800000004").id, app.getAccountManager().getAccountEntity().getUser_account_id());
		assertTrue(TestServer.await(() -> password.isFinishing()));
	}

	@Test
	public void accountSettingsShowTheProfileAndChangeTheName() {
		register("13800000005", "secret5");
		final Store.User u = user("13800000005");
		Activity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		final com.lorvalio.ui.account.BeautifulTextview name =
				(com.lorvalio.ui.account.BeautifulTextview) settings.findViewById(R.id.beautifultextview_username);
		assertTrue("profile shown", TestServer.await(() -> "Female".equals(
				((com.lorvalio.ui.account.BeautifulTextview) settings.findViewById(R.id.beautifultextview_gender)).getText())));

		name.performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("Mia");
		dialog.findViewById(R.id.textview_ok).performClick();
		assertEquals("Mia", name.getText());
		assertTrue("name saved", TestServer.await(() -> "Mia".equals(u.info.getString("name"))));
	}
}
