/*
 * Collects the settings for the image picker through a fluent Builder. ImageSelectorActivity reads
 * the package-private fields directly. The picker also writes its result back into pathList and
 * draws thumbnails into container. A color left at 0 is treated as not set and leaves the layout's
 * own color in place.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器的配置，由Builder链式设置
 */
public class ImageConfig {
	ImageLoader loader;
	int steepToolBarColor, titleBgColor, titleSubmitTextColor, titleTextColor;
	boolean mutiSelect, showCamera;
	/**
	 * Applies only after mutiSelect has been called. Otherwise the picker limits the selection to
	 * one image.
	 */
	int maxSize = 9;
	LinearLayout container;
	int perRow;
	boolean deletable;
	/**
	 * Starts empty. The picker copies these paths as the initial selection, then clears and
	 * refills this same list object on submit.
	 */
	List<String> pathList = new ArrayList<String>();
	/**
	 * Resolved against the external storage root when a photo is taken. The directory is created
	 * if needed.
	 */
	String filePath = "/temp";
	int requestCode;

	private ImageConfig(ImageLoader loader) {
		this.loader = loader;
	}

	/**
	 * Every setter changes the one ImageConfig the Builder created, so build returns that same
	 * object each time.
	 */
	public static class Builder {
		private final ImageConfig config;

		public Builder(ImageLoader loader) {
			config = new ImageConfig(loader);
		}

		/** 状态栏颜色 */
		public Builder steepToolBarColor(int color) {
			config.steepToolBarColor = color;
			return this;
		}

		public Builder titleBgColor(int color) {
			config.titleBgColor = color;
			return this;
		}

		public Builder titleSubmitTextColor(int color) {
			config.titleSubmitTextColor = color;
			return this;
		}

		public Builder titleTextColor(int color) {
			config.titleTextColor = color;
			return this;
		}

		public Builder mutiSelect() {
			config.mutiSelect = true;
			return this;
		}

		public Builder mutiSelectMaxSize(int size) {
			config.maxSize = size;
			return this;
		}

		/** 选择结果以每行perRow张的缩略图放进container，deletable时可逐张删除 */
		public Builder setContainer(LinearLayout container, int perRow, boolean deletable) {
			config.container = container;
			config.perRow = perRow;
			config.deletable = deletable;
			return this;
		}

		/** 已选的图片；提交时这个列表被换成新的选择结果 */
		public Builder pathList(List<String> pathList) {
			config.pathList = pathList;
			return this;
		}

		/** 拍照存放的目录(外部存储下) */
		public Builder filePath(String filePath) {
			config.filePath = filePath;
			return this;
		}

		public Builder showCamera() {
			config.showCamera = true;
			return this;
		}

		public Builder requestCode(int requestCode) {
			config.requestCode = requestCode;
			return this;
		}

		public ImageConfig build() {
			return config;
		}
	}
}
