/*
 * Robolectric tests of voice messages in ChatMineAcitivity, run against a ChatFixture that plays
 * the studio's side of the chat. To test sending, the tests dispatch MotionEvents to talk2_tex,
 * advance the main looper to set how long the recording lasts, and use reflection to write known
 * AMR bytes into the recorder's file. They then check what the studio receives and what the chat
 * list shows. To test receiving, the fixture sends voices in after startService, and the tests
 * watch playback through the ShadowMediaPlayer shadows that a create listener collects. Each test
 * builds its own fixture in setUp and closes it in tearDown.
 */
package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.xmpp.utils.AudioRecorder;
import com.ralleno.photograph.xmpp.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Voice: hold-to-talk sends the recording; a voice from the studio plays and pauses. */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

	/** What the microphone records: an AMR file. */
	private static final byte[] AMR = "#!AMR\n\u003c\u0091\u0017\u0016\u00be".getBytes(StandardCharsets.ISO_8859_1);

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
	public void holdToTalkSendsTheRecording() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		// Tapping the voice button switches the input to hold-to-talk; touches on talk2_tex only
		// record after this switch.
		chat.findViewById(R.id.voice_send_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.speak_btn2).getVisibility());
		TextView talk = (TextView) chat.findViewById(R.id.talk2_tex);
		// The touch-down starts recording, so record(chat) has to follow it: before that the
		// recorder field has nothing to hand back.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开发送", talk.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.record_mic).getVisibility());
		record(chat);
		// The 3 seconds of looper time between down and up are what the activity measures as the
		// length; they come back as "03" in the content and "03“" on the bubble.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.settle(300);

		assertEquals("按住说话", talk.getText().toString());
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.record_mic).getVisibility());
		IMMessage sent = f.studioReceives();
		assertEquals(2, sent.getMessageType());
		// The content is "base64", 14 digits, two digits of seconds, then the file in Base64.
		// DOTALL is needed because Base64.DEFAULT ends its output with a line break, which .+ only
		// spans in that mode.
		Matcher m = Pattern.compile("base64\\d{14}03(.+)", Pattern.DOTALL).matcher(sent.getMessageContent());
		assertTrue(sent.getMessageContent(), m.matches());
		assertArrayEquals(AMR, Base64.decode(m.group(1), Base64.DEFAULT));
		// voice_bg is the bubble for one's own voice; the studio's voices use voice_bg_left in the
		// tests below.
		assertEquals(1, ChatFixture.shown(chat, R.id.voice_bg).size());
		assertEquals("03“", ((TextView) ChatFixture.shown(chat, R.id.time_item).get(0)).getText().toString());
		// The sent voice is also stored under the studio's id, with the same type 2.
		assertEquals(2, MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId)).get(0).getMessageType());
	}

	@Test
	public void aVoiceFromTheStudioPlaysAndPauses() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener records the shadow of every MediaPlayer created from here on, so it is set
		// before the chat opens.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		// The content has the same shape as a sent voice: "05" is the length, and it shows as
		// "05“" below.
		f.studioSends(2, "base64" + "20150308140509" + "05" + Base64.encodeToString(AMR, Base64.DEFAULT), null, null);
		TestSupport.waitUntil("the voice bubble", () -> ChatFixture.shown(chat, R.id.voice_bg_left).size() == 1);
		ImageView voice = (ImageView) ChatFixture.shown(chat, R.id.voice_bg_left).get(0);
		assertEquals("05“", ((TextView) ChatFixture.shown(chat, R.id.time_item).get(0)).getText().toString());

		voice.performClick();
		// playing returns the first started player that is not the R.raw.office one, so a null
		// here means no voice started.
		ShadowMediaPlayer playing = playing(players);
		assertTrue("a voice plays", playing != null);
		assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());

		// A second tap on the same bubble pauses that same player, and the icon drops back from
		// the animation to speaker_3.
		voice.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());
		assertEquals(R.drawable.speaker_3, shadowOf(voice.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aShortPressOrASlideAwaySendsNothing() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		chat.findViewById(R.id.voice_send_btn).performClick();
		TextView talk = (TextView) chat.findViewById(R.id.talk2_tex);
		TestSupport.settle(100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		record(chat);
		// Only 500 ms pass between down and up, so the recording is rejected with the "录音时间太短"
		// (recording too short) toast and nothing is sent.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.settle(100);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File file = record(chat);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Moving to y = -300, far above the touch-down point, already turns the label back before
		// release, so the release that follows sends nothing.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 10, -300, 0));
		assertEquals("按住说话", talk.getText().toString());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, -300, 0));
		TestSupport.settle(100);
		// The recorded file is deleted. poll then waits up to 2 seconds for anything sent, and the
		// adapter count is pinned at one, so a row added by either attempt would fail the test.
		assertFalse(file.exists());
		assertEquals(null, f.studioInbox.poll(2, TimeUnit.SECONDS));
		assertEquals(1, ((android.widget.ListView) chat.findViewById(R.id.chatList)).getAdapter().getCount());
	}

	@Test
	public void playingAVoiceStopsTheOtherOne() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		f.studioSends(2, "base64" + "20150308140509" + "05" + Base64.encodeToString(AMR, Base64.DEFAULT), null, null);
		f.studioSends(2, "base64" + "20150308140600" + "07" + Base64.encodeToString(AMR, Base64.DEFAULT), null, null);
		TestSupport.waitUntil("two voices", () -> ChatFixture.shown(chat, R.id.voice_bg_left).size() == 2);
		ChatFixture.shown(chat, R.id.voice_bg_left).get(0).performClick();
		ShadowMediaPlayer first = playing(players);
		ChatFixture.shown(chat, R.id.voice_bg_left).get(1).performClick();
		// Starting another voice stops the first player rather than pausing it.
		assertEquals(ShadowMediaPlayer.State.STOPPED, first.getState());
		assertTrue(playing(players) != first);
		// the first bubble shows it stopped, and a tap plays it again
		ImageView firstVoice = (ImageView) ChatFixture.shown(chat, R.id.voice_bg_left).get(0);
		assertEquals(R.drawable.speaker_3, shadowOf(firstVoice.getDrawable()).getCreatedFromResId());
		firstVoice.performClick();
		// The tap restarts the very shadow that was stopped, so the first bubble reuses its own
		// player instead of creating a new one.
		assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
	}

	@Test
	public void aVoiceWithoutItsFileDoesNotSeemToPlay() throws Exception {
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		// the phone's voice folder is gone when a voice comes in
		FileUtils.deleteFile(new File(Constants.AmrMedia));
		f.studioSends(2, "base64" + "20150308140509" + "05" + Base64.encodeToString(AMR, Base64.DEFAULT), null, null);
		TestSupport.waitUntil("the voice bubble", () -> ChatFixture.shown(chat, R.id.voice_bg_left).size() == 1);
		assertFalse(ChatFixture.shown(chat, R.id.voice_bg_left).get(0).hasOnClickListeners());

		// with the folder back a second voice is saved; then the files go before it is tapped
		new File(Constants.AmrMedia).mkdirs();
		f.studioSends(2, "base64" + "20150308140600" + "07" + Base64.encodeToString(AMR, Base64.DEFAULT), null, null);
		TestSupport.waitUntil("two voices", () -> ChatFixture.shown(chat, R.id.voice_bg_left).size() == 2);
		// Here the file is removed only after the voice was saved and its bubble was bound.
		FileUtils.deleteFile(new File(Constants.AmrMedia));
		ImageView voice = (ImageView) ChatFixture.shown(chat, R.id.voice_bg_left).get(1);
		voice.performClick();
		assertEquals(R.drawable.speaker_3, shadowOf(voice.getDrawable()).getCreatedFromResId());
		// Neither tap animates the icon: it stays speaker_3, so a missing file does not leave the
		// bubble looking like it is playing.
		voice.performClick();
		assertEquals(R.drawable.speaker_3, shadowOf(voice.getDrawable()).getCreatedFromResId());
	}

	/** Hands in what the microphone records once the recorder has started. */
	private static File record(ChatMineAcitivity chat) throws Exception {
		// This reads the private field "recorder". It must already be set, which happens after
		// ACTION_DOWN; otherwise field.get gives null and reading files throws a
		// NullPointerException.
		Field field = ChatMineAcitivity.class.getDeclaredField("recorder");
		field.setAccessible(true);
		File file = ((AudioRecorder) field.get(chat)).files;
		// Writing the known bytes into the recorder's own file lets the assertions compare what
		// was sent byte for byte with AMR.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AMR);
		}
		return file;
	}

	/** The voice player now playing, or null. */
	private static ShadowMediaPlayer playing(List<ShadowMediaPlayer> players) {
		for (ShadowMediaPlayer p : players) {
			// Players whose source is the R.raw.office resource are skipped, so that sound is
			// never taken for a voice.
			if (p.getState() == ShadowMediaPlayer.State.STARTED && p.getSourceResId() != R.raw.office) {
				return p;
			}
		}
		return null;
	}
}
