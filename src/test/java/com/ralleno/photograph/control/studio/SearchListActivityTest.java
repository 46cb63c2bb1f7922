/*
 * Drives SearchListActivity against a logged-in backend. An empty search field lists five
 * recommended studios under one tip text. Typing replaces them with the studios whose names match,
 * shown under another tip, and a row opens StudioDetailActivity with that row's studio. A query
 * with no match shows the empty-state button and hides the list's scroll view. The second test
 * taps a row while a newer answer is still pending, then destroys the screen while a request is in
 * flight.
 */
package com.ralleno.photograph.control.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching studios by name. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	@Test
	public void emptyQueryRecommendsAndTypingNarrowsByName() throws Exception {
		TestSupport.login();
		SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class,
				new Intent()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.studio_search_listview);
		// The rows come from a network reply, so the test polls until the five recommended studios
		// are shown.
		TestSupport.waitUntil("recommended studios", () -> names(list).size() == 5);
		assertEquals("推荐影楼", StudioTests.text(activity, R.id.studio_search_tips));

		EditText search = (EditText) activity.findViewById(R.id.studio_search_edit);
		// setText alone starts a search through the field's text watcher, so no submit step is
		// needed.
		search.setText("亲子");
		TestSupport.waitUntil("the studios named so", () -> names(list).size() == 2);
		assertEquals("搜索结果", StudioTests.text(activity, R.id.studio_search_tips));
		assertEquals(Arrays.asList("元和亲子摄影", "黄桥亲子摄影"), names(list));

		// Position 1 is the second match, studio 22. The extras must come from that row's own
		// record.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("黄桥亲子摄影", detail.getStringExtra("name"));
		assertEquals(22, detail.getIntExtra("studioId", -1));
		assertEquals("studio22_logo.png", detail.getStringExtra("logo"));

		search.setText("没有这家影楼");
		// With no result the empty-state button shows and the scroll view goes GONE. From then on
		// names() returns an empty list.
		TestSupport.waitUntil("nothing found", () -> activity.findViewById(R.id.common_none_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.pull_torefresh_scrollview).getVisibility());
	}

	@Test
	public void aRowOpensItsOwnStudioWhileASearchIsAnsweredAndLeavingThenIsSafe() throws Exception {
		TestSupport.login();
		ActivityController<SearchListActivity> screen = Robolectric.buildActivity(SearchListActivity.class,
				new Intent()).setup();
		SearchListActivity activity = screen.get();
		final ListView list = (ListView) activity.findViewById(R.id.studio_search_listview);
		TestSupport.waitUntil("recommended studios", () -> names(list).size() == 5);

		EditText search = (EditText) activity.findViewById(R.id.studio_search_edit);
		search.setText("亲子");
		Thread.sleep(1000); // answered, but not shown yet
		String shown = names(list).get(0);
		// The reply has arrived but is not yet shown, so the click must use the rows on screen.
		// The started intent's name must equal the first name read just before the click.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(shown, shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
		TestSupport.waitUntil("the studios named so", () -> names(list).size() == 2);

		search.setText("婚纱");
		Thread.sleep(1000);
		// The "婚纱" search is still pending when the activity is destroyed. settle() then runs its
		// callback, and the test passes only if that callback throws nothing against the destroyed
		// screen.
		screen.pause().stop().destroy();
		TestSupport.settle(500);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A hidden list still keeps its old child views. Returning nothing while it is hidden
		// keeps stale rows from being counted.
		if (!list.isShown()) {
			return names;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(StudioTests.text(list.getChildAt(i), R.id.studio_listview_item_name));
		}
		return names;
	}
}
