/*
 * Builds the guide activity through its whole lifecycle and checks that its pager holds three
 * pages. It then jumps to the last page and taps the one visible start button. It expects the
 * login screen to be started and the guide to be finishing.
 */
package com.ralleno.photograph.control.login;

import static com.ralleno.photograph.control.login.WelcomeActivityTest.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run pages, whose last one leads to the login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void theLastPageLeadsToLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(TestSupport.texts(pager).contains("拍照下单，影楼为你报价"));

		// The jump is made without smooth scrolling, so the last page becomes current at once
		// rather than after an animation.
		pager.setCurrentItem(2, false);
		TestSupport.settle(200);
		View start = null;
		// ViewPager keeps neighbouring pages as children too, so the start button is taken as the
		// one that is visible. If several are visible the last one wins, and if none is, start
		// stays null and the cast below fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.guide_item_btn);
			if (b.getVisibility() == View.VISIBLE) {
				start = b;
			}
		}
		assertEquals("立即体验", ((android.widget.Button) start).getText().toString());
		start.performClick();

		assertEquals(LoginActivity.class.getName(),
				className(shadowOf(guide).getNextStartedActivity()));
		assertTrue(guide.isFinishing());
	}
}
