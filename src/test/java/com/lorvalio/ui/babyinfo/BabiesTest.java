/*
 * Drives the baby screens under Robolectric against the local server replacement. Each test seeds
 * a user and any children straight into the server's store, then writes the same id and token into
 * the app's saved account. It then clicks through activities and dialogs and checks both the views
 * and the stored rows. Server replies arrive asynchronously, so checks poll with TestServer.await
 * or wait with TestServer.settle rather than reading right after a click. A screen a click starts
 * is taken from the shadow's next started intent and built explicitly, so the steps run in a fixed
 * order.
 */
package com.lorvalio.ui.babyinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.splash.BabyAgeSettingActivity;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.ui.widget.selector.DatePicker;
import com.lorvalio.ui.widget.selector.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import localserver.LocalServer;
import localserver.Store;

/** Babies: birthday setting, add, edit, the list and choosing the current child, the pickers. */
@RunWith(LorvalioTestRunner.class)
public class BabiesTest {

	/**
	 * Server from TestServer.get(); every test makes its own user id from store.nextId(), and
	 * lookups filter by it.
	 */
	LocalServer server;
	/**
	 * Id of the user signIn made last; child() only matches children owned by it.
	 */
	String user;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	/** A signed-in account with the given children (name -> birthday); the first is the current one. */
	private void signIn(String... namesAndBirthdays) {
		Store.User u = new Store.User();
		// The id comes from the store's counter: if nextId() gives "7", the user is "bb7" and the
		// token "tbb7".
		u.id = user = "bb" + server.store.nextId();
		u.token = "t" + u.id;
		server.store.users.put(u.id, u);
		// Arguments are read in name/birthday pairs, so the count must be even; with none the user
		// has no children and no child_id.
		for (int i = 0; i < namesAndBirthdays.length; i += 2) {
			JSONObject c = new JSONObject();
			// Child ids use the pair's start index, so user bb7 gets bb7c0, bb7c2 and so on.
			String id = u.id + "c" + i;
			c.put("user_child_id", id);
			c.put("user_account_id", u.id);
			c.put("name", namesAndBirthdays[i]);
			c.put("birthday", namesAndBirthdays[i + 1]);
			c.put("portrait", "k1");
			c.put("sex", 1);
			server.store.table("children").put(id, c);
			// Only the first pair sets child_id, which makes that child the current one.
			if (i == 0) u.info.put("child_id", id);
		}
		// The app account gets the same id and token so the app's requests act as this store user;
		// saving it lets activities built afterwards read it.
		AccountEntity a = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		a.setUser_account_id(u.id);
		a.setToken(u.token);
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	/**
	 * Linear scan of the children table; returns the first child with this name and owner, or
	 * null, which the tests use as "not stored yet".
	 */
	private JSONObject child(String name) {
		for (JSONObject c : server.store.table("children").values()) {
			if (user.equals(c.getString("user_account_id")) && name.equals(c.getString("name"))) return c;
		}
		return null;
	}

	private static <T extends Activity> T open(Class<T> type, Intent started) {
		// Checking the target class first makes a wrong navigation fail here with both class
		// names; setup() then runs create, start and resume.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static void typeName(EditBabyInfoActivity edit, String name) {
		edit.findViewById(R.id.relativelayout_name).performClick();
		// The name row opens a dialog, and the latest dialog is that one; setting its text and
		// clicking OK applies the name.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(name);
		d.findViewById(R.id.textview_ok).performClick();
	}

	private static int listed(BmbListView list) {
		android.widget.ListView rows = list.getRefreshableView();
		// The pull-to-refresh list counts header and footer rows in its adapter: a count of 4 with
		// one header and one footer gives 2; a null adapter counts as 0.
		return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	@Test
	public void birthdaySettingStoresTheBirthdayAndOpensTheMainScreen() {
		org.robolectric.android.controller.ActivityController<BabyAgeSettingActivity> screen = Robolectric.buildActivity(BabyAgeSettingActivity.class).setup();
		// The date two years back is what the age label later reads as two years.
		java.util.Calendar twoYearsAgo = java.util.Calendar.getInstance();
		twoYearsAgo.add(java.util.Calendar.YEAR, -2);
		((DatePicker) screen.get().findViewById(R.id.datePicker)).updateDate(twoYearsAgo.get(java.util.Calendar.YEAR),
				twoYearsAgo.get(java.util.Calendar.MONTH), twoYearsAgo.get(java.util.Calendar.DAY_OF_MONTH));
		// The screen is turned after the pick: the restored date is the one saved.
		BabyAgeSettingActivity setting = screen.recreate().get();
		setting.findViewById(R.id.button_finish).performClick();
		// The account keeps the birthday as yyyy-MM-dd, so the picked calendar is formatted the
		// same way to compare.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(twoYearsAgo.getTime()),
				LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
		// The main screen is built from the intent the finish button started.
		org.robolectric.android.controller.ActivityController<MainInterfaceActivity> main = Robolectric.buildActivity(MainInterfaceActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
		final TextView age = (TextView) main.get().findViewById(R.id.textview_baby_age);
		// The current label text is the failure message, so a timeout shows what the label held
		// instead.
		assertTrue(age.getText().toString(), TestServer.await(() -> age.getText().toString().startsWith("2岁")));
		// Turned, the main page the system restores fills in as well.
		final View restored = main.recreate().get().getSupportFragmentManager().getFragments().get(0).getView();
		assertTrue(TestServer.await(() -> ((TextView) restored.findViewById(R.id.textview_duty_detail)).getText().length() > 0));
	}

	@Test
	public void addBabyFromTheTitlePicker() {
		signIn("Ada", "2024-01-10");
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		final ViewGroup babies = (ViewGroup) main.findViewById(R.id.linearlayout_baby_list);
		// The title picker shows the single seeded child before anything is added.
		assertTrue(TestServer.await(() -> babies.getChildCount() == 1));
		main.findViewById(R.id.linearlayout_baby_title).performClick();
		// The title opens the picker, and its add entry starts the editor.
		main.findViewById(R.id.linearlayout_add).performClick();
		final EditBabyInfoActivity edit = open(EditBabyInfoActivity.class, shadowOf(main).getNextStartedActivity());

		// avatar: gallery pick, crop, upload
		edit.findViewById(R.id.rl_head).performClick();
		AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0);
		// a picture of this test's own: the upload key is the file's MD5, and a blank one may be stored already
		TestServer.pickFromGallery(edit, shadowOf(edit).getNextStartedActivityForResult().intent, 64, 48, 0xFF000000 | user.hashCode() * 0x9E3779B1);
		TestServer.crop(edit);
		// The file count is taken before polling, so only a file stored after this point passes
		// the wait.
		final int files = server.store.files.size();
		assertTrue("avatar uploaded", TestServer.await(() -> server.store.files.size() > files));
		TestServer.settle(1000); // the upload's answer reaches the screen

		typeName(edit, "Bea");
		edit.findViewById(R.id.relativelayout_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.confirm), ((TextView) date.findViewById(R.id.dialog_btn_done)).getText().toString());
		// Months are zero-based here: month 0 is January, which gives the 2025-01-20 checked
		// below.
		date.getDatePicker().updateDate(2025, 0, 20);
		date.findViewById(R.id.dialog_btn_done).performClick();
		assertEquals("2025-01-20", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());
		edit.findViewById(R.id.radiobutton_girl).performClick();
		edit.findViewById(R.id.btn_submit).performClick();

		assertTrue("stored", TestServer.await(() -> child("Bea") != null));
		JSONObject bea = child("Bea");
		assertEquals("2025-01-20", bea.getString("birthday"));
		// The girl button stores sex 2; seeded children have 1.
		assertEquals(2, bea.getIntValue("sex"));
		// The stored portrait is 320x320 although the picked picture was 64x48.
		assertEquals("320x320", TestServer.size(server.store.files.get(bea.getString("portrait"))));
		assertTrue("the editor closes", TestServer.await(() -> edit.isFinishing()));
		assertTrue("the title picker shows it", TestServer.await(() -> babies.getChildCount() == 2));
		// A fresh list activity loads from the server, so it shows whatever the add stored.
		final BmbListView list = (BmbListView) Robolectric.buildActivity(BabyListActivity.class).setup().get().findViewById(R.id.mylist);
		assertTrue("the list shows it", TestServer.await(() -> listed(list) == 2));
	}

	@Test
	public void editBabyFromTheList() {
		signIn("Cid", "2023-05-05");
		BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		final BmbListView lv = (BmbListView) list.findViewById(R.id.mylist);
		assertTrue(TestServer.await(() -> listed(lv) == 1));
		android.widget.ListView rows = lv.getRefreshableView();
		// The first data row comes after the header rows, and the click uses that adapter
		// position.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, rows.getAdapter().getItemId(first));
		EditBabyInfoActivity edit = open(EditBabyInfoActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("Cid", ((TextView) edit.findViewById(R.id.tv_name)).getText().toString());
		typeName(edit, "Cyd");
		edit.findViewById(R.id.btn_submit).performClick();
		assertTrue("changed", TestServer.await(() -> child("Cyd") != null));
		// A rename changes the child in place: this user still owns exactly one child.
		assertEquals(1, server.store.table("children").values().stream().filter(c -> user.equals(c.getString("user_account_id"))).count());
		// The same adapter position now holds the new name once the list reloads.
		assertTrue("list follows", TestServer.await(() -> "Cyd".equals(((com.lorvalio.bean.BabyBean) rows.getAdapter().getItem(first)).getName())));
		list.finish();
	}

	@Test
	public void chooseTheCurrentChild() {
		// Dan comes first and so is current; Eve is the other child.
		signIn("Dan", "2024-02-01", "Eve", "2022-08-01");
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		final TextView title = (TextView) main.findViewById(R.id.textview_baby_name);
		final ViewGroup babies = (ViewGroup) main.findViewById(R.id.linearlayout_baby_list);
		assertTrue(TestServer.await(() -> babies.getChildCount() == 2 && "Dan".equals(title.getText().toString())));
		android.view.MenuItem manager = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_baby_manager);
		// Selecting the menu item directly starts the baby list; only the started intent is
		// checked.
		main.onNavigationItemSelected(manager);
		assertEquals(BabyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.linearlayout_baby_title).performClick();
		// The second picker entry is Eve, as the title check below confirms.
		babies.getChildAt(1).performClick();
		final String eve = child("Eve").getString("user_child_id");
		assertTrue("chosen", TestServer.await(() -> "Eve".equals(title.getText().toString())));
		// The choice is kept both on the server user and in the local account, and the local
		// birthday follows the chosen child.
		assertEquals(eve, server.store.users.get(user).info.getString("child_id"));
		assertEquals(eve, LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
		assertEquals("2022-08-01", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
	}

	@Test
	public void emptyNameIsRefused() {
		signIn("Fay", "2024-03-03");
		Map<String, JSONObject> children = server.store.table("children");
		JSONObject fay = child("Fay");
		// The stored row becomes a BabyBean through fastjson and goes in as the "bean" extra,
		// which opens the editor on that child.
		com.lorvalio.bean.BabyBean bean = com.alibaba.fastjson.JSON.parseObject(fay.toJSONString(), com.lorvalio.bean.BabyBean.class);
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, new Intent().putExtra("bean", bean)).setup().get();
		// A name of only spaces is treated as empty.
		typeName(edit, "   ");
		edit.findViewById(R.id.btn_submit).performClick();
		TestServer.settle(300);
		assertEquals("请填写宝贝姓名！", ShadowToast.getTextOfLatestToast());
		// The stored name is unchanged and the editor stays open.
		assertEquals("Fay", children.get(fay.getString("user_child_id")).getString("name"));
		assertTrue(!edit.isFinishing());
	}

	@Test
	public void newBabyWithoutAvatarIsRefused() {
		// No arguments: a user with no children.
		signIn();
		// No extras: the editor starts on a new baby with no avatar.
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class).setup().get();
		typeName(edit, "Gus");
		edit.findViewById(R.id.btn_submit).performClick();
		TestServer.settle(300);
		assertEquals("请上传宝贝头像！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, child("Gus"));
	}
}
