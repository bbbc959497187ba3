/*
 * Robolectric tests of the news screens: setUp starts a NewsServer before each test, whose start
 * points the JVM's HTTP proxy at it so the app's requests reach it and are recorded by path, and
 * tearDown stops it. The helpers open a screen with string extras through its whole lifecycle,
 * read a row's text view and count categories requests. The tests check the lists built from the
 * server's JSON, the intents taps start, the article's web view, the cached categories file and
 * each screen with the server down.
 */
package org.sylefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
	NewsServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = new NewsServer().start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Extras come as name, value pairs put as strings; setup() takes the activity through create,
	 * start and resume before it is returned.
	 */
	private <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(app, screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Passes the extras of essay 201 in category 2, as the list screens send them; the article
	 * page fetches its body for that id.
	 */
	private SingleMenuItemActivity openArticle() {
		return open(SingleMenuItemActivity.class, "title", "فوز الفريق", "summary", "الفريق يحرز الكأس",
				"essid", "201", "catid", "2", "thumbnail", "http://www.newsportal.example/images/201.png");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Counts answered requests whose path ends in categoriesjson.php, so a test can tell a cached
	 * menu from a fresh request.
	 */
	private int categoryRequests() {
		int count = 0;
		for (String path : server.requests) {
			if (path.endsWith("categoriesjson.php")) count++;
		}
		return count;
	}

	/**
	 * Writes or overwrites the file named menu in the app's internal files directory, the name
	 * under which JSONParserAsync keeps a categories response.
	 */
	private void writeMenuCache(String json) throws Exception {
		FileWriter out = new FileWriter(new File(app.getFilesDir(), "menu"));
		out.write(json);
		out.close();
	}

	@Test
	public void mainPageGroupsTheEssaysByCategory() {
		ExpandableList1 main = open(ExpandableList1.class);
		ExpandableListView list = main.getExpandableListView();
		// Three categories give three groups; group 1's first child is essay 201, whose row shows
		// title, summary and hidden id.
		assertEquals(3, main.mAdapter.getGroupCount());
		assertEquals("رياضة", main.mAdapter.getGroup(1));
		View row = main.mAdapter.getChildView(1, 0, false, null, list);
		assertEquals("فوز الفريق في المباراة النهائية", text(row, R.id.list_section_title1));
		assertEquals("الفريق يحرز الكأس", text(row, R.id.list_section_title2));
		assertEquals("201", text(row, R.id.essid));
		// Group 0 starts expanded and expanding group 2 is expected to collapse it, so only one
		// group is open at a time.
		assertTrue(list.isGroupExpanded(0));
		list.expandGroup(2);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(2));
	}

	@Test
	public void tappingAnEssayOpensTheArticle() {
		ExpandableList1 main = open(ExpandableList1.class);
		// Tapping group 1, child 0 passes that essay's title, category, id, details and thumbnail
		// on to the article page.
		main.onChildClick(main.getExpandableListView(), null, 1, 0, 0);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleMenuItemActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("فوز الفريق في المباراة النهائية", in.getStringExtra("title"));
		assertEquals("2", in.getStringExtra("catid"));
		assertEquals("201", in.getStringExtra("essid"));
		assertEquals("فوز الفريق", in.getStringExtra("details"));
		assertEquals("http://www.newsportal.example/images/201.png", in.getStringExtra("thumbnail"));
	}

	@Test
	public void actionBarListsTheCategoriesAndOpensOne() {
		ExpandableList1 main = open(ExpandableList1.class);
		// The navigation list holds an entry at 0 ahead of the categories, so three categories
		// give four entries.
		assertEquals(4, main.getActionBar().getNavigationItemCount());
		assertEquals("الصفحة الأولى", main.data.get(0).get("title"));
		assertEquals("من نحن", main.data.get(3).get("title"));
		// the categories response is kept: the next screen reads it and asks no server
		ItemsActivity items = open(ItemsActivity.class, "catid", "1");
		assertEquals(1, categoryRequests());
		assertEquals(4, items.getActionBar().getNavigationItemCount());

		main.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("catid"));
		shadowOf(main).clearNextStartedActivities();
		// Choosing entry 0 is expected to start nothing, unlike entry 2, which opened its
		// category.
		main.getActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void categoryPageListsItsEssaysAndOpensOne() {
		ItemsActivity items = open(ItemsActivity.class, "catid", "2");
		assertEquals("رياضة", ((TextView) items.findViewById(R.id.categoryname)).getText().toString());
		ListView list = (ListView) items.findViewById(android.R.id.list);
		// Category 2 has two essays; clicking position 1 sends the second row's title, summary,
		// id, category, details and thumbnail.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("انطلاق سباق الدراجات", text(row, R.id.title));
		list.performItemClick(row, 1, 1);
		Intent in = shadowOf(items).getNextStartedActivity();
		assertEquals(SingleMenuItemActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("انطلاق سباق الدراجات", in.getStringExtra("title"));
		assertEquals("مئة متسابق في السباق", in.getStringExtra("summary"));
		assertEquals("202", in.getStringExtra("essid"));
		assertEquals("2", in.getStringExtra("catid"));
		assertEquals("سباق الدراجات", in.getStringExtra("details"));
		assertEquals("http://www.newsportal.example/images/202.png", in.getStringExtra("thumbnail"));
	}

	@Test
	public void articlePageShowsTheDetailsRightToLeft() {
		SingleMenuItemActivity article = openArticle();
		assertEquals("فوز الفريق", ((TextView) article.findViewById(R.id.name_label)).getText().toString());
		assertEquals("الفريق يحرز الكأس", ((TextView) article.findViewById(R.id.summary_label)).getText().toString());
		// The body is loaded as HTML with a base URL; it must be right to left and hold the
		// paragraph details.php returns for essay 201.
		String page = shadowOf((WebView) article.findViewById(R.id.webdetailslbl)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("dir='rtl'"));
		assertTrue(page.contains("<p>أحرز الفريق الكأس بعد فوزه بهدفين.</p>"));
	}

	@Test
	public void textSizeControlsMoveTheFontSizeBy5() {
		SingleMenuItemActivity article = openArticle();
		WebView web = (WebView) article.findViewById(R.id.webdetailslbl);
		int size = web.getSettings().getDefaultFontSize();
		// the page starts at 30 and no style fixes the size, so the controls change the text
		assertEquals(30, size);
		assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size"));
		// From 30, one increase gives 35 and two decreases then give 25, that is size - 5; the web
		// view is also expected as the first child of its container.
		article.findViewById(R.id.increase).performClick();
		assertEquals(size + 5, web.getSettings().getDefaultFontSize());
		article.findViewById(R.id.decrease).performClick();
		article.findViewById(R.id.decrease).performClick();
		assertEquals(size - 5, web.getSettings().getDefaultFontSize());
		assertTrue(((ViewGroup) article.findViewById(R.id.webvlineardetails)).getChildAt(0) == web);
	}

	@Test
	public void shareSendsTheArticleUrl() {
		SingleMenuItemActivity article = openArticle();
		// Share is expected to start a chooser around a plain-text ACTION_SEND whose text is the
		// essay page URL built from essid 201 and catid 2, with the title as subject.
		article.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://www.essays.example/essaydetails.php?eid=201&cid=2", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("فوز الفريق", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutUsHasItsLauncherEntryAndListsCategory611() {
		// AboutUs must resolve as its own launcher activity in this package; its first of two
		// items opens with category 611 and its thumbnail.
		List<String> launchers = new ArrayList<String>();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		assertTrue(launchers.contains(AboutUs.class.getName()));
		AboutUs about = open(AboutUs.class);
		ListView list = (ListView) about.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent in = shadowOf(about).getNextStartedActivity();
		assertEquals("عن التطبيق", in.getStringExtra("title"));
		assertEquals("611", in.getStringExtra("catid"));
		assertEquals("http://www.app-server.example/images/6111.png", in.getStringExtra("thumbnail"));
	}

	@Test
	public void homeButtonOfEachScreenOpensTheMainPage() {
		Activity[] screens = {open(ExpandableList1.class), open(ItemsActivity.class, "catid", "1"), openArticle()};
		// Each screen's content root is taken as a ViewGroup whose first child acts as the home
		// button and starts ExpandableList1.
		for (Activity screen : screens) {
			ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			root.getChildAt(0).performClick();
			assertEquals(ExpandableList1.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void unreachableServerLeavesEachScreenEmptyAndOpen() {
		// With the server stopped the proxy properties still name its port, so each request fails,
		// JSONParserAsync returns an empty object and the screens build empty lists and an empty
		// table cell; no screen is expected to close.
		server.stop();
		ExpandableList1 main = open(ExpandableList1.class);
		assertEquals(0, main.mAdapter.getGroupCount());
		assertEquals(0, main.getActionBar().getNavigationItemCount());
		ItemsActivity items = open(ItemsActivity.class, "catid", "1");
		assertEquals(0, ((ListView) items.findViewById(android.R.id.list)).getAdapter().getCount());
		AboutUs about = open(AboutUs.class);
		assertEquals(0, ((ListView) about.findViewById(android.R.id.list)).getAdapter().getCount());
		SingleMenuItemActivity article = openArticle();
		assertTrue(shadowOf((WebView) article.findViewById(R.id.webdetailslbl)).getLastLoadDataWithBaseURL().data.contains("dir=rtl valign=top></td>"));
		for (Activity screen : new Activity[] {main, items, about, article}) {
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void menuCacheRules() throws Exception {
		// a cached menu is used as it is: no categories request, and a node without cid ends the list
		writeMenuCache("{\"nodes\":[{\"cid\":\"1\",\"cname\":\"A\"},{\"cname\":\"B\"},{\"cid\":\"3\",\"cname\":\"C\"}]}");
		ItemsActivity items = open(ItemsActivity.class, "catid", "1");
		assertEquals(0, categoryRequests());
		// The node without cid ends the list, so only the entry at 0 and A remain: two entries,
		// with A at 1.
		assertEquals(2, items.data.size());
		assertEquals("A", items.data.get(1).get("title"));
		// an empty cache file falls back to the server
		writeMenuCache("");
		ExpandableList1 main = open(ExpandableList1.class);
		// Main makes this test's first categories request and gets the entry at 0 plus the three
		// server categories.
		assertEquals(1, categoryRequests());
		assertEquals(4, main.data.size());
	}
}
