/*
 * Opens the About and Alipay help screens from SettingMineActivity, and the disclaimer by itself.
 * It checks what each shows and starts: the version label, the introduction page and its back
 * button, the market rating link, and phone calls made through a pop-up call bar. The call helper
 * taps a row and finds the newest PopupWindow the application shows. It then taps that window's
 * call button and returns the Intent that followed.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, with the introduction, and the other static pages: Alipay help and the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

	/** Taps the row, then "呼叫" in the call bar that pops up; returns the Intent started. */
	private static Intent call(Activity a, int row) {
		a.findViewById(row).performClick();
		// The bar is a PopupWindow rather than a view of the activity, so it is found through the
		// application's shadow.
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		bar.getContentView().findViewById(R.id.call).performClick();
		// get removes the Intent from the queue, so the next check sees only what is started after
		// it.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionOpensTheIntroductionRatesAndCalls() throws Exception {
		SettingMineActivity settings = Robolectric.setupActivity(SettingMineActivity.class);
		settings.findViewById(R.id.about).performClick();
		AboutApp a = TestSupport.next(settings);
		assertEquals("拍.照   V1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

		a.findViewById(R.id.introduction).performClick();
		IntroductionAppActivity intro = TestSupport.next(a);
		// Index 2 takes the third text on the page, the one expected to hold the introduction.
		assertTrue(TestSupport.texts(intro.getWindow().getDecorView()).get(2).startsWith("拍.照是"));
		intro.findViewById(R.id.common_back_layout).performClick();
		assertTrue(intro.isFinishing());

		a.findViewById(R.id.comment).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating link asks a market app for this package's details page.
		assertEquals("market://details?id=com.ralleno.photograph", rate.getDataString());

		Intent dial = call(a, R.id.telphone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000000000000", dial.getDataString());
	}

	@Test
	public void alipayHelpCallsAndCancelsAndTheDisclaimerShows() throws Exception {
		SettingMineActivity settings = Robolectric.setupActivity(SettingMineActivity.class);
		settings.findViewById(R.id.help_alipay).performClick();
		AlipayHelp help = TestSupport.next(settings);
		Intent dial = call(help, R.id.rallenoTel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:055501230000", dial.getDataString());
		// The same bar stays open after the call, and its cancel button closes it.
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		bar.getContentView().findViewById(R.id.cancell).performClick();
		assertFalse(bar.isShowing());

		// The disclaimer is built directly, not reached from the settings screen.
		Disclaimer disclaimer = Robolectric.setupActivity(Disclaimer.class);
		assertTrue(TestSupport.texts(disclaimer.getWindow().getDecorView()).contains("免责声明"));
		disclaimer.findViewById(R.id.common_back_layout).performClick();
		assertTrue(disclaimer.isFinishing());
	}
}
