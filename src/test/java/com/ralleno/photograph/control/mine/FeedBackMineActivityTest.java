/*
 * Tests the feedback screen. A message sent with surrounding spaces is stored trimmed, and the
 * screen closes with a thank-you toast. Opened again, the screen lists that message on the right
 * with its time, followed by the reply on the left. open() waits until the list has the expected
 * number of rows both in its adapter and laid out, so row views can be read.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackMineActivityTest {

	private static FeedBackMineActivity open(int rows) {
		final FeedBackMineActivity a = Robolectric.setupActivity(FeedBackMineActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.chatList);
		TestSupport.waitUntil("the history", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return a;
	}

	/** Where the row's icon sits: true when on the right half of the list. */
	private static boolean iconOnTheRight(ListView list, int row) {
		View icon = list.getChildAt(row).findViewById(R.id.icon);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		// The icon counts as on the right when its x in the window is past half the list width: in
		// a 1080-wide list, 600 is past 540, so it is on the right.
		return at[0] > list.getWidth() / 2;
	}

	@Test
	public void aSentMessageIsStoredAndShowsOnTheRightNextTimeWithTheReplyOnTheLeft() throws Exception {
		TestSupport.login();
		FeedBackMineActivity a = open(0);
		((EditText) a.findViewById(R.id.chatEdit)).setText(" 希望增加夜景套系 ");
		a.findViewById(R.id.send).performClick();
		TestSupport.waitUntil("the feedback to be sent", () -> a.isFinishing());
		assertEquals("反馈成功，我们会尽快回复", ShadowToast.getTextOfLatestToast());

		// The second open must show the sent message and one reply, two rows in all.
		ListView list = (ListView) open(2).findViewById(R.id.chatList);
		View mine = list.getChildAt(0);
		assertEquals("希望增加夜景套系", ((TextView) mine.findViewById(R.id.cheatContent)).getText().toString());
		// The time must begin with a four-digit year, month and day joined by dashes, then a
		// space.
		assertTrue(((TextView) mine.findViewById(R.id.time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertTrue(iconOnTheRight(list, 0));
		assertEquals("感谢您的反馈，我们会尽快处理并回复您。",
				((TextView) list.getChildAt(1).findViewById(R.id.cheatContent)).getText().toString());
		assertTrue(!iconOnTheRight(list, 1));
	}
}
