/*
 * Drives the password change screen under Robolectric against the real login and profile
 * endpoints. Each test logs in through TestSupport, fills the three fields and taps submit. It
 * then checks the toast, the app's shared preferences and whether the server accepts the old or
 * the new password. One test follows a successful change. The other goes through the local
 * refusals in order, then a refusal that only the server gives.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

	/**
	 * The app's preferences file. It holds the login state the screen and TestSupport read and
	 * write: phone number, user id, token and saved password.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
	}

	/**
	 * Sets all three fields before clicking, so each call overwrites whatever the previous submit
	 * left. The refusal tests read the toast right after the click, so those checks run during the
	 * click itself.
	 */
	private static void submit(PasswordChange a, String old, String fresh, String again) {
		((EditText) a.findViewById(R.id.passwordOld)).setText(old);
		((EditText) a.findViewById(R.id.passwordNew)).setText(fresh);
		((EditText) a.findViewById(R.id.passwordNewAgain)).setText(again);
		a.findViewById(R.id.submit).performClick();
	}

	/**
	 * Asks the login endpoint directly, outside the screen, whether the stored phone number and
	 * the given password are accepted, and returns only the reply's success flag.
	 */
	private static boolean login(String password) throws Exception {
		return TestSupport.post("http://api.example/website/user/login", "{\"mobile\":\""
				+ prefs().getString("phoneNumber", "") + "\",\"password\":\"" + password + "\"}")
				.getBoolean("success");
	}

	@Test
	public void theNewPasswordIsStoredAndLoggingInWithItWorks() throws Exception {
		TestSupport.login();
		// Kept to show that the change leaves a different token in the preferences than the one
		// login stored.
		String token = prefs().getString("secrettoken", "");
		final PasswordChange a = Robolectric.setupActivity(PasswordChange.class);
		submit(a, "123456", "abc789", "abc789");
		// The change is answered on another thread, and the screen finishing is the sign that the
		// reply has been handled.
		TestSupport.waitUntil("the change", () -> a.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("abc789", prefs().getString("password", null));
		assertNotEquals(token, prefs().getString("secrettoken", ""));
		// The profile query is made with the stored user id and the new token, so its success
		// shows the server accepts the new token.
		JSONObject profile = TestSupport.post("http://api.photo-app.example/website/queryUserinfoByMap/queryuserinfo",
				"{\"userId\":" + prefs().getInt("userId", -1) + ",\"secrettoken\":\""
						+ prefs().getString("secrettoken", "") + "\"}");
		assertTrue(profile.getBoolean("success"));
		assertTrue(login("abc789"));
		assertFalse(login("123456"));
	}

	@Test
	public void aWrongOldPasswordOrADifferentRepeatIsRefused() throws Exception {
		TestSupport.login();
		PasswordChange a = Robolectric.setupActivity(PasswordChange.class);
		submit(a, "", "abc789", "abc789");
		assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
		// The old password is compared with the saved one on the device, so this refusal appears
		// at once without a server call.
		submit(a, "000000", "abc789", "abc789");
		assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
		submit(a, "123456", "abc789", "abc788");
		assertEquals("新密码两次输入不同", ShadowToast.getTextOfLatestToast());
		// None of the three refused attempts reached the server, so the original password still
		// logs in.
		assertTrue(login("123456"));

		// the saved password is stale: the server holds another one and refuses
		prefs().edit().putString("password", "000000").commit();
		submit(a, "000000", "abc789", "abc789");
		TestSupport.waitUntil("the refusal", () -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast())
				&& ShadowToast.shownToastCount() == 4);
		// A refused change keeps the screen open, and the real password is untouched.
		assertFalse(a.isFinishing());
		assertTrue(login("123456"));
	}
}
