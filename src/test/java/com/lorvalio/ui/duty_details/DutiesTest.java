/*
 * Drives the duty screens under Robolectric against the local server that TestServer.get()
 * returns. Each test seeds that server's store and the app's account, builds activities or
 * fragments, and clicks views. It waits with TestServer.await for asynchronous answers, then
 * asserts on views, started intents, shown dialogs, toasts and store tables. setUp logs in a fresh
 * parent with a current 14-month child, so each test works under its own ids. When a click starts
 * a screen, the test builds that screen from the recorded intent, which lets one test follow a
 * path across several activities. The helpers share the server, user and child fields.
 */
package com.lorvalio.ui.duty_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.babydiary.BabydiaryActivity;
import com.lorvalio.ui.badget.MyBadgeListActivity;
import com.lorvalio.ui.community.CommunityActivity;
import com.lorvalio.ui.dialog.BadgeActiveDialog;
import com.lorvalio.ui.dialog.BadgeInactiveDialog;
import com.lorvalio.ui.dialog.SignDialog;
import com.lorvalio.ui.essay_highlight.EssayHighlightActivity;
import com.lorvalio.ui.maininterface.DailyPushActivity;
import com.lorvalio.ui.maininterface.EssayListSharepreference;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.AccountEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import localserver.LocalServer;
import localserver.Store;

/** The main page and duties: today's and the week's duties, detail and finish, cards and music, goods, daily push, sign-in, badges. */
@RunWith(LorvalioTestRunner.class)
public class DutiesTest {

	/**
	 * Shared test server; its store tables are written directly to seed data and read back to
	 * check what the app sent.
	 */
	LocalServer server;
	/**
	 * Id of this test's parent; it also keys the signins table and prefixes music collection keys.
	 */
	String user;
	/**
	 * Id of the current child, reset by child(); finished_tasks keys are this id, a colon and the
	 * task id.
	 */
	String child;

	/**
	 * Each run makes a new user id from store.nextId, so tests sharing one store never read each
	 * other's rows.
	 */
	@Before
	public void setUp() {
		server = TestServer.get();
		Store.User u = new Store.User();
		// The chained assignment sets the store record's id and the user field at once.
		u.id = user = "du" + server.store.nextId();
		u.token = "t" + u.id;
		u.info.put("name", "Parent");
		server.store.users.put(u.id, u);
		// The app's account gets the same id and token, so its requests count as this user's.
		AccountEntity a = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		a.setUser_account_id(u.id);
		a.setToken(u.token);
		// With a 14-month child, the week list's age extra is "1岁2个月" and the main page shows this
		// child's duties.
		child(u.id + "c", 14);
	}

	/** A child of this many months, made the current one. */
	private void child(String id, int months) {
		// The birthday is derived by stepping back from the current time, so the child's age in
		// months stays fixed whenever the test runs.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.MONTH, -months);
		String birthday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(born.getTime());
		JSONObject c = new JSONObject();
		// The field is set before building the row, because the row, the server user and the
		// account all use it.
		child = id;
		c.put("user_child_id", child);
		c.put("user_account_id", user);
		c.put("name", "Kim");
		c.put("birthday", birthday);
		// The child row is keyed by its own id in the children table.
		server.store.table("children").put(child, c);
		// The child is marked current on both sides, in the server user's info and in the app
		// account.
		server.store.users.get(user).info.put("child_id", child);
		AccountEntity a = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		a.setChild_id(child);
		a.setBirthday(birthday);
		// Persisting the account lets screens that read the saved entity see the new child and
		// birthday.
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	/**
	 * Returns only after the first duty view is visible, which means the day's duties have arrived
	 * and been bound.
	 */
	private MainInterfaceActivity mainWithDuties() {
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		// Final so the await lambda can read it.
		final View first = main.findViewById(R.id.linearlayout_duty_one);
		assertTrue("today's duties", TestServer.await(() -> first.getVisibility() == View.VISIBLE));
		return main;
	}

	private static <T extends Activity> T open(Class<T> type, Intent started) {
		// Fails at once if the click started a different screen than expected.
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Building from the recorded intent carries its extras, such as task ids, into the new
		// screen.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The last shown dialog of that type (other screens' progress dialogs may come after it). */
	private static Dialog shown(Class<? extends Dialog> type) {
		// Each match overwrites found, so the last one wins; it stays null if no dialog of that
		// type was shown.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) found = d;
		}
		return found;
	}

	private static String opened(Activity from, int clicked) {
		// Lets pending work run for 600 ms first, so the tap lands on a ready screen.
		TestServer.settle(600);
		from.findViewById(clicked).performClick();
		// getNextStartedActivity consumes the intent, so successive calls see each new start in
		// turn.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainPageShowsTodaysDutiesAndOpensItsEntries() {
		MainInterfaceActivity main = mainWithDuties();
		com.lorvalio.ui.fragment_main.DutyItemView first = (com.lorvalio.ui.fragment_main.DutyItemView) main.findViewById(R.id.linearlayout_duty_one);
		assertEquals("和宝宝说话", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
		// Three duties today; after one is finished, the egg view reads "1/3".
		assertEquals("3", ((TextView) main.findViewById(R.id.textview_duty_detail_count)).getText().toString());
		final TextView babyName = (TextView) main.findViewById(R.id.textview_baby_name);
		// The name comes from the server's child row, so the test waits rather than reading it at
		// once.
		assertTrue("the child's name", TestServer.await(() -> "Kim".equals(babyName.getText().toString())));
		assertEquals(DailyPushActivity.class.getName(), opened(main, R.id.textview_day_push));
		assertEquals(CommunityActivity.class.getName(), opened(main, R.id.textview_community));
		assertEquals(EssayHighlightActivity.class.getName(), opened(main, R.id.textview_essay_highlight));
		assertEquals(BabydiaryActivity.class.getName(), opened(main, R.id.textview_baby_diary));
		// Settled like opened() before the tap, because the week-list intent is inspected for its
		// extra rather than just its class.
		TestServer.settle(600);
		main.findViewById(R.id.relativelayout_duty_procession).performClick();
		Intent weekList = shadowOf(main).getNextStartedActivity();
		assertEquals(DutyDetailListActivity.class.getName(), weekList.getComponent().getClassName());
		// The age extra is the text for the 14-month child set up in setUp.
		assertEquals("1岁2个月", weekList.getStringExtra("current_baby_age"));
	}

	@Test
	public void finishADutyFromTheMainPage() {
		MainInterfaceActivity main = mainWithDuties();
		final com.lorvalio.ui.fragment_main.DutyItemView first = (com.lorvalio.ui.fragment_main.DutyItemView) main.findViewById(R.id.linearlayout_duty_one);
		first.findViewById(R.id.linearlayout_duty_parent).performClick();
		// Tapping the first duty starts the detail screen for task w1.
		DutyDetailActivity detail = open(DutyDetailActivity.class, shadowOf(main).getNextStartedActivity());
		final View finish = detail.findViewById(R.id.button_accomplish_duty);
		// The finish button becomes usable only once the detail has loaded, so clicking earlier
		// would do nothing useful.
		assertTrue(TestServer.await(() -> finish.getVisibility() == View.VISIBLE && finish.isEnabled()));
		finish.performClick();
		// Finishing earns a reward dialog; the string resource formats its count, here 10.
		assertTrue("reward", TestServer.await(() -> shown(MoneyBeanDialog.class) != null));
		assertEquals(detail.getString(R.string.money_bean_count, 10), ((TextView) shown(MoneyBeanDialog.class).findViewById(R.id.textview_money_count)).getText().toString());
		// The server records the finish under child id plus ":w1".
		assertTrue(server.store.table("finished_tasks").containsKey(child + ":w1"));
		assertTrue("finished on the main page", TestServer.await(() -> first.isFinished()));
		// Idling 300 ms lets delayed UI updates run before the egg's percent is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("1/3", ((TextView) main.findViewById(R.id.eggview).findViewById(R.id.textview_percent)).getText().toString());
		// A further second of idling lets the reward dialog's timed close run, which finishes the
		// detail.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue("the reward dialog closes the detail", detail.isFinishing());
	}

	@Test
	public void answerAQuestionDutyFromTheWeekList() {
		// Week 1 is opened directly with the age text that the main page would pass.
		DutyDetailListActivity list = Robolectric.buildActivity(DutyDetailListActivity.class,
				new Intent().putExtra("shaft_week_id", 1).putExtra("current_baby_age", "1岁2个月")).setup().get();
		final TextView age = (TextView) list.findViewById(R.id.textview_age);
		// The expected text is built from the year and month string resources, with 1 and 3 as the
		// numbers.
		assertTrue("age", TestServer.await(() -> age.getText().toString().equals("1" + list.getString(R.string.year) + "3" + list.getString(R.string.month))));
		final DutyListItemView safeSleeping = list.dutyItemViewOne.dutyListItemViewOne;
		// getTaskBean() makes an empty bean until the week's answer sets one (it may come after the age's)
		assertTrue("week's duties", TestServer.await(() -> safeSleeping.getTaskBean().getTask_id() != null));
		assertEquals("101", safeSleeping.getTaskBean().getTask_id());
		safeSleeping.findViewById(R.id.relativelayout_parent).performClick();
		DutyDetailActivity detail = open(DutyDetailActivity.class, shadowOf(list).getNextStartedActivity());
		final RadioGroup answers = (RadioGroup) detail.findViewById(R.id.radiogroup_answer);
		// Both answer options must be bound before the first one is tapped.
		assertTrue("options", TestServer.await(() -> answers.getChildCount() == 2));
		((RadioButton) answers.getChildAt(0)).performClick();
		// Choosing an answer shows the close control, and tapping it sends the finish.
		assertTrue(detail.findViewById(R.id.textview_close).isShown());
		detail.findViewById(R.id.textview_close).performClick();
		assertTrue("finished with the answer", TestServer.await(() -> server.store.table("finished_tasks").containsKey(child + ":101")));
		// The stored finish carries the id of the chosen answer, 1011 for the first option of task
		// 101.
		assertEquals(1011, server.store.table("finished_tasks").get(child + ":101").getIntValue("task_info_respond_id"));
		// The list's own bean is updated to finish 1 without reopening the list.
		assertTrue("the week list follows", TestServer.await(() -> safeSleeping.getTaskBean().getFinish() == 1));
		list.finish();
	}

	@Test
	public void dutyCardsAndMusicByAge() {
		// A bare FragmentActivity hosts the card fragment, and commitNow makes its view exist at
		// once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DutyDetailListFragment cards = DutyDetailListFragment.getInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
		final View root = cards.getView();
		final TextView age = (TextView) root.findViewById(R.id.textview_age);
		final RecyclerView dutyCards = (RecyclerView) root.findViewById(R.id.recyclerview_duty);
		assertTrue("cards", TestServer.await(() -> dutyCards.getAdapter().getItemCount() > 0));
		// RecyclerView creates no child views until it is measured and laid out; a 1000 by 2000
		// box is enough for the first card.
		dutyCards.measure(0, 0);
		dutyCards.layout(0, 0, 1000, 2000);
		assertEquals("让宝宝仰睡在硬床垫上，小床里不放枕头和玩具。", ((TextView) dutyCards.getChildAt(0).findViewById(R.id.textview_content)).getText().toString());
		// the tip reads dark on its white page
		root.findViewById(R.id.iv_tip).performClick();
		TestServer.settle(100);
		// The tip is found by the tag it was added with, the fragment's class name.
		android.support.v4.app.DialogFragment tip = (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag(DutyDetailListFragment.class.getName());
		assertEquals(host.getResources().getColor(R.color.core_text), ((TextView) tip.getView().findViewById(R.id.tv_content)).getCurrentTextColor());
		tip.dismiss();
		// The current text is kept so the wait below can spot the change.
		String shown = age.getText().toString();
		age.performClick();
		com.lorvalio.ui.widget.selector.AgePickerDialog picker = (com.lorvalio.ui.widget.selector.AgePickerDialog) ShadowDialog.getLatestDialog();
		// spinners: year, month, week
		android.view.ViewGroup spinners = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(R.id.age_picker).getParent()).getChildAt(
				((android.view.ViewGroup) picker.findViewById(R.id.age_picker).getParent()).indexOfChild(picker.findViewById(R.id.age_picker)) - 1);
		// Settling lets the dialog lay out, so the wheels have real widths.
		TestServer.settle(100);
		// 64 dp converted to pixels, for example 128 px at density 2; the week wheel must be
		// wider.
		assertTrue("each wheel wide enough to read", spinners.getChildAt(2).getWidth() > 64 * host.getResources().getDisplayMetrics().density);
		((android.widget.NumberPicker) spinners.getChildAt(0)).setValue(0);
		((android.widget.NumberPicker) spinners.getChildAt(1)).setValue(3);
		((android.widget.NumberPicker) spinners.getChildAt(2)).setValue(2);
		// Done applies year 0, month 3 and week 2, which the label shows as the pieces below
		// joined with spaces.
		picker.findViewById(R.id.dialog_btn_done).performClick();
		assertTrue("moved to the chosen age", TestServer.await(() -> !age.getText().toString().equals(shown)));
		assertEquals("0" + host.getString(R.string.year) + " 3" + host.getString(R.string.month_count) + " "
				+ host.getString(R.string.the) + "2" + host.getString(R.string.week), age.getText().toString());
		// Opened again, the picker starts at the shown week; an age past the baby's is refused and not kept.
		String chosen = age.getText().toString();
		age.performClick();
		picker = (com.lorvalio.ui.widget.selector.AgePickerDialog) ShadowDialog.getLatestDialog();
		android.view.View agePicker = picker.findViewById(R.id.age_picker);
		spinners = (android.view.ViewGroup) ((android.view.ViewGroup) agePicker.getParent()).getChildAt(((android.view.ViewGroup) agePicker.getParent()).indexOfChild(agePicker) - 1);
		// The week wheel reopens at 2, the week chosen before.
		assertEquals(2, ((android.widget.NumberPicker) spinners.getChildAt(2)).getValue());
		((android.widget.NumberPicker) spinners.getChildAt(0)).setValue(2);
		picker.findViewById(R.id.dialog_btn_done).performClick();
		// Year 2 is past this 14-month child, so the label keeps the earlier choice.
		assertEquals(chosen, age.getText().toString());

		// Switching to the music tab loads music cards into a second list.
		root.findViewById(R.id.beautifuldutyitem_music_story).performClick();
		final RecyclerView music = (RecyclerView) root.findViewById(R.id.recyclerview_music);
		assertTrue("music cards", TestServer.await(() -> music.getAdapter().getItemCount() > 0));
		// The same measure and layout are needed to get a music card view to click.
		music.measure(0, 0);
		music.layout(0, 0, 1000, 2000);
		// Android parcels the extra when the activity starts: the screen gets the card as it was then
		com.lorvalio.bean.DutyMusicBean sent = com.alibaba.fastjson.JSON.parseObject(
				com.alibaba.fastjson.JSON.toJSONString(cards.musicBeans.get(0)), com.lorvalio.bean.DutyMusicBean.class);
		music.getChildAt(0).findViewById(R.id.linearlayout_duty).performClick();
		// Putting the copy under "data" replaces the extra that the click set, so the screen gets
		// the round-tripped card.
		DutyMusicActivity play = open(DutyMusicActivity.class, shadowOf(host).getNextStartedActivity().putExtra("data", sent));
		play.findViewById(R.id.imageview_collect).performClick();
		// The collection key is user id, a colon and the music id that the screen holds.
		String id = play.musicBean.getMusic_statis_id();
		assertTrue("collected", TestServer.await(() -> server.store.table("music_collections").containsKey(user + ":" + id)));
		// A page that fails to load is covered; a tap loads it again and shows it. Back closes the screen.
		WebView page = (WebView) play.findViewById(R.id.wv1);
		// An error code and description are fed to the page's client as a failed load would.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", page.getUrl());
		View cover = play.findViewById(R.id.include);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Tapping the cover hides it at once while the page loads again.
		cover.performClick();
		assertEquals(View.GONE, cover.getVisibility());
		play.findViewById(R.id.back_btn).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void goodsOfADutyOpenTheShop() throws Exception {
		DutyDetailActivity detail = Robolectric.buildActivity(DutyDetailActivity.class,
				new Intent().putExtra("task_id", "101").putExtra("index", "1").putExtra("shaft_week_id", "57")).setup().get();
		final GridView goods = (GridView) detail.findViewById(R.id.gridview_tips);
		// Task 101 has exactly one good, so position 0 is its only cell.
		assertTrue("goods", TestServer.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1));
		// A fresh cell view is passed because the grid is not laid out here.
		goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
		WebView shop = (WebView) detail.findViewById(R.id.webview_youzan);
		assertEquals(View.VISIBLE, shop.getVisibility());
		// The good opens its shop page from the server's base URL in the embedded WebView.
		assertEquals(server.baseUrl() + "h5/shop/goods/g1", shadowOf(shop).getLastLoadedUrl());
		// the page comes as one to show (the WebView's own fetch)
		assertEquals("text/html; charset=utf-8", new java.net.URL(shadowOf(shop).getLastLoadedUrl()).openConnection().getContentType());

		CommodityListActivity commodities = Robolectric.buildActivity(CommodityListActivity.class).setup().get();
		// The commodity list shows five items from the server.
		assertEquals(5, ((android.widget.ListView) commodities.findViewById(R.id.listview_commodity)).getAdapter().getCount());
	}

	@Test
	public void dailyPushListsTheDaysArticles() {
		DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class).setup().get();
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) push.findViewById(R.id.viewpager_daily_duty);
		assertTrue("articles", TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
		int count = pager.getAdapter().getCount();
		// The article count on screen matches the list that the screen saved through
		// EssayListSharepreference.
		assertEquals(count, EssayListSharepreference.getEssaySharedPreference(push).size());
		// laid out on the screen: the day's article shows above its circles
		assertTrue("shown", TestServer.await(() -> pager.getHeight() > 0 && pager.getChildCount() > 0));
		// The first page shows the title of the first seeded article.
		assertEquals(server.store.seed.getJSONArray("articles").getJSONObject(0).getString("title"),
				((TextView) pager.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
		assertTrue(push.findViewById(R.id.dutycircle_b).isShown() && push.findViewById(R.id.dutycircle_b).getHeight() > 0);
		push.findViewById(R.id.dutycircle_b).performClick();
		// Tapping the second circle moves the pager to item 1.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void anOlderChildGetsOtherDutiesAndArticles() {
		// A 30-month child is made current before the main page loads, so every later screen asks
		// for that age.
		child(user + "d", 30);
		MainInterfaceActivity main = mainWithDuties();
		assertEquals("说说今天的事", ((TextView) main.findViewById(R.id.linearlayout_duty_one).findViewById(R.id.textview_title)).getText().toString());
		DutyDetailListActivity list = Robolectric.buildActivity(DutyDetailListActivity.class,
				new Intent().putExtra("shaft_week_id", 1).putExtra("current_baby_age", "2岁6个月")).setup().get();
		assertTrue("week's duties", TestServer.await(() -> list.dutyItemViewOne.dutyListItemViewOne.getTaskBean().getTask_id() != null));
		// The older child's first week duty is task 107 rather than 101.
		assertEquals("107", list.dutyItemViewOne.dutyListItemViewOne.getTaskBean().getTask_id());
		list.finish();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Made with the constructor here rather than getInstance.
		DutyDetailListFragment cards = new DutyDetailListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
		assertTrue("cards", TestServer.await(() -> !cards.dutyBeans.isEmpty()));
		// The card bean's task id is an Integer, so it is unboxed for the comparison.
		assertEquals(107, (int) cards.dutyBeans.get(0).getTask_id());
		DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class).setup().get();
		// The older child gets two saved articles.
		assertTrue("articles", TestServer.await(() -> EssayListSharepreference.getEssaySharedPreference(push).size() == 2));
		assertEquals("孩子发脾气怎么办", EssayListSharepreference.getEssaySharedPreference(push).get(0).getTitle());
	}

	@Test
	public void signInOnceADay() {
		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		// Settling before the tap lets the main page finish its startup requests.
		TestServer.settle(300);
		main.findViewById(R.id.imageview_sign).performClick();
		assertTrue("signed", TestServer.await(() -> shown(SignDialog.class) != null));
		// The signin is stored under the user id, and the account's spea becomes "1".
		assertTrue(server.store.table("signins").containsKey(user));
		assertEquals("1", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());
		shown(SignDialog.class).dismiss();
		// The dismissed dialog's delayed work gets 1200 ms to run before the second tap.
		TestServer.settle(1200);
		main.findViewById(R.id.imageview_sign).performClick();
		// A second sign-in on the same day only shows the failure toast and leaves spea at "1".
		assertTrue("refused", TestServer.await(() -> main.getString(R.string.sign_failed).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("1", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());
	}

	@Test
	public void badgesEarnedAndUnearned() {
		// One finished duty, seeded before the badge screen loads, is enough to earn the first
		// task badge.
		JSONObject done = new JSONObject();
		done.put("user_account_id", user);
		done.put("task_id", "w1");
		server.store.table("finished_tasks").put(child + ":w1", done);
		MyBadgeListActivity badges = Robolectric.buildActivity(MyBadgeListActivity.class).setup().get();
		final GridView grid = (GridView) badges.findViewById(R.id.asset_grid);
		// the grid shows every badge unearned until the server's answer marks the earned ones
		assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1
				&& ((com.lorvalio.ui.badget.BadgeEntry) ((com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getItem(0)).isActivation()));
		// the first task badge needs one finished duty; the diary ones need diaries
		badges.onItemClick(grid, null, 0, 0);
		assertTrue("earned", TestServer.await(() -> shown(BadgeActiveDialog.class) != null));
		// The last index is the size of the full badge list made by BadgeEntry.initDate, minus
		// one.
		int last = com.lorvalio.ui.badget.BadgeEntry.initDate(null, null, null).size() - 1;
		badges.onItemClick(grid, null, last, last);
		assertTrue("not earned", TestServer.await(() -> shown(BadgeInactiveDialog.class) != null));
	}

	@Test
	public void finishingADutyTwiceIsRefused() {
		// Both screens get the same intent, so they show the same task w2.
		Intent i = new Intent().putExtra("task_id", "w2").putExtra("index", "2").putExtra("shaft_week_id", "57");
		DutyDetailActivity first = Robolectric.buildActivity(DutyDetailActivity.class, i).setup().get();
		DutyDetailActivity second = Robolectric.buildActivity(DutyDetailActivity.class, i).setup().get();
		final View again = second.findViewById(R.id.button_accomplish_duty);
		// Both buttons must be enabled, so neither screen is still loading when the first one
		// finishes.
		assertTrue(TestServer.await(() -> again.isEnabled() && first.findViewById(R.id.button_accomplish_duty).isEnabled()));
		first.findViewById(R.id.button_accomplish_duty).performClick();
		assertTrue(TestServer.await(() -> server.store.table("finished_tasks").containsKey(child + ":w2")));
		// The second screen still shows the task as open, so its tap reaches the server and is
		// refused.
		again.performClick();
		assertTrue("refused", TestServer.await(() -> "该任务已完成！".equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal the button stays enabled and keeps its accomplish text.
		assertTrue(again.isEnabled());
		assertEquals(second.getString(R.string.accomplish_duty), ((TextView) again).getText().toString());
	}
}
