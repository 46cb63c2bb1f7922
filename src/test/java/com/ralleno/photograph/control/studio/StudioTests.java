/*
 * Static helpers shared by the studio tests. They place the device at a fixed GPS position and
 * open the app's preference file. They read texts from rows and lists and synthesise pull and tap
 * gestures as raw touch events. They also find the map's marker overlay and locate markers by
 * exact microdegree coordinates. assertPoint and assertCentre compare map points within 1E-5
 * degrees.
 */
package com.ralleno.photograph.control.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the studio and favourites tests share: the user's fix, and reading and driving lists and maps. */
public class StudioTests {

	/** Where the user stands: by Guanqian Street, Suzhou. */
	public static final double LAT = 31.3100, LON = 120.6300;

	/** The location device has a fix at LAT, LON. */
	public static void fixAtGuanqian() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		// The current time makes the last known location a fresh one.
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// This must run before the activity is created, because the position is read from the last
		// known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
	}

	public static String text(View root, int id) {
		// The view must exist and must be a TextView; otherwise this throws instead of returning
		// text.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		// The decor view covers the whole window, including views the activity added to it.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The studio names of the rows of a studio list. */
	public static List<String> names(ViewGroup rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(text(rows.getChildAt(i), R.id.studio_listview_item_name));
		}
		return names;
	}

	/** The rows of a list as its adapter makes them (a popup's list is not laid out here). */
	static List<String> shown(ListView list) {
		List<String> texts = new ArrayList<String>();
		// getView with a null convertView builds a fresh row for each position, so rows that were
		// never laid out can still be read. Each row must be a TextView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return texts;
	}

	/** A pull from the end (a drag up at the bottom) or from the start (a drag down at the top). */
	public static void pull(PullToRefreshScrollView view, boolean fromEnd) {
		ScrollView scroll = view.getRefreshableView();
		// Scrolling by the content height puts the view at its bottom. Scrolling to 0 puts it at
		// its top, where a pull down can start.
		scroll.scrollTo(0, fromEnd ? scroll.getChildAt(0).getHeight() : 0);
		// The drag covers 200 px, from 300 up to 100 or from 100 down to 300, with a midpoint move
		// so the movement arrives in steps.
		float from = fromEnd ? 300 : 100;
		float to = fromEnd ? 100 : 300;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		// The UP event ends the gesture, and the view decides whether the pull went far enough to
		// refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the same point make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The map's studio markers, or null. */
	static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay o : map.getOverlays()) {
			// Empty item overlays are skipped, so null is returned until the studios have arrived.
			if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).size() > 0) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	/** The index of the marker on the point, or -1. */
	static int indexOf(ItemizedOverlay<?> markers, double lat, double lon) {
		for (int i = 0; i < markers.size(); i++) {
			GeoPoint p = markers.getItem(i).getPoint();
			// Points are stored as integer microdegrees, and round() maps 31.3170 to 31317000 even
			// when the multiplication gives 31316999.99….
			if (p.getLatitudeE6() == Math.round(lat * 1E6) && p.getLongitudeE6() == Math.round(lon * 1E6)) {
				return i;
			}
		}
		return -1;
	}

	static void assertPoint(GeoPoint p, double lat, double lon) {
		// A tolerance of 1E-5 degrees is about 1.1 m of latitude.
		assertEquals(lat, p.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(lon, p.getLongitudeE6() / 1E6, 1E-5);
	}

	static void assertCentre(MapView map, double lat, double lon) {
		assertPoint(map.getMapCenter(), lat, lon);
	}
}
