package com.ralleno.photograph.control.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The studio hub: the map tab and the list tab. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {

	/** Where the user stands: by Guanqian Street, Suzhou. */
	static final double LAT = 31.3100, LON = 120.6300;

	@Before
	public void setUp() throws Exception {
		TestSupport.login();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void mapShowsTheFixAndNearbyStudiosAndAMarkerOpensItsStudio() throws Exception {
		// the first visit saves the fix; the studios near it come with the next
		StudioActivity first = Robolectric.buildActivity(StudioActivity.class).setup().get();
		TestSupport.waitUntil("the fix saved", () -> String.valueOf(LAT).equals(
				prefs().getString("mylat", null)) && String.valueOf(LON).equals(prefs().getString("mylon", null)));
		first.finish();

		StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
		final MapView map = (MapView) activity.findViewById(R.id.bmapView);
		TestSupport.waitUntil("studio markers", () -> markers(map) != null && map.getWidth() > 0);
		ItemizedOverlay<?> markers = markers(map);
		assertTrue(indexOf(markers, 31.3125, 120.6290) >= 0); // 观前韩式摄影, 0.3 km away
		assertEquals(-1, indexOf(markers, 31.2640, 120.5150)); // 木渎古镇影楼, 12 km away
		// the map went to the nearest studio; "locate me" brings it back to the fix
		assertCentre(map, 31.3125, 120.6290);
		activity.findViewById(R.id.location_btn).performClick();
		TestSupport.settle(200);
		assertCentre(map, LAT, LON);

		// 石路儿童摄影 stands apart from the others
		int shilu = indexOf(markers, 31.3170, 120.6010);
		Point p = map.getProjection().toPixels(markers.getItem(shilu).getPoint(), null);
		tap(map, p.x, p.y - 10);
		TestSupport.waitUntil("the popup", () -> map.getChildCount() == 1);
		View popup = map.getChildAt(0);
		assertEquals("石路儿童摄影", text(popup, R.id.studio_listview_item_name));
		assertEquals("姑苏区石路步行街36号", text(popup, R.id.studio_listview_item_area));
		assertEquals("2.9km", text(popup, R.id.studio_listview_item_distance));
		assertEquals(4.0f, ((RatingBar) popup.findViewById(R.id.studio_listview_item_ratingbar)).getRating(), 0.01);
		assertNotNull(((ImageView) popup.findViewById(R.id.map_pop_logoa)).getDrawable());

		popup.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("studioId", -1));
		assertEquals("石路儿童摄影", detail.getStringExtra("name"));
		assertEquals("studio3_logo.png", detail.getStringExtra("logo"));
		assertEquals(0, detail.getIntExtra("isCollect", -1));
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", 0);
	}

	static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).size() > 0) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	static int indexOf(ItemizedOverlay<?> markers, double lat, double lon) {
		for (int i = 0; i < markers.size(); i++) {
			GeoPoint p = markers.getItem(i).getPoint();
			if (p.getLatitudeE6() == Math.round(lat * 1E6) && p.getLongitudeE6() == Math.round(lon * 1E6)) {
				return i;
			}
		}
		return -1;
	}

	static void assertCentre(MapView map, double lat, double lon) {
		assertEquals(lat, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(lon, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
