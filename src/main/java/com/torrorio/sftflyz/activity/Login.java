/*
 * Runs the login screen: it restores saved credentials, asks the server for a base URL and, on a
 * tap, sends the user id and password. Requests are not sent directly; they are posted to a
 * handler with a two-second delay, which then passes the shared p_map to LoginManager. A
 * successful login stores the session, user and download data in Consts and checks the app
 * version. The app moves to Main only when no newer version is reported; otherwise an update APK
 * is downloaded and opened instead.
 */
package com.torrorio.sftflyz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.manager.LoginManager;
import com.torrorio.manager.UpdateAppManager;
import com.torrorio.sftflyz.activity.home.Main;
import com.torrorio.util.DESCrypts;
import com.torrorio.util.FileUtil;
import com.torrorio.util.HttpDown;
import com.torrorio.util.SharedUtil;
import com.torrorio.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Login extends Activity implements View.OnClickListener {
	private EditText login_user;
	private EditText login_pwd;
	private CheckBox login_remember;
	private ImageView login_bt_image;
	private LoginManager loginService;
	/**
	 * Request parameters read by the handler when the delayed message runs; onClick replaces it
	 * with a fresh map, so each login sends only the latest user id and password.
	 */
	private Map<String, String> p_map;
	private ProgressDialog dialog;
	private UpdateAppManager manager;
	/**
	 * 定义handle
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				loginService.romurl(new UrlRequestCallBack(), p_map);
				break;
			case 2:
				loginService.login(new LogineRequestCallBack(), p_map);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login_user = (EditText) findViewById(R.id.login_user);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_remember = (CheckBox) findViewById(R.id.login_remember);
		// Restores the fields from preferences before the login button is wired up, so a
		// remembered user sees the fields already filled.
		setLastLogonUser("out");
		login_bt_image = (ImageView) findViewById(R.id.login_bt_image);
		login_bt_image.setOnClickListener(this);
		loginService = new LoginManager(this);
		// Registers this activity in the shared Consts.ACmap under "login".
		Consts.ACmap.put("login", this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在登录中请稍后...");
		dialog.setProgressStyle(4);
		p_map = new HashMap<String, String>();
		Message msg = Message.obtain();
		msg.what = 1;
		// The URL request goes out two seconds after start with an empty parameter map.
		handler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * 设置登录用户
	 * 
	 */
	private void setLastLogonUser(String type) {
		SharedPreferences sp = getSharedPreferences("lastlogonuser",
				MODE_PRIVATE);
		if ("out".equals(type)) {
			String st = sp.getString("st", "");
			String user = sp.getString("user", "");
			String pwd = sp.getString("pwd", "");
			// The user and password are restored only as a pair; the remember box is checked
			// whenever st is non-empty, even if the pair was not restored.
			if (StringUtils.isNotNull(user) && StringUtils.isNotNull(pwd)) {
				this.login_user.setText(user);
				this.login_pwd.setText(pwd);
			}
			if (StringUtils.isNotNull(st)) {
				login_remember.setChecked(true);
			}
		} else if ("in".equals(type)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("st", "on");
			editor.putString("user", this.login_user.getText().toString());
			editor.putString("pwd", this.login_pwd.getText().toString());
			editor.commit();
		} else if ("clear".equals(type)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("st", "");
			editor.putString("user", "");
			editor.putString("pwd", "");
			editor.commit();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_bt_image) {
			p_map = new HashMap<String, String>();
			String userid = login_user.getText().toString();
			String pwd = login_pwd.getText().toString();
			// An empty user id or password silently does nothing: no request and no dialog.
			if (!"".equals(userid) && !"".equals(pwd)) {
				p_map.put("userid", userid);
				p_map.put("pwd", pwd);
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessageDelayed(msg, 2000);
				// The dialog opens at once and stays until the response arrives; the failure
				// branches cancel it, and a successful login ends the activity instead.
				dialog.show();
			}
		}

	}

	private class LogineRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create();
			// Gson decodes this untyped map into nested maps, lists, strings and Double numbers,
			// which is why values are read through toString() and casts.
			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// Expects the reply to contain userflg; any value other than "success" counts as a
			// wrong user name or password.
			String userflg = map.get("userflg").toString();
			if ("success".equals(userflg)) {
				Consts.SESSIONID = map.get("sessionId").toString();
				Consts.user = (Map<String, Object>) map.get("user");
				// The encrypted copy of the whole reply is what later requests send as userjson,
				// and it is also saved with the session id.
				Consts.userjson = DESCrypts.Encrypt(json);
				Consts.DOWNURL = map.get("downurl").toString();
				loginService.saveLogoninfo(Consts.SESSIONID, Consts.userjson);
				SharedUtil.putString(Login.this, "cookieapp_version", map
						.get("app_version").toString());
				// The user map is stored under a key equal to the encrypted JSON string itself.
				SharedUtil.putString(Login.this, Consts.userjson, map.get(
						"user").toString());
				Intent intent = new Intent(Login.this, Main.class);
				Boolean res = updateApk(map.get("app_version").toString());
				// Credentials are saved or cleared from the remember box only after the version
				// check passes, just before Main starts and this screen finishes.
				if (res) {
					String s = login_remember.isChecked() ? "in" : "clear";
					setLastLogonUser(s);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(Login.this, "请升级系统", Toast.LENGTH_SHORT)
							.show();
					dialog.cancel();
				}

			} else {
				Toast.makeText(Login.this, "用户名或密码错误", Toast.LENGTH_SHORT)
						.show();
				dialog.cancel();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(Login.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

	}

	private class UrlRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create();
			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// The base URL is replaced only when the reply's url is non-empty; on failure
			// Consts.URL keeps whatever value it held.
			if (map.get("url").toString().length() > 0) {
				Consts.URL = map.get("url").toString();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	/**
	 * Returns true when login may continue: the server version is empty, the package cannot be
	 * found, or compareVersion with the installed versionName is not positive. A positive result,
	 * as when the server reports a higher version than the installed one, builds the findApkFile
	 * URL from the base URL, session, encrypted user JSON and APPV, downloads it to the "apk" save
	 * path, opens it if the download succeeded, and returns false even when the download failed.
	 */
	private Boolean updateApk(String str_new_version) {
		Boolean res = true;
		if (StringUtils.isNotNull(str_new_version)) {
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
				String str_old_version = packInfo.versionName;
				if (StringUtils.compareVersion(str_new_version, str_old_version) > 0) {
					String fileurl = Consts.URL + "app/findApkFile" + ".shtml";
					fileurl = fileurl + "?sessionId=" + Consts.SESSIONID;
					fileurl = fileurl + "&userjson=" + Consts.userjson;
					fileurl = fileurl + "&appv=" + Consts.APPV;
					String filename = "mwoa" + ".apk";
					String savefilepath = FileUtil.getSaveFilePath("apk");
					boolean down_success = HttpDown.downMeeting_sign(
							Login.this, fileurl, filename, savefilepath);
					if (down_success) {
						FileUtil.openFile(new File(savefilepath, filename),
								Login.this);
					}
					res = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

}
