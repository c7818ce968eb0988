/*
 * Opens a file at a path in another app by delegating to FileUtil.openFile.
 */
package com.torrorio.util;

import android.content.Context;

import java.io.File;

/**
 * 用其他应用打开下载的文件
 */
public class OpenFiles {

	/** 见 FileUtil.openFile;没有能打开它的应用时抛出 ActivityNotFoundException */
	public static void openFile(Context context, String path) {
		FileUtil.openFile(new File(path), context);
	}
}
