/*
 * Opens MapGuideActivity on a studio point and checks the Baidu map overlays. It covers the studio
 * marker and centre and the user's position from the location client. It then checks driving,
 * transit and walking routes from the user to the studio, each replacing the previous route
 * overlay. The fixture and the LAT, LON, markers, assertPoint and assertCentre helpers come from
 * StudioTests and StudioActivityTest.
 */
package com.ralleno.photograph.control.studio;

import static com.ralleno.photograph.control.studio.StudioTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route guide from the user to a studio. */
@RunWith(RobolectricTestRunner.class)
public class MapGuideActivityTest {

	/**
	 * Passed to the activity as the lat and lon extras, and the studio end of every route is
	 * checked against them.
	 */
	static final double STUDIO_LAT = 31.3170, STUDIO_LON = 120.6010;

	@Before
	public void setUp() throws Exception {
		// Runs the studio tests' setup on a new instance, so both classes share one fixture.
		new StudioActivityTest().setUp();
	}

	@Test
	public void showsTheStudioAndTheUserAndRoutesBetweenThem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapGuideActivity.class)
				.putExtra("lat", STUDIO_LAT).putExtra("lon", STUDIO_LON);
		MapGuideActivity activity = Robolectric.buildActivity(MapGuideActivity.class, intent).setup().get();
		MapView map = (MapView) activity.findViewById(R.id.guide_mapview);
		ItemizedOverlay<?> studio = markers(map);
		assertEquals(1, studio.size());
		assertPoint(studio.getItem(0).getPoint(), STUDIO_LAT, STUDIO_LON);
		assertCentre(map, STUDIO_LAT, STUDIO_LON);

		// the route choices sit in the closed panel; "my position" shows the user
		assertEquals(View.GONE, activity.findViewById(R.id.map_radio).getVisibility());
		((android.view.ViewGroup) activity.findViewById(R.id.map_panel)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_radio).getVisibility());
		activity.findViewById(R.id.map_radio_center).performClick();
		TestSupport.settle(200);
		assertCentre(map, LAT, LON);
		// At this point the location overlay is expected at index 0 and holds the user's fix.
		MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(0);
		assertEquals(LAT, me.getMyLocation().latitude, 1E-9);
		assertEquals(LON, me.getMyLocation().longitude, 1E-9);
		// the user pans to the studio; the next fix the device reports leaves the map there
		map.getController().setCenter(studio.getItem(0).getPoint());
		// Asking for a fix runs the location callback again, and the settle lets it finish before
		// the centre is read.
		activity.mLocationClient.requestLocation();
		TestSupport.settle(200);
		assertCentre(map, STUDIO_LAT, STUDIO_LON);

		activity.findViewById(R.id.map_radio_car).performClick();
		RouteOverlay carOverlay = (RouteOverlay) route(map, null);
		MKRoute car = carOverlay.getRoute();
		assertEquals(MKRoute.ROUTE_TYPE_DRIVING, car.getRouteType());
		assertPoint(car.getStart(), LAT, LON);
		assertPoint(car.getEnd(), STUDIO_LAT, STUDIO_LON);
		// A driving route centres the map back on the user.
		assertCentre(map, LAT, LON);

		activity.findViewById(R.id.map_radio_bus).performClick();
		// Passing the previous overlay makes the wait end only once the new search has replaced
		// it.
		TransitOverlay bus = (TransitOverlay) route(map, carOverlay);
		assertPoint(bus.getPlan().getStart(), LAT, LON);
		assertPoint(bus.getPlan().getEnd(), STUDIO_LAT, STUDIO_LON);

		activity.findViewById(R.id.map_radio_walk).performClick();
		MKRoute walk = ((RouteOverlay) route(map, bus)).getRoute();
		assertEquals(MKRoute.ROUTE_TYPE_WALKING, walk.getRouteType());
		assertPoint(walk.getEnd(), STUDIO_LAT, STUDIO_LON);
		// For these two points the walking distance falls between 2500 and 3000 metres.
		assertTrue(walk.getDistance() > 2500 && walk.getDistance() < 3000);
	}

	/** The route the map shows once the search has answered, in place of the one before. */
	static Overlay route(MapView map, Overlay before) {
		// Exactly one overlay that is not the previous one and is a route type. The location
		// overlay or a stale route does not pass, while with null the first route passes as soon
		// as it appears.
		TestSupport.waitUntil("a route", () -> map.getOverlays().size() == 1
				&& map.getOverlays().get(0) != before
				&& (map.getOverlays().get(0) instanceof RouteOverlay
						|| map.getOverlays().get(0) instanceof TransitOverlay));
		return map.getOverlays().get(0);
	}
}
