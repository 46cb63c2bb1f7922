/*
 * Launches WelcomeActivity with the launcher Intent and follows where it routes. It goes to the
 * guide on the first run and to login afterwards. It goes straight to the hub when saved
 * credentials log in again, back to login when they are refused, and to a network-settings dialog
 * when there is no connection. The helpers prefs, opened and className are shared with the other
 * login tests, which read the same preferences file and started Intents the same way.
 */
package com.ralleno.photograph.control.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.FunctionEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up routing: version check, guide, login, silent login, no network. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	static SharedPreferences prefs() {
		// This is the app's preferences file. Tests read it to see what a login stored and write
		// to it to set up a start state.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
	}

	/** Launches the app as Android does. */
	static WelcomeActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
	}

	/** The next screen the activity opens, after waiting for it. */
	static Intent opened(final Activity activity) {
		// Polls because routing and logins finish asynchronously. peek leaves the Intent queued,
		// so the get that follows can take it and return it.
		TestSupport.waitUntil("a screen opened from " + activity,
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static String className(Intent intent) {
		// An Intent with no component, such as the settings action, is named by its action
		// instead.
		return intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsTheLogin() {
		// the stand-in names the app's own version as the latest: no update is offered
		assertEquals(GuideActivity.class.getName(), className(opened(launch())));
		// Both launches share the same preferences within the test, so what the first run leaves
		// behind sends the second run to login.
		assertEquals(LoginActivity.class.getName(), className(opened(launch())));
	}

	@Test
	public void savedTokenLogsInSilentlyAndOpensTheHub() throws Exception {
		TestSupport.login();
		// The token is read before the launch so the one the silent login stores can be told apart
		// from it.
		String oldToken = prefs().getString("secrettoken", null);

		assertEquals(FunctionEntranceActivity.class.getName(), className(opened(launch())));
		// the token the server gave at this login is the one kept
		assertNotEquals(oldToken, prefs().getString("secrettoken", null));
	}

	@Test
	public void refusedSilentLoginShowsTheReasonAndOpensLogin() throws Exception {
		TestSupport.login();
		// Changing only the saved password makes the silent login fail at the server while the
		// rest of the saved account stays in place.
		prefs().edit().putString("password", "changed-elsewhere").commit();

		assertEquals(LoginActivity.class.getName(), className(opened(launch())));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkOffersTheSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the no-connection case is set up before the launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = launch();

		TestSupport.waitUntil("the no-network dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView())
				.contains("检测到当前网络不可用，是否设置网络连接?"));
		// Yes in the dialog opens the system settings and finishes the welcome screen.
		dialog.findViewById(R.id.common_msg_dialog_yes).performClick();
		assertEquals("android.settings.SETTINGS", className(opened(welcome)));
		assertTrue(welcome.isFinishing());
	}
}
