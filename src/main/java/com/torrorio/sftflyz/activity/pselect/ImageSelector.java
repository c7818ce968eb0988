/*
 * Starts the image picker activity and passes the configuration through a static field, because an
 * ImageConfig holds views and a loader that cannot go into an Intent.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开图片选择界面；配置放在静态字段中由ImageSelectorActivity读取(同一进程)
 */
public class ImageSelector {

	/**
	 * Shared with ImageSelectorActivity and overwritten on each open, so only the most recent
	 * configuration is visible to the picker.
	 */
	static ImageConfig config;

	public static void open(Activity activity, ImageConfig config) {
		ImageSelector.config = config;
		// The result comes back to the calling activity under the request code taken from the
		// configuration.
		activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), config.requestCode);
	}
}
