package com.ralleno.photograph.scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.studio.*;
import com.ralleno.photograph.control.mine.MyCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratch {

	static void shot(View root, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SHOT " + name + " " + TestSupport.texts(root));
	}

	static void fix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.31);
		fix.setLongitude(120.63);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		app.getSharedPreferences("Photograph", 0).edit().putString("mylat", "31.31").putString("mylon", "120.63").commit();
	}

	@Test
	public void studio() throws Exception {
		TestSupport.login();
		fix();
		Activity a = Robolectric.buildActivity(StudioActivity.class).setup().get();
		TestSupport.settle(3000);
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		a.findViewById(R.id.location_btn).performClick();
		TestSupport.settle(300);
		com.baidu.mapapi.map.ItemizedOverlay<?> m = null;
		for (Object o : map.getOverlays()) if (o instanceof com.baidu.mapapi.map.ItemizedOverlay) m = (com.baidu.mapapi.map.ItemizedOverlay<?>) o;
		Point p = map.getProjection().toPixels(m.getItem(4).getPoint(), null);
		long t = android.os.SystemClock.uptimeMillis();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, p.x, p.y - 10, 0));
		TestSupport.settle(2000);
		shot(a.getWindow().getDecorView(), "s1-map");
		a.findViewById(R.id.studio_show_of_list).performClick();
		TestSupport.settle(3000);
		shot(a.getWindow().getDecorView(), "s2-list");
		a.findViewById(R.id.studio_list_sort_area_layout).performClick();
		TestSupport.settle(500);
		android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.widget.ListView) pw.getContentView().findViewById(R.id.studio_list_first_listview)).performItemClick(null, 1, 1);
		pw.getContentView().getRootView().requestLayout();
		TestSupport.settle(500);
		shot(pw.getContentView().getRootView(), "s3-area-popup");
	}
}
