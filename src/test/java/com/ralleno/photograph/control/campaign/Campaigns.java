/*
 * Helpers for the campaign screen tests: they query and change server data through
 * TestSupport.post, open screens with Robolectric, fake touch gestures and step the main looper.
 * Every request body starts with the user id and token that auth() reads from the "Photograph"
 * preferences, so TestSupport.login must run first, as each test's setUp does after reset(). The
 * lookups keep no cache: position and promotion fetch the list again on every call. openList, row
 * and next are chained to walk from the list into a detail screen, while receives and handler let
 * a test watch messages queued for a screen's handler.
 */
package com.ralleno.photograph.control.campaign;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the campaign tests share: the stand-in's answers for the logged-in user, rows, flags. */
class Campaigns {

	/**
	 * Clears the global refresh flags in Constants, since static values set by an earlier test in
	 * the same JVM would otherwise carry into the next one.
	 */
	static void reset() {
		Constants.REFRESHING_ACTIVITY_LIST = false;
		Constants.REFRESHING_COMMENT_LIST = false;
	}

	/**
	 * Returns a JSON fragment without braces, so callers wrap it in "{...}". With no login stored
	 * it yields userId 0 and an empty token. The token is inserted as is, without escaping.
	 */
	private static String auth() {
		android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		return "\"userId\":" + p.getInt("userId", 0) + ",\"secrettoken\":\""
				+ p.getString("secrettoken", "") + "\"";
	}

	/** The promotions as the stand-in lists them for the logged-in user. */
	static JSONArray promotions() throws Exception {
		return TestSupport.post("http://api.photo-album.example/website/officalactivity/list",
				"{" + auth() + "}").getJSONArray("records");
	}

	/**
	 * Fetches the list twice, once inside position and once here, so the row index is only right
	 * if the server keeps the same order between the two calls.
	 */
	static JSONObject promotion(int id) throws Exception {
		return promotions().getJSONObject(position(id));
	}

	/** The promotion's row in the list. */
	static int position(int id) throws Exception {
		// Linear scan that returns the first row whose id matches.
		JSONArray all = promotions();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return i;
			}
		}
		// A missing id fails the test here instead of returning a sentinel such as -1.
		throw new AssertionError("no promotion " + id);
	}

	/**
	 * Returns the whole response, not just its records, so callers can also read totalCount. start
	 * and limit page through the comments, so (id, 0, 1) asks for only the first one.
	 */
	static JSONObject comments(int id, int start, int limit) throws Exception {
		return TestSupport.post("http://api.example/website/activitycommend/list", "{" + auth()
				+ ",\"id\":" + id + ",\"start\":" + start + ",\"limit\":" + limit + "}");
	}

	/**
	 * content goes into the JSON body unescaped, so it must not contain quotes or backslashes.
	 */
	static void comment(int id, String content) throws Exception {
		TestSupport.post("https://api.example/website/activity/commend", "{" + auth() + ",\"id\":"
				+ id + ",\"content\":\"" + content + "\"}");
	}

	/** The promotion list, shown and loaded. */
	static ActivityController<CampaignListActivity> openList() {
		final ActivityController<CampaignListActivity> c = Robolectric
				.buildActivity(CampaignListActivity.class).setup();
		// setup() runs create, start and resume, but the rows load asynchronously, so this waits
		// until the ListView has laid out at least one child.
		TestSupport.waitUntil("the promotions", () -> list(c.get()).getChildCount() > 0);
		return c;
	}

	/** The screen this one started last, created and shown as Android would, with its controller. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// Robolectric removes the intent from the queue as it returns it, so a second call gets
		// the screen started after this one, or null.
		android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		// Comparing class names fails the test when a click opened some other screen than the one
		// expected.
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** A drag up, past the threshold, at the end of the scrolled content. */
	static void pullUp(PullToRefreshScrollView pull) {
		ScrollView content = pull.getRefreshableView();
		// Scrolls to the content's full height so the scroll view sits at its end. Only there does
		// the pull-to-refresh view take an upward drag as a pull from the bottom.
		content.scrollTo(0, content.getChildAt(0).getHeight());
		// Drags from y 400 to y 150, which is 250 pixels upward.
		drag(pull, 0, 400, 0, 150);
	}

	/** A finger drag across a view, from (x0, y0) to (x1, y1). */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four evenly spaced moves. For y0 = 400 and y1 = 150 they land at 337.5, 275, 212.5 and
		// 150, at times t+20 to t+80, and the finger lifts at t+100.
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(com.ralleno.photograph.R.id.compaign_listview);
	}

	/** The row shown for a position, scrolled into view. */
	static View row(final ListView list, final int position) {
		// The predicate runs again on every poll. When the position is off screen it calls
		// setSelection and returns false, so the next poll checks again after the list has laid
		// itself out.
		TestSupport.waitUntil("row " + position, () -> {
			if (list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()) {
				return true;
			}
			list.setSelection(position);
			return false;
		});
		// Child indexes count from the first visible row, not from the start of the adapter, so
		// the position is offset by getFirstVisiblePosition().
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	static int drawable(ImageView v) {
		// Gives the resource id the shadowed drawable was built from, for comparison with
		// R.drawable ids. It only works when the image was set from a resource.
		return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper task by task until a message for the screen's handler is queued. */
	static boolean receives(BaseActivity a, int what) throws Exception {
		Handler h = handler(a);
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// Runs at most 200 tasks. It stops early with false once the looper is idle, because
		// nothing left on the queue could post the message then.
		for (int i = 0; i < 200 && !h.hasMessages(what); i++) {
			if (looper.isIdle()) {
				return false;
			}
			looper.runOneTask();
		}
		// Checked again after the loop, because the loop may also end by reaching 200 tasks.
		return h.hasMessages(what);
	}

	static Handler handler(BaseActivity a) throws Exception {
		// Reads the private field mHandler that BaseActivity declares, through reflection.
		// Renaming that field makes this throw NoSuchFieldException.
		java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		return (Handler) f.get(a);
	}
}
