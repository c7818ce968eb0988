/*
 * Home screen that shows the user's department and name from Consts.user and hides the line_05
 * entry by role. onCreate queues two handler messages, one that requests menu counts and one that
 * checks for an app update. SumRequestCallBack parses the count reply, and setDate puts badges on
 * two menu entries. updateApk installs a newer APK when the stored version is higher, then fetches
 * the user's signature image. Menu taps open list screens with subtitle, workmemo and lx extras,
 * and two back presses within two seconds clear saved files and session statics, then end the
 * process.
 */
package com.torrorio.sftflyz.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.manager.HomeManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.caselist.CaseDwList;
import com.torrorio.sftflyz.activity.usercase.CaseUserDwList;
import com.torrorio.sftflyz.activity.usercase.CaseUserWdList;
import com.torrorio.util.FileUtil;
import com.torrorio.util.HttpDown;
import com.torrorio.util.SharedUtil;
import com.torrorio.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity implements OnClickListener {
	
	private HomeManager hs;
	private TextView main_05,main_06,main_07;
	private LinearLayout line_05;
	/**
	 * Static, so it outlives a single Main instance. It is true only during the two seconds after
	 * a first back press.
	 */
	private static Boolean isExit = false;
	private TextView main_mm,main_bt;
	BadgeView badgeView = null;
	/**
	 * Scratch values that setDate reuses for each badge number.
	 */
	double count = 0;
	int no_id = 0;
	//回调监听
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// what 1 asks HomeManager for the menu counts, and what 2 runs the update and
			// signature download on this handler's thread.
			switch(msg.what)
			{
			case 1:
				hs.sumlist(new SumRequestCallBack(), new HashMap<String,String>());
				break;
			case 2:
				updateApk();
				break;
			}
		}
	};
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		line_05 = (LinearLayout) findViewById(R.id.line_05);
		main_bt = (TextView) findViewById(R.id.main_bt);
		if(Consts.user !=null){
			if(Consts.user.get("dept")!=null){
				String bt = Consts.user.get("dept").toString()+" "+Consts.user.get("user_name").toString();
				// Long headers are cut to 16 characters plus "...", so a 20-character text shows
				// its first 16 characters and then the dots.
				if(bt.length()>16){
					main_bt.setText(bt.substring(0, 16)+"...");
				}else{
					main_bt.setText(bt);
				}
			}
			else{
				main_bt.setText("");
			}
		}else{
			main_bt.setText("");
		}
		main_mm = (TextView) findViewById(R.id.main_mm);
		main_mm.setOnClickListener(this);
		main_05 = (TextView) findViewById(R.id.main_05);
		main_05.setOnClickListener(this);
		main_06 = (TextView) findViewById(R.id.main_06);
		main_06.setOnClickListener(this);
		main_07 = (TextView) findViewById(R.id.main_07);
		main_07.setOnClickListener(this);
		hs = new HomeManager(Main.this);
		// Only 管理员 sees the line_05 entry.
		if(Consts.user == null || !Consts.user.get("yhmc").toString().equals("管理员")){
			line_05.setVisibility(View.GONE);
		}
		//发送一个消息启动后台操作
		Message msg2 = Message.obtain();
		// This message is posted first but waits 20 ms, so the count request in msg1 is handled
		// before updateApk runs.
		msg2.what=2;
		handler.sendMessageDelayed(msg2,20);
		// Asks for the count badges.
		Message msg1 = Message.obtain();
		msg1.what=1;
		handler.sendMessage(msg1);
	}
	
	@Override
	public void onClick(View v) {
		// Each menu view opens its own screen. The ids differ, so at most one branch runs per
		// click.
		if(v.getId() == R.id.main_mm){
			Intent intent = new Intent(Main.this, Mmxg.class);
			intent.putExtra("subtitle", "修改密码");
			startActivity(intent);
		}
		if(v.getId() == R.id.main_05){
			Intent intent = new Intent(Main.this, CaseDwList.class);
			intent.putExtra("subtitle", "案件指派");
			intent.putExtra("workmemo", "");
			intent.putExtra("lx", "1");
			startActivity(intent);
		}
		if(v.getId() == R.id.main_06){
			Intent intent = new Intent(Main.this, CaseUserDwList.class);
			intent.putExtra("subtitle", "案件办理");
			intent.putExtra("workmemo", "");
			intent.putExtra("lx", "1");
			startActivity(intent);
		}
		if(v.getId() == R.id.main_07){
			Intent intent = new Intent(Main.this, CaseUserWdList.class);
			intent.putExtra("subtitle", "受理案件");
			intent.putExtra("workmemo", "");
			intent.putExtra("lx", "1");
			startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the double-press exit. false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByDoubleClick();
		}
		return false;
	}
	private void exitByDoubleClick(){
		// The first press sets the flag, and a timer clears it after 2000 ms. A second press in
		// that window takes the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(Main.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
			
		}else {
			//退出程序
			String dirpath = FileUtil.getSaveFilePath("");
			// On exit, everything under the base save directory is deleted and the session id,
			// user and user JSON statics are cleared. The activity finishes and the process ends
			// 500 ms later.
			File file = new File(dirpath);
			FileUtil.deleteFileAll(Main.this, file);
			Consts.SESSIONID = "";
			Consts.user = null;
			Consts.userjson = "";
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Main.this.finish();
					System.exit(0);
				}
			}, 500);
		}
	}
	/**
	 * 设置菜单提示数量
	 */
	private void setDate(Map<String,Object> map){
		// psrsum sets the badge count on main_05 and wzsum the one on main_06.
		if(map!=null){
			String psrsum = map.get("psrsum").toString();
			String wzsum = map.get("wzsum").toString();
			if(!psrsum.equals("0")){
				// Gson reads JSON numbers as Double, so text such as "3.0" is parsed as a double
				// and cast to the int 3 for the badge.
				count = Double.valueOf(psrsum);
				no_id = (int)count;
				// A new BadgeView is made for each entry, so the field keeps only the last one.
				badgeView = new BadgeView(this);
				badgeView.setTargetView(main_05);
				badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				badgeView.setBadgeCount(no_id);
			}
			if(!wzsum.equals("0")){
				count = Double.valueOf(wzsum);
				no_id = (int)count;
				badgeView = new BadgeView(this);
				badgeView.setTargetView(main_06);
				badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				badgeView.setBadgeCount(no_id);
			}
		}
	}
	/*
	 * 自动更新
	 */
	private void updateApk(){
		//检查版本是否需要更新
		String str_new_version  =SharedUtil.getString(this, "cookieapp_version");
		// The update check runs only when a version string was stored under "cookieapp_version".
		if(StringUtils.isNotNull(str_new_version)){
			//获取当前应用的版本
			PackageManager pm = this.getPackageManager();
			try {
				PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
				String str_old_version = packInfo.versionName;
				// Versions compare part by part, so "1.10" ranks above "1.9".
				if(StringUtils.compareVersion(str_new_version, str_old_version)>0){
					// The download URL carries the session id, the user JSON and Consts.APPV as
					// query parameters.
					String fileurl = Consts.URL+"app/findApkFile";
					fileurl+=".shtml";
					fileurl+="?sessionId="+Consts.SESSIONID;
					fileurl+="&userjson="+Consts.userjson;
					fileurl+="&appv="+Consts.APPV;
					String filename = "mwoa.apk";//文件名
					String savefilepath = FileUtil.getSaveFilePath("apk");
					boolean down_success = HttpDown.downMeeting_sign(Main.this,fileurl, filename,savefilepath);
					File apkFile = new File(savefilepath,filename);
					// The APK is opened for install only when the download reports success and
					// hasSameSignature accepts the file.
					if (down_success && hasSameSignature(apkFile)){
						//安装程序
						FileUtil.openFile(apkFile, Main.this);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		//更新签名操作
		if(Consts.user == null){
			return;
		}
		// The signature step runs only with a logged-in user, whose user_id names the .bmp file
		// saved in the sign directory.
		String url = Consts.URL+"app/findsignFile";
		url+="?sessionId="+Consts.SESSIONID;
		url+="&userjson="+Consts.userjson;
		String tempfile =Consts.user.get("user_id").toString()+".bmp";
		String newfilepath = FileUtil.getSaveFilePath("sign");
		File newFile = new File(newfilepath+File.separator+tempfile);
		HttpDown.downmailNew(this,url,tempfile,FileUtil.getSaveFilePath("sign"));
		//删除下载得到的空文件
		newFile = new File(newfilepath+File.separator+tempfile);
		if(newFile.exists()&&newFile.length()<=0){
			newFile.delete();
		}
	}
	/**
	 * 安装包是否与当前应用包名相同且签名一致
	 */
	private boolean hasSameSignature(File apkFile) throws PackageManager.NameNotFoundException {
		// Accepts the archive only if it parses with at least one signature, has this app's
		// package name, and has a signature array equal to the installed one, compared element by
		// element in order.
		PackageManager pm = this.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo currentInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
		return this.getPackageName().equals(archiveInfo.packageName)
				&& Arrays.equals(currentInfo.signatures, archiveInfo.signatures);
	}
	/**
	 * 退出操作
	 */
	private class HomeExit extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println("====");
			Main.this.finish();
			System.exit(0);
		}
	}
	/**
	 * 获取提示数量list
	 */
	private class SumRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
			// The reply is read as a generic map. An empty body gives null, and setDate then adds
			// no badges.
			Map<String,Object> map = gson.fromJson(json, new TypeToken<Map<String,Object>>(){}.getType());
			setDate(map);
		}
		/**
		 * A failed count request leaves the menu without badges.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			
			
		}
	}
}
