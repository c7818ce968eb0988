/*
 * Extracts zip archives with ZipInputStream. One method writes every file entry into a side
 * folder, and the other writes only the first file entry to a given path. Both stream each entry
 * through write with a fixed buffer.
 */
package com.torrorio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压下载的 zip 文件
 */
public class CompressUtil {

	/**
	 * 把 dir/zipName 里的文件解压到 dir/zipName_temp 文件夹,只取各条目的文件名。
	 */
	public static void upzipFile(String dir, String zipName) throws IOException {
		// The target folder sits next to the archive, so dir "d" and zipName "a.zip" extract into
		// "d/a.zip_temp".
		File target = new File(dir, zipName + "_temp");
		target.mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(dir, zipName)));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// Only the last path segment of an entry name is kept, so "x/y/pic.png"
					// becomes "pic.png" in the target folder, and same-named entries from
					// different folders overwrite each other in archive order.
					write(zis, new File(target, new File(entry.getName()).getName()));
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 把 zipPath 里的第一个文件写成文件 target。
	 */
	public static void upzipFilellj(String target, String zipPath) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					write(zis, new File(target));
					// Stops after the first non-directory entry. Any later entries are never read.
					break;
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void write(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read on a ZipInputStream returns -1 at the end of the current entry, so this copies
			// exactly one entry.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
