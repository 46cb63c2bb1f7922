/*
 * Builds full image URLs for two image hosts by putting a path into a template. Loads images into
 * ImageViews through Universal Image Loader. Also scales bitmaps by width, applies color-matrix
 * filters and renders a View into a bitmap. Display tries the old-host URL first. If that fails,
 * the failure callback starts one more load of the new-host URL with the same options, and nothing
 * comes after that.
 */
package com.ralleno.photograph.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageUtils {
    public static String getWholeUrl(String url){
        String result = "";
        if (!StringUtils.isEmpty(url)) {
            // String.replace swaps the template's single '#' for the path, so "a/b.jpg" is
            // appended after the images/ prefix.
            result = "http://img.gallery.example/staticmedia/images/#".replace("#", url);
        }
        return result;
    }

    public static String getOldWholeUrl(String url){
        String result = "";
        if (!StringUtils.isEmpty(url)) {
            result = "http://img-old.gallery.example/staticmedia/images/#".replace("#", url);
        }
        return result;
    }

    /**
     * 先从旧图片服务器加载，失败时改从新服务器加载。options 为 null 时用默认参数
     */
    public static void displayImage(final String path, ImageView imageView,
            final DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(getOldWholeUrl(path), imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The retry passes no listener, so a failure on the new host is the end of
                        // it.
                        ImageLoader.getInstance().displayImage(getWholeUrl(path), (ImageView) view,
                                options);
                    }
                });
    }

    /**
     * 按宽度缩放图片，只要原图片的大小大于最大值的大小才做处理，否则返回原图
     */
    public static Bitmap thumbnailByWidth(Bitmap bitmap, int dstWidth) {
        Bitmap bmp = null;
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            // 图片尺寸大于指定尺寸时，根据尺寸生成
            if (dstWidth < width) {
                float scale = dstWidth / width;
                int dstHeight = (int) (scale * height);
                bmp = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
            } else {
                bmp = bitmap;
            }
        }
        return bmp;
    }

    /**
     * Unlike thumbnailByWidth, this always rescales, so it enlarges too. For example, 200x150 at
     * width 400 gives 400x300. A null input returns null, and the int cast truncates the height.
     */
    public static Bitmap scaleByWidth(Bitmap bitmap, int dstWidth) {
        Bitmap bmp = null;
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale = dstWidth / width;
            int dstHeight = (int) (scale * height);
            bmp = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        }
        return bmp;
    }

    /**
     * 根据特定比例将dip的适配到像素值
     */
    public static Float dip2px(float density, float dpValue) {
        // The 0.5 lets a later int cast round to the nearest value. For example, density 1.5 and
        // 11 dp give 16.5 + 0.5 = 17.0.
        return dpValue * density + 0.5f;
    }

    public static Bitmap toFilterScale(Bitmap bmpOriginal, float[] filterArray) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();

        // RGB_565 has no alpha channel, so transparency in the source is not kept.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(newBmp);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();

        // filterArray supplies the 4x5 color matrix as 20 values, row by row.
        cm.set(filterArray);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return newBmp;
    }

    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view measure its natural size without a parent, and layout then
        // applies that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();

        // The result is the view's own drawing cache, not a separate copy.
        return view.getDrawingCache();
    }

}
