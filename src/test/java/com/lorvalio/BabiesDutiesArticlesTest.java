package com.lorvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.babyinfo.BabyListActivity;
import com.lorvalio.ui.babyinfo.EditBabyInfoActivity;
import com.lorvalio.ui.badget.MyBadgeListActivity;
import com.lorvalio.ui.duty_details.DutyDetailActivity;
import com.lorvalio.ui.duty_details.DutyDetailListActivity;
import com.lorvalio.ui.duty_details.DutyMusicActivity;
import com.lorvalio.ui.essay_highlight.CommentListActivity;
import com.lorvalio.ui.essay_highlight.EssayHighlightActivity;
import com.lorvalio.ui.essay_highlight.EssayHightlightDetailActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.widget.BmbListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import localserver.Store;

/**
 * The babies, duties and articles jobs through the app's own screens against the server replacement:
 * baby list and edit, duty detail and finish, the week list, music collect, the duty home page,
 * articles (list, detail, collect, comments, the pager of details) and badges.
 */
@RunWith(LorvalioTestRunner.class)
public class BabiesDutiesArticlesTest {

	LocalServer server;
	String childId;

	@Before
	public void setUp() {
		server = TestServer.get();
		Store.User u = server.store.users.get("bda1");
		if (u == null) {
			u = new Store.User();
			u.id = "bda1";
			u.token = "bdatoken";
			u.info.put("name", "Ann");
			server.store.users.put(u.id, u);
		}
		com.alibaba.fastjson.JSONObject child = new com.alibaba.fastjson.JSONObject();
		childId = "bdachild";
		child.put("user_child_id", childId);
		child.put("user_account_id", "bda1");
		child.put("name", "Tom");
		child.put("birthday", "2025-06-01");
		child.put("portrait", "k1");
		server.store.table("children").put(childId, child);
		u.info.put("child_id", childId);
		AccountEntity a = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		a.setUser_account_id("bda1");
		a.setToken("bdatoken");
		a.setName("Ann");
		a.setChild_id(childId);
		a.setBirthday("2025-06-01");
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	@Test
	public void babyListAndEdit() {
		final BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		final BmbListView lv = (BmbListView) list.findViewById(R.id.mylist);
		assertTrue("babies listed", TestServer.await(() -> lv.getRefreshableView().getAdapter() != null && lv.getRefreshableView().getAdapter().getCount() > 0));
		Intent edit = new Intent().putExtra("bean", (java.io.Serializable) com.alibaba.fastjson.JSON.parseObject(
				com.alibaba.fastjson.JSON.toJSONString(server.store.table("children").get(childId)), com.lorvalio.bean.BabyBean.class));
		EditBabyInfoActivity e = Robolectric.buildActivity(EditBabyInfoActivity.class, edit).setup().get();
		assertEquals("Tom", ((TextView) e.findViewById(R.id.tv_name)).getText().toString());
		e.findViewById(R.id.radiobutton_girl).performClick();
		e.findViewById(R.id.btn_submit).performClick();
		assertTrue("edited", TestServer.await(() -> server.store.table("children").get(childId).getIntValue("sex") == 2));
	}

	@Test
	public void dutyDetailAndFinish() {
		Intent i = new Intent().putExtra("task_id", "102").putExtra("index", "2").putExtra("shaft_week_id", "1");
		final DutyDetailActivity d = Robolectric.buildActivity(DutyDetailActivity.class, i).setup().get();
		assertTrue("detail", TestServer.await(() -> d.findViewById(R.id.button_accomplish_duty).getVisibility() == android.view.View.VISIBLE));
		d.findViewById(R.id.button_accomplish_duty).performClick();
		assertTrue("finished", TestServer.await(() -> server.store.table("finished_tasks").containsKey(childId + ":102")));
		Intent q = new Intent().putExtra("task_id", "101").putExtra("index", "1");
		final DutyDetailActivity d2 = Robolectric.buildActivity(DutyDetailActivity.class, q).setup().get();
		assertTrue("question", TestServer.await(() -> ((android.widget.RadioGroup) d2.findViewById(R.id.radiogroup_answer)).getChildCount() == 2));
	}

	@Test
	public void weekListAndMusic() {
		Intent i = new Intent().putExtra("shaft_week_id", 1).putExtra("current_baby_age", "1岁6个月");
		final DutyDetailListActivity l = Robolectric.buildActivity(DutyDetailListActivity.class, i).setup().get();
		assertTrue("age", TestServer.await(() -> ((TextView) l.findViewById(R.id.textview_age)).getText().length() > 0));
		com.lorvalio.bean.DutyMusicBean m = new com.lorvalio.bean.DutyMusicBean();
		m.setMusic_statis_id("201");
		m.setMusic_type("1");
		m.setMusic_type_name("Lullabies");
		m.setShaft_month_id("18");
		m.setCollect("0");
		DutyMusicActivity music = Robolectric.buildActivity(DutyMusicActivity.class, new Intent().putExtra("data", m)).setup().get();
		music.findViewById(R.id.imageview_collect).performClick();
		assertTrue("collected", TestServer.await(() -> server.store.table("music_collections").containsKey("bda1:201")));
	}

	@Test
	public void articlesCollectAndComment() {
		Robolectric.buildActivity(EssayHighlightActivity.class).setup().get();
		TestServer.settle(1500);
		final EssayHightlightDetailActivity d = Robolectric.buildActivity(EssayHightlightDetailActivity.class,
				new Intent().putExtra("extral_id", "301")).setup().get();
		assertTrue("detail", TestServer.await(() -> ((TextView) d.findViewById(R.id.tv_title)).getText().length() > 0));
		d.findViewById(R.id.btn_collection).performClick();
		assertTrue("collected", TestServer.await(() -> server.store.table("article_collections").containsKey("bda1:301")));

		final CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("articleId", "301").putExtra("articleName", "Reading")).setup().get();
		TestServer.settle(800);
		c.findViewById(R.id.iamgebutton_comment).performClick();
		assertEquals(c.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_talk)).setText("Hello");
		c.findViewById(R.id.iamgebutton_comment).performClick();
		assertTrue("commented", TestServer.await(() -> server.store.table("article_comments").size() > 0));
		final BmbListView lv = (BmbListView) c.findViewById(R.id.mylist);
		assertTrue("comment shown", TestServer.await(() -> lv.getRefreshableView().getAdapter() != null && lv.getRefreshableView().getAdapter().getCount() > 1 - 0));
	}

	@Test
	public void badges() {
		final MyBadgeListActivity b = Robolectric.buildActivity(MyBadgeListActivity.class).setup().get();
		TestServer.settle(1000);
		ListAdapter adapter = ((android.widget.GridView) b.findViewById(R.id.asset_grid)).getAdapter();
		assertTrue(adapter.getCount() > 0);
	}

	@Test
	public void dutyHomeFragment() {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		final com.lorvalio.ui.duty_details.DutyDetailListFragment f = com.lorvalio.ui.duty_details.DutyDetailListFragment.getInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		assertTrue("cards", TestServer.await(() -> ((android.support.v7.widget.RecyclerView) f.getView().findViewById(R.id.recyclerview_duty)).getAdapter().getItemCount() == 2));
		f.getView().findViewById(R.id.beautifuldutyitem_music_story).performClick();
		assertTrue("music", TestServer.await(() -> ((android.support.v7.widget.RecyclerView) f.getView().findViewById(R.id.recyclerview_music)).getAdapter().getItemCount() == 3));
		f.getView().findViewById(R.id.imageview_next).performClick();
		TestServer.settle(500);
		f.getView().findViewById(R.id.textview_age).performClick();
	}

	@Test
	public void articlePagerAndBadgeDialog() {
		java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
		ids.add("301");
		ids.add("302");
		final com.lorvalio.ui.essay_highlight.EssayHighlightDetailFragmentActivity p = Robolectric.buildActivity(
				com.lorvalio.ui.essay_highlight.EssayHighlightDetailFragmentActivity.class,
				new Intent().putExtra("idList", ids).putExtra("position", 0)).setup().get();
		TestServer.settle(1500);
		final MyBadgeListActivity b = Robolectric.buildActivity(MyBadgeListActivity.class).setup().get();
		TestServer.settle(800);
		android.widget.GridView g = (android.widget.GridView) b.findViewById(R.id.asset_grid);
		b.onItemClick(g, null, 0, 0);
		TestServer.settle(800);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
	}
}
