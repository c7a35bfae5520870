/*
 * Drives the gift house screens against the in-process test server. Each test starts with a fresh
 * user holding 100 lollipops and a token, signed in on the device with a saved region. The
 * server's catalogue lists four gifts. rows() keeps only the table rows of that user, so counts
 * are not disturbed by other tests. An exchange takes the gift's price from the balance on both
 * the server row and the device's account entity.
 */
package com.lorvalio.ui.presenthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.bean.PresentBean;
import com.lorvalio.ui.invite_code.AddressConfirmActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import localserver.Store;

/** The gift house jobs: the catalogue and balance, a gift's detail, exchanging, the records. */
@RunWith(LorvalioTestRunner.class)
public class GiftHouseTest {

	private LorvalioApplication app;
	private Store.User user;

	@Before
	public void setUp() {
		// The user is seeded under the Store's lock. Its phone and token are built from the fresh
		// id, so every test gets a distinct user.
		Store store = TestServer.get().store;
		app = LorvalioApplication.getApplication();
		synchronized (store) {
			user = new Store.User();
			user.id = store.nextId();
			user.phone = "1371000" + user.id;
			user.token = "g" + user.id;
			user.info.put("spea", "100");
			store.users.put(user.id, user);
		}
		app.getAccountManager().setAccountEntity(user.id, user.phone, "secret1", user.token);
		AccountEntity account = app.getAccountManager().getAccountEntity();
		// The device-side entity gets the same balance and a region, and saveAccountEntity
		// persists them; the exchange later sends this region id (330106) with the order.
		account.setSpea("100");
		account.setRegion_id("330106");
		account.setRegion_name("浙江省,杭州市,西湖区");
		app.getAccountManager().saveAccountEntity();
	}

	/**
	 * Filters a table to rows whose user_account_id is this test's user; the list is built under
	 * the Store's lock and returned after it is released.
	 */
	private List<JSONObject> rows(String table) {
		Store store = TestServer.get().store;
		synchronized (store) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : store.table(table).values()) {
				if (user.id.equals(r.getString("user_account_id"))) {
					out.add(r);
				}
			}
			return out;
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the gift house, waits for the catalogue and opens the detail of the gift named. */
	private PresentDetailActivity detailOf(String name) {
		// The catalogue is awaited until all four gifts are listed, because the scan below indexes
		// into that list.
		final PresentHouseActivity house = Robolectric.buildActivity(PresentHouseActivity.class).setup().get();
		assertTrue("gifts listed", TestServer.await(() -> house.model.getList().size() == 4));
		int i = 0;
		// Walks the list to the gift with this name; a name not in the list runs the index past
		// its end and the lookup throws.
		while (!name.equals(((PresentBean) house.model.getList().get(i)).getName())) {
			i++;
		}
		// The item click is called directly with no parent or view, passing the index as both
		// position and id.
		house.onItemClick(null, null, i, i);
		Intent toDetail = shadowOf(house).getNextStartedActivity();
		assertEquals(PresentDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		return Robolectric.buildActivity(PresentDetailActivity.class, toDetail).setup().get();
	}

	@Test
	public void giftHouseShowsGiftsAndBalance() {
		final PresentHouseActivity house = Robolectric.buildActivity(PresentHouseActivity.class).setup().get();
		assertTrue(TestServer.await(() -> house.model.getList().size() == 4));
		// The balance label reads the 100 lollipops set in setUp, and the first gift costs 30.
		assertEquals("棒棒糖：100", ((TextView) house.findViewById(R.id.tv_spea)).getText().toString());
		assertEquals("绘本套装", ((PresentBean) house.model.getList().get(0)).getName());
		assertEquals("30", ((PresentBean) house.model.getList().get(0)).getSpea());

		PresentDetailActivity detail = detailOf("积木");
		// The detail's web view loads the gift's page, ending in gift/page/2 for this gift.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv1)).getLastLoadedUrl()
				.endsWith("gift/page/2"));
	}

	@Test
	public void exchangeWithTypedAddressThenRecords() {
		PresentDetailActivity detail = detailOf("绘本套装");
		detail.findViewById(R.id.btn_submit).performClick();
		Intent toConfirm = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddressConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());

		final AddressConfirmActivity confirm = Robolectric.buildActivity(AddressConfirmActivity.class, toConfirm).setup().get();
		// no saved address yet: the form is shown
		assertTrue(TestServer.await(() -> confirm.findViewById(R.id.linearlayout_addr_receiver).getVisibility() == View.VISIBLE));
		type(confirm, R.id.edittext_receiver_name, "Ann");
		type(confirm, R.id.edittext_receiver_phone, "13800000000");
		type(confirm, R.id.edittext_receiver_addr_details, "1 Lake Road");
		confirm.findViewById(R.id.button_confirm).performClick();
		assertTrue("exchanged", TestServer.await(() -> confirm.isFinishing()));

		List<JSONObject> swops = rows("gift_swops");
		// One order for gift 1 with the typed contact and the account's region id.
		assertEquals(1, swops.size());
		assertEquals("1", swops.get(0).getString("gift_id"));
		assertEquals("Ann", swops.get(0).getString("contacter"));
		assertEquals("330106", swops.get(0).getString("region_id"));
		// 100 minus the gift's 30 leaves 70, on the server row, the device entity and the success
		// toast alike.
		assertEquals("70", String.valueOf(user.info.get("spea")));
		assertEquals("70", app.getAccountManager().getAccountEntity().getSpea());
		assertEquals(confirm.getString(R.string.exchange_success, "70"), ShadowToast.getTextOfLatestToast());

		final PresentChangeRecored records = Robolectric.buildActivity(PresentChangeRecored.class).setup().get();
		// Both record screens list what the exchange left behind: one exchange row and one
		// lollipop row, with the balance label at 70.
		assertTrue("exchange listed", TestServer.await(() -> records.model.getList().size() == 1));
		final MySpeaRecoredActivity spea = Robolectric.buildActivity(MySpeaRecoredActivity.class).setup().get();
		assertTrue("bean record listed", TestServer.await(() -> spea.model.getList().size() == 1));
		assertEquals("棒棒糖：70", spea.speaTextView.getText().toString());

		// exchanging the same gift again from its record
		Intent again = new Intent(app, PresentRecoredDetailActivity.class).putExtra("bean", (java.io.Serializable) records.model.getList().get(0));
		final PresentRecoredDetailActivity recordDetail = Robolectric.buildActivity(PresentRecoredDetailActivity.class, again).setup().get();
		// The record detail shows the gift's name and the address typed for the first exchange.
		assertEquals("绘本套装", ((TextView) recordDetail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1 Lake Road", ((TextView) recordDetail.findViewById(R.id.tv_address)).getText().toString());
		recordDetail.findViewById(R.id.tv_submit).performClick();
		assertTrue("exchanged again", TestServer.await(() -> recordDetail.isFinishing()));
		assertEquals(2, rows("gift_swops").size());
		// The repeat exchange adds a second order and takes another 30, so 70 becomes 40.
		assertEquals("40", String.valueOf(user.info.get("spea")));
	}

	@Test
	public void tooFewLollipopsShowsTheCountsAndNoExchange() {
		// This gift costs 120 against a balance of 100, so submit shows a dialog with both counts
		// and starts no screen.
		PresentDetailActivity detail = detailOf("毛绒小熊");
		detail.findViewById(R.id.btn_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		String text = ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString();
		assertTrue(text, text.contains("120") && text.contains("100"));
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Waits so any stray request would have landed before checking no order exists.
		TestServer.settle(200);
		assertTrue(rows("gift_swops").isEmpty());
	}

	@Test
	public void exchangeNeedsLogin() {
		PresentDetailActivity detail = detailOf("绘本套装");
		// The account is cleared after the detail is open, so the submit check sees no login and
		// starts the login screen.
		app.getAccountManager().clearAccount();
		detail.findViewById(R.id.btn_submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyReceiverNameIsRefused() {
		// The confirm screen is opened directly with gift 1 and a price of 30, skipping the
		// catalogue.
		Intent toConfirm = new Intent(app, AddressConfirmActivity.class).putExtra("gift_id", "1").putExtra("spea", "30");
		final AddressConfirmActivity confirm = Robolectric.buildActivity(AddressConfirmActivity.class, toConfirm).setup().get();
		assertTrue(TestServer.await(() -> confirm.findViewById(R.id.linearlayout_addr_receiver).getVisibility() == View.VISIBLE));
		// A name of only spaces counts as empty and is refused with a toast before any request.
		type(confirm, R.id.edittext_receiver_name, "  ");
		type(confirm, R.id.edittext_receiver_phone, "13800000000");
		type(confirm, R.id.edittext_receiver_addr_details, "1 Lake Road");
		confirm.findViewById(R.id.button_confirm).performClick();
		assertEquals(confirm.getString(R.string.plz_input_name), ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.edittext_receiver_name, "Ann");
		// A seven-digit phone is refused by the eleven-digit rule.
		type(confirm, R.id.edittext_receiver_phone, "1380000");
		confirm.findViewById(R.id.button_confirm).performClick();
		assertEquals(confirm.getString(R.string.eleven_number), ShadowToast.getTextOfLatestToast());
		TestServer.settle(200);
		assertTrue(rows("gift_swops").isEmpty());
		// Neither refusal sent an order, so the balance stays at 100.
		assertEquals("100", String.valueOf(user.info.get("spea")));
	}
}
