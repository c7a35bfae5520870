/*
 * Drives the article screens against the local server: the tabbed list with paging, the detail
 * screen's collect and share actions, the comment list with paging and posting, and a pager of
 * detail pages. setUp makes a fresh reader, logs the app in as that reader with a fixed birthday,
 * and saves the account. rows counts only the data rows of a list, listOfPage reaches the list
 * inside one tab's fragment, and detail opens an article and waits for its title. Server effects
 * are checked in the store's tables, keyed for example as user + ":302".
 */
package com.lorvalio.ui.essay_highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.fragment_main.MainFragment;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.setting.MyCollectionActivity;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.ui.widget.SelectShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import localserver.LocalServer;
import localserver.Store;

/** Articles: the tabbed list with paging, detail and collect, comments, share, the pager of details. */
@RunWith(LorvalioTestRunner.class)
public class ArticlesTest {

	LocalServer server;
	String user;

	@Before
	public void setUp() {
		server = TestServer.get();
		Store.User u = new Store.User();
		// The user id is the store's next id with an "ar" prefix, and the token is derived from
		// it.
		u.id = user = "ar" + server.store.nextId();
		u.token = "t" + u.id;
		u.info.put("name", "Reader " + u.id);
		server.store.users.put(u.id, u);
		AccountEntity a = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		a.setUser_account_id(u.id);
		a.setToken(u.token);
		a.setBirthday("2025-01-01");
		LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
	}

	private static int rows(BmbListView list) {
		ListView l = list.getRefreshableView();
		// Returns 0 before any adapter is set. Headers and footers are subtracted, so an adapter
		// count of 12 with one header and one footer gives 10 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static BmbListView listOfPage(EssayHighlightActivity screen, int page) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_essayhightlight_viewPager);
		// Assumes the fragment manager lists the tab fragments in tab order, so index page is that
		// tab's fragment.
		android.support.v4.app.Fragment f = screen.getSupportFragmentManager().getFragments().get(page);
		return (BmbListView) f.getView().findViewById(R.id.mylist);
	}

	private EssayHightlightDetailActivity detail(String id) {
		final EssayHightlightDetailActivity d = Robolectric.buildActivity(EssayHightlightDetailActivity.class,
				new Intent().putExtra("extral_id", id)).setup().get();
		// A non-empty title is the sign that the article has loaded.
		assertTrue("detail", TestServer.await(() -> ((TextView) d.findViewById(R.id.tv_title)).getText().length() > 0));
		return d;
	}

	@Test
	public void articleListFromTheMainPageWithTabsAndPaging() {
		// operator content: enough "mind" articles for a second page
		JSONArray articles = server.store.seed.getJSONArray("articles");
		// Pads the seed article list to 16 by cloning the first article, each clone with its own
		// article_id, 900 + i, and its own title. The seed array is changed in place.
		for (int i = articles.size(); i < 16; i++) {
			JSONObject a = (JSONObject) articles.getJSONObject(0).clone();
			a.put("article_id", String.valueOf(900 + i));
			a.put("title", "More reading " + i);
			articles.add(a);
		}
		int mind = 0;
		// Counts the articles of type "1"; that is the total the first tab must reach after its
		// second page.
		for (int i = 0; i < articles.size(); i++) if ("1".equals(articles.getJSONObject(i).getString("type"))) mind++;

		MainInterfaceActivity main = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		TestServer.settle(600);
		main.findViewById(R.id.textview_essay_highlight).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EssayHighlightActivity.class.getName(), open.getComponent().getClassName());
		EssayHighlightActivity screen = Robolectric.buildActivity(EssayHighlightActivity.class, open).setup().get();
		final BmbListView first = listOfPage(screen, 0);
		// The first page holds 10 rows.
		assertTrue("first page", TestServer.await(() -> rows(first) == 10));
		((EssayHighlightFragment) screen.getSupportFragmentManager().getFragments().get(0)).onLastItemVisible();
		// A final copy of the count so the lambda can read it.
		final int all = mind;
		// Loading the second page brings the first tab to every type-"1" article.
		assertTrue("second page", TestServer.await(() -> rows(first) == all));

		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.fragment_essayhightlight_indicator);
		assertEquals("安全管理", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.fragment_essayhightlight_viewPager)).getCurrentItem());
		final BmbListView safety = listOfPage(screen, 1);
		assertTrue("safety tab", TestServer.await(() -> rows(safety) == 1));
		ListView l = safety.getRefreshableView();
		// The first data row sits after the header views, so its position is the header count; its
		// detail must open for article 303.
		int row = l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(row, null, l), row, l.getAdapter().getItemId(row));
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(EssayHightlightDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("303", detail.getStringExtra("extral_id"));
	}

	@Test
	public void collectAnArticleAndFindItInTheCollections() {
		EssayHightlightDetailActivity d = detail("302");
		d.findViewById(R.id.btn_collection).performClick();
		// Collecting writes a row keyed by user and article id and shows the success toast.
		assertTrue("collected", TestServer.await(() -> server.store.table("article_collections").containsKey(user + ":302")));
		assertTrue(TestServer.await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast())));

		final MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final BmbListView list = (BmbListView) collections.findViewById(R.id.mylist);
		// The collections screen, built afterwards, lists that one article.
		assertTrue("in the collections", TestServer.await(() -> rows(list) == 1));

		// a second tap takes it back out
		d.findViewById(R.id.btn_collection).performClick();
		assertTrue("uncollected", TestServer.await(() -> !server.store.table("article_collections").containsKey(user + ":302")));
		assertTrue(TestServer.await(() -> "已取消收藏！".equals(ShadowToast.getTextOfLatestToast())));
	}

	private void commentOn304(String text) {
		JSONObject c = new JSONObject();
		// Comments are written straight into the store, each keyed by its own new id and tied to
		// article 304 and this user.
		String id = server.store.nextId();
		c.put("article_comment_id", id);
		c.put("article_id", "304");
		c.put("user_account_id", user);
		c.put("comment", text);
		server.store.table("article_comments").put(id, c);
	}

	@Test
	public void commentsListPagingAndPosting() {
		// Eleven comments make a full first page of 10 with one left over.
		for (int i = 0; i < 11; i++) {
			commentOn304("Earlier " + i);
		}
		final CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("articleId", "304").putExtra("articleName", "Health")).setup().get();
		final BmbListView list = (BmbListView) c.findViewById(R.id.mylist);
		assertTrue("first page", TestServer.await(() -> rows(list) == 10));
		// neighbours comment while the first page is read: the next page goes on below it, no repeats
		commentOn304("Neighbour 1");
		commentOn304("Neighbour 2");
		// onLastItemVisible is called directly to request the next page.
		c.onLastItemVisible();
		// Eleven rows, not thirteen: the two later comments do not shift the paging. The eleventh
		// row is the oldest, "Earlier 0", so the list runs newest first.
		assertTrue("second page", TestServer.await(() -> rows(list) == 11));
		assertEquals("Earlier 0", c.commentModel.getComments().get(10).getComment());

		((EditText) c.findViewById(R.id.et_talk)).setText("Very useful");
		c.findViewById(R.id.iamgebutton_comment).performClick();
		// the first page is loaded again, the new comment on top
		assertTrue("posted", TestServer.await(() -> rows(list) == 10 && "Very useful".equals(c.commentModel.getComments().get(0).getComment())));
		assertTrue(TestServer.await(() -> c.getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast())));
		JSONObject newest = null;
		// The loop keeps the last row the table yields, which is taken as the newly posted
		// comment.
		for (JSONObject row : server.store.table("article_comments").values()) newest = row;
		assertEquals("Very useful", newest.getString("comment"));
		assertEquals(user, newest.getString("user_account_id"));
		// After a successful post, the input field is empty.
		assertEquals("", ((EditText) c.findViewById(R.id.et_talk)).getText().toString());
	}

	@Test
	public void emptyCommentIsRefused() {
		final CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("articleId", "301").putExtra("articleName", "Reading")).setup().get();
		TestServer.settle(500);
		// The comment count before posting, to show that a refused comment adds nothing.
		int before = server.store.table("article_comments").size();
		((EditText) c.findViewById(R.id.et_talk)).setText("   ");
		c.findViewById(R.id.iamgebutton_comment).performClick();
		TestServer.settle(500);
		assertEquals(c.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.store.table("article_comments").size());
	}

	@Test
	public void shareIsCancelledAndTheScreenStaysUsable() {
		EssayHightlightDetailActivity d = detail("301");
		d.findViewById(R.id.btn_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof SelectShareDialog);
		// Choosing the chat share option must not close the detail screen.
		share.findViewById(R.id.iv_wx).performClick();
		TestServer.settle(300);
		assertFalse(d.isFinishing());
		// The link option copies a URL ending in the article's page path and closes the share
		// dialog.
		share.findViewById(R.id.iv_link).performClick();
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("article/page/301"));
		assertFalse(share.isShowing());
		d.findViewById(R.id.btn_collection).performClick();
		// A collect after sharing still reaches the server.
		assertTrue("still usable", TestServer.await(() -> server.store.table("article_collections").containsKey(user + ":301")));
	}

	@Test
	public void pagerOfDetailsOpensFromItsIntent() {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("301");
		ids.add("302");
		// Position 1 of the id list makes page 1 current at once.
		EssayHighlightDetailFragmentActivity p = Robolectric.buildActivity(EssayHighlightDetailFragmentActivity.class,
				new Intent().putExtra("extral_id", "302").putStringArrayListExtra("idList", ids).putExtra("position", 1)).setup().get();
		final ViewPager pager = (ViewPager) p.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		String title = server.store.seed.getJSONArray("articles").getJSONObject(1).getString("title");
		// A ViewPager keeps neighbouring pages as children, and the child order need not match
		// page order, so every child is searched for the title of seed article 1.
		assertTrue("page shows its article", TestServer.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && title.equals(t.getText().toString())) return true;
			}
			return false;
		}));
	}
}
