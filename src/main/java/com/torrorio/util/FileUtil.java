/*
 * Builds paths under the external storage root and its sftflyz folder, tells the media scanner
 * about new files, deletes folders recursively, copies files through channels and opens files in
 * another app with a MIME type picked from the extension.
 */
package com.torrorio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 应用文件夹(外部存储下的 sftflyz/)里的文件操作
 */
public class FileUtil {

	/**
	 * 外部存储下的应用文件夹加上 sub,文件夹不存在时创建。 返回的是直接拼接的路径: "apk" 得到
	 * ".../sftflyz/apk", "ajfm/" 保留末尾的 /, "" 得到应用文件夹本身 ".../sftflyz/"。
	 */
	public static String getSaveFilePath(String sub) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "sftflyz" + File.separator + sub;
		// The folder is created on every call. mkdirs does nothing if it already exists.
		new File(path).mkdirs();
		return path;
	}

	/** 外部存储的根目录 */
	public static String getEnvironmentPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 通知媒体库扫描写好的文件 */
	public static void UpdateDir(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/** 删除文件或整个文件夹 */
	public static void deleteFile(Context context, File file) {
		deleteFileAll(context, file);
	}

	/** 删除文件或文件夹及其下的所有内容 */
	public static void deleteFileAll(Context context, File file) {
		// listFiles is null for a plain file. For a folder, its children are deleted first,
		// because a folder can only be deleted when it is empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFileAll(context, f);
			}
		}
		file.delete();
	}

	public static void copyFileChannel(File source, File target) throws IOException {
		FileChannel in = new FileInputStream(source).getChannel();
		FileChannel out = new FileOutputStream(target).getChannel();
		try {
			// Copies the whole source size in a single transferTo call.
			in.transferTo(0, in.size(), out);
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 按扩展名选 MIME 类型,用其他应用打开文件;apk 交给安装程序。没有能打开它的应用时抛出
	 * ActivityNotFoundException。
	 */
	public static void openFile(File file, Context context) {
		String name = file.getName();
		// The extension is taken after the last dot and lowercased, so "report.PDF" gives "pdf". A
		// name without a dot is used whole, since lastIndexOf returns -1.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		String type;
		if ("apk".equals(ext)) {
			type = "application/vnd.android.package-archive";
		} else {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}
}
