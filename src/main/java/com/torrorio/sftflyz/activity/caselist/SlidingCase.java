/*
 * Shows one case's files in a screen with an optional right-hand sliding menu, and downloads each
 * file before drawing it. Without a positive "no" extra, it posts a menu request whose reply fills
 * the menu rows (GetData) and draws a cover image from the "mapajz" data (showfm). With a positive
 * "no", or when a menu row is tapped, updateData asks the server for that file set, and signDate
 * sends the reply to initPic. initPic downloads each named file into a folder chosen by its lx
 * code, then adds the images to pic_layout_show_list. Attachment rows are fetched on a worker
 * thread and reported back through the handler with message 3. The fields number, no, lx, uuid,
 * workmemo and map are shared by the request builders, the download URLs and the cover drawing.
 */
package com.torrorio.sftflyz.activity.caselist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.usercase.PicViewActivity;
import com.torrorio.util.CompressUtil;
import com.torrorio.util.DESCrypts;
import com.torrorio.util.FileUtil;
import com.torrorio.util.HttpDown;
import com.torrorio.util.OpenFiles;
import com.torrorio.util.SDUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 案件资料
 * 
 * */
public class SlidingCase extends Activity implements OnClickListener{
	
	/** 基础元件 */
	private SlidingMenu slidingMenu = null;
	private Button menu_btn;
	private Button btn_tohome;
	private TextView common_title_text;
	private TextView common_title_textr;
	private String subtitle;
	
	private String workmemo;
	private CaseManager caseManager;
	
	/**
	 * Case number parsed from the "number" extra. It names the sub-folder under every storage
	 * folder and is sent with every request.
	 */
	private Long number = Long.valueOf(0);
	private Integer no = 0;
	/**
	 * Scratch double used whenever a numeric string is parsed. Going through Double lets values
	 * such as "12.0" become 12.
	 */
	double c = 0;
	private int sum = 0;
	/**
	 * Comma-separated file list from the latest signDate reply. signDate overwrites it on each
	 * reply.
	 */
	private String filename = "";
	private String menefilename = "";
	private String menufilename = "";
	/**
	 * Sent as the uuid query parameter by downfilefm, the cover-file download.
	 */
	private String muuid = "";
	/**
	 * Sent as the uuid query parameter by downfile. signDate sets it from replies of type "5" and
	 * "4".
	 */
	private String uuid = "";
	
	private ProgressDialog dialog;
	private int ks = 0;
	/**
	 * Sent as "lx" with every request, and it picks the cover template in showfm. onCreate sets it
	 * to "2" before any request goes out.
	 */
	private String lx = "1";
	private String imagepath;
	/**
	 * Cover fields from the "mapajz" part of the menu reply. It stays null until that reply
	 * arrives, and showfm then draws only a blank row.
	 */
	private Map<String, Object> map;
	/**
	 * Parameters for the menu request that handler message 1 sends.
	 */
	private Map<String, String> p_map;
	
	/**
	 * pic_* views are in the main content and hold the downloaded pictures. zw_* views hold the
	 * menu rows.
	 */
	private LinearLayout pic_layout_show;
	private LinearLayout zw_layout_show;
	private LinearLayout pic_layout_show_list;
	private LinearLayout zw_layout_show_list;
	
	@SuppressLint({ "InlinedApi", "CutPasteId" })
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_center);
		// Shared progress dialog. Each download path shows it, and it is cancelled or dismissed
		// when that path ends.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在下载中请稍后...");
		dialog.setProgressStyle(4);
		
		Intent intent = this.getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		// The "number" and "no" extras must be numeric strings, because Double.valueOf throws on a
		// missing or non-numeric value.
		c = Double.valueOf(intent.getStringExtra("number"));
		number = (long) c;
		c = Double.valueOf(intent.getStringExtra("no"));
		no = (int) c;
		caseManager = new CaseManager(this);
			
		// Every request built below carries lx "2".
		lx = "2";
		
		pic_layout_show = (LinearLayout) findViewById(R.id.pic_layout_show);
		pic_layout_show_list = (LinearLayout) findViewById(R.id.pic_layout_show_list);
		
		// 设置标题文字
		common_title_text = (TextView) findViewById(R.id.common_title_text);		
		common_title_text.setText(subtitle);
		// findViewById获得btn的方式
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		menu_btn = (Button) findViewById(R.id.menu_btn);
		// 给btn设置点击监听事件
		btn_tohome.setOnClickListener(this);
		menu_btn.setOnClickListener(this);
		
		// A positive no opens one file set directly, with no sliding menu. Zero or less loads the
		// menu and the cover.
		if(no >0 ){
			dialog.show();
			
			ks++;
			// updateData re-parses the string and writes the same value back to no before it sends
			// signpic.
			updateData(no+"");
			// No SlidingMenu is created on this path, so the menu button is hidden and cannot call
			// toggle on a null menu.
			menu_btn.setVisibility(View.GONE);
			
			// On this path the menu list views are looked up in the content layout.
			zw_layout_show = (LinearLayout) findViewById(R.id.zw_layout_show);
			zw_layout_show_list = (LinearLayout) findViewById(R.id.zw_layout_show_list);
			common_title_textr = (TextView) findViewById(R.id.common_title_text);		
			
		}else{
		
			p_map = new HashMap<String, String>();
			p_map.put("number", number + "");
			p_map.put("workmemo",workmemo );
			p_map.put("lx",lx );
			Message msg = Message.obtain();
			msg.what = 1;
			// The request is posted to the main looper instead of being made at once. This way the
			// rest of onCreate runs first and assigns slidingMenu and zw_layout_show, which
			// GetData and the row clicks use when the reply arrives.
			handler.sendMessageDelayed(msg, 1);
			
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			    
			// configure the SlidingMenu  
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.RIGHT);  
			// 设置触摸屏幕的模式
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			
			// 设置滑动菜单视图的宽度  
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			// The cast happens before the doubling. For example, a width of 1080 px gives 1080 /
			// 2.2 = 490.9, which becomes 490 and then 980.
			slidingMenu.setBehindWidth((int)(dm.widthPixels/2.2)*2);
			// 设置渐入渐出效果的值  
			slidingMenu.setFadeDegree(0.35f);
			/**
			 * SLIDING_WINDOW will include the Title/ActionBar in the content
			 * section of the SlidingMenu, while SLIDING_CONTENT does not.
			 */
			//绑定滑动菜单
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			//为侧滑菜单设置布局  
			slidingMenu.setMenu(R.layout.right_menu);
			
			// Here the menu views come from the inflated right_menu, so GetData fills the sliding
			// panel.
			zw_layout_show = (LinearLayout) slidingMenu.findViewById(R.id.zw_layout_show);
			zw_layout_show_list = (LinearLayout) slidingMenu.findViewById(R.id.zw_layout_show_list);
			common_title_textr = (TextView) slidingMenu.findViewById(R.id.common_title_text);
		}
	}

	@Override
	public void onClick(View v) {
		// Both ids are checked independently. The menu button is visible only on the path that
		// created slidingMenu.
		if (v.getId() == R.id.nor_btn_tohome) {
			this.finish();
		}
		if (v.getId() == R.id.menu_btn) {
			slidingMenu.toggle();
		}
	}

	@SuppressWarnings("unchecked")
	private class MemuRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onStart() {
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The reply must be a JSON object with "list", the menu rows, and "mapajz", the cover
			// fields.
			String json = responseInfo.result;
			// gson 中处理参数出生日期 和objectmap中显示时间
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Map<String, Object> map = gson.fromJson(json,new TypeToken<Map<String, Object>>(){}.getType());
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
			// The outer field is set here, because the local map shadows it. showfm reads the
			// field.
			SlidingCase.this.map = (Map<String, Object>) map.get("mapajz");
			
			// Menu rows are built before the cover is drawn, and showfm ends by dismissing the
			// dialog.
			GetData(list);
			showfm();
			
		}
			
		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
	
	public class SignRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onFailure(HttpException error, String msg){
			// A network failure cancels the dialog that updateData's caller showed, so the screen
			// does not stay blocked.
			Toast.makeText(SlidingCase.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
		
		@SuppressWarnings({ "unchecked" })
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo){
			String json = responseInfo.result;
			// gson 中处理参数出生日期 和objectmap中显示时间
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// Gson turns JSON numbers into Double values inside this untyped map.
			Map<String, Object> map = gson.fromJson(json,new TypeToken<Map<String, Object>>(){}.getType());
			signDate(map);
		}
	}
	
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Message 1 comes from onCreate, and message 3 comes from the attachment worker thread
			// in setListViewItem.
			switch (msg.what){
				case 1:
					caseManager.findCasezpmenu(new MemuRequestCallBack(),p_map);
					break;
				case 2:
					caseManager.signpic(new SignRequestCallBack(),p_map);
					break;
				case 3:
					dialog.dismiss();
					// obj holds the local path and arg1 is 1 when the download reported success.
					String string = msg.obj.toString();
					if (msg.arg1 == 1) {
						// The extension test is done in lower case. Images open in
						// PicViewActivity, and any other file goes to OpenFiles, with a toast if
						// nothing can open it.
						if(string.toLowerCase().endsWith("bmp")||string.toLowerCase().endsWith("gif")||string.toLowerCase().endsWith("jpeg")||string.toLowerCase().endsWith("jpg")||string.toLowerCase().endsWith("png")){
							Intent intent = new Intent(SlidingCase.this,PicViewActivity.class);
							intent.putExtra("image", string);
							startActivity(intent);
						}else{
							try {
								OpenFiles.openFile(SlidingCase.this,string);
							} catch (Exception e){
								Toast.makeText(SlidingCase.this,"没有找到打开该文件的应用程序", Toast.LENGTH_SHORT).show();
						    } 
						}
					} else {
						dialog.cancel();
						Toast.makeText(SlidingCase.this,"未发现文件!", Toast.LENGTH_SHORT).show();
						}
					break;
				default:
					break;
			}
		}
	};
	
	@SuppressLint("ResourceAsColor")
	private void signDate(Map<String, Object> map){
		// The reply's "t" picks the storage folder and download method through the lx code passed
		// to initPic: "5" and "4" → "2" (ajws), "2" → "3" (ajcl), "3" → "4" (ajcldbnum), "1" → "5"
		// (ajcldb). A null map shows the "no picture" toast.
		if(map != null){
			String t = map.get("t").toString();
			if(t.equals("5")){
				// A "sum" of "0" means no pictures. The dialog is cancelled and a toast is shown
				// instead of calling initPic.
				if(!map.get("sum").toString().equals("0")){
					c = Double.valueOf(map.get("sum").toString());
					sum = (int) c;
					filename = map.get("filename").toString();
					uuid = map.get("uuid").toString();
					// A null linkname means no attachment list is built under the pictures.
					initPic(filename,null,number,"2",1);
				}else{
					dialog.cancel();
					Toast.makeText(SlidingCase.this,"无图!", Toast.LENGTH_SHORT).show();
				}
			}else if(t.equals("2")){//案件材料
				filename = map.get("filename").toString();
				initPic(filename,null,number,"3",1);
			}else if(t.equals("3")){//案件材料
				filename = map.get("filename").toString();
				String linkname= map.get("linkname").toString();
				initPic(filename,linkname,number,"4",1);
			}else if(t.equals("1")){//案件材料
				filename = map.get("filename").toString();
				// "db" is optional. When it is absent, null reaches downCldb, which then leaves
				// the db parameter off the URL.
				String s = map.get("db")==null ? null:map.get("db").toString();
				initPic(filename,s,number,"5",1);
			}else if(t.equals("4")){
				if(!map.get("sum").toString().equals("0")){
					c = Double.valueOf(map.get("sum").toString());
					sum = (int) c;
					filename = map.get("filename").toString();
					
					// Everything after the last comma is dropped. For example, "a.jpg,b.jpg,"
					// becomes "a.jpg,b.jpg". The value must contain a comma, or substring gets -1
					// and throws.
					filename = filename.substring(0, filename.lastIndexOf(","));
					uuid = map.get("uuid").toString();
					// For type "4", annixfiles becomes the linkname, so initPic adds a tappable
					// attachment list.
					String annixfiles = map.get("annixfiles").toString();
					initPic(filename,annixfiles,number,"2",1);
				}else{
					dialog.cancel();
					Toast.makeText(SlidingCase.this,"无图!", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			dialog.cancel();
			Toast.makeText(SlidingCase.this,"无图!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//下载
	private boolean downCl(Long number, int index, String filename) {
		// 文件保存位置
		String saveFile = filename.split("_")[0] + File.separator
				+ filename.split("_")[1] + File.separator
				+ filename.split("_")[2] + File.separator + filename;
		// 文件保存位置
		String urlStr = FileUtil.getSaveFilePath("ajcl" + File.separator + number);
		// Building saveFile above reads parts 0 to 2 of filename split on "_", so the name needs
		// at least two underscores. The containment check stops a name that resolves outside the
		// case folder, for example one starting with "../", before any download.
		if (!isWithinDir(urlStr, filename)) {
			return false;
		}
		// 连接网络地址，下载图片
		String url = Consts.URL + "file/showimg.shtml?filename=" + filename;
		// The boolean from HttpDown is the method's result. initPic ignores it and checks the file
		// on disk instead.
		boolean flag = HttpDown.downMeeting_sign(SlidingCase.this, url, filename, urlStr);
		return flag;
	}
	
	// 下载压缩包并解压
	private boolean downCldb(Long number, String filename, String db) {
		// 文件保存位置
		String urlStr = FileUtil.getSaveFilePath("ajcldb" + File.separator+ number);
		// Only the plain name is checked here. The archive is saved as filename + ".zip" in the
		// same folder.
		if (!isWithinDir(urlStr, filename)) {
			return false;
		}
		// 连接网络地址，下载图片
		String url = Consts.URL + "zxapp/apppicdb" + ".shtml" + "?workmemo="
				+ DESCrypts.Encrypt(workmemo) + "&filename=" 
				+ filename ;
		url = url + "&sessionId=" + Consts.SESSIONID;
		url = url + "&userjson=" + Consts.userjson;
		// db is appended only when it is non-null and non-empty.
		if(db!=null && db.length()>0){
			url = url + "&db=" + db;
		}
		boolean flag = HttpDown.downMeeting_sign(SlidingCase.this, url,filename + ".zip", urlStr);
		// The archive urlStr/name.zip is unpacked into urlStr/name. An unpacking error is only
		// printed, and the result still reflects the download alone.
		try {
			CompressUtil.upzipFilellj(urlStr + "/" + filename, 
					urlStr + "/" + filename + ".zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}	

	//下载
	private boolean downCldbNum(Long number, int index, String filename, String linkname) {
		// 文件保存位置
		String urlStr = FileUtil.getSaveFilePath("ajcldbnum" + File.separator+ number);
		if (!isWithinDir(urlStr, filename)) {
			return false;
		}
		// 连接网络地址，下载图片
		String url = Consts.URL + "zxapp/apppicdbnum" + ".shtml" + "?workmemo="
				+ DESCrypts.Encrypt(workmemo) + "&linkname=" 
				+ linkname;
		url = url + "&sessionId=" + Consts.SESSIONID;
		url = url + "&userjson=" + Consts.userjson;
		boolean flag = HttpDown.downMeeting_sign(SlidingCase.this, url,filename, urlStr);
		return flag;
	}
	
	//下载
	private boolean downfile(Long number, int index, String filename) {
		// 文件保存位置
		String urlStr = FileUtil.getSaveFilePath("ajws" + File.separator+ number);
		// filename is the whole comma list, and index selects one entry. For example, index 1 of
		// "a.jpg,b.jpg" checks and downloads "b.jpg".
		if (!isWithinDir(urlStr, filename.split(",")[index])) {
			return false;
		}
		// 连接网络地址，下载图片
		String url = Consts.URL + "zxapp/apppic" + ".shtml" + "?workmemo="
				+ DESCrypts.Encrypt(workmemo) + "&number=" + number
				+ "&no=" + no + "&filename=" 
				+ DESCrypts.Encrypt(filename.split(",")[index]) ;
		// uuid, no and number come from fields, so signDate must have set uuid before this runs.
		url = url + "&uuid=" + uuid;
		url = url + "&sessionId=" + Consts.SESSIONID;
		url = url + "&userjson=" + Consts.userjson;
		boolean flag = HttpDown.downMeeting_sign(SlidingCase.this, url,filename.split(",")[index], urlStr);
		return flag;
	}
	
	//下载
	private boolean downfilefm(Long number, String filename) {
		// 文件保存位置
		String urlStr = FileUtil.getSaveFilePath("ajwsm" + File.separator+ number);
		if (!isWithinDir(urlStr, filename)) {
			return false;
		}
		// 连接网络地址，下载图片
		String url = Consts.URL + "zxapp/appmf" + ".shtml" + "?workmemo="
				+ DESCrypts.Encrypt(workmemo) + "&number=" + number
				+ "&filename=" 
				+ DESCrypts.Encrypt(filename);
		url = url + "&uuid=" + muuid;
		url = url + "&sessionId=" + Consts.SESSIONID;
		url = url + "&userjson=" + Consts.userjson;
		boolean flag = HttpDown.downMeeting_sign(SlidingCase.this, url,filename, urlStr);
		return flag;
	}
	
	/**
	 * Resolves both paths canonically, which removes "..", and then requires the target to sit
	 * under base plus a trailing separator. For example, base "/d/ajws/7" accepts
	 * "/d/ajws/7/a.jpg" but rejects "/d/ajws/77/a.jpg". A null name is checked as the text "null",
	 * and an IOException counts as outside.
	 */
	private boolean isWithinDir(String baseDir, String name) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, String.valueOf(name)).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
	private void initPic(String filename,String linkname,Long number,String lx,int sfdz){
		// The lx parameter shadows the field and picks the folder and downloader for each entry.
		// sfdz greater than 0 means the dialog is cancelled when the method finishes.
		if(filename.length()>0){
			// contains tests the whole list, so one image anywhere in it clears the previous
			// pictures. A list with no image leaves the old ones on screen.
			if(filename.toLowerCase().contains(".bmp")||filename.toLowerCase().contains(".gif")||filename.toLowerCase().contains(".jpeg")||filename.toLowerCase().contains(".jpg")||filename.toLowerCase().contains(".png")){
				pic_layout_show.setVisibility(View.VISIBLE);
				pic_layout_show_list.removeAllViews();
			}
			// Each comma-separated entry gets its own inflated row. An empty string has length 0,
			// so it skips the loop entirely.
			String[] filenamelist = filename.split(",");
			for (int i = 0; i < filenamelist.length; i++) {
				String file = filenamelist[i];
				LinearLayout t = (LinearLayout) View.inflate(this, R.layout.pic_show_file, null);
				ImageView iamgeView = (ImageView) t.findViewById(R.id.box_item_image);
				iamgeView.setVisibility(View.VISIBLE);
				
				String mimagepath;
				if(lx.equals("1")){ 
					mimagepath = FileUtil.getSaveFilePath("ajwsm" + File.separator + number);
					imagepath = mimagepath + File.separator + file ;
					// The download runs on the calling thread and must finish before the existence
					// check below. The picture is set only if the file exists and is non-empty.
					downfilefm(number,file);
					File newFile = new File(imagepath);
					if (newFile.exists() && newFile.length() > 0) {
						Drawable temp = Drawable.createFromPath(imagepath);
						iamgeView.setImageDrawable(temp);
					}
				}else if(lx.equals("2")){ 
					mimagepath = FileUtil.getSaveFilePath("ajws" + File.separator + number);
					imagepath = mimagepath + File.separator + filename.split(",")[i] ;
					downfile(number,i,filename);
					File newFile = new File(imagepath);
					if (newFile.exists() && newFile.length() > 0) {
						Drawable temp = Drawable.createFromPath(imagepath);
						iamgeView.setImageDrawable(temp);
					}
				}else if(lx.equals("3")){
					mimagepath = FileUtil.getSaveFilePath("ajcl" + File.separator + number);
					imagepath = mimagepath + File.separator + filename.split(",")[i] ;
					downCl(number,i,file);
					File newFile = new File(imagepath);
					if (newFile.exists() && newFile.length() > 0) {
						Drawable temp = Drawable.createFromPath(imagepath);
						iamgeView.setImageDrawable(temp);
					}
				}else if(lx.equals("4")){ 
					mimagepath = FileUtil.getSaveFilePath("ajcldbnum" + File.separator + number);
					imagepath = mimagepath + File.separator + file ;
					downCldbNum(number,i,file,linkname);
					File newFile = new File(imagepath);
					// For lx "4", the path is checked again before use. A non-image file is opened
					// directly in another app, and only images are drawn in the row.
					if (isWithinDir(mimagepath, file) && newFile.exists() && newFile.length() > 0) {
						if(!file.toLowerCase().endsWith("bmp") && !file.toLowerCase().endsWith("gif")
								&& !file.toLowerCase().endsWith("jpeg") && !file.toLowerCase().endsWith("jpg")
								&& !file.toLowerCase().endsWith("png")){
							try {
								OpenFiles.openFile(this,imagepath);
							} catch (Exception e){
								Toast.makeText(this,"没有找到打开该文件的应用程序", Toast.LENGTH_SHORT).show();
							} 
						}else{
							Drawable temp = Drawable.createFromPath(imagepath);
							iamgeView.setImageDrawable(temp);
						}
					}
				}else if(lx.equals("5")){ 
					mimagepath = FileUtil.getSaveFilePath("ajcldb" + File.separator + number);
					imagepath = mimagepath + File.separator + file ;
					downCldb(number,file,linkname);
					File newFile = new File(imagepath);
					if (newFile.exists() && newFile.length() > 0) {
						Drawable temp = Drawable.createFromPath(imagepath);
						iamgeView.setImageDrawable(temp);
					}
				}
				
				// Only rows whose entry ends in an image extension are added to the screen. Other
				// rows are inflated and then dropped.
				if(file.toLowerCase().endsWith("bmp") || file.toLowerCase().endsWith("gif")
						|| file.toLowerCase().endsWith("jpeg")|| file.toLowerCase().endsWith("jpg")
						|| file.toLowerCase().endsWith("png")){
					// imagepath is a field that the next iteration overwrites, so the current
					// value is copied into a final local for the click handler.
					final String allimagepath = imagepath;
					iamgeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SlidingCase.this,PicViewActivity.class);
							intent.putExtra("image", allimagepath);
							startActivity(intent);
						}
					});
					pic_layout_show_list.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
			}
		}
		// The attachment list is built only when lx is "2" and linkname is non-empty.
		if(lx.equals("2")){
			if (linkname != null && linkname.length()>0){
				LinearLayout t = (LinearLayout) View.inflate(this, R.layout.pic_show_listview, null);
				ListView listViewn = (ListView) t.findViewById(R.id.box_item_listview);
				listViewn.setVisibility(View.VISIBLE);
				
				View headView = View.inflate(this, R.layout.pic_show_listview_item, null);
				TextView txtTitle = (TextView) headView.findViewById(R.id.box_item_text);
				txtTitle.setTextSize(30);
				// The header occupies position 0, so clicked positions are one more than list
				// indexes, and setListViewItem subtracts 1.
				listViewn.addHeaderView(headView);
				
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String str : linkname.split(",")) {
					// Each entry is "name^file". For example, "Contract^c1.pdf" gives name
					// "Contract" and filename "c1.pdf". An entry without "^" gets only a name.
					String[] s = str.split("\\^");
					Map<String, String> map = new HashMap<String, String>();
					if(s.length>0){
						map.put("name", s[0]);
						if(s.length>1){
							map.put("filename", s[1]);
						}
					}
					list.add(map);
				}
				Adapter adapter = new Adapter(list);
				listViewn.setAdapter(adapter);
				
				// The list is sized to its full content height so that all rows show inside the
				// outer layout.
				setListViewHeightBasedOnChildren(listViewn);
				setListViewItem(listViewn, list);
				
				pic_layout_show_list.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		}

		// Every call shown passes 1, so the dialog is cancelled once all entries are processed.
		if(sfdz>0){
			dialog.cancel();
		}
	}
		
	/**
	 * Adds up the measured height of every row and the dividers between them, then writes the
	 * total into the layout params. With a header added, the adapter the ListView returns wraps
	 * that header, so the header is measured as a row too.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter();  
		if (listAdapter == null) { 
			return; 
		} 
	
		int totalHeight = 0; 
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, listView);  // 计算子项View 的宽高 
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0); 
			// 统计所有子项的总高度  
			totalHeight += listItem.getMeasuredHeight();
		} 
		
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// For example, 3 rows of 40 px with a 1 px divider give 120 + 1 × 2 = 122 px. With no rows
		// the divider term is negative.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度 
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Taps on the header are ignored. A data row triggers a download of its "filename" on a worker
	 * thread, so the network call stays off the main thread.
	 */
	private void setListViewItem(ListView listView,final List<Map<String, String>> list) {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
				if(position>=1){
					 final String file = list.get(position -1).get("filename");
					String savepath = FileUtil.getSaveFilePath("ajcldb" + File.separator+ String.valueOf(number));
					// This is the path downCldb unpacks into, and message 3 passes it to the
					// viewer or file opener.
					final String imagepath = savepath + File.separator + file ;
		    		new Thread(new Runnable(){
		    			@Override
		    			public void run(){
		    				// db is null, so the URL has no db parameter.
		    				boolean fileflag = downCldb(number,file,null);
		    				Message msg = handler.obtainMessage();
		    				msg.what = 3;
		    				if(fileflag){
		    					msg.arg1 = 1;
		    				}else{
		    					msg.arg1 = 0;
		    				}
		    				msg.obj = imagepath;
		    				// The result goes back through the handler, so the dialog and the
		    				// Activity start run on the main thread.
		    				handler.sendMessage(msg);
		    			}
		    		}).start();
		    		// The dialog is shown after the thread starts, and the handler's case 3
		    		// dismisses it.
		    		dialog.show();
				}
			}
		});
	}
		
	/**
	 * Parses allno, stores it in no, and sends a fresh map with number, no, lx and workmemo to
	 * signpic. The reply goes through SignRequestCallBack to signDate. "0" is used to ask for the
	 * catalogue.
	 */
	private void updateData(String allno){
		c = Double.valueOf(allno);
		no = (int) c;	
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", number + "");
		map.put("no", no + "");
		map.put("lx",lx );
		map.put("workmemo", workmemo);
		caseManager.signpic(new SignRequestCallBack(),map);
	}
	
	/**
	 * Rebuilds the menu rows from the reply list. Each entry must have non-null "lv" and "text",
	 * because toString is called on both. An empty or null list leaves the menu unchanged.
	 */
	@SuppressLint("ResourceAsColor")
	private void GetData(List<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			zw_layout_show.setVisibility(View.VISIBLE);
			zw_layout_show_list.removeAllViews();
			for (final Map<String, Object> map : list) {
				// The result is discarded, but a missing "lv" still throws here.
				map.get("lv").toString();
				String bt = map.get("text").toString();
				String no="";
				// "no" is optional. Rows without it do nothing when tapped unless their title
				// matches a marker below.
				if(map.get("no")!=null){
					no = map.get("no").toString();
				}
				
				LinearLayout t = (LinearLayout) View
						.inflate(this, R.layout.doczw_show_file,
								null);
				TextView txtView = (TextView) t.findViewById(R.id.mail_shoow_file_t);
				ImageView iamgeView = (ImageView) t.findViewById(R.id.mail_shoow_file_p);
				txtView.setPadding(10, 0, 0, 0);
				txtView.setTextColor(getResources().getColor(R.color.white));
				txtView.setText(bt);
				txtView.setVisibility(View.VISIBLE);
				iamgeView.setVisibility(View.VISIBLE);
				
				final String allbt= bt;
				final String allno= no;
				txtView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The title decides the action. A title containing the cover marker
							// redraws the cover, one containing the catalogue marker requests no
							// 0, and any other title requests its own no. Each action then closes
							// the menu. slidingMenu is always set here, because these rows are
							// built only on the menu path.
							if( allbt.indexOf("卷宗封面")>-1){
								dialog.show();
								showfm();
								slidingMenu.toggle();
							}else if(allbt.indexOf("卷宗目录")>-1){													
								dialog.show();
								updateData("0");
								slidingMenu.toggle();
							}else{
								if(allno.length()>0){
									dialog.show();
									updateData(allno);
									slidingMenu.toggle();
								}
							}
						}
				});

				zw_layout_show_list.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	/**
	 * Draws the cover by writing case fields onto a template image from assets. It then saves the
	 * result and adds it as a tappable picture. An IOException from the asset is only printed, and
	 * in that case the dialog stays open.
	 */
	private void showfm(){
		try {
			pic_layout_show.setVisibility(View.VISIBLE);
			pic_layout_show_list.removeAllViews();
			LinearLayout t = (LinearLayout) View.inflate(this, R.layout.pic_show_file, null);
			ImageView iamgeView = (ImageView) t.findViewById(R.id.box_item_image);
			iamgeView.setVisibility(View.VISIBLE);
			
			String gzdw = "";
			if(workmemo!=null && workmemo.length()>0){
				// The office text becomes the centred heading. When workmemo is empty, the
				// logged-in user's "workmemo" is used instead, and that value must be present.
				gzdw = workmemo.replace("司法厅", "法律援助中心").replace("司法局", "法律援助中心");
			}else{
				gzdw = Consts.user.get("workmemo").toString().replace("司法厅", "法律援助中心").replace("司法局", "法律援助中心");
			}
			
			String slsj = "";
			if(map!=null && map.get("slsj")!=null){
				try {
					// Converts a "yyyy-MM-dd" value to the "yyyy年MM月dd日" pattern. If parsing
					// fails, slsj stays empty.
					slsj = SDUtils.dateToString(SDUtils.stringToDate(map.get("slsj").toString(), "yyyy-MM-dd"),"yyyy年MM月dd日");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			Bitmap bitmap;
			if(map!=null){
				// Each template has its own row positions. The "1" cover uses rows 78 px apart,
				// and the other cover uses rows starting at 297 with a larger gap before the last
				// two fields. A missing field is drawn as "".
				if(lx.equals("1")){
					InputStream is = getAssets().open("flyz_spj.jpg");
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					bitmap = drawTextToCenter(bitmap,gzdw,24,Color.argb(255, 0, 0, 0),200);
					bitmap = drawText(bitmap,map.get("ajlb")==null ? "":map.get("ajlb").toString(),16,Color.argb(255, 0, 0, 0),377,235);
					bitmap = drawText(bitmap,map.get("ah")==null ? "":map.get("ah").toString(),16,Color.argb(255, 0, 0, 0),377,458);
					bitmap = drawText(bitmap,map.get("laay")==null ? "":map.get("laay").toString(),16,Color.argb(255, 0, 0, 0),455,235);
					bitmap = drawText(bitmap,map.get("sqr")==null ? "":map.get("sqr").toString(),16,Color.argb(255, 0, 0, 0),533,235);
					bitmap = drawText(bitmap,map.get("bsqr")==null ? "":map.get("bsqr").toString(),16,Color.argb(255, 0, 0, 0),611,235);
					bitmap = drawText(bitmap,map.get("cbdw")==null ? "":map.get("cbdw").toString(),16,Color.argb(255, 0, 0, 0),689,235);
					bitmap = drawText(bitmap,map.get("cbr")==null ? "":map.get("cbr").toString(),16,Color.argb(255, 0, 0, 0),767,235);
					bitmap = drawText(bitmap,slsj,16,Color.argb(255, 0, 0, 0),845,235);
					bitmap = drawText(bitmap,map.get("bz")==null ? "":map.get("bz").toString(),16,Color.argb(255, 0, 0, 0),923,235);
				}else{
					String jarq = "";
					if(map.get("jarq")!=null){
						try {
							jarq = SDUtils.dateToString(SDUtils.stringToDate(map.get("jarq").toString(), "yyyy-MM-dd"),"yyyy年MM月dd日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					
					InputStream is = getAssets().open("flyz_ywj.jpg");
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// Heading baseline at y 170 on this template, against y 200 on the "1"
					// template.
					bitmap = drawTextToCenter(bitmap,gzdw,24,Color.argb(255, 0, 0, 0),170);
					bitmap = drawText(bitmap,map.get("ajlb")==null ? "":map.get("ajlb").toString(),16,Color.argb(255, 0, 0, 0),297,235);
					bitmap = drawText(bitmap,map.get("ah")==null ? "":map.get("ah").toString(),16,Color.argb(255, 0, 0, 0),297,458);
					bitmap = drawText(bitmap,map.get("laay")==null ? "":map.get("laay").toString(),16,Color.argb(255, 0, 0, 0),346,235);
					bitmap = drawText(bitmap,map.get("sqr")==null ? "":map.get("sqr").toString(),16,Color.argb(255, 0, 0, 0),392,235);
					bitmap = drawText(bitmap,map.get("bsqr")==null ? "":map.get("bsqr").toString(),16,Color.argb(255, 0, 0, 0),438,235);
					bitmap = drawText(bitmap,map.get("cbdw")==null ? "":map.get("cbdw").toString(),16,Color.argb(255, 0, 0, 0),484,235);
					bitmap = drawText(bitmap,map.get("cbr")==null ? "":map.get("cbr").toString(),16,Color.argb(255, 0, 0, 0),530,235);
					bitmap = drawText(bitmap,slsj,16,Color.argb(255, 0, 0, 0),576,235);
					bitmap = drawText(bitmap,jarq,16,Color.argb(255, 0, 0, 0),622,235);
					bitmap = drawText(bitmap,map.get("yzjg")==null ? "":map.get("yzjg").toString(),16,Color.argb(255, 0, 0, 0),699,235);
					bitmap = drawText(bitmap,map.get("bz")==null ? "":map.get("bz").toString(),16,Color.argb(255, 0, 0, 0),776,235);
				}
				
				iamgeView.setImageBitmap(bitmap);
				
				// The file is written on every redraw, and the click opens that saved copy at full
				// size.
				final String allimagepath = saveBitmap(bitmap);
				
				iamgeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SlidingCase.this,PicViewActivity.class);
						intent.putExtra("image", allimagepath);
						startActivity(intent);
					}
				});
			}
				
			// The row is added even when map is null, in which case it shows an empty image with
			// no click action.
			pic_layout_show_list.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to number + "_封面.jpg" under the ajfm folder. It
	 * replaces any earlier cover for the same case and returns its absolute path, or "" if writing
	 * fails.
	 */
	private String saveBitmap(Bitmap mBitmap) {
		try {
			String savePath = FileUtil.getSaveFilePath("ajfm" + File.separator);
			File filePic = new File(savePath + number + "_" + "封面" + ".jpg");
			if (!filePic.exists()) {
				filePic.getParentFile().mkdirs();
				filePic.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePic);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return filePic.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Centres the text horizontally, and startY is the baseline. For an 800 px wide template and
	 * 300 px wide text, left = (800 - 300) / 2 = 250. Text wider than the bitmap gives a negative
	 * left and is clipped on both sides.
	 */
	private Bitmap drawTextToCenter(Bitmap bitmap, String gString, int TextSize, int TextColor, int startY) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(TextColor);
		paint.setTextSize(TextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(gString, 0, gString.length(), bounds);

		int bmpW = bitmap.getWidth();
		int left = (bmpW - bounds.width()) / 2;

		bitmap = drawTextToBitmap(bitmap, gString, paint, bounds, left, startY);
		return bitmap;
	}
	
	/**
	 * startY is the text baseline and left is the x position, as they are passed on to
	 * drawTextToBitmap. In the lx "1" cover the rows sit 78 px apart (377, 455, ...
	 * 923) with values at x 235, and the 377 row holds a second value at x 458.
	 */
	private Bitmap drawText(Bitmap bitmap, String gString, int TextSize, int TextColor, int startY,int left) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(TextColor);
		paint.setTextSize(TextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(gString, 0, gString.length(), bounds);

		bitmap = drawTextToBitmap(bitmap, gString, paint, bounds, left, startY);
		return bitmap;
	}

	/**
	 * Each call draws on a mutable copy and returns it. Bitmaps decoded from assets are not
	 * mutable, and a Canvas needs a mutable one. A cover with twelve fields therefore makes twelve
	 * copies.
	 */
	private Bitmap drawTextToBitmap(Bitmap bitmap, String gString, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		paint.setDither(true); // 获取更清晰的图像采样
		paint.setFilterBitmap(true);// 过滤一些
		if (bitmapConfig == null) {
			// getConfig can return null for some bitmap formats, and copy needs a concrete config,
			// so ARGB_8888 is used then.
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		bitmap = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(gString, paddingLeft, paddingTop, paint);
		return bitmap;
	}

	/**
	 * Adapter for the attachment rows. Each item is a map whose "name" is shown. Rows reuse their
	 * view through a HolderView stored in the tag.
	 */
	private class Adapter extends BaseAdapter {
		private List<Map<String, String>> list;

		public Adapter(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			HolderView holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SlidingCase.this).inflate(
						R.layout.pic_show_listview_item, null);
				holder = new HolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			String name = list.get(position).get("name");
		    // Numbers start at 1, so the first item shows as an underlined "1.  name".
		    holder.txt.setText(Html.fromHtml("<u>" + (position + 1) + ".  " + name + "</u>"));
			return convertView;
		}

		class HolderView {
			TextView txt;

			public HolderView(View convertView) {
				txt = (TextView) convertView.findViewById(R.id.box_item_text);
			}
		}
	}
}
