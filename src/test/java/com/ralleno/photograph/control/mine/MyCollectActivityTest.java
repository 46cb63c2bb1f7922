/*
 * Tests the favourites screen in two states: a user with twelve saved studios, and a user with
 * none, who is shown nearby studios instead. Each test logs in, fills the server or the saved
 * location, and opens the screen with setup so it is resumed and already loading. It then polls
 * the list, because pages arrive on background threads. Paging is driven by pulling the scroll
 * view, after which each test checks that the rows grow to the expected count with no repeats.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.studio.StudioTests;
import com.ralleno.photograph.control.studio.StudioDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/** My favourite studios, or recommended ones while there are none. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	/**
	 * The preferences file where the app keeps its login and location.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
	}

	static MyCollectActivity open() {
		return Robolectric.buildActivity(MyCollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)).setup().get();
	}

	static ViewGroup rows(MyCollectActivity activity) {
		// The list is read as a plain ViewGroup, so its child count equals the number of rows
		// drawn.
		return (ViewGroup) activity.findViewById(R.id.mine_collect_listview);
	}

	@Test
	public void pagesTheFavouritesAndARowOpensItsStudio() throws Exception {
		int userId = TestSupport.login();
		// Saves studios 1 to 12 as favourites, two more than one page holds.
		for (int studio = 1; studio <= 12; studio++) {
			TestSupport.post("http://api.photostudio.example/website/collectsite/save", "{\"userId\":" + userId
					+ ",\"secrettoken\":\"" + prefs().getString("secrettoken", null) + "\",\"id\":" + studio + "}");
		}
		MyCollectActivity activity = open();
		// The first page holds ten rows; the other two need a second page.
		TestSupport.waitUntil("the first page", () -> rows(activity).getChildCount() == 10);
		assertEquals(View.GONE, activity.findViewById(R.id.studio_search_tips).getVisibility());
		assertEquals("平江路胶片馆", StudioTests.names(rows(activity)).get(0)); // the latest, no. 12

		PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_torefresh_scrollview);
		StudioTests.pull(pull, true);
		// The test waits for the refresh to end as well as for the count, so the assertions never
		// run mid-update.
		TestSupport.waitUntil("the last page", () -> !pull.isRefreshing() && rows(activity).getChildCount() >= 12);
		List<String> names = StudioTests.names(rows(activity));
		assertEquals(12, names.size());
		// A set of the names having the same size as the list shows the second page repeated no
		// rows from the first.
		assertEquals(12, new HashSet<String>(names).size());
		assertEquals("金鸡湖婚纱摄影", names.get(11));
		// Once the last page is in, the screen toasts that everything has loaded.
		assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());

		// Row 11 is the oldest favourite, studio 1, so the intent carries its id, name and logo
		// and a collected flag of 1.
		rows(activity).getChildAt(11).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("studioId", -1));
		assertEquals("金鸡湖婚纱摄影", detail.getStringExtra("name"));
		assertEquals("studio1_logo.png", detail.getStringExtra("logo"));
		assertEquals(1, detail.getIntExtra("isCollect", -1));
	}

	@Test
	public void withNoneShowsTheTipAndStudiosRecommendedNearTheUser() throws Exception {
		TestSupport.login();
		// These saved coordinates are the user's position, and the recommendations are ordered by
		// distance from them.
		prefs().edit().putString("mylat", String.valueOf(StudioTests.LAT))
				.putString("mylon", String.valueOf(StudioTests.LON)).commit();
		MyCollectActivity activity = open();
		TestSupport.waitUntil("recommended studios", () -> rows(activity).getChildCount() == 10);
		// The tip shows here because the user has no favourites.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.studio_search_tips).getVisibility());
		View nearest = rows(activity).getChildAt(0);
		assertEquals("观前韩式摄影", StudioTests.text(nearest, R.id.studio_listview_item_name));
		assertEquals("0.3km", StudioTests.text(nearest, R.id.studio_listview_item_distance));

		// all 23 studios are recommended, 10 at a time
		PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_torefresh_scrollview);
		StudioTests.pull(pull, true);
		// One pull loads one more page of ten, so twenty rows are expected, not all 23.
		TestSupport.waitUntil("more recommendations", () -> !pull.isRefreshing() && rows(activity).getChildCount() >= 20);
		List<String> names = StudioTests.names(rows(activity));
		assertEquals(20, names.size());
		assertEquals(20, new HashSet<String>(names).size());
		assertTrue(names.indexOf("石路儿童摄影") > names.indexOf("平江路胶片馆")); // 2.9 km, 1.0 km
	}
}
