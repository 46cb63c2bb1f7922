/*
 * Cuts the largest centred square out of a bitmap and returns it as a circle on a transparent
 * ARGB_8888 bitmap. The circle is drawn first, then the image is drawn with SRC_IN, so only pixels
 * inside the circle keep the image.
 */
package com.ralleno.photograph.common.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆形头像
 */
public class RoundBitmap {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// For a 300x200 source, size is 200, and the source square runs from x 50 to 250 over the
		// full height.
		Rect src = new Rect((bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2,
				(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
