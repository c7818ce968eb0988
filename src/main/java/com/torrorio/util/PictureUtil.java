/*
 * Loads a downscaled bitmap for upload by reading the image bounds first and then decoding with a
 * power-of-two sample size, so neither side drops below 480 by 800.
 */
package com.torrorio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 上传前把图片缩小
 */
public class PictureUtil {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/**
	 * 先只读尺寸,按 480x800 算出 inSampleSize 再解码。
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles only while both halved sides still meet the minimum. A 1920x2560
		// image stops at 2, since 1920/4 = 480 passes but 2560/4 = 640 is under 800, and so it is
		// decoded at 960x1280.
		while (options.outWidth / (sample * 2) >= REQ_WIDTH
				&& options.outHeight / (sample * 2) >= REQ_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
