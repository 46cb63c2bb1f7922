/*
 * Builds one customer and one studio on the configured chat server for each chat test, and tears
 * them down again. The constructor runs in a fixed order: reset the static chat state left by
 * earlier tests, log in over HTTP, register the customer on a SASL connection, then log in again
 * through initOffline and go available. After that it connects the studio as a second Smack
 * connection. Tests then start IMChatService and open ChatMineAcitivity, exchange Gson-encoded
 * IMMessage bodies through send and studioReceives, and inspect the chat list with shown, bubble
 * and isRight. close() releases the service, both connections and the DBManager singleton, so the
 * next test starts from nothing.
 */
package com.ralleno.photograph.xmpp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.xmpp.config.XMPPConfig;
import com.ralleno.photograph.xmpp.db.DBManager;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.ralleno.photograph.xmpp.service.IMChatService;
import com.ralleno.photograph.xmpp.utils.GlobalData;
import com.ralleno.photograph.xmpp.utils.TimeUtil;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A logged-in customer on the chat server, as the hub leaves one (registered in-band as
 * "&lt;userId&gt;customer"/"111111", logged in through XmppConnectionManager.initOffline, available),
 * and a studio played by a second Smack connection, "&lt;studioId&gt;studio".
 */
public class ChatFixture {

	/**
	 * Seeds the studio ids from the clock: whole seconds modulo 1000000, times 10. For example
	 * 1700000123456 ms gives 1700000123 s, which becomes 123 and then 1230, so the first fixture's
	 * studio is 1231; later fixtures in the same JVM get 1232, 1233 and so on.
	 */
	private static final AtomicInteger STUDIO = new AtomicInteger(
			(int) (System.currentTimeMillis() / 1000 % 1000000) * 10);

	public final Application app = RuntimeEnvironment.getApplication();
	public int userId;
	public int studioId;
	public String studioName = "光影影楼";
	public XMPPConnection studio;
	/** Bodies the studio received. */
	public final BlockingQueue<String> studioInbox = new LinkedBlockingQueue<String>();
	private ServiceController<IMChatService> service;

	public ChatFixture() throws Exception {
		// This runs before anything else, so a connection, MessageManager or flag left by an
		// earlier test in the same JVM cannot leak into this one.
		resetStatics();
		// the device's media: every source plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// the device has its SD card; the folders are those the splash screen makes at start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		com.ralleno.photograph.common.utils.FileUtils.init();
		// The login's userId becomes the customer's chat name, "<userId>customer".
		userId = TestSupport.login();
		studioId = STUDIO.incrementAndGet();
		XMPPConfig config = appConfig();
		String user = userId + "customer";

		// as the hub: register with SASL on, then log in offline-style and go available
		XmppConnectionManager.getInstance().init(config);
		XMPPConnection reg = XmppConnectionManager.getInstance().getConnection();
		reg.connect();
		// Registration happens on the SASL connection, which is then dropped so initOffline can
		// build the connection used for the rest of the test.
		register(reg, user);
		XmppConnectionManager.getInstance().disconnect();
		// The same username and password the login below uses are saved under "xmpp_setting";
		// commit writes them synchronously before anything reads them.
		app.getSharedPreferences("xmpp_setting", Context.MODE_PRIVATE).edit()
				.putString("username", user).putString("password", "111111").commit();
		XmppConnectionManager.getInstance().initOffline(config);
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		conn.connect();
		conn.login(user, "111111");
		// The available presence is sent after the login, and the studio's chat messages to this
		// user are then expected to arrive.
		conn.sendPacket(new Presence(Presence.Type.available));

		studio = connectStudio(studioId);
		// Only chat-type messages are collected, and only their bodies; presence and other packets
		// never reach studioInbox.
		studio.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				studioInbox.add(((Message) packet).getBody());
			}
		}, new MessageTypeFilter(Message.Type.chat));
	}

	/** A studio's own chat client, registered and logged in as "&lt;id&gt;studio". */
	public XMPPConnection connectStudio(int id) throws XMPPException {
		XMPPConfig config = appConfig();
		ConnectionConfiguration studioConfig = new ConnectionConfiguration(config.getXmppHost(),
				config.getXmppPort(), config.getXmppServiceName());
		// Unlike the customer, the studio connects with SASL off, then registers and logs in on
		// this same connection.
		studioConfig.setSASLAuthenticationEnabled(false);
		XMPPConnection conn = new XMPPConnection(studioConfig);
		conn.connect();
		register(conn, id + "studio");
		conn.login(id + "studio", "111111");
		return conn;
	}

	/** The app's own settings, as BaseActivity.getXmppConfig reads them. */
	public XMPPConfig appConfig() {
		XMPPConfig config = new XMPPConfig();
		config.setXmppHost(app.getString(R.string.xmpp_host));
		config.setXmppPort(app.getResources().getInteger(R.integer.xmpp_port));
		config.setXmppServiceName(app.getString(R.string.xmpp_service_name));
		return config;
	}

	private static void register(XMPPConnection conn, String user) throws XMPPException {
		try {
			// Every account uses the password "111111", so an account left from an earlier run can
			// still log in.
			new AccountManager(conn).createAccount(user, "111111");
		} catch (XMPPException e) {
			// A "conflict" error means the account already exists and is accepted; an error with
			// no XMPPError, or any other condition, is rethrown.
			if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition())) {
				throw e;
			}
		}
	}

	/** Static state of the chat that lives on between tests in one JVM. */
	private static void resetStatics() throws Exception {
		XmppConnectionManager.getInstance().disconnect();
		// Nulling the private messageManager singleton makes the next MessageManager.getInstance
		// build a new one for this test's application.
		Field instanceField = MessageManager.class.getDeclaredField("messageManager");
		instanceField.setAccessible(true);
		instanceField.set(null, null);
		GlobalData.mMediaPlayerTalkList.clear();
		// These statics are set to fixed start values so each test begins with the same chat
		// flags, chat id and pending order.
		Constants.ISChatMineActity = true;
		Constants.CHAT_ID = -1;
		Constants.ISCHATINGWITH = null;
		IMChatService.msgType = 0;
		IMChatService.orderNum = null;
	}

	/** IMChatService, started as BaseActivity.startXService starts it after the login. */
	public IMChatService startService() {
		// create() runs onCreate and startCommand(0, 1) delivers one start with no flags and start
		// id 1; the controller is kept so close() can destroy it.
		service = Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
		return service.get();
	}

	/** The chat as the studio detail screen opens it. */
	public ActivityController<ChatMineAcitivity> openChat() {
		// The extras are studioId, studioName and an empty studioLogo; tests that pass only
		// studioId build their own intent.
		Intent intent = new Intent(app, ChatMineAcitivity.class).putExtra("studioId", studioId)
				.putExtra("studioName", studioName).putExtra("studioLogo", "");
		return Robolectric.buildActivity(ChatMineAcitivity.class, intent).setup();
	}

	/** Sends what a studio's client sends: the Gson JSON of an IMMessage. */
	public void studioSends(int type, String content, String lat, String lon) throws Exception {
		send(studio, studioId, type, content, lat, lon);
	}

	public void send(XMPPConnection studio, int studioId, int type, String content, String lat, String lon) throws Exception {
		IMMessage msg = new IMMessage();
		// From and to are bare ids, with no "customer" or "studio" suffix and no domain.
		msg.setMessageFrom(String.valueOf(studioId));
		msg.setMessageTo(String.valueOf(userId));
		msg.setMessageContent(content);
		msg.setMessageType(type);
		msg.setMessageDate(TimeUtil.getTime(System.currentTimeMillis()));
		msg.setMessageLat(lat);
		msg.setMessageLon(lon);
		// The recipient JID is "<userId>customer@" plus the service name from the app's resources;
		// the chat is created with no listener, since replies reach studioInbox through the packet
		// listener.
		studio.getChatManager().createChat(userId + "customer@" + app.getString(R.string.xmpp_service_name), null)
				.sendMessage(new Gson().toJson(msg));
	}

	/** The next body the studio receives, as an IMMessage; null after 10 s. */
	public IMMessage studioReceives() throws Exception {
		// This waits up to 10 s for one body and returns null when none arrived; otherwise Gson
		// parses the body back into an IMMessage.
		String body = studioInbox.poll(10, TimeUnit.SECONDS);
		return body == null ? null : new Gson().fromJson(body, IMMessage.class);
	}

	public void close() {
		// Each piece is released only if it was created, so close() also works for tests that
		// never started the service.
		if (service != null) {
			service.destroy();
		}
		if (studio != null) {
			studio.disconnect();
		}
		XmppConnectionManager.getInstance().disconnect();
		try {
			// this test's database goes with it
			Field field = DBManager.class.getDeclaredField("dBManager");
			field.setAccessible(true);
			Field helper = DBManager.class.getDeclaredField("mHelper");
			helper.setAccessible(true);
			((SQLiteOpenHelper) helper.get(field.get(null))).close();
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown content bubble with this text, or null. */
	public static TextView bubble(Activity chat, String text) {
		// The first shown content view whose text equals the given text wins, in the same
		// top-to-bottom order as shown().
		for (View content : shown(chat, R.id.chat_item_content)) {
			if (text.equals(((TextView) content).getText().toString())) {
				return (TextView) content;
			}
		}
		return null;
	}

	/** The shown views with this id in the chat list's rows, top to bottom. */
	public static List<View> shown(Activity chat, int id) {
		ListView list = (ListView) chat.findViewById(R.id.chatList);
		List<View> out = new ArrayList<View>();
		// Only rows the ListView currently has as children are searched, so rows scrolled out of
		// view are not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// A row layout can hold a view with this id that is hidden for its message type;
			// isShown leaves those views out.
			if (view != null && view.isShown()) {
				out.add(view);
			}
		}
		return out;
	}

	/** Whether the row holding this view is a right (own) row. */
	public static boolean isRight(View view) {
		View row = view;
		// The row is the ancestor whose own parent is the ListView itself.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		// Only right (own) rows contain a voice_bg view, so its presence decides the side.
		return row.findViewById(R.id.voice_bg) != null;
	}
}
