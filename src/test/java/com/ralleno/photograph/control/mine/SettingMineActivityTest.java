/*
 * Covers the settings screen: the cache size and version labels, clearing the image cache behind a
 * confirmation dialog, and logging out. It also checks the update check against a stub release
 * service. tearDown disconnects the shared XmppConnectionManager singleton and posts an empty
 * release to the stub. That way neither a chat connection nor a newer version carries into the
 * next test.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.UploadFileUitls;
import com.ralleno.photograph.control.login.LoginActivity;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.ralleno.photograph.xmpp.service.IMChatService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingMineActivityTest {

	@After
	public void tearDown() throws Exception {
		XmppConnectionManager.getInstance().disconnect();
		TestSupport.post("http://update.example/stub/release", "{}");
	}

	private static String text(SettingMineActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.common_msg_dialog_yes).performClick();
	}

	@Test
	public void showsTheCacheSizeAndVersionAndClearsTheCacheOnlyAfterConfirming() throws Exception {
		TestSupport.login();
		File cached = new File(Constants.BASE_CACHE_IMAGE_PATH, "a/b.jpg");
		cached.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			// A file of 1536 * 1024 bytes is 1.5 * 1024 * 1024, shown with one decimal as 1.5MB.
			// setLength makes it that size without writing data.
			f.setLength(1536 * 1024);
		}
		SettingMineActivity a = Robolectric.setupActivity(SettingMineActivity.class);
		assertEquals("1.5MB", text(a, R.id.cache_size));
		assertEquals("当前版本:1.0", text(a, R.id.version));

		a.findViewById(R.id.cache_clean).performClick();
		// The first tap only opens the dialog, and the file stays until yes is clicked.
		assertTrue(cached.exists());
		confirm();
		assertEquals("0.0MB", text(a, R.id.cache_size));
		assertFalse(cached.exists());
		// Clearing empties the cache directory itself, including the subfolder, not only the files
		// in it.
		assertEquals(0, new File(Constants.BASE_CACHE_IMAGE_PATH).list().length);
	}

	@Test
	public void loggingOutClearsTheLoginLeavesTheChatAndOpensLogin() throws Exception {
		int userId = TestSupport.login();
		SettingMineActivity a = Robolectric.setupActivity(SettingMineActivity.class);
		// The chat is connected with the screen's own XMPP configuration. A new account is created
		// under a name built from the user id and System.nanoTime, so each run gets a new name.
		XmppConnectionManager.getInstance().init(a.getXmppConfig());
		XMPPConnection chat = XmppConnectionManager.getInstance().getConnection();
		chat.connect();
		String name = userId + "customer" + System.nanoTime();
		chat.getAccountManager().createAccount(name, "111111");
		chat.login(name, "111111");
		final List<Presence> sent = new CopyOnWriteArrayList<Presence>();
		// The listener may run on another thread than the waiting test, hence a
		// CopyOnWriteArrayList.
		chat.addPacketSendingListener(p -> sent.add((Presence) p), new PacketTypeFilter(Presence.class));

		a.findViewById(R.id.exit).performClick();
		confirm();
		TestSupport.waitUntil("leaving the chat", () -> !sent.isEmpty());
		// The first presence sent when logging out is unavailable.
		assertEquals(Presence.Type.unavailable, sent.get(0).getType());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(IMChatService.class.getName(), stopped.getComponent().getClassName());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		// Logging out removes the login keys. isFirstTime is kept as false rather than removed,
		// since its default here is true.
		assertFalse(prefs.contains("userId") || prefs.contains("secrettoken") || prefs.contains("password"));
		assertFalse(prefs.getBoolean("isFirstTime", true));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	// The update check asks GET /website/visioncheck/<version>/1, which the log-in area serves.

	@Test
	public void theUpdateCheckSaysWhenNothingIsNewer() throws Exception {
		SettingMineActivity a = Robolectric.setupActivity(SettingMineActivity.class);
		a.findViewById(R.id.check_version).performClick();
		// String.valueOf turns a missing toast into the text null, so the check can run before any
		// toast exists.
		TestSupport.waitUntil("the answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已是最新版本"));
	}

	@Test
	public void theUpdateCheckOffersTheDownloadWhenThereIsANewerVersion() throws Exception {
		File apk = File.createTempFile("photograph", ".apk");
		// Publishes version 1.1 with an empty temporary apk, then sets the installed versionName
		// to 0.1. Both must be in place before the activity starts, since the version label is
		// already read by the next assertion.
		UploadFileUitls.upload(apk.getPath(), "http://update.example/stub/release",
				"{\"version\":\"1.1\"}");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ralleno.photograph").versionName = "0.1";
		SettingMineActivity a = Robolectric.setupActivity(SettingMineActivity.class);
		assertEquals("当前版本:0.1", text(a, R.id.version));
		a.findViewById(R.id.check_version).performClick();
		// Only a showing dialog that has the message view counts, so no other latest dialog ends
		// the wait.
		TestSupport.waitUntil("the offer", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_msg) != null);
		String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_msg))
				.getText().toString();
		// The offer must contain a dotted version number such as 1.1.
		assertTrue(offer, offer.matches("是否更新到新版本：\\d+(\\.\\d+)+？"));
	}
}
