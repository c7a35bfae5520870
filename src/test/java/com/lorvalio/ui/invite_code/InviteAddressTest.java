/*
 * Tests address management and invite codes against the local server's store. setUp creates a user
 * whose phone and token derive from a store id and logs the app in as that user. Helpers create
 * users and seed address rows under the store's lock, filter a table's rows by user, type and
 * click, and take the next started intent after checking its class. The address tests go from the
 * manage list through the form and a three-level region picker, then set a default, edit, delete
 * and select. The invite tests read the page's own code, seed an invited friend, submit an
 * unlocked talent detection with an address, and check that an unknown code stops registration.
 */
package com.lorvalio.ui.invite_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.database.DatabaseForMi;
import com.lorvalio.ui.account.BeautifulTextview;
import com.lorvalio.ui.account.LocationCityActivity;
import com.lorvalio.ui.account.LocationProvinceActivity;
import com.lorvalio.ui.account.LocationZoneActivity;
import com.lorvalio.ui.login.RegistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import localserver.Store;

/** The address jobs (add with a picked region, default, edit, delete, select) and the invite codes. */
@RunWith(LorvalioTestRunner.class)
public class InviteAddressTest {

	private LorvalioApplication app;
	private Store.User user;

	@Before
	public void setUp() {
		TestServer.get();
		app = LorvalioApplication.getApplication();
		user = newUser();
		logIn(user);
	}

	private static Store store() {
		return TestServer.get().store;
	}

	private static Store.User newUser() {
		// Every helper locks the same store object, so their read and write steps never interleave
		// with one another or with other code that locks it.
		synchronized (store()) {
			Store.User u = new Store.User();
			u.id = store().nextId();
			// Phone and token both derive from the new id, so each user gets a distinct pair.
			u.phone = "1372000" + u.id;
			u.token = "i" + u.id;
			store().users.put(u.id, u);
			return u;
		}
	}

	private void logIn(Store.User u) {
		// The app is logged in with this user's id, phone and token and a fixed password.
		app.getAccountManager().setAccountEntity(u.id, u.phone, "secret1", u.token);
	}

	private static List<JSONObject> rows(String table, Store.User u) {
		synchronized (store()) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : store().table(table).values()) {
				// Keeps only the rows whose user_account_id is this user's, in the order the table
				// yields them.
				if (u.id.equals(r.getString("user_account_id"))) {
					out.add(r);
				}
			}
			return out;
		}
	}

	private static JSONObject addAddress(Store.User u, String contacter) {
		synchronized (store()) {
			JSONObject row = new JSONObject();
			row.put("user_address_id", store().nextId());
			row.put("user_account_id", u.id);
			row.put("contacter", contacter);
			row.put("telephone", "13900000000");
			row.put("region_id", "330106");
			row.put("region", "浙江省,杭州市,西湖区");
			row.put("address", "2 Street");
			// The first address a user gets is the default and later ones are not; the test adds
			// Ann then Ben, so only Ann starts as default. rows locks the store again, which
			// Java's reentrant monitors allow.
			row.put("is_default", rows("addresses", u).isEmpty() ? "1" : "0");
			store().table("addresses").put(row.getString("user_address_id"), row);
			return row;
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A wrong target fails here with both class names. If nothing was started, the intent is
		// null and getComponent throws.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void addAddressWithPickedRegion() {
		DatabaseForMi.createDatabase(app);
		final AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		click(manage, R.id.right_btn);
		// The controller is kept so the form can be paused and resumed after the region screens.
		ActivityController<AddressModifyActivity> form = Robolectric.buildActivity(AddressModifyActivity.class,
				next(manage, AddressModifyActivity.class)).setup();
		final AddressModifyActivity modify = form.get();

		// an empty name is refused before any request
		click(modify, R.id.right_btn);
		assertEquals(modify.getString(R.string.plz_input_name), ShadowToast.getTextOfLatestToast());

		type(modify, R.id.edittext_receiver_name, "Bob");
		type(modify, R.id.edittext_receiver_phone, "13900000001");
		click(modify, R.id.beautifultextview_region);
		Activity province = Robolectric.buildActivity(LocationProvinceActivity.class, next(modify, LocationProvinceActivity.class)).setup().get();
		// Rows 2, 0 and 1 pick a province, a city and a district, each screen built from the
		// intent the one before it started.
		shadowOf((ListView) province.findViewById(R.id.listview_location)).performItemClick(2); // 浙江省
		Activity city = Robolectric.buildActivity(LocationCityActivity.class, next(province, LocationCityActivity.class)).setup().get();
		shadowOf((ListView) city.findViewById(R.id.listview_location)).performItemClick(0); // 杭州市
		Activity zone = Robolectric.buildActivity(LocationZoneActivity.class, next(city, LocationZoneActivity.class)).setup().get();
		shadowOf((ListView) zone.findViewById(R.id.listview_location)).performItemClick(1); // 西湖区
		// Returns to the form as the user would after the last region screen; the region label is
		// read only after resume.
		form.pause().resume();
		assertEquals("浙江省,杭州市,西湖区", ((BeautifulTextview) modify.findViewById(R.id.beautifultextview_region)).getText().toString());
		type(modify, R.id.edittext_receiver_addr_details, "3 Lake Road");
		click(modify, R.id.right_btn);
		// A successful save closes the form.
		assertTrue("saved", TestServer.await(() -> modify.isFinishing()));

		List<JSONObject> saved = rows("addresses", user);
		assertEquals(1, saved.size());
		assertEquals("Bob", saved.get(0).getString("contacter"));
		assertEquals("330106", saved.get(0).getString("region_id"));
		assertEquals("浙江省,杭州市,西湖区", saved.get(0).getString("region"));
		// The only address is saved as the default and carries the picked region's id and names.
		assertEquals("1", saved.get(0).getString("is_default"));
		final ListView list = (ListView) manage.findViewById(R.id.listview_addrs);
		// The manage list reloads to show the new address.
		assertTrue("listed", TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
	}

	@Test
	public void setDefaultEditDeleteAndSelect() {
		// Ann is saved as the default and Ben is not.
		JSONObject first = addAddress(user, "Ann");
		JSONObject second = addAddress(user, "Ben");
		final AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.listview_addrs);
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

		// Setting row 1's default makes Ben default and clears Ann, leaving one default.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_addr_default).performClick();
		assertTrue("default set", TestServer.await(() -> "1".equals(second.getString("is_default"))));
		assertEquals("0", first.getString("is_default"));

		// edit: the form comes filled in and saves under the same id
		assertTrue(TestServer.await(() -> "Ben".equals(manage.addressList.get(0).getContacter())));
		// Row 0 is now Ben's, since the wait above saw Ben first after the reload.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_addr_edit).performClick();
		final AddressModifyActivity edit = Robolectric.buildActivity(AddressModifyActivity.class,
				next(manage, AddressModifyActivity.class)).setup().get();
		assertEquals("Ben", ((EditText) edit.findViewById(R.id.edittext_receiver_name)).getText().toString());
		type(edit, R.id.edittext_receiver_name, "Benny");
		click(edit, R.id.right_btn);
		// The edit changes Ben's row in place, and there are still two addresses.
		assertTrue("edited", TestServer.await(() -> "Benny".equals(second.getString("contacter"))));
		assertEquals(2, rows("addresses", user).size());
		// the list has reloaded after the edit, so no earlier reload answers after the delete's
		assertTrue(TestServer.await(() -> "Benny".equals(manage.addressList.get(0).getContacter())));

		// Row 1 is Ann's, so deleting it leaves only Benny.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_addr_delete).performClick();
		assertTrue("deleted", TestServer.await(() -> rows("addresses", user).size() == 1));
		assertEquals("Benny", rows("addresses", user).get(0).getString("contacter"));
		assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 1));

		final AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
		final ListView choices = (ListView) select.findViewById(R.id.listview_addrs);
		assertTrue(TestServer.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 1));
		// Picking the only address finishes the select screen with RESULT_OK and that address's
		// id.
		shadowOf(choices).performItemClick(0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(second.getString("user_address_id"), shadowOf(select).getResultIntent().getStringExtra("user_address_id"));
	}

	/** Opens the invite-code page and waits until it shows the count of invited friends. */
	private InviteCodeActivity invitePage(String invited) {
		final InviteCodeActivity page = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		assertEquals(page.getString(R.string.invite_my_code), ((TextView) page.findViewById(R.id.center_title)).getText().toString());
		// The expected text is the invited_persons string formatted with the given count, for
		// example "0" before any friend.
		final String expected = String.format(page.getString(R.string.invited_persons), invited);
		assertTrue(TestServer.await(() -> expected.equals(((TextView) page.findViewById(R.id.textview_invited_successfully)).getText().toString())));
		return page;
	}

	private RegistActivity registScreen(String phone, String inviteCode) {
		// Logs out and grants the phone-state permission before the registration screen is built.
		// It then submits the phone and the code and returns without waiting, so callers await the
		// outcome.
		app.getAccountManager().clearAccount();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.edittext_input, phone);
		type(regist, R.id.edittext_invite_code, inviteCode);
		click(regist, R.id.btn_submit);
		return regist;
	}

	@Test
	public void friendWithMyCodeUnlocksATalentDetection() {
		String code = ((TextView) invitePage("0").findViewById(R.id.textview_own_code)).getText().toString();
		// The page's own code is "LV" followed by the user id.
		assertEquals("LV" + user.id, code);

		// a friend registered with the code (the registration itself is the account tests' job)
		synchronized (store()) {
			// The friend is seeded with this user as inviter and the code as accepted.
			Store.User friend = newUser();
			friend.info.put("invite_user_account_id", user.id);
			friend.info.put("accept_code", code);
		}

		// my page counts the friend; the first talent detection is unlocked, the second not yet
		InviteCodeActivity page = invitePage("1");
		// With one friend, the detection at position 1 is still locked, so its dialog's get button
		// is disabled. Position 0 is unlocked.
		page.geniusGrid.performItemClick(null, 1, 1);
		assertFalse(((GeniusDialog) ShadowDialog.getLatestDialog()).getButton.isEnabled());
		page.geniusGrid.performItemClick(null, 0, 0);
		GeniusDialog dialog = (GeniusDialog) ShadowDialog.getLatestDialog();
		assertEquals("音乐天赋", dialog.nameText.getText().toString());
		dialog.getButton.performClick();
		Intent toConfirm = next(page, AddressConfirmActivity.class);
		// The get button leads to address confirmation for detection "1".
		assertEquals("1", toConfirm.getStringExtra("talent_detection_id"));

		// The address is seeded only after the detection is chosen, and the confirm screen, built
		// afterwards, must pick it up on its own.
		addAddress(user, "Ann");
		final AddressConfirmActivity confirm = Robolectric.buildActivity(AddressConfirmActivity.class, toConfirm).setup().get();
		assertTrue("saved address chosen", TestServer.await(() -> confirm.userAddressId != null));
		click(confirm, R.id.button_confirm);
		assertTrue("submitted", TestServer.await(() -> confirm.isFinishing()));
		List<JSONObject> talents = rows("talent_addresses", user);
		assertEquals(1, talents.size());
		assertEquals("1", talents.get(0).getString("talent_detection_id"));
		// The submission stores one talent row with the detection id and the saved address's
		// contact.
		assertEquals("Ann", talents.get(0).getString("contacter"));
		// the page reloads: the detection is now received
		assertTrue(TestServer.await(() -> page.geniusList.get(0).isReceived()));
	}

	@Test
	public void unknownInviteCodeIsRefused() {
		final String phone = "1374000" + user.id;
		// "LV-none" matches no invite code.
		final RegistActivity regist = registScreen(phone, "LV-none");
		assertTrue(TestServer.await(() -> "邀请码不存在，请核对后再输入！".equals(ShadowToast.getTextOfLatestToast())));
		// Refused with a toast: no next screen is started, and no SMS code is stored for the
		// phone.
		assertNull(shadowOf(regist).getNextStartedActivity());
		synchronized (store()) {
			assertNull(store().table("sms_codes").get(phone));
		}
	}
}
