/*
 * Exercises StudioActivity, which shows studios either as map markers or as a pageable, filterable
 * list. setUp logs in and places the device at LAT, LON, which fixes every distance and the set of
 * nearby markers. The map test checks that the first visit stores the position and that only
 * nearby studios get markers, then taps one marker and its popup. The list tests walk the area and
 * sort popups and pull-to-refresh paging, and also destroy the screen during a reload. Markers are
 * found by exact coordinates and touches are synthesised with the StudioTests helpers.
 */
package com.ralleno.photograph.control.studio;

import static com.ralleno.photograph.control.studio.StudioTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/** The studio hub: the map tab and the list tab. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {

	@Before
	public void setUp() throws Exception {
		// The login comes first, because the activity sends its requests as soon as it is created.
		TestSupport.login();
		fixAtGuanqian();
	}

	@Test
	public void mapShowsTheFixAndNearbyStudiosAndAMarkerOpensItsStudio() throws Exception {
		// the first visit saves the fix and then shows the studios near it; the next asks with it at once
		StudioActivity first = Robolectric.buildActivity(StudioActivity.class).setup().get();
		// The position is stored as text, so the test converts the expected values the same way:
		// String.valueOf(31.31) is "31.31".
		TestSupport.waitUntil("the fix saved", () -> String.valueOf(LAT).equals(
				prefs().getString("mylat", null)) && String.valueOf(LON).equals(prefs().getString("mylon", null)));
		final MapView firstMap = (MapView) first.findViewById(R.id.bmapView);
		// markers() stays null until an overlay with at least one item exists, so this waits for
		// the first studio reply.
		TestSupport.waitUntil("studio markers near the fix", () -> markers(firstMap) != null);
		assertEquals(-1, indexOf(markers(firstMap), 31.2640, 120.5150)); // 木渎古镇影楼, 12 km away
		// The next activity is built fresh, so on its creation "mylat" and "mylon" are already in
		// the preferences.
		first.finish();

		StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
		final MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// A width above zero means the map has been laid out. The projection to pixels used below
		// depends on that.
		TestSupport.waitUntil("studio markers", () -> markers(map) != null && map.getWidth() > 0);
		ItemizedOverlay<?> markers = markers(map);
		assertTrue(indexOf(markers, 31.3125, 120.6290) >= 0); // 观前韩式摄影, 0.3 km away
		assertEquals(-1, indexOf(markers, 31.2640, 120.5150)); // 木渎古镇影楼, 12 km away
		// the map went to the nearest studio; "locate me" brings it back to the fix
		assertCentre(map, 31.3125, 120.6290);
		// The button recentres the map on LAT, LON. The 200 ms settle lets the move finish before
		// the centre is read.
		activity.findViewById(R.id.location_btn).performClick();
		TestSupport.settle(200);
		assertCentre(map, LAT, LON);

		// 石路儿童摄影 stands apart from the others
		int shilu = indexOf(markers, 31.3170, 120.6010);
		// The marker's point is converted to screen pixels, and the tap lands 10 px above it.
		// Because this marker stands apart from the others, the tap can only hit it.
		Point p = map.getProjection().toPixels(markers.getItem(shilu).getPoint(), null);
		tap(map, p.x, p.y - 10);
		// The popup is added to the map as its only child view.
		TestSupport.waitUntil("the popup", () -> map.getChildCount() == 1);
		View popup = map.getChildAt(0);
		assertEquals("石路儿童摄影", text(popup, R.id.studio_listview_item_name));
		assertEquals("姑苏区石路步行街36号", text(popup, R.id.studio_listview_item_area));
		// Worked example from LAT, LON: 0.007° of latitude is about 0.78 km, and 0.029° of
		// longitude at 31.3° is about 2.76 km. Together that is √(0.78² + 2.76²) ≈ 2.87 km, shown
		// as "2.9km".
		assertEquals("2.9km", text(popup, R.id.studio_listview_item_distance));
		assertEquals(4.0f, ((RatingBar) popup.findViewById(R.id.studio_listview_item_ratingbar)).getRating(), 0.01);
		assertNotNull(((ImageView) popup.findViewById(R.id.map_pop_logoa)).getDrawable());

		popup.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("studioId", -1));
		assertEquals("石路儿童摄影", detail.getStringExtra("name"));
		assertEquals("studio3_logo.png", detail.getStringExtra("logo"));
		// 0 means this user has not collected studio 3.
		assertEquals(0, detail.getIntExtra("isCollect", -1));
	}

	@Test
	public void aMarkerWhoseThumbnailFailsStillShowsItsPopup() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The image loader is rebuilt with a downloader that always throws, so every thumbnail
		// load fails. The popup must still open with its text.
		ImageLoader.getInstance().destroy(); // no image can be fetched
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(
				new BaseImageDownloader(app) {
					@Override
					public InputStream getStream(String uri, Object extra) throws IOException {
						throw new IOException("offline");
					}
				}).build());
		StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
		final MapView map = (MapView) activity.findViewById(R.id.bmapView);
		TestSupport.waitUntil("studio markers", () -> markers(map) != null && map.getWidth() > 0);
		ItemizedOverlay<?> markers = markers(map);
		Point p = map.getProjection().toPixels(markers.getItem(indexOf(markers, 31.3170, 120.6010)).getPoint(), null);
		tap(map, p.x, p.y - 10);
		TestSupport.waitUntil("the popup", () -> map.getChildCount() == 1);
		assertEquals("石路儿童摄影", text(map.getChildAt(0), R.id.studio_listview_item_name));
	}

	@Test
	public void listFiltersByAreaSortsPagesAndOpensAStudio() throws Exception {
		StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
		activity.findViewById(R.id.studio_show_of_list).performClick();
		// Switching to the list tab loads the first page, and a full page is 10 rows.
		TestSupport.waitUntil("the first page", () -> rows(activity).getChildCount() == 10);

		// area popup: the whole city and the districts, then the roads of one district
		activity.findViewById(R.id.studio_list_sort_area_layout).performClick();
		// The area popup is not in the activity's own view tree, so it is reached through the
		// latest popup window.
		View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView districts = (ListView) areas.findViewById(R.id.studio_list_first_listview);
		assertEquals(Arrays.asList("全城", "姑苏区", "工业园区", "高新区", "吴中区", "相城区", "吴江区"), shown(districts));
		// Position 0 is the whole city, and position 1 is the first district. Picking it fills the
		// roads list with that district's roads.
		districts.performItemClick(null, 1, 1);
		ListView roads = (ListView) areas.findViewById(R.id.studio_list_second_listview);
		assertEquals(Arrays.asList("全部", "观前街", "石路", "十全街"), shown(roads));
		roads.performItemClick(null, 1, 1);
		// Road 1 matches four studios. Their names are compared as a set because their order is
		// not part of what is checked.
		TestSupport.waitUntil("the studios on the road", () -> rows(activity).getChildCount() == 4);
		assertEquals("姑苏区", text(activity, R.id.studio_list_sort_area_text));
		assertEquals(new HashSet<String>(Arrays.asList("观前韩式摄影", "平江路胶片馆", "观前老照相馆", "狮子林全家福")),
				new HashSet<String>(names(rows(activity))));
		// the district's first road row is the whole district
		activity.findViewById(R.id.studio_list_sort_area_layout).performClick();
		districts.performItemClick(null, 1, 1);
		// Row 0 of the roads list selects the whole district: six studios, each with an area
		// starting with the district name.
		roads.performItemClick(null, 0, 0);
		TestSupport.waitUntil("the district's studios", () -> rows(activity).getChildCount() == 6);
		for (int i = 0; i < 6; i++) {
			assertTrue(text(rows(activity).getChildAt(i), R.id.studio_listview_item_area).startsWith("姑苏区"));
		}

		// sort popup: by stars, over the whole city again
		activity.findViewById(R.id.studio_list_sort_smart_layout).performClick();
		ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.studio_list_smart_listview);
		assertEquals(Arrays.asList("智能排序", "等级排序", "套系排序"), shown(sorts));
		// Position 1 sorts by stars. The wait also checks the top row's name, so a page still
		// sorted the old way does not satisfy it.
		sorts.performItemClick(null, 1, 1);
		TestSupport.waitUntil("sorted by stars", () -> rows(activity).getChildCount() == 10
				&& "金鸡湖婚纱摄影".equals(text(rows(activity).getChildAt(0), R.id.studio_listview_item_name)));
		// Starting from 5, the top rating, each row may only equal or lower the one above it.
		float last = 5;
		for (int i = 0; i < 10; i++) {
			float stars = ((RatingBar) rows(activity).getChildAt(i).findViewById(R.id.studio_listview_item_ratingbar)).getRating();
			assertTrue(stars <= last);
			last = stars;
		}

		// 23 studios: 10 a page, then 10 more, then the last 3; a pull down starts again
		PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_torefresh_scrollview);
		// A pull from the end appends the next page. With 23 studios that goes 10, then 20, then
		// 23.
		pull(pull, true);
		TestSupport.waitUntil("the second page", () -> rows(activity).getChildCount() == 20 && !pull.isRefreshing());
		pull(pull, true);
		// The wait accepts 23 or more rows, so too many rows fail the exact assertion that follows
		// rather than timing out.
		TestSupport.waitUntil("the last page", () -> !pull.isRefreshing() && rows(activity).getChildCount() >= 23);
		assertEquals(23, rows(activity).getChildCount());
		// 23 distinct names show that no studio appeared on two pages.
		assertEquals(23, new HashSet<String>(names(rows(activity))).size());
		assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());
		// A pull from the start reloads from the first page, so the list drops back to 10 rows.
		pull(pull, false);
		TestSupport.waitUntil("the first page again", () -> !pull.isRefreshing() && rows(activity).getChildCount() == 10);

		rows(activity).getChildAt(1).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(names(rows(activity)).get(1), detail.getStringExtra("name"));
		// The list is still sorted by stars after the reload, so row 1 is studio 12.
		assertEquals(12, detail.getIntExtra("studioId", -1)); // 平江路胶片馆, the other five-star studio
		assertEquals("studio12_logo.png", detail.getStringExtra("logo"));
	}

	@Test
	public void leavingWhileTheListReloadsIsSafe() throws Exception {
		ActivityController<StudioActivity> screen = Robolectric.buildActivity(StudioActivity.class).setup();
		StudioActivity activity = screen.get();
		activity.findViewById(R.id.studio_show_of_list).performClick();
		TestSupport.waitUntil("the first page", () -> rows(activity).getChildCount() == 10);
		activity.findViewById(R.id.studio_list_sort_smart_layout).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.studio_list_smart_listview)).performItemClick(null, 1, 1);
		Thread.sleep(1000); // answered, but not shown yet
		// The sort reply is pending when the activity is destroyed. settle() runs its callback,
		// and the test passes if nothing throws.
		screen.pause().stop().destroy();
		TestSupport.settle(500);
	}

	static ViewGroup rows(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.studio_list_listview);
	}
}
