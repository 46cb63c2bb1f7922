/*
 * Tests the personal centre screen, opened through open() with newCommentFlag and newZanFlag as
 * extras. The main test logs in and renames the user on the server with the session token kept in
 * the Photograph preferences. It checks the loaded name, the zero counts, that the name is saved
 * to preferences, that the flags drive the two dots, and which screen or extras each row starts.
 * Other tests cover the flags the other way round, sharing through the share panel, and the error
 * toast when the stored token no longer works.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CenterMineActivityTest {

	/**
	 * A flag of 1 shows the matching dot and 0 hides it, as the two dot tests check.
	 */
	private static CenterMineActivity open(int newCommentFlag, int newZanFlag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterMineActivity.class)
				.putExtra("newCommentFlag", newCommentFlag).putExtra("newZanFlag", newZanFlag);
		return Robolectric.buildActivity(CenterMineActivity.class, intent).setup().get();
	}

	private static String text(CenterMineActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a row and returns the screen it started. */
	private static Intent tap(CenterMineActivity a, int id) {
		a.findViewById(id).performClick();
		// The started intent is read right after the click, so each row is checked against the
		// screen that this row started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsTheProfileAndItsCountsAndEachRowOpensItsScreen() throws Exception {
		int userId = TestSupport.login();
		// The token stored by login is read back so that the profile update below is accepted for
		// this user.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE)
				.getString("secrettoken", "");
		// The name is changed on the server before the screen opens, so the name shown must come
		// from the loaded profile.
		TestSupport.post("https://api.photo.example/website/updateUserInfoNoFile/userinfoNofile",
				"{\"userId\":" + userId + ",\"secrettoken\":\"" + token + "\",\"username\":\"小周\"}");

		final CenterMineActivity a = open(1, 0);
		TestSupport.waitUntil("the profile", () -> "小周".equals(text(a, R.id.MyName)));
		// A fresh user has nothing yet, so all four counts read 0.
		assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(text(a, R.id.photoes),
				text(a, R.id.pictures), text(a, R.id.chats), text(a, R.id.zans)));
		assertEquals("小周", RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE).getString("username", null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.Commentpoint).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.Zanpoint).getVisibility());

		assertEquals(PersonInfo.class.getName(), tap(a, R.id.MyIcon).getComponent().getClassName());
		// Three different rows all open my albums.
		for (int id : new int[] { R.id.albumsRel, R.id.pictureRel, R.id.photoAlbum }) {
			assertEquals(AlbumMyActivity.class.getName(), tap(a, id).getComponent().getClassName());
		}
		Intent comments = tap(a, R.id.chatRel);
		assertEquals(NewCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment and zan rows open the same screen and differ only by commentType, 5 and 7;
		// the fallback of 0 makes a missing extra fail.
		assertEquals(5, comments.getIntExtra("commentType", 0));
		assertEquals(7, tap(a, R.id.zanRel).getIntExtra("commentType", 0));
		assertEquals(FeedBackMineActivity.class.getName(), tap(a, R.id.feedback).getComponent().getClassName());
		assertEquals(SettingMineActivity.class.getName(), tap(a, R.id.setting).getComponent().getClassName());
		assertEquals(OrderMineActivity.class.getName(), tap(a, R.id.order).getComponent().getClassName());
		assertEquals(MyCollectActivity.class.getName(), tap(a, R.id.collect).getComponent().getClassName());
		// This row opens no screen and only shows a toast.
		a.findViewById(R.id.degreen).performClick();
		assertEquals("资料筹备中，敬请期待...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDotsFollowTheExtrasTheOtherWayRound() throws Exception {
		TestSupport.login();
		CenterMineActivity a = open(0, 1);
		assertEquals(View.GONE, a.findViewById(R.id.Commentpoint).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.Zanpoint).getVisibility());
	}

	@Test
	public void sharingTheAppGoesThroughTheShareService() throws Exception {
		TestSupport.login();
		CenterMineActivity a = open(0, 0);
		a.findViewById(R.id.share).performClick();
		TestSupport.waitUntil("the share panel", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 0 of the share panel is tapped, then the test waits for the success toast and looks
		// through the share code's log for the shared text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitUntil("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		boolean shared = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			// A single log line holding the share text is enough; the |= keeps the flag true once
			// it has been found.
			shared |= item.msg.contains("我正在使用拍.照客户端");
		}
		assertTrue(shared);
	}

	@Test
	public void aProfileThatCannotBeLoadedSaysSo() throws Exception {
		TestSupport.login();
		RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE).edit()
				.putString("secrettoken", "stale").commit();
		open(0, 0);
		TestSupport.waitUntil("the failure", () -> "无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
	}
}
