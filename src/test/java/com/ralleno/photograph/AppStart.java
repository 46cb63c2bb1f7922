/*
 * A Robolectric test that walks the app from the launcher activity through up to eight screens,
 * following each activity's next started intent. For each screen it lets pending work run, prints
 * the class name and visible texts, and renders the decor view into a PNG named by step number and
 * class name.
 */
package com.ralleno.photograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralleno.photograph.control.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android would: the launcher activity, then each screen it opens, with
 * the servers in stubs/ up. Prints each screen (its activity and visible texts) and saves a PNG
 * of it under target/screens/. Run: stubs/servers && mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		// Stops after eight screens or when a screen starts nothing, so a cycle of activities
		// cannot loop forever.
		for (int n = 1; screen != null && n <= 8; n++) {
			TestSupport.settle(3000);
			show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			final Activity from = screen;
			Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
			// An intent without a component cannot name an activity class, so the walk ends there
			// as well.
			screen = next == null || next.getComponent() == null ? null : TestSupport.next(from);
		}
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		for (String text : TestSupport.texts(root)) {
			System.out.println("   " + text.replace('\n', ' '));
		}
		// A view that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
		// dimensions, so no PNG is written in that case.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screen saved as " + png);
		}
	}
}
