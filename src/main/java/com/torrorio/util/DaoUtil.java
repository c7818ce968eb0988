/*
 * Sends POST requests through xUtils HttpUtils, adding the caller's map entries as query-string
 * parameters plus a sessionId and userjson pair. When Consts.SESSIONID is null or empty, those two
 * values are loaded from the sys_params row keyed "sessionId" and cached in Consts, where they are
 * shared by later calls. The file overloads reuse the same parameters: one file goes as body part
 * "file", while an array of image paths is re-encoded as JPEG copies first. The local database is
 * opened with the held context, which can be supplied through either the constructor or
 * setContext.
 */
package com.torrorio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.StrictMode;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrorio.consts.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class DaoUtil {

	/**
	 * Used to open the local database and passed to FileUtil.UpdateDir; it stays null after the
	 * no-argument constructor until setContext is called.
	 */
	private Context context;
	
	public DaoUtil(){
		
	}
	
	public DaoUtil (Context context){
		this.context = context;
	}
	
	/**
	 * 基本外链的数据获取与提交
	 * 
	 * @param url
	 * @param parameterMap
	 * @param callBank
	 */
	public void dealData(String url, Map<String, String> parameterMap,RequestCallBack<String> callBank) {
		
		// A fresh HttpUtils is built on each call, and the response reaches the callback as a
		// String.
		HttpUtils http = init ();
		RequestParams params = dealRequestParams(parameterMap);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBank);
	}
	
	/**
	 * 表单外链的数据获取与提交
	 * 
	 * @param url
	 * @param parameterMap
	 * @param files
	 * @param callBank
	 */
	public void dealData(String url, Map<String, String> parameterMap,String[] files, RequestCallBack<String> callBank) {
		
		HttpUtils http = init ();
		// Every path in files is re-encoded before upload; see the array overload of
		// dealRequestParams.
		RequestParams params = dealRequestParams(parameterMap,files);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBank);
	}

	/**
	 * 表单外链的数据获取与提交
	 * 
	 * @param url
	 * @param parameterMap
	 * @param file
	 * @param callBank
	 */
	public void dealData(String url, Map<String, String> parameterMap,String file, RequestCallBack<String> callBank) {
		
		HttpUtils http = init ();
		RequestParams params = dealRequestParams(parameterMap,file);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBank);
	}
	
	/**
	 * 数据获取与提交初始化
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private HttpUtils init (){
		// android.os.NetworkOnMainThreadException
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				// permitAll replaces the calling thread's policy, so the relaxed policy stays in
				// place after this request.
				StrictMode.setThreadPolicy(policy);
				
		HttpUtils http = new HttpUtils();
		// Responses cached by this HttpUtils expire after 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		return http;
	}
	
	/**
	 * 基础数据的数组处理与返回
	 * 
	 * @param parameterMap
	 * @return
	 */
	private RequestParams dealRequestParams(Map<String, String> parameterMap) {
		// The URI is left empty because the target URL is passed separately to send.
		RequestParams params = new RequestParams("");
		if(parameterMap != null){
			for (String key:parameterMap.keySet()) {
				params.addQueryStringParameter(key, parameterMap.get(key));
			}
		}
		// The database is read only while the cached session id is missing, so once a value has
		// been loaded later calls skip the query.
		if (Consts.SESSIONID == null || "".equals(Consts.SESSIONID)) {
			DatabaseHelper dh = new DatabaseHelper(context);
			SQLiteDatabase sql_db = dh.getReadableDatabase();

			Cursor c = sql_db.rawQuery(
					"select value,userjson from sys_params where key = ? ",
					new String[] { "sessionId" });
			// Only the first matching row is read; with no row, the Consts values are sent as they
			// are.
			if (c.moveToFirst()) {
				
				String db_sessionId = c.getString(c.getColumnIndex("value"));
				// A stored value that fails StringUtils.isNotNull leaves the current Consts value
				// in place.
				if (StringUtils.isNotNull(db_sessionId)) {
					Consts.SESSIONID = db_sessionId;
				}

				String db_userjson = c.getString(c.getColumnIndex("userjson"));
				if (StringUtils.isNotNull(db_userjson)) {
					Consts.userjson = db_userjson;

				}
			}
			c.close();
			dh.close();
		}
		
		params.addQueryStringParameter("sessionId", Consts.SESSIONID);
		params.addQueryStringParameter("userjson", Consts.userjson);
		return params;
	}

	/**
	 * 基础数据的文件处理与返回
	 * 
	 * @param parameterMap
	 * @return
	 */
	private RequestParams dealRequestParams(Map<String, String> parameterMap, String file) {
		RequestParams params = dealRequestParams(parameterMap);
		params.addBodyParameter("file", new File(file));
		return params;
	}
	
	/**
	 * 基础数据的数据整合与返回
	 * 
	 * @param parameterMap
	 * @return
	 */
	private RequestParams dealRequestParams(Map<String, String> parameterMap, String[] filea) {
		RequestParams params = dealRequestParams(parameterMap);
		if(filea.length>0){
			int i = 0;
			for (String s : filea) {
				
	        	File oldfile = new File(s);
	        	String newfilepath = FileUtil.getSaveFilePath("mwsp");
				
	        	// The copy is a downscaled bitmap saved as JPEG at quality 40, named mwsp_ plus
	        	// the original name, so two sources with the same name share one copy path.
	        	Bitmap bm = PictureUtil.getSmallBitmap(s);
	        	FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(newfilepath+File.separator+"mwsp_"+oldfile.getName()));
					bm.compress(Bitmap.CompressFormat.JPEG,40, fos);
					fos.close();
				} catch (IOException e) {
					// A copy that cannot be opened is missing, and sending it fails the request.
					e.printStackTrace();
				}
	    		
	    		// Built from the same path as the write above, so the part attaches whatever is on
	    		// disk there.
	    		File file = new File(newfilepath+File.separator+"mwsp_"+oldfile.getName());
	    		
	    		FileUtil.UpdateDir(context,file);
	    		
	    		System.out.println(file.exists()+"文件存在否！！");
	    		
				// Part names count from zero, so three paths give file0, file1 and file2.
				params.addBodyParameter("file"+i, file);
				i++;
			}
		}
		return params;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
