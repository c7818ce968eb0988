/*
 * Downloads a file over HTTP GET into a folder. The body is streamed into "<filename>_tmp" and
 * renamed to its final name only after the whole body is written. downmailNew and downMeeting_sign
 * follow the same steps. downmail saves the body as "<filename>.zip", unpacks it with
 * CompressUtil, keeps one extracted file as filename and removes the zip and the extraction
 * folder. Each method first lifts StrictMode checks on the calling thread. Each returns true after
 * a 200 response is saved and false for any other status or any exception, and after a save it
 * calls FileUtil.UpdateDir with the final file.
 */
package com.torrorio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDown {
	/**
	 * 下载文件到指定目录,先写入临时文件再改名为目标文件
	 * 
	 * @param context
	 * @param fileurl
	 *            下载地址
	 * @param filename
	 *            保存的文件名
	 * @param savefilepath
	 *            文件保存路径
	 * @return 下载成功返回true
	 */
	@SuppressLint("NewApi")
	public static boolean downmailNew(Context context, String fileurl,
			String filename, String savefilepath) {
		int responseCode;
		try {

			// permitAll builds a policy with no StrictMode checks and sets it on the current
			// thread, so the blocking network calls below are allowed even on the main thread. The
			// relaxed policy stays on that thread after the method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

			URL url = new URL(fileurl);
			HttpURLConnection hc;
			hc = (HttpURLConnection) url.openConnection();

			hc.setRequestMethod("GET");
			// Each read may wait 5 seconds for data. No connect timeout is set, so connecting uses
			// the connection's default.
			hc.setReadTimeout(5 * 1000);
			hc.setRequestProperty("Accept-Language", "zh-CN");
			hc.setRequestProperty("Referer", fileurl);
			hc.setRequestProperty("Charset", "UTF-8");
			hc.connect();

			// With filename "a.pdf", bytes go to "a.pdf_tmp" and are renamed to "a.pdf".
			File savefile2 = new File(savefilepath, filename + "_tmp");
			File file2 = new File(savefilepath, filename);

			responseCode = hc.getResponseCode();
			// Only status 200 is saved. Any other code, such as 404 or 304, takes the else branch
			// and returns false.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				hc.setReadTimeout(5 * 1000);
				InputStream inStream2 = hc.getInputStream();
				FileOutputStream out2 = new FileOutputStream(savefile2);
				byte[] buffer2 = new byte[1024];
				int len = 0;
				// Copies the body in 1 KB chunks until read returns -1.
				while ((len = inStream2.read(buffer2)) != -1) {
					out2.write(buffer2, 0, len);
				}
				out2.close();
				inStream2.close();

				hc.disconnect();

				// The rename comes after both streams are closed, so the final name is only given
				// to a fully written body.
				savefile2.renameTo(file2);

				FileUtil.UpdateDir(context, file2);

				return true;

			} else {
				System.gc();
				// No temp file is written on this branch. delete removes one left by an earlier
				// attempt, if there is one.
				savefile2.delete();
				return false;
			}

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 下载zip文件并解压,将其中的第一个文件保存为filename
	 */
	@SuppressLint("NewApi")
	public static boolean downmail(Context context, String fileurl,
			String filename, String savefilepath) {

		int responseCode;
		try {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

			URL url = new URL(fileurl);
			HttpURLConnection hc;
			hc = (HttpURLConnection) url.openConnection();

			hc.setRequestMethod("GET");
			hc.setReadTimeout(5 * 1000);
			hc.setRequestProperty("Accept-Language", "zh-CN");
			hc.setRequestProperty("Referer", fileurl);
			hc.setRequestProperty("Charset", "UTF-8");
			hc.connect();

			File savefile2 = new File(savefilepath, filename + "_tmp");
			// With filename "data", the body is written to "data_tmp" and then renamed to
			// "data.zip".
			File file2 = new File(savefilepath, filename + ".zip");

			responseCode = hc.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				 hc.setReadTimeout(5 * 1000);
				InputStream inStream2 = hc.getInputStream();
				FileOutputStream out2 = new FileOutputStream(savefile2);
				byte[] buffer2 = new byte[1024];
				int len = 0;
				while ((len = inStream2.read(buffer2)) != -1) {
					out2.write(buffer2, 0, len);
				}
				out2.close();
				inStream2.close();

				hc.disconnect();

				savefile2.renameTo(file2);

				// 解压文件
				CompressUtil.upzipFile(savefilepath, filename + ".zip");
				// The zip is deleted once it has been unpacked.
				FileUtil.deleteFile(context,file2);
				// The unpacked entries are read from the folder savefilepath/<filename>.zip_temp,
				// for example "data.zip_temp".
				File f=new File(savefilepath, filename + ".zip" + "_temp");
				File[] listf= f.listFiles(); 
				// Only the first entry returned by listFiles is copied out as filename. Any other
				// entries are removed together with the folder on the next step.
				FileUtil.copyFileChannel(listf[0], new File(savefilepath,
									filename));
				
				// Removes the extraction folder after its first entry has been copied.
				FileUtil.deleteFile(context,f);
				FileUtil.UpdateDir(context, new File(savefilepath, filename));

				return true;

			} else {
				System.gc();
				savefile2.delete();
				return false;
			}

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 下载会议签到相关文件
	 * 
	 * @param context
	 * @param fileurl
	 * @param filename
	 * @param savefilepath
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean downMeeting_sign(Context context, String fileurl,
			String filename, String savefilepath) {

		// Same request, temp file, rename and UpdateDir steps, and the same true or false result,
		// as downmailNew.
		int responseCode;

		try {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

			URL url = new URL(fileurl);
			HttpURLConnection hc;
			hc = (HttpURLConnection) url.openConnection();

			hc.setRequestMethod("GET");
			hc.setReadTimeout(5 * 1000);
			hc.setRequestProperty("Accept-Language", "zh-CN");
			hc.setRequestProperty("Referer", fileurl);
			hc.setRequestProperty("Charset", "UTF-8");
			hc.connect();

			File savefile2 = new File(savefilepath, filename + "_tmp");
			File file2 = new File(savefilepath, filename);

			responseCode = hc.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				hc.setReadTimeout(5 * 1000);
				InputStream inStream2 = hc.getInputStream();
				FileOutputStream out2 = new FileOutputStream(savefile2);
				byte[] buffer2 = new byte[1024];
				int len = 0;
				while ((len = inStream2.read(buffer2)) != -1) {
					out2.write(buffer2, 0, len);
				}
				out2.close();
				inStream2.close();

				hc.disconnect();

				savefile2.renameTo(file2);

				FileUtil.UpdateDir(context, file2);

				return true;

			} else {
				System.gc();
				savefile2.delete();
				return false;
			}

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

}
