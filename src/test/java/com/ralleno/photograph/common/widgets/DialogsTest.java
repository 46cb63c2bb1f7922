/*
 * Robolectric tests of four dialogs and a popup reply bar, each built against a bare Activity.
 * Each test takes the latest shown dialog, checks its visible texts, clicks its buttons and reads
 * the entered text back without its outer spaces. The clicks list records listener calls in order,
 * so one assertion proves both that each button reached its own listener and that the two were not
 * swapped. JUnit makes a new instance for each test, so every test starts with a fresh activity
 * and an empty clicks list.
 */
package com.ralleno.photograph.common.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialogs and the reply bar that no screen uses yet: each shows when it is built, with its
 * layout; its buttons reach the listeners and its text field is read back trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity activity;
	/**
	 * The listeners append "yes", "no" or "send" here in the order they fire.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void screen() {
		// A plain Activity is enough to own the dialogs' windows, with none of the app's screens
		// involved.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * This depends on the constructor having already shown the dialog. If no dialog was shown,
	 * getLatestDialog returns null and isShowing throws.
	 */
	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static List<String> texts(Dialog dialog) {
		// The decor view is used so the title, the message and the buttons are all counted.
		return TestSupport.texts(dialog.getWindow().getDecorView());
	}

	/**
	 * Ids are clicked in the order given, so the clicks list should match that order.
	 */
	private static void click(Dialog dialog, int... ids) {
		for (int id : ids) {
			dialog.findViewById(id).performClick();
		}
	}

	@Test
	public void addFriendDialog() {
		AddFriendDialog d = new AddFriendDialog(activity, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
		d.setOnPositiveBtnClickListener(() -> clicks.add("yes"));
		d.setOnNegativeBtnClickListener(() -> clicks.add("no"));
		Dialog dialog = shown();
		// Only the two buttons appear, because the text field is still empty.
		assertEquals(Arrays.asList("取消", "发送"), texts(dialog));

		((EditText) dialog.findViewById(R.id.add_friend_content)).setText("  我是小王 ");
		// Positive first and then negative, so "yes", "no" shows each button reached the matching
		// listener.
		click(dialog, R.id.add_friend_positive_btn, R.id.add_friend_negative_btn);
		assertEquals(Arrays.asList("yes", "no"), clicks);
		// The getter trims, so "  我是小王 " reads back without its leading and trailing spaces.
		assertEquals("我是小王", d.getEditTextContent());
		d.dismiss();
		// dismiss() on the wrapper closes the underlying dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void commonInputDialog() {
		CommonInputDialog d = new CommonInputDialog(activity, 400, ViewGroup.LayoutParams.WRAP_CONTENT, "修改相册名");
		d.setOnPositiveBtnClickListener(() -> clicks.add("yes"));
		d.setOnNegativeBtnClickListener(() -> clicks.add("no"));
		// Set before the dialog is fetched. The field shows the raw text, spaces included, as the
		// next assertion expects.
		d.setEditTextContent(" 婚纱照 ");
		Dialog dialog = shown();
		assertEquals(Arrays.asList("修改相册名", " 婚纱照 ", "取消", "确定"), texts(dialog));

		// agree_btn must reach the positive listener and reject_btn the negative one.
		click(dialog, R.id.agree_btn, R.id.reject_btn);
		assertEquals(Arrays.asList("yes", "no"), clicks);
		assertEquals("婚纱照", d.getEditTextContent());
	}

	@Test
	public void deleteConfirmDialog() {
		DeleteConfirmDialog d = new DeleteConfirmDialog(activity, "删除相册", "确定删除这个相册吗？", 400,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		d.setOnDeleteBtnClickListener(new DeleteConfirmDialog.onDeleteBtnClickListener() {
			@Override
			public void onPositiveButtonClick() {
				clicks.add("yes");
			}

			@Override
			public void onNegativeButtonClick() {
				clicks.add("no");
			}
		});
		Dialog dialog = shown();
		assertEquals(Arrays.asList("删除相册", "确定删除这个相册吗？", "取消", "确定"), texts(dialog));

		// The ids are the report dialog's, and report_positive_btn must map to
		// onPositiveButtonClick.
		click(dialog, R.id.report_positive_btn, R.id.report_negative_btn);
		assertEquals(Arrays.asList("yes", "no"), clicks);
	}

	@Test
	public void reportDialog() {
		ReportDialog d = new ReportDialog(activity, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
		d.setOnPositiveBtnClickListener(() -> clicks.add("yes"));
		d.setOnNegativeBtnClickListener(() -> clicks.add("no"));
		Dialog dialog = shown();
		assertEquals(Arrays.asList("取消", "举报"), texts(dialog));

		((EditText) dialog.findViewById(R.id.report_content)).setText("广告 ");
		click(dialog, R.id.report_positive_btn, R.id.report_negative_btn);
		assertEquals(Arrays.asList("yes", "no"), clicks);
		assertEquals("广告", d.getEditTextContent());
	}

	@Test
	public void replyEditBar() {
		ReplyEditBar bar = new ReplyEditBar(activity, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bar.setOnReplyClickListener(() -> clicks.add("send"));
		// The bar is a popup, so it shows only once it is placed against a window's view. Here it
		// sits at the bottom of the decor view.
		bar.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(bar.isShowing());

		((EditText) bar.getContentView().findViewById(R.id.reply_bar_edit)).setText(" 谢谢 ");
		bar.getContentView().findViewById(R.id.reply_bar_btn).performClick();
		assertEquals(Arrays.asList("send"), clicks);
		assertEquals("谢谢", bar.getEditContent());
		// Sending does not close the bar: it is still showing after the click.
		assertTrue(bar.isShowing());
	}
}
