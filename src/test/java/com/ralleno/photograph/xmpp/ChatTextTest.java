/*
 * Exercises the text side of ChatMineAcitivity against a live server through ChatFixture. It
 * covers the history and welcome line on opening, sending text that contains emoji codes, and the
 * studio's reply. It also covers the emoji panel's delete key, refused blank input, sending while
 * offline, and a chat brought back after another studio's chat. Messages are checked in three
 * places: what the studio received, what MessageManager stored under the studio id, and which side
 * the bubble shows on. The last test calls MessageManager alone to clear both directions of a
 * conversation.
 */
package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Text and emoji: history, welcome line, sending with emoji, the studio's reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

	private ChatFixture f;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	@Test
	public void sendsTextWithEmojiAndShowsTheReply() throws Exception {
		IMMessage old = new IMMessage();
		old.setMessageFrom(String.valueOf(f.studioId));
		old.setMessageTo(String.valueOf(f.userId));
		old.setMessageContent("上次聊到的套系");
		old.setMessageType(0);
		old.setMessageDate("2015-03-08 14:05:09");
		// The message is saved before the service starts and the chat opens, so it appears as
		// history rather than as a new arrival.
		MessageManager.getInstance(f.app).saveIMMessage(old);
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		TestSupport.settle(300);
		List<String> shown = TestSupport.texts(chat.findViewById(R.id.chatList));
		assertEquals("光影影楼", ((TextView) chat.findViewById(R.id.studioTitle)).getText().toString());
		// The welcome line is "欢迎光临 " followed by the studio name, and it is shown alongside the
		// history.
		assertTrue(shown.toString(), shown.contains("上次聊到的套系") && shown.contains("欢迎光临 光影影楼"));

		EditText edit = (EditText) chat.findViewById(R.id.chatEdit);
		edit.setText("你好");
		chat.findViewById(R.id.from_face_send).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.friend_detail_face_ll).getVisibility());
		TestSupport.settle(100);
		// The first child of the face container is the first page of emoji, as a GridView.
		GridView page = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.friend_detail_face_container)).getChildAt(0);
		page.performItemClick(null, 0, 0);
		// Item 0 inserts the code "[f000]" at the cursor, which is at the end of "你好".
		assertEquals("你好[f000]", edit.getText().toString());
		chat.findViewById(R.id.send_btn).performClick();
		TestSupport.settle(300);

		IMMessage sent = f.studioReceives();
		assertEquals("你好[f000]", sent.getMessageContent());
		assertEquals(String.valueOf(f.userId), sent.getMessageFrom());
		assertEquals(String.valueOf(f.studioId), sent.getMessageTo());
		assertEquals(0, sent.getMessageType());
		// The input is cleared after sending, and the sent text is also stored as the last message
		// under the studio id.
		assertEquals("", edit.getText().toString());
		List<IMMessage> stored = MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId));
		assertEquals("你好[f000]", stored.get(stored.size() - 1).getMessageContent());
		TextView bubble = ChatFixture.bubble(chat, "你好[f000]");
		assertTrue("right side", ChatFixture.isRight(bubble));
		ImageSpan[] spans = ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// "你好" is two characters, so the single image span for "[f000]" starts at index 2.
		assertEquals(2, ((Spanned) bubble.getText()).getSpanStart(spans[0]));

		f.studioSends(0, "欢迎[f001]", null, null);
		TestSupport.waitUntil("the reply", () -> ChatFixture.bubble(chat, "欢迎[f001]") != null);
		assertTrue("left side", !ChatFixture.isRight(ChatFixture.bubble(chat, "欢迎[f001]")));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		EditText edit = (EditText) chat.findViewById(R.id.chatEdit);
		// Text of spaces only counts as empty: nothing is sent within 2 s, nothing is stored, and
		// the list keeps only its one welcome row.
		edit.setText("   ");
		chat.findViewById(R.id.send_btn).performClick();
		TestSupport.settle(300);
		assertEquals(null, f.studioInbox.poll(2, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId)).size());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chatList)).getAdapter().getCount());
	}

	@Test
	public void theDeleteKeyRemovesAWholeEmojiCode() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		EditText edit = (EditText) chat.findViewById(R.id.chatEdit);
		edit.setText("你好");
		chat.findViewById(R.id.from_face_send).performClick();
		TestSupport.settle(100);
		GridView page = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.friend_detail_face_container)).getChildAt(0);
		page.performItemClick(null, 0, 0);
		// Item 1 inserts "[f001]" right after the first code.
		page.performItemClick(null, 1, 1);
		assertEquals("你好[f000][f001]", edit.getText().toString());
		edit.setSelection(edit.length());
		// Position EMOJI_NUMBER is the delete key; with the cursor after "]" it removes the whole
		// six-character code "[f001]".
		page.performItemClick(null, BaseApplication.EMOJI_NUMBER, BaseApplication.EMOJI_NUMBER);
		assertEquals("你好[f000]", edit.getText().toString());
		page.performItemClick(null, BaseApplication.EMOJI_NUMBER, BaseApplication.EMOJI_NUMBER);
		// The first press removes "[f000]"; the second finds no code and removes the single
		// character "好", leaving "你".
		page.performItemClick(null, BaseApplication.EMOJI_NUMBER, BaseApplication.EMOJI_NUMBER);
		assertEquals("你", edit.getText().toString());
	}

	@Test
	public void withoutTheChatServerAMessageIsKeptButNotSent() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		// The connection is dropped after the chat opens, so the send below has no server to
		// reach.
		XmppConnectionManager.getInstance().disconnect();
		((EditText) chat.findViewById(R.id.chatEdit)).setText("在吗");
		chat.findViewById(R.id.send_btn).performClick();
		TestSupport.settle(300);
		// Even undelivered, the message is shown on the right and stored under the studio id.
		assertTrue(ChatFixture.isRight(ChatFixture.bubble(chat, "在吗")));
		assertEquals("在吗", MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId)).get(0).getMessageContent());
		assertEquals(null, f.studioInbox.poll(2, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	public void theDeleteKeyAfterALoneClosingBracketRemovesIt() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		EditText edit = (EditText) chat.findViewById(R.id.chatEdit);
		edit.setText("好的]");
		edit.setSelection(edit.length());
		chat.findViewById(R.id.from_face_send).performClick();
		TestSupport.settle(100);
		GridView page = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.friend_detail_face_container)).getChildAt(0);
		// A "]" with no matching "[" before it is removed as one character.
		page.performItemClick(null, BaseApplication.EMOJI_NUMBER, BaseApplication.EMOJI_NUMBER);
		assertEquals("好的", edit.getText().toString());
	}

	@Test
	public void aChatBackFromAnotherStudiosChatStillWritesToItsOwnStudio() throws Exception {
		ActivityController<ChatMineAcitivity> first = f.openChat();
		// The first chat is only stopped, not destroyed, while a second chat for studioId+1 runs
		// its whole lifecycle.
		first.pause().stop();
		Intent other = new Intent(f.app, ChatMineAcitivity.class).putExtra("studioId", f.studioId + 1)
				.putExtra("studioName", "别家影楼").putExtra("studioLogo", "");
		Robolectric.buildActivity(ChatMineAcitivity.class, other).setup().pause().stop().destroy();
		// After the restart, the message must still go to, and be stored for, the first chat's own
		// studio.
		ChatMineAcitivity chat = first.restart().resume().get();
		((EditText) chat.findViewById(R.id.chatEdit)).setText("还是这家");
		chat.findViewById(R.id.send_btn).performClick();
		TestSupport.settle(300);
		assertEquals(String.valueOf(f.studioId), f.studioReceives().getMessageTo());
		assertEquals(String.valueOf(f.studioId), MessageManager.getInstance(f.app)
				.getMessageListByFrom(String.valueOf(f.studioId)).get(0).getMessageTo());
		assertTrue(ChatFixture.isRight(ChatFixture.bubble(chat, "还是这家")));
	}

	@Test
	public void clearingAChatRemovesBothSides() throws Exception {
		// One message in each direction: studio to user, then user to studio.
		for (String[] fromTo : new String[][] { { String.valueOf(f.studioId), String.valueOf(f.userId) },
				{ String.valueOf(f.userId), String.valueOf(f.studioId) } }) {
			IMMessage msg = new IMMessage();
			msg.setMessageFrom(fromTo[0]);
			msg.setMessageTo(fromTo[1]);
			msg.setMessageContent("在吗");
			MessageManager.getInstance(f.app).saveIMMessage(msg);
		}
		// delChatHisWithSb returns 2, one row removed for each direction, and afterwards nothing
		// is listed for the studio.
		assertEquals(2, MessageManager.getInstance(f.app).delChatHisWithSb(String.valueOf(f.studioId)));
		assertEquals(0, MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId)).size());
	}
}
