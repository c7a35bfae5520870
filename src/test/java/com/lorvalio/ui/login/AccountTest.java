/*
 * Drives the account screens under Robolectric against an in-process test server whose Store holds
 * users, SMS codes, uploaded files and other tables. Each test seeds the Store directly, then
 * walks the flow by building each activity from the Intent the previous screen started, typing
 * into fields and clicking views. Server replies arrive asynchronously, so outcomes are polled
 * with TestServer.await instead of being asserted at once. Every read or seed of the Store holds
 * the Store's lock. Passwords are checked against a double MD5 of the plain text, the form a
 * registration leaves on the server.
 */
package com.lorvalio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.account.LocationCityActivity;
import com.lorvalio.ui.account.LocationProvinceActivity;
import com.lorvalio.ui.account.LocationZoneActivity;
import com.lorvalio.ui.babyinfo.EditBabyInfoActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.setting.InputInviterMobileActivity;
import com.lorvalio.ui.setting.SettingConfirmSmsActivity;
import com.lorvalio.ui.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.Store;

/** The account jobs: log in from the drawer, register with an SMS code, find password, social sign-in, account settings. */
@RunWith(LorvalioTestRunner.class)
public class AccountTest {

	private LorvalioApplication app;

	@Before
	public void setUp() {
		// Called only for its side effect of making sure the test server exists before the
		// application is used; the returned instance is discarded.
		TestServer.get();
		app = LorvalioApplication.getApplication();
	}

	private static Store store() {
		return TestServer.get().store;
	}

	private static String smsCode(String phone) {
		synchronized (store()) {
			// Codes are keyed by phone number, so this is the latest code the server issued for
			// that phone, or null when none was sent yet; the find-password test polls on that
			// null.
			com.alibaba.fastjson.JSONObject row = store().table("sms_codes").get(phone);
			return row == null ? null : row.getString("code");
		}
	}

	/**
	 * Users are keyed by id, so finding one by phone needs this linear scan; the result is null
	 * when no user has the phone, which the wrong-code and rule tests rely on.
	 */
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

	/** An account already on the server (as a registration leaves it). */
	private static Store.User account(String phone, String password, String name) {
		// The seeded user gets a fresh id and no token, so it exists on the server but is not
		// signed in; the password is stored as md5(md5(plain)) so the app's own login check
		// accepts the plain text.
		synchronized (store()) {
			Store.User u = new Store.User();
			u.id = store().nextId();
			u.phone = phone;
			u.password = Md5Utils.md5(Md5Utils.md5(password));
			u.info.put("name", name);
			store().users.put(u.id, u);
			return u;
		}
	}

	/** An account on the server, signed in on the device. */
	private Store.User signIn(String phone, String name) {
		// The token "t" + id is put on both the server row and the device's account entity, so
		// requests the app sends match this user; "secret1" must stay the password account() was
		// given.
		Store.User u = account(phone, "secret1", name);
		u.token = "t" + u.id;
		app.getAccountManager().setAccountEntity(u.id, phone, "secret1", u.token);
		return u;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the view's click listener synchronously; any request it starts is answered
	 * later, hence the awaits that follow.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Registers phone/password from the login screen's register state; answers the account id. */
	private String register(final String phone, String password) {
		// right_btn switches the login screen into its register state, so the same
		// et_acc/et_pwd/btn_submit fields send an SMS code instead of logging in.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.right_btn);
		type(login, R.id.et_acc, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_submit);
		// peek rather than get, so polling does not consume the started Intent; the next line
		// takes it.
		assertTrue("SMS code sent", TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent confirm = shadowOf(login).getNextStartedActivity();
		assertEquals(ConfirmSmsActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(phone, confirm.getStringExtra("phone"));
		// The code is read from the Store because no real SMS is sent.
		String code = smsCode(phone);
		assertNotNull(code);

		ConfirmSmsActivity sms = Robolectric.buildActivity(ConfirmSmsActivity.class, confirm).setup().get();
		type(sms, R.id.et_code, code);
		click(sms, R.id.btn_submit);
		// Registration counts as done once the application reports a login, which happens only
		// after the code is accepted.
		assertTrue("registered", TestServer.await(() -> app.isLogin()));
		Store.User u = user(phone);
		assertNotNull(u);
		assertEquals(Md5Utils.md5(Md5Utils.md5(password)), u.password);
		return u.id;
	}

	@Test
	public void loginFromTheDrawerShowsTheUser() {
		// The seeded name is what the drawer header must show after login, and "secret1" is the
		// correct password tried second.
		final Store.User u = account("13800000011", "secret1", "Lena");
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
		header.findViewById(R.id.imageview_not_login).performClick();
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.et_acc, "13800000011");
		type(login, R.id.et_pwd, "wrong-pwd");
		click(login, R.id.btn_submit);
		// The first attempt uses a wrong password; the server's refusal arrives as this toast and
		// must leave the app logged out.
		assertTrue("wrong password told", TestServer.await(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(app.isLogin());

		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_submit);
		assertTrue("logged in", TestServer.await(() -> app.isLogin()));
		// The device must hold exactly the seeded account's id and token, proving the login answer
		// was stored rather than some other account.
		assertEquals(u.id, app.getAccountManager().getAccountEntity().getUser_account_id());
		assertEquals(u.token, app.getAccountManager().getAccountEntity().getToken());
		Intent toMain = shadowOf(login).getNextStartedActivity();
		assertEquals(MainInterfaceActivity.class.getName(), toMain.getComponent().getClassName());

		// A fresh main screen built from the Intent the login started; its header hides the
		// not-logged-in image and fills the user name once the profile request answers.
		MainInterfaceActivity again = Robolectric.buildActivity(MainInterfaceActivity.class, toMain).setup().get();
		final View drawer = ((android.support.design.widget.NavigationView) again.findViewById(R.id.nav_view)).getHeaderView(0);
		assertEquals(View.GONE, drawer.findViewById(R.id.imageview_not_login).getVisibility());
		assertTrue("the drawer shows the user", TestServer.await(() ->
				"Lena".equals(((TextView) drawer.findViewById(R.id.tv_username)).getText().toString())));
	}

	@Test
	public void registerWithSmsCode() {
		// register() already checked the stored hash; here the device must hold the new account's
		// id and the token the server issued.
		String id = register("13800000001", "secret1");
		assertEquals(id, app.getAccountManager().getAccountEntity().getUser_account_id());
		assertEquals(user("13800000001").token, app.getAccountManager().getAccountEntity().getToken());

		// a new user has no baby: the main screen holds them on the add-baby screen until one is saved
		final MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		assertTrue(TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent add = shadowOf(main).getNextStartedActivity();
		assertTrue(add.getBooleanExtra("ishold", false));
		final EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, add).setup().get();
		edit.findViewById(R.id.rl_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Feeds the gallery result a 60x80 opaque image whose colour comes from the id's hash
		// (alpha forced to 0xFF), for the crop that follows.
		TestServer.pickFromGallery(edit, shadowOf(edit).getNextStartedActivityForResult().intent, 60, 80, 0xFF000000 | id.hashCode());
		// The file count is taken before cropping so the await can see the upload add one.
		final int files = store().files.size();
		TestServer.crop(edit);
		assertTrue("photo uploaded", TestServer.await(() -> store().files.size() > files));
		TestServer.settle(1000); // the upload's answer reaches the screen
		edit.findViewById(R.id.relativelayout_birthday).performClick();
		// The birthday dialog is accepted as it opens, with its default date.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_done).performClick();
		edit.findViewById(R.id.relativelayout_name).performClick();
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Dot");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview_ok).performClick();
		edit.findViewById(R.id.btn_submit).performClick();
		// The child row must belong to this account, carry the typed name and point at a 320x320
		// portrait file, although the picked image was 60x80.
		assertTrue("saved", TestServer.await(() -> store().table("children").values().stream().anyMatch(c ->
				id.equals(c.getString("user_account_id")) && "Dot".equals(c.getString("name"))
						&& "320x320".equals(TestServer.size(store().files.get(c.getString("portrait")))))));
	}

	@Test
	public void wrongSmsCodeCreatesNoAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.right_btn);
		type(login, R.id.et_acc, "13800000012");
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_submit);
		assertTrue("SMS code sent", TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent confirm = shadowOf(login).getNextStartedActivity();
		ConfirmSmsActivity sms = Robolectric.buildActivity(ConfirmSmsActivity.class, confirm).setup().get();
		// Types a code sure to differ from the issued one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(sms, R.id.et_code, smsCode("13800000012").equals("000000") ? "111111" : "000000");
		click(sms, R.id.btn_submit);
		assertTrue("told", TestServer.await(() -> ShadowToast.showedToast("验证码错误！")));
		assertNull(user("13800000012"));
		assertFalse(app.isLogin());
	}

	@Test
	public void loginRulesAreCheckedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A seven-digit phone breaks the eleven-digit rule, and the next attempt's three-character
		// password breaks the minimum length; each refusal is a toast shown synchronously on
		// click.
		type(login, R.id.et_acc, "1380000");
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_submit);
		assertEquals(login.getString(R.string.eleven_number), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_acc, "13800000009");
		type(login, R.id.et_pwd, "123");
		click(login, R.id.btn_submit);
		assertEquals(login.getString(R.string.pwd_at_least), ShadowToast.getTextOfLatestToast());
		// Gives any request the clicks might have sent time to reach the server before checking
		// that nothing was created and no login happened.
		TestServer.settle(300);
		assertNull(user("13800000009"));
		assertFalse(app.isLogin());
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() {
		// Seeded with the old password, so the later login only works if the reset replaced it.
		account("13800000002", "oldpass", "");
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(start, R.id.tv_find_pwd);
		final FindPWDActivity find = Robolectric.buildActivity(FindPWDActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		type(find, R.id.et_number, "13800000002");
		click(find, R.id.tv_send_sms);
		assertTrue("code sent", TestServer.await(() -> smsCode("13800000002") != null));
		type(find, R.id.et_code, smsCode("13800000002"));
		type(find, R.id.et_pwd, "newpass");
		click(find, R.id.btn_submit);
		// The find-password screen finishing is the sign the server accepted code and new
		// password.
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
		// All three social sign-in buttons are clicked; the test only requires that none completes
		// a login or closes the login screen.
		click(login, R.id.iv_wx);
		click(login, R.id.iv_qq);
		click(login, R.id.iv_wb);
		TestServer.settle(300);
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());
	}

	@Test
	public void regionPickedProvinceCityZoneIsSaved() {
		final Store.User u = signIn("13800000003", "");
		// the region data as the first launch fills it: the splash starts the region service
		Robolectric.buildActivity(com.lorvalio.ui.splash.BmbSplashActivity.class).setup();
		// Runs the main looper three seconds ahead so the splash screen's delayed work starts the
		// region service.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent regionService = shadowOf(app).getNextStartedService();
		assertEquals(com.lorvalio.database.RegionDatabaseService.class.getName(), regionService.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is created and
		// given a start command by hand to fill the region data.
		Robolectric.buildService(com.lorvalio.database.RegionDatabaseService.class, regionService).create().startCommand(0, 1);

		Activity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		click(settings, R.id.beautifultextview_region);
		Intent toProvince = shadowOf(settings).getNextStartedActivity();
		assertEquals(LocationProvinceActivity.class.getName(), toProvince.getComponent().getClassName());

		Activity province = Robolectric.buildActivity(LocationProvinceActivity.class, toProvince).setup().get();
		ListView provinces = (ListView) province.findViewById(R.id.listview_location);
		// The region data holds four provinces; item 2 is the one whose id 330000 is passed on as
		// parentid.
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
		// Picking a zone closes the screen at once and writes the region id and the comma-joined
		// province, city and zone names into the local account entity.
		assertTrue(zone.isFinishing());
		assertEquals("330106", app.getAccountManager().getAccountEntity().getRegion_id());
		assertEquals("浙江省,杭州市,西湖区", app.getAccountManager().getAccountEntity().getRegion_name());

		// back on the account settings: the region is sent to the server
		Robolectric.buildActivity(AccountSettingActivity.class).setup();
		// The region reaches the server row only after the account settings screen is opened
		// again.
		assertTrue("region saved", TestServer.await(() -> "330106".equals(u.info.getString("region_id"))));
		assertEquals("浙江省,杭州市,西湖区", u.info.getString("region_name"));
	}

	@Test
	public void newerRegisterScreensWithAnInviteCodeCreateTheAccount() {
		Store.User inviter = account("13800000021", "secret1", "Ivy");
		// The register screen is run with READ_PHONE_STATE granted.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.edittext_input, "13800000004");
		// The invite code is "LV" followed by the inviter's id, and the test expects the server to
		// resolve it back to that inviter.
		type(regist, R.id.edittext_invite_code, "LV" + inviter.id);
		click(regist, R.id.btn_submit);
		assertTrue("SMS code sent", TestServer.await(() -> shadowOf(regist).peekNextStartedActivity() != null));
		Intent toSms = shadowOf(regist).getNextStartedActivity();
		assertEquals(SettingConfirmSmsActivity.class.getName(), toSms.getComponent().getClassName());

		SettingConfirmSmsActivity sms = Robolectric.buildActivity(SettingConfirmSmsActivity.class, toSms).setup().get();
		type(sms, R.id.et_code, smsCode("13800000004"));
		click(sms, R.id.btn_submit);
		Intent toInviter = shadowOf(sms).getNextStartedActivity();
		assertEquals(InputInviterMobileActivity.class.getName(), toInviter.getComponent().getClassName());
		InputInviterMobileActivity inviterScreen = Robolectric.buildActivity(InputInviterMobileActivity.class, toInviter).setup().get();
		// The inviter screen arrives already filled with the inviter's phone, so submitting it
		// unchanged keeps that inviter.
		assertEquals("13800000021", ((EditText) inviterScreen.findViewById(R.id.edittext_input)).getText().toString());
		click(inviterScreen, R.id.btn_submit);
		Intent toPassword = shadowOf(inviterScreen).getNextStartedActivity();

		final SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
		// A two-character password is refused with the minimum-length toast before any request;
		// the longer one then creates the account.
		type(password, R.id.et_pwd, "12");
		click(password, R.id.btn_submit);
		assertEquals(password.getString(R.string.pwd_at_least), ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_pwd, "secret4");
		click(password, R.id.btn_submit);
		assertTrue("account created and signed in", TestServer.await(() -> app.isLogin()));
		Store.User u = user("13800000004");
		assertEquals(u.id, app.getAccountManager().getAccountEntity().getUser_account_id());
		// The new user's row records both the inviter's id and the exact code typed.
		assertEquals(inviter.id, u.info.getString("invite_user_account_id"));
		assertEquals("LV" + inviter.id, u.info.getString("accept_code"));
		assertTrue(TestServer.await(() -> password.isFinishing()));
	}

	@Test
	public void accountSettingsFromTheDrawerChangeNameAndAvatar() {
		final Store.User u = signIn("13800000005", "");
		// Sex "2" on the server is expected to show as the female string once the settings screen
		// loads the profile.
		u.info.put("sex", "2");
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
				.findViewById(R.id.relativelayout_userinfo).performClick();
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountSettingActivity.class.getName(), toSettings.getComponent().getClassName());
		final Activity settings = Robolectric.buildActivity(AccountSettingActivity.class, toSettings).setup().get();
		assertTrue("profile shown", TestServer.await(() -> settings.getString(R.string.female).equals(
				((com.lorvalio.ui.account.BeautifulTextview) settings.findViewById(R.id.beautifultextview_gender)).getText())));

		final com.lorvalio.ui.account.BeautifulTextview name =
				(com.lorvalio.ui.account.BeautifulTextview) settings.findViewById(R.id.beautifultextview_username);
		name.performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("Mia");
		dialog.findViewById(R.id.textview_ok).performClick();
		// The screen shows the new name as soon as the dialog is confirmed; the server copy is
		// saved later, hence the await.
		assertEquals("Mia", name.getText());
		assertTrue("name saved", TestServer.await(() -> "Mia".equals(u.info.getString("name"))));

		// avatar: gallery pick, crop, upload to the image host, then the profile change
		click(settings, R.id.relativelayout_avatar);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0);
		// A 48x64 opaque image with a colour derived from the id's hash feeds the gallery result
		// before cropping.
		TestServer.pickFromGallery(settings, shadowOf(settings).getNextStartedActivityForResult().intent, 48, 64, 0xFF000000 | u.id.hashCode() * 0x9E3779B1);
		TestServer.crop(settings);
		assertTrue("avatar saved", TestServer.await(() -> u.info.getString("portrait") != null && !u.info.getString("portrait").isEmpty()));
		// Whatever the picked size, the uploaded avatar is 320x320, and the device's account
		// entity must point at the same file as the server row.
		assertEquals("320x320", TestServer.size(store().files.get(u.info.getString("portrait"))));
		assertEquals(u.info.getString("portrait"), app.getAccountManager().getAccountEntity().getPortrait());
	}
}
