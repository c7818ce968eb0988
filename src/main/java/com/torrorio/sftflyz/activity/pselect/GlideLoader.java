/*
 * Shows a local image file in an ImageView by first reading only its bounds, then decoding it with
 * a power-of-two sample size chosen from those bounds and a minimum target of 200 pixels.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 用BitmapFactory按缩略尺寸解码本地图片后显示(不依赖Glide)
 */
public class GlideLoader implements ImageLoader {

	private static final int SIZE = 200;

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The view's width is 0 before layout, so the 200-pixel floor applies then.
		int target = Math.max(SIZE, imageView.getWidth());
		int sample = 1;
		// The sample keeps doubling while both halved sides stay at or above the target. For a
		// 4000x3000 image and target 200 the checks give 2, 4 and 8, then stop at 16 because
		// 3000/16 = 187, so the bitmap is decoded at 500x375.
		while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
