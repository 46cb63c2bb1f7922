/*
 * Helpers shared by the Robolectric tests. They poll the paused main looper until a condition
 * holds or for a set real time, register a fresh user over HTTP and store the login where the app
 * reads it, follow the activity an activity started last, and list the visible texts of a view
 * tree. waitUntil and settle both step the main looper in 50 ms slices and sleep 20 ms of real
 * time between slices, so results that other threads post to the main thread have time to arrive.
 * login() builds on newPhone() and post(), and it must run before any activity that reads the
 * saved login is built.
 */
package com.ralleno.photograph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting on the main looper, and calls to the backend stand-in. */
public class TestSupport {

	/**
	 * Unseeded, so the numbers differ between calls and between runs.
	 */
	private static final Random RANDOM = new Random();

	/** Runs the main looper, advancing its clock, until the condition holds. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		// The 20 second deadline is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				// A condition that throws counts as not yet true, for example because an adapter
				// is still null. A condition that keeps throwing therefore ends only at the
				// timeout.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			// The deadline is checked after the condition, so a condition that becomes true in the
			// last slice still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets a hub's chat register and login run to their end, so that they land in no later test. */
	public static void chatLoggedIn() {
		waitUntil("the chat login", () -> XmppConnectionManager.getInstance().isAuthenticated());
		// The short settle after authentication lets the main thread handle what the login posted
		// back.
		settle(200);
	}

	/** Runs the main looper for a while of real time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the looper clock 50 ms while about 20 ms of real time goes by, so
			// delayed messages fire sooner than they would in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A phone number that the stand-in has not seen, but by a one in a billion chance. */
	public static String newPhone() {
		// The result is always 11 digits: "13" and then the random value padded to nine digits, so
		// 42 gives 13000000042.
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	/** POSTs JSON to the backend stand-in, as the app does. */
	public static JSONObject post(String url, String json) throws Exception {
		// A reply that is not a JSON object makes the constructor throw, and the test fails.
		return new JSONObject(HttpUtils.getHttpString(url, json));
	}

	/**
	 * Registers a new user at the backend stand-in and saves the login as the app does after
	 * logging in. Returns the user's id.
	 */
	public static int login() throws Exception {
		String phone = newPhone();
		JSONObject reply = post("http://api.example/website/register/validate",
				"{\"mobile\":\"" + phone + "\",\"password\":\"123456\",\"apptype\":1}");
		// getInt and getString throw if the reply lacks userId or secrettoken, so a failed
		// registration stops the test here.
		int userId = reply.getInt("userId");
		// commit() writes synchronously, so the login is stored before the caller builds an
		// activity that reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE).edit()
				.putInt("userId", userId).putString("secrettoken", reply.getString("secrettoken"))
				.putString("phoneNumber", phone).putString("password", "123456").commit();
		return userId;
	}

	/** The activity that this one started last, created and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Robolectric takes the intent off the started-activity queue, so each call returns the
		// next intent.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from);
		}
		// The class comes from the intent's component, so an implicit intent with no component
		// throws here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the shown TextViews (buttons and edits too), in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so its children are skipped as well.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are left out, so an empty edit field adds nothing to the list.
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		// Depth-first, with a parent before its children, which gives layout order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
