/*
 * Shows a paged, pull-to-refresh list of cases for one subject, either pending-transfer or
 * transferred cases depending on the "lx" extra, and opens a detail screen for a tapped row.
 * onCreate, onRefresh and onLoadMore each fill the shared p_map of request parameters and post a
 * message to handler. handler turns the message's what (1 initial, 2 refresh, 3 load more) into a
 * CaseManager.findCaseuserwd call with a CaseDocRequestCallBack carrying the same code. The
 * callback parses the JSON reply, replaces or appends to list, and advances page, so p_map must be
 * filled before each message is posted. A detail result with sx "1" triggers a refresh, and
 * leaving returns sx to the caller with result code 1001.
 */
package com.torrorio.sftflyz.activity.usercase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.adapter.CaseAdapter;
import com.torrorio.bean.SerializableMap;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.SDUtils;
import com.torrorio.util.StringUtils;
import com.torrorio.view.XListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseUserDdList extends Activity  implements View.OnClickListener ,XListView.IXListViewListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private XListView xListView;
	private CaseAdapter caseAdapter;
	/**
	 * Rows currently shown. They are replaced on initial load and refresh, appended to on load
	 * more, and indexed by onItemClick.
	 */
	private List<Map<String, Object>> list;
	private CaseManager caseManager;
	/**
	 * Request parameters shared by every fetch. Each trigger rewrites page, lx and workmemo before
	 * posting its message, and the handler passes this same map to the request.
	 */
	private Map<String,String> p_map;
	/**
	 * Next page number to request. It starts at 1 and is incremented after each successful reply
	 * that contains a list.
	 */
	private Integer page=1;
	private Integer pageMax=15;
	private Bundle bd;
	private Integer lx=1; //lx :1代表待移送案件,2代表已移送案件
	private Button btn_tohome;
	private TextView common_title_text,mail_main_search;
	Drawable leftDrawable =null;
	/**
	 * Raw "ms" number from the last reply, kept as a double because Gson yields numbers as doubles
	 * (e.g. 23.0), then truncated into ms.
	 */
	double c=0;
	private Integer ms=0;
	private SerializableMap listMap;
	private String subtitle,workmemo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_uddy_box);
		xListView = (XListView) findViewById(R.id.case_doc_box_list);
		common_title_text=(TextView) findViewById(R.id.common_title_text);
		mail_main_search=(TextView) findViewById(R.id.mail_main_search);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		bd=this.getIntent().getExtras();
		// The extras must carry "lx" as a numeric string, since Integer.valueOf throws on null or
		// non-digit input.
		lx=Integer.valueOf(bd.getString("lx"));
		subtitle=bd.getString("subtitle");
		workmemo=bd.getString("workmemo");
		listMap=(SerializableMap) bd.get("listMap");
		common_title_text.setText(subtitle+"受理的案件");
		// Any lx other than 1 or 2 leaves the search label with its layout text.
		if (lx==1) {
			mail_main_search.setText("待移送案件列表");
		}else if (lx==2){
			mail_main_search.setText("已移送案件列表");
		}
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		caseAdapter = new CaseAdapter(this);
		list = new ArrayList<Map<String,Object>>();
		
		caseManager = new CaseManager(this);
		p_map = new HashMap<String, String>();
		// The first request asks for page 1 with the page size and the lx/workmemo filter. No
		// "text" key is set here, unlike refresh and load more.
		p_map.put("page", ""+page);
		p_map.put("pageMax", ""+pageMax);
		p_map.put("lx", ""+lx);
		p_map.put("workmemo", workmemo);
		
		// The initial fetch goes through the handler with what = 1, so it follows the same path as
		// refresh and load more, posted just after onCreate returns.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1); // 正常加载
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.nor_btn_tohome:
			backClick(1);
			break;
		}
	}

	@Override
	public void onRefresh() {
		page=1;
		p_map.put("page", ""+page);
		p_map.put("text", "");
		p_map.put("lx", ""+lx);
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 2; // 下啦刷新
		handler.sendMessageDelayed(msg, 2000);
		
	}

	@Override
	public void onLoadMore() {
		// Requests the current page value, which the previous successful reply already advanced.
		// For example, after the first load page is 2, so this asks for page 2 and the reply is
		// appended.
		p_map.put("page", ""+page);
		p_map.put("text", "");
		p_map.put("lx", ""+lx);
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 3;// 上拉加载
		handler.sendMessageDelayed(msg, 2000);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are one ahead of list indices, so position 0 is skipped and position n maps to
		// list.get(n-1).
		if (position>=1) {
			Map<String,Object> map=list.get(position-1);
			Intent intent=null;
			if (lx==1) {
				intent = new Intent(this,CaseUserWdmlList.class);
			}else if (lx==2) {
				intent = new Intent(this,CaseUserWdmlList.class);
			}
			Bundle bd = new Bundle();
			// "number" must be present, because toString on a missing value throws
			// NullPointerException.
			bd.putString("number", map.get("number").toString());
			bd.putString("flag", "1");
			bd.putString("lx", ""+lx);
			if (map.get("ah")!=null) {
				bd.putString("subtitle", map.get("ah").toString());
			}else {
				bd.putString("subtitle", "");
			}
			// This overwrites the subtitle set just above. The value of "ah" is used if it is
			// non-empty, otherwise "ajlb sqr" (sqr empty when absent), otherwise an empty string.
			if (map.get("ah")!=null) {
				if (map.get("ah").toString().length()>0) {
					bd.putString("subtitle", map.get("ah").toString());
				}else if (map.get("ajlb")!=null) {
					bd.putString("subtitle",map.get("ajlb").toString()+" "+StringUtils.nullMapToEmpty(map.get("sqr")));
				}else {
					bd.putString("subtitle","");
				}
			}else if (map.get("ajlb")!=null) {
				bd.putString("subtitle",map.get("ajlb").toString()+" "+StringUtils.nullMapToEmpty(map.get("sqr")));
			}else {
				bd.putString("subtitle", "");
			}
			bd.putString("workmemo", workmemo);
			
			// Each remaining field is copied as a string, with an empty string when the key is
			// absent, so the detail screen finds every key.
			if (map.get("kplb")!=null) {
				bd.putString("kplb", map.get("kplb").toString());
			}else {
				bd.putString("kplb", "");
			}
			if (map.get("ajlb")!=null) {
				bd.putString("ajlb", map.get("ajlb").toString());
			}else {
				bd.putString("ajlb", "");
			}
			if (map.get("flzt2")!=null) {
				bd.putString("flzt2", map.get("flzt2").toString());
			}else {
				bd.putString("flzt2", "");
			}
			if (map.get("flyzdw")!=null) {
				bd.putString("flyzdw", map.get("flyzdw").toString());
			}else {
				bd.putString("flyzdw", "");
			}
			if (map.get("cbr")!=null) {
				bd.putString("cbr", map.get("cbr").toString());
			}else {
				bd.putString("cbr", "");
			}
			if (map.get("sqr")!=null) {
				bd.putString("sqr", map.get("sqr").toString());
			}else {
				bd.putString("sqr", "");
			}
			if (map.get("bsqr")!=null) {
				bd.putString("bsqr", map.get("bsqr").toString());
			}else {
				bd.putString("bsqr", "");
			}
			if (map.get("laay")!=null) {
				bd.putString("laay", map.get("laay").toString());
			}else {
				bd.putString("laay", "");
			}
			// Date fields are parsed and re-formatted with the yyyy-MM-dd pattern. A value that
			// fails to parse is sent as an empty string instead of aborting the tap.
			if (map.get("slsj")!=null) {
				try {
					bd.putString("slsj", SDUtils.dateToString(SDUtils.stringToDate(map.get("slsj").toString(), "yyyy-MM-dd"),"yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("slsj", "");
					e.printStackTrace();
				}
			}else {
				bd.putString("slsj", "");
			}
			if (map.get("larq")!=null) {
				try {
					bd.putString("larq", SDUtils.dateToString(SDUtils.stringToDate(map.get("larq").toString(), "yyyy-MM-dd"),"yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("larq", "");
					e.printStackTrace();
				}
			}else {
				bd.putString("larq", "");
			}
			if (map.get("zprq")!=null) {
				try {
					bd.putString("zprq", SDUtils.dateToString(SDUtils.stringToDate(map.get("zprq").toString(), "yyyy-MM-dd"),"yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("zprq", "");
					e.printStackTrace();
				}
			}else {
				bd.putString("zprq", "");
			}
			if (map.get("cbdw")!=null) {
				bd.putString("cbdw", map.get("cbdw").toString());
			}else {
				bd.putString("cbdw", "");
			}
			if (map.get("jgfarq")!=null) {
				try {
					bd.putString("jgfarq", SDUtils.dateToString(SDUtils.stringToDate(map.get("jgfarq").toString(), "yyyy-MM-dd"),"yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("jgfarq", "");
					e.printStackTrace();
				}
			}else {
				bd.putString("jgfarq", "");
			}
			if (map.get("ysfy")!=null) {
				bd.putString("ysfy", map.get("ysfy").toString());
			}else {
				bd.putString("ysfy", "");
			}
			if (map.get("ssjd")!=null) {
				bd.putString("ssjd", map.get("ssjd").toString());
			}else {
				bd.putString("ssjd", "");
			}
			if (map.get("yzjg")!=null) {
				bd.putString("yzjg", map.get("yzjg").toString());
			}else {
				bd.putString("yzjg", "");
			}
			if (map.get("gdrq")!=null) {
				bd.putString("gdrq", map.get("gdrq").toString());
			}else {
				bd.putString("gdrq", "");
			}
			intent.putExtras(bd);
			// Request code 1002 pairs this launch with the check in onActivityResult.
			if (lx==1) {
				startActivityForResult(intent, 1002);
			}else if (lx==2) {
				startActivityForResult(intent, 1002);
			}
			
			// Clears the highlight on every visible row, then greys the tapped one, so only one
			// on-screen row looks selected.
			for (int i = 0; i < xListView.getChildCount(); i++) {
				xListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.GRAY);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 1002/1002 result with data is handled, and its "bd" bundle must hold "sx", or
		// sx.equals throws. An sx of "1" reloads from page 1.
		if (1002==requestCode && 1002==resultCode && data!=null) {
			Bundle b=data.getBundleExtra("bd");
			String sx=b.getString("sx");
			if (sx.equals("1")) {
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Handles one findCaseuserwd reply. refresh_loader records which trigger made the request, so
	 * onSuccess knows whether to replace or append.
	 */
	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * refresh_loader:1:正常登录查询,2:下啦刷新,3:上拉刷新
		 */
		private int refresh_loader;

		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader = refresh_loader;
			
		}
		
		@Override
		public void onStart() {
			
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			List<Map<String,Object>> templist=null;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The whole reply is read as a generic map, so JSON numbers arrive as Double, and
			// "list" arrives as a list of maps.
			Map<String,Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
			if (map.get("ms")!=null) {
				c=Double.valueOf(map.get("ms").toString());
				ms=(int)c;
			}
			// An ms of 11 or more enables pull-to-load. When the reply lacks "ms", the value from
			// the previous reply stays in effect.
			if (ms>=11) {
				xListView.setPullLoadEnable(true);
			}else {
				xListView.setPullLoadEnable(false);
			}
			templist=(List<Map<String, Object>>) map.get("list");
			if (templist!=null) {
				// On initial load the rows are replaced and the adapter attached. On page 1, fewer
				// than 11 rows turns load more off even if ms allowed it; for example, 8 rows with
				// ms 20 leaves it off.
				if (refresh_loader==1) {
					list=templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					if (page==1) {
						if (list.size() < 15) {
							xListView.setPullRefreshEnable(true);
						}
						if (list.size()>=11) {
							xListView.setPullLoadEnable(true);
						}else{
							xListView.setPullLoadEnable(false);
						}
					}
					page++;
				}
				
				// On refresh the rows are replaced, the refresh animation ends, and the refresh
				// time is stamped with the current time.
				if (refresh_loader==2) {
					list=templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
					caseAdapter.notifyDataSetChanged();
					page++;
				}
				
				// On load more the new rows are appended and the list jumps to position old size.
				// For example, 15 old rows plus 15 new gives setSelection(15).
				if (refresh_loader==3) {
					if (templist!=null) {
						for (Map<String, Object> m : templist) {
							list.add(m);
						}
						page++;
					}else {
						templist=new ArrayList<Map<String, Object>>();
					}
					xListView.setSelection(list.size()-templist.size());
					xListView.stopLoadMore();
					caseAdapter.notifyDataSetChanged();
				}
			}else {
				// With no "list" in the reply, every loading indicator is stopped. The rows and
				// page stay as they were.
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On network failure a toast is shown and both indicators stop. page and list are
			// unchanged, so the same page is requested again on retry.
			Toast.makeText(CaseUserDdList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
		
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. It maps what codes 1 to 3 to the matching callback codes and ignores any other
	 * code.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.findCaseuserwd(new CaseDocRequestCallBack(1),p_map);
				break;
			case 2:
				caseManager.findCaseuserwd(new CaseDocRequestCallBack(2), p_map);
				break;
			case 3:
				caseManager.findCaseuserwd(new CaseDocRequestCallBack(3), p_map);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same exit as the home button, returning sx "1" to the
		// caller.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			backClick(1);
		}
		return false;
	}
	
	/**
	 * Finishes with result code 1001 and an Intent whose "bd" bundle holds sx as a string.
	 * setResult delivers this to whichever activity started this one, whatever class is set on the
	 * Intent.
	 */
	public void backClick(int sx){
		Intent intent = new Intent();
		intent.setClass(CaseUserDdList.this,CaseUserDwList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx+"");
		intent.putExtra("bd", bd);
		this.setResult(1001, intent);
		this.finish();
	}
  
}
