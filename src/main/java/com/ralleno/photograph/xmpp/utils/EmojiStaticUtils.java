/*
 * Turns emoji codes in message text into inline images. A regex finds every bracketed run, each
 * match is looked up in the application's emoji map, and a resource that is found is decoded,
 * optionally resized and laid over the match as an ImageSpan.
 */
package com.ralleno.photograph.xmpp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ralleno.photograph.control.BaseApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情编码转图片
 */
public class EmojiStaticUtils {

	/** 表情编码，例如 "[f012]" */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 小表情的边长（像素），与输入框中插入的表情一致 */
	private static final int SMALL_SIZE = 32;

	/**
	 * 把消息文本中的表情编码换成表情图片。文本保持不变，每个在表情表中的编码（含方括号）被一个
	 * ImageSpan 覆盖；不在表中的方括号文字照原样显示。
	 * 
	 * @param small
	 *            true 时表情缩放为 32 x 32 像素，与输入框中的表情同样大小（聊天气泡用）；false
	 *            时按图片资源的原始大小显示
	 */
	public static SpannableString convertNormalStringToSpannableString(
			BaseApplication application, Context context, String message,
			boolean small) {
		if (message == null) {
			message = "";
		}
		SpannableString spannableString = new SpannableString(message);
		Map<String, Integer> emojiMap = application.getEmojiStaticMap();
		Matcher matcher = EMOJI_PATTERN.matcher(message);
		while (matcher.find()) {
			String key = matcher.group();
			Integer resId = emojiMap.get(key);
			// A zero id is skipped like a missing entry, since 0 is never a valid Android resource
			// id.
			if (resId == null || resId == 0) {
				continue;
			}
			// Every match decodes its resource again, so a message with the same emoji three times
			// decodes it three times.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				continue;
			}
			if (small && (bitmap.getWidth() != SMALL_SIZE || bitmap.getHeight() != SMALL_SIZE)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, SMALL_SIZE, SMALL_SIZE, true);
			}
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			// With an exclusive-exclusive span, text inserted at either edge is not covered by the
			// image.
			spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
