/*
 * Drives RegisterActivity through its three stages: phone, SMS code and password. This is done
 * both for a new account and, with isForgetPass set, for a new password. The helpers fill a field
 * and tap the stage's button. askForCode reads the code from the log entries tagged SMSSDK and
 * waits until the code stage is visible before returning it. Tests chain askForCode, submitCode
 * and submitPasswords in that order, since each stage's views show only after the previous one
 * succeeds.
 */
package com.ralleno.photograph.control.login;

import static com.ralleno.photograph.control.login.LoginActivityTest.account;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.className;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.opened;
import static com.ralleno.photograph.control.login.WelcomeActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.FunctionEntranceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registering by phone and SMS code, and setting a new password the same way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	static RegisterActivity open(boolean forgotPassword) {
		// The mode travels in the launch Intent under the same extra that LoginActivity's two
		// links set.
		Intent intent = new Intent().putExtra("isForgetPass", forgotPassword);
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	static void type(RegisterActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static boolean shown(RegisterActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Enters the phone and asks for a code; returns the code the SMS stand-in sent. */
	static String askForCode(RegisterActivity screen, String phone) {
		type(screen, R.id.register_phonenumber, phone);
		screen.findViewById(R.id.register_get_identify).performClick();
		// The code is awaited first and the code stage second. That way the returned code belongs
		// to this phone, and the code field is showing when the caller types into it.
		TestSupport.waitUntil("the SMS to " + phone, () -> sentCode(phone) != null);
		TestSupport.waitUntil("the code page", () -> shown(screen, R.id.register_code_layout));
		return sentCode(phone);
	}

	/** The last code in the SMS stand-in's log for this phone, or null. */
	static String sentCode(String phone) {
		String code = null;
		// Only a six-digit code that follows this exact phone matches, so log lines for other
		// numbers are ignored.
		Pattern sms = Pattern.compile("SMS to \\+86 " + phone + ": 验证码 (\\d{6})");
		// Every match overwrites code, so when several codes were sent the newest one is returned;
		// with no match the result stays null.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			Matcher m = sms.matcher(item.msg);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	static void submitCode(RegisterActivity screen, String code) {
		type(screen, R.id.register_login_code, code);
		// The button under this id submits the typed code; its label is checked in
		// aWrongCodeIsRefused.
		screen.findViewById(R.id.register_reget_code_btn).performClick();
	}

	static void submitPasswords(RegisterActivity screen, String first, String second) {
		type(screen, R.id.password_first_et, first);
		type(screen, R.id.password_second_et, second);
		screen.findViewById(R.id.password_next_btn).performClick();
	}

	@Test
	public void registerCreatesTheAccountSavesItAndOpensTheHub() throws Exception {
		String phone = TestSupport.newPhone();
		RegisterActivity screen = open(false);

		submitCode(screen, askForCode(screen, phone));
		TestSupport.waitUntil("the password page", () -> shown(screen, R.id.register_password_layout));
		// A mismatch is refused at once with a toast and leaves the password stage in place for
		// the second, matching try.
		submitPasswords(screen, "secret1", "secret2");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		submitPasswords(screen, "secret1", "secret1");

		assertEquals(FunctionEntranceActivity.class.getName(), className(opened(screen)));
		// A fresh login over HTTP gets the server's userId for the new account, which is compared
		// with what the app saved.
		JSONObject login = TestSupport.post("http://api.photoapp.example/website/user/login",
				"{\"mobile\":\"" + phone + "\",\"password\":\"secret1\",\"apptype\":1}");
		assertEquals(login.getInt("userId"), prefs().getInt("userId", -1));
		assertEquals(phone, prefs().getString("phoneNumber", null));
		assertEquals("secret1", prefs().getString("password", null));
		assertEquals(32, prefs().getString("secrettoken", "").length());
	}

	@Test
	public void aWrongCodeIsRefused() {
		String phone = TestSupport.newPhone();
		RegisterActivity screen = open(false);
		String code = askForCode(screen, phone);

		// Picks a six-digit code different from the one sent: 000000, unless that was the sent
		// code, then 000001.
		submitCode(screen, code.equals("000000") ? "000001" : "000000");

		TestSupport.waitUntil("the refusal", () -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the password stage stays hidden, and the code stage's button is usable
		// again with its usual label.
		assertFalse(shown(screen, R.id.register_password_layout));
		Button next = (Button) screen.findViewById(R.id.register_reget_code_btn);
		assertTrue(next.isEnabled());
		assertEquals("下一步", next.getText().toString());
	}

	@Test
	public void theResendWaitsAMinuteAndBackStepsBackOneStage() {
		RegisterActivity screen = open(false);
		askForCode(screen, TestSupport.newPhone());
		Button resend = (Button) screen.findViewById(R.id.timedown_text);
		// While the countdown runs, the resend control shows whole seconds followed by s, for
		// example 59s, and takes no clicks.
		assertTrue(resend.getText().toString().matches("\\d+s"));
		assertFalse(resend.isClickable());

		// Back from the code stage returns to the phone stage with the request button's label
		// reset. Back from the phone stage finishes the activity.
		screen.onBackPressed();
		assertTrue(shown(screen, R.id.register_phone_layout));
		assertEquals("获取验证码", ((Button) screen.findViewById(R.id.register_get_identify)).getText().toString());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aTakenPhoneIsRefused() throws Exception {
		String phone = TestSupport.newPhone();
		// The phone is registered first, so in register mode asking for a code with it must be
		// refused before any SMS is logged.
		account(phone, "secret1");
		RegisterActivity screen = open(false);

		type(screen, R.id.register_phonenumber, phone);
		screen.findViewById(R.id.register_get_identify).performClick();

		TestSupport.waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(screen, R.id.register_phone_layout));
		assertFalse(shown(screen, R.id.register_code_layout));
		// A null from sentCode means no code was logged for this phone at all.
		assertEquals(null, sentCode(phone));
	}

	@Test
	public void aNewPasswordIsSetAndLogsIn() throws Exception {
		String phone = TestSupport.newPhone();
		account(phone, "old-secret");
		RegisterActivity screen = open(true);
		// The title shows the forgot-password mode chosen by the extra passed to open(true).
		assertEquals("找回密码", ((TextView) screen.findViewById(R.id.common_title_txt)).getText().toString());

		submitCode(screen, askForCode(screen, phone));
		TestSupport.waitUntil("the password page", () -> shown(screen, R.id.register_password_layout));
		submitPasswords(screen, "new-secret", "new-secret");

		// The activity finishes itself once the reset succeeds. The new password is then proven by
		// a real login through LoginActivityTest's helpers.
		TestSupport.waitUntil("the reset", screen::isFinishing);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = LoginActivityTest.open();
		LoginActivityTest.type(login, phone, "new-secret");
		assertEquals(FunctionEntranceActivity.class.getName(), className(opened(login)));
	}

	@Test
	public void anUnregisteredPhoneGetsNoNewPassword() {
		String phone = TestSupport.newPhone();
		RegisterActivity screen = open(true);

		type(screen, R.id.register_phonenumber, phone);
		screen.findViewById(R.id.register_get_identify).performClick();

		// This is the mirror of aTakenPhoneIsRefused: in forgot-password mode an unknown phone is
		// refused and no code is logged.
		TestSupport.waitUntil("the refusal", () -> "您还未注册，请先注册！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(screen, R.id.register_code_layout));
		assertEquals(null, sentCode(phone));
	}
}
