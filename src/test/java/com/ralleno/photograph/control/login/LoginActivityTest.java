/*
 * Drives the login screen. account creates a user through the register endpoint over HTTP, open
 * builds the activity, and type fills the phone and password fields and taps login. The tests then
 * read the app's shared preferences, its toasts and the Intents it started. From these they check
 * what a successful login stores, what empty or wrong input leaves untouched, and which screen
 * each link opens. Each test asks TestSupport for a new phone number before registering it.
 */
package com.ralleno.photograph.control.login;

import static com.ralleno.photograph.control.login.WelcomeActivityTest.className;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.opened;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.FunctionEntranceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password, and the ways on to registering and a new password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** A new account at the stand-in, made through the app's register endpoint. */
	static JSONObject account(String phone, String password) throws Exception {
		// The phone and password are spliced into the JSON text as they are, so they must not
		// contain quotes or backslashes. The parsed reply is returned, and callers read userId and
		// secrettoken from it.
		return TestSupport.post("http://api.example/website/register/validate", "{\"mobile\":\""
				+ phone + "\",\"password\":\"" + password + "\",\"apptype\":1}");
	}

	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.first_login_phonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// performClick runs the click handler at once, so a refusal the screen makes by itself can
		// be read straight after. A server reply arrives later, and callers wait for it.
		login.findViewById(R.id.first_login_btn).performClick();
	}

	@Test
	public void logInSavesTheAccountAndOpensTheHub() throws Exception {
		String phone = TestSupport.newPhone();
		JSONObject account = account(phone, "secret1");
		LoginActivity login = open();

		type(login, phone, "secret1");

		// opened polls for the started Intent, since the login reply comes back asynchronously.
		assertEquals(FunctionEntranceActivity.class.getName(), className(opened(login)));
		assertTrue(login.isFinishing());
		// The default of -1 makes a missing userId fail the comparison instead of matching some
		// stored id.
		assertEquals(account.getInt("userId"), prefs().getInt("userId", -1));
		assertEquals(phone, prefs().getString("phoneNumber", null));
		assertEquals("secret1", prefs().getString("password", null));
		String token = prefs().getString("secrettoken", null);
		// The kept token is 32 characters long and differs from the one the register reply gave,
		// so it is the token issued by this login and not the earlier one.
		assertEquals(32, token.length());
		assertNotEquals(account.getString("secrettoken"), token);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		String phone = TestSupport.newPhone();
		account(phone, "secret1");
		LoginActivity login = open();

		// Each refusal is read from the latest toast. The two empty-field refusals appear as soon
		// as the click returns; the wrong password needs the server's answer, hence the wait.
		type(login, "", "secret1");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, phone, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, phone, "secret2");
		TestSupport.waitUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// After all three refusals nothing was started and no token was stored. The login button
		// is enabled again, so the user can retry.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(prefs().getString("secrettoken", null));
		assertTrue(login.findViewById(R.id.first_login_btn).isEnabled());
		assertFalse(login.isFinishing());
	}

	@Test
	public void leadsToRegisteringAndToANewPassword() {
		LoginActivity login = open();

		login.findViewById(R.id.first_login_reg_btn).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.login_forget_password_text).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();

		// Both links open RegisterActivity, and only the isForgetPass extra tells them apart. Each
		// default passed to getBooleanExtra is the opposite of the expected value, so a missing
		// extra fails the assert.
		assertEquals(RegisterActivity.class.getName(), className(register));
		assertFalse(register.getBooleanExtra("isForgetPass", true));
		assertEquals(RegisterActivity.class.getName(), className(forgot));
		assertTrue(forgot.getBooleanExtra("isForgetPass", false));
	}
}
