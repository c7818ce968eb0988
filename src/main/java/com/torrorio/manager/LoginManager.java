/*
 * Forwards the romurl and login requests to Consts.URL-based endpoints through DaoUtil and stores
 * the login session in the local sys_params table. saveLogoninfo looks up the row keyed
 * "sessionId", then updates it or inserts it.
 */
package com.torrorio.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.util.DaoUtil;
import com.torrorio.util.DatabaseHelper;

import java.util.Map;

/**
 * 
 * 类名称：LoginManager
 * 类描述： 登录管理
 *
 */
public class LoginManager {
	private Context context;
	private DaoUtil daoUtil;

	public LoginManager(Context context) {
		this.context = context;
		daoUtil = new DaoUtil(context);
	}

	/**
	 * 获取服务器当前地址
	 */
	public void romurl(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/romurl" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}

	/**
	 * 登陆
	 */
	public void login(RequestCallBack<String> callBank, Map<String, String> map) {
		String url = Consts.URL + "app/login" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}

	/**
	 * 保存sessionId 到本地软件
	 * 
	 * @param sessionId
	 * @param userjson
	 */
	public void saveLogoninfo(String sessionId, String userjson) {
		// A new helper is opened on each call and closed at the end, so no database handle
		// outlives the method.
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase read_db = dh.getReadableDatabase();
		SQLiteDatabase write_db = dh.getWritableDatabase();
		Cursor c = read_db.rawQuery(
				"select value,userjson from sys_params where key = ? ",
				new String[] { "sessionId" });
		// If a sessionId row already exists, only its value column is replaced, and the stored
		// userjson stays as it was first inserted.
		if (c.getCount() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("value", sessionId);

			String whereClause = "key=?";
			String[] whereArgs = { "sessionId" };
			write_db.update("sys_params", cv, whereClause, whereArgs);
		} else {
			// On first save, the row is created with the key, the session id and the user JSON
			// together.
			ContentValues cv = new ContentValues();
			cv.put("key", "sessionId");
			cv.put("value", sessionId);
			cv.put("userjson", userjson);
			write_db.insert("sys_params", null, cv);

		}
		c.close();
		dh.close();
	}

}
