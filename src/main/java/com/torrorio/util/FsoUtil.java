/*
 * Static helpers that create, read, write, list, copy and delete files and folders on the local
 * disk through java.io. Each method builds its own File from the path it is given, and no method
 * keeps state between calls. Most methods catch their own exceptions, print them, and report
 * failure as false or an empty string. copyFile is the only one that passes an IOException on to
 * the caller. Text is written and read as UTF-8, except in createFile, which uses FileWriter's
 * default charset, and in getFileContentN, which reads GB2312.
 */
package com.torrorio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * 文件夹与文件公共操作 1、创建文件夹 2、创建文件 3、文件创建，判断文件是否存在 4、删除文件 5、获取文件内容 6、是否存在，文件夹或文件是否存在
 * 7、获取子文件列表 8、修改文件内容
 * 
 */
public class FsoUtil {

	/**
	 * Returns true only when the folder did not exist beforehand and was created, so an existing
	 * folder gives false.
	 */
	public static boolean createFolder(String folderName) {
		System.out.println("dir1:"+folderName);
		boolean createFileSuccess = false;
		File dirF = new File(folderName);
		System.out.println("dir2:");
		if (!dirF.exists()) {
			try {
				// mkdirs also creates any missing parent folders, so "a/b/c" is built in full when
				// only "a" exists.
				createFileSuccess = dirF.mkdirs();
				System.out.println("dir3:");
			} catch (Exception err) {
				err.printStackTrace();
				System.out.println("dir4:");
			}
		}
		return createFileSuccess;
	}

	/**
	 * An existing file is replaced only when overwrite is true; otherwise the file is left as it
	 * is and false is returned. The text is written with FileWriter's default charset.
	 */
	public static boolean createFile(String filePath, String fileContent,
			boolean overwrite) {
		boolean createFileSuccess = false;
		File f = new File(filePath);
		if (!f.exists() || overwrite) {
			FileWriter fw;
			PrintWriter pw;
			try {
				// createNewFile returns false for a file that already exists, and that result is
				// ignored. The FileWriter below truncates the file either way.
				f.createNewFile();

				fw = new FileWriter(f);
				pw = new PrintWriter(fw);
				// println adds a line separator, so the content "abc" is stored as "abc" followed
				// by a newline.
				pw.println(fileContent);
				pw.close();
				fw.close();
				createFileSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return createFileSuccess;
	}
	// 生成UTF-8文件
	public static  boolean createUTFFile(String fileName, String fileBody){
		
		System.out.println("生成文件:" + fileName);
		FileOutputStream fos=null;
		OutputStreamWriter osw = null;
		File file = new File(fileName);
		// Missing parent folders are made first because FileOutputStream cannot open a file in a
		// folder that does not exist.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// Without an append flag the stream truncates any existing file, so fileBody replaces
			// the old content.
			fos = new FileOutputStream(fileName);
			osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write(fileBody);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// The writer is closed before the byte stream so its buffered, encoded characters
			// reach fos before fos itself is closed.
			if(osw != null){
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * readLine strips line endings, so outOp true adds "\r\n" after every line, the last one
	 * included, and false joins the lines directly. For example, the lines "a" and "b" give
	 * "a\r\nb\r\n" or "ab". A missing or unreadable file prints a message and returns "".
	 */
	public static String getFileContent(String filePath, boolean outOp) {
		String toStr = "";
		StringBuffer str;
		File f;
		FileInputStream is = null;
		BufferedReader br = null;
		try {
			str = new StringBuffer();
			f = new File(filePath);
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String oline;
			String addOp = "";
			if (outOp) {
				addOp = "\r\n";
			}
			while ((oline = br.readLine()) != null) {
				str.append(oline + addOp);
			}
			br.close();
			toStr = str.toString();
		} catch (Exception e) {
			System.out.print("Err:获取文本文件内容出错!!");
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception err) {
				}
			}
			if (null != br) {
				try {
					br.close();
				} catch (Exception err) {
				}
			}
		}
		return toStr;
	}
	// 读取GB2312文本文件
	public static String getFileContentN(String filePath, boolean outOp) {
		String toStr = "";
		StringBuffer str;
		File f;
		FileInputStream is = null;
		BufferedReader br = null;
		try {
			str = new StringBuffer();
			f = new File(filePath);
			is = new FileInputStream(f);
			// Same as getFileContent except that bytes are decoded as GB2312.
			br = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String oline;
			String addOp = "";
			if (outOp) {
				addOp = "\r\n";
			}
			while ((oline = br.readLine()) != null) {
				str.append(oline + addOp);
			}
			br.close();
			toStr = str.toString();
		} catch (Exception e) {
			System.out.print("Err:获取文本文件内容出错!!");
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception err) {
				}
			}
			if (null != br) {
				try {
					br.close();
				} catch (Exception err) {
				}
			}
		}
		return toStr;
	}

	/**
	 * 删除文件
	 *
	 * @param filePath
	 */
	public static boolean delFile(String filePath) {
		boolean delFileSuccess = false;
		File f = new File(filePath);
		// A missing path prints a message and returns false. File.delete also returns false for a
		// folder that still has entries.
		if (f.exists()) {
			try {
				delFileSuccess = f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.print("Err:文件不存在，不能删除文件!!");
		}
		return delFileSuccess;
	}

	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	public static boolean folderExists(String path) {
		File f = new File(path);
		// Unlike fileExists, this gives false for an existing plain file as well as for a missing
		// path.
		return f.isDirectory();
	}

	/**
	 * Returns the names of the direct entries of path joined by commas, such as "a.txt,b". The
	 * result is "" when the folder is empty or when list returns null because path is not a
	 * readable folder.
	 */
	public static String getSubFile(String path) {
		StringBuffer strJson = new StringBuffer();
		File parentF = new File(path);
		File lfile;
		String[] subFiles = parentF.list();

		String subFileName;
		if (subFiles != null) {
			for (int i = 0; i < subFiles.length; i++) {
				subFileName = subFiles[i];
				lfile = new File(subFileName);
				if ((lfile.getName()).length() > 0) {
					strJson.append(lfile.getName() + ",");
				}
			}
			// Drops the trailing comma, so "a.txt,b," becomes "a.txt,b".
			if (strJson.toString().endsWith(",")) {
				strJson.deleteCharAt(strJson.lastIndexOf(","));// 去掉末尾的逗号
			}
		}
		return strJson.toString();
	}

	/**
	 * The whole file is replaced with code in UTF-8, and a missing file is created. A missing
	 * parent folder makes FileOutputStream fail, and that failure is only printed.
	 */
	public static void updateFile(String path, String code) {
		try {

			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(path), "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(code);
			bw.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	

	}

	/**
	 * Copies bytes unchanged in 5 KB chunks and overwrites targetFile. Errors reach the caller,
	 * and the finally block closes whichever streams were opened.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		// 新建文件输入流并对它进行缓冲
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			// read returns -1 at end of stream. Only len bytes are written because the last chunk
			// is usually shorter than the buffer.
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}
}
