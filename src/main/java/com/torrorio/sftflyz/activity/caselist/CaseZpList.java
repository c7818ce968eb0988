/*
 * Activity showing a paged list of assigned cases, loaded through CaseManager.findCasezp with the
 * shared p_map request parameters. onCreate reads lx, subtitle and workmemo from the launching
 * intent, fills p_map and posts handler message 1 for the first load. Pull-to-refresh posts
 * message 2 and load-more posts message 3, each 2 seconds later. The handler sends a request whose
 * CaseDocRequestCallBack carries the same code, and onSuccess uses that code to replace or extend
 * list and to advance page. Tapping a row opens CaseZpmlList for request 1002; leaving through
 * back or the home button returns result 1001 to the caller.
 */
package com.torrorio.sftflyz.activity.caselist;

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
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.SDUtils;
import com.torrorio.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指派案件列表
 */
public class CaseZpList extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private TextView common_title_text, mail_main_search;
	private String subtitle, workmemo;
	
	private Button btn_tohome;
	
	private XListView xListView;
	private CaseAdapter caseAdapter;
	private List<Map<String, Object>> list;
	private TextView case_yq, case_dq;
	/**
	 * page is the next page to request: it starts at 1 and grows by one after each successful load
	 * that returns a list. pageMax is sent as the page size. lx picks the pending list (1) or the
	 * already-assigned list (2).
	 */
	private Integer page = 1, pageMax = 15, lx = 1;
	Drawable leftDrawable = null;
	/**
	 * Gson decodes JSON numbers in an untyped map as Double, so c holds the raw "ms" value and ms
	 * holds its truncation, e.g. 12.0 becomes 12.
	 */
	double c = 0;
	private Integer ms = 0;// 每页记录数
	private CaseManager caseManager;
	/**
	 * A single map is reused by every request, so each entry point rewrites page, lx and workmemo
	 * before posting its message.
	 */
	private Map<String, String> p_map;// 請求參數MAP
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_uddy_box);
		xListView = (XListView) findViewById(R.id.case_doc_box_list);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		mail_main_search = (TextView) findViewById(R.id.mail_main_search);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		
		Intent intent = getIntent();
		// The launching intent must carry "lx" as a numeric string, because Integer.valueOf throws
		// on null or non-numeric input.
		lx = Integer.valueOf(intent.getStringExtra("lx"));
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		
		common_title_text.setText(subtitle+"指派的案件");
		if(lx==1){
			mail_main_search.setText("待指派案件列表");
		}else if(lx==2){
			mail_main_search.setText("已指派案件列表");
		}
		
		common_title_text.setOnClickListener(this);
		
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		caseAdapter = new CaseAdapter(this);
		list = new ArrayList<Map<String, Object>>();
		caseManager = new CaseManager(this);
		p_map = new HashMap<String, String>();
		p_map.put("page", page + "");
		p_map.put("pageMax", pageMax + "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		// The first load goes through the handler instead of being called directly, so the request
		// is issued only after onCreate has returned.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nor_btn_tohome:
			backClick(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and clears the "text" filter before the delayed request is
		// posted.
		page = 1;
		p_map.put("page", page + "");
		p_map.put("text", "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onLoadMore() {
		// No reset is needed here, because onSuccess has already moved page past the last page it
		// loaded.
		p_map.put("page", page + "");
		p_map.put("text", "");
		p_map.put("lx", lx + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 2000);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are offset by one, so position 0 is ignored and row n reads list index
		// n-1.
		if (position >= 1) {
			Map<String, Object> map = list.get(position - 1);
			Intent intent = null;
			if (lx == 1) {
				intent = new Intent(this, CaseZpmlList.class);
			} else if(lx == 2) {
				intent = new Intent(this, CaseZpmlList.class);
			}
			// A field missing from the row map is passed as an empty string. The case's "ah" value
			// is passed under the key "subtitle".
			Bundle bd = new Bundle();
			bd.putString("number", map.get("number").toString());
			bd.putString("flag", "2");
			bd.putString("lx",  lx + "");// 案件类型
			if(map.get("ah")!=null){
				bd.putString("subtitle", map.get("ah").toString());
			}else{
				bd.putString("subtitle", "");
			}
			if(map.get("cbr")!=null){
				bd.putString("cbr", map.get("cbr").toString());
			}else{
				bd.putString("cbr", "");
			}
			if(map.get("flyzdw")!=null){
				bd.putString("flyzdw", map.get("flyzdw").toString());
			}else{
				bd.putString("flyzdw", "");
			}
			if(map.get("sqr")!=null){
				bd.putString("sqr", map.get("sqr").toString());
			}else{
				bd.putString("sqr", "");
			}
			if(map.get("bsqr")!=null){
				bd.putString("bsqr", map.get("bsqr").toString());
			}else{
				bd.putString("bsqr", "");
			}
			if(map.get("laay")!=null){
				bd.putString("laay", map.get("laay").toString());
			}else{
				bd.putString("laay", "");
			}
			if(map.get("djbm")!=null){
				bd.putString("djbm", map.get("djbm").toString());
			}else{
				bd.putString("djbm", "");
			}
			if(map.get("cbdw")!=null){
				bd.putString("cbdw", map.get("cbdw").toString());
			}else{
				bd.putString("cbdw", "");
			}
			bd.putString("workmemo",  workmemo);
			intent.putExtras(bd);
			if (lx == 1) {
				startActivityForResult(intent, 1002);
			} else if (lx == 2) {
				startActivityForResult(intent, 1002);
			}
			// Clears the highlight on every visible row before the tapped row is grayed.
			for (int i = 0; i < xListView.getChildCount(); i++) {
				xListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.GRAY);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refresh happens only when the child returns result code 1002 together with a "bd"
		// bundle whose "sx" is "1".
		if (1002 == requestCode && 1002 == resultCode) {
			if (null != data && data.getBundleExtra("bd").getString("sx").equals("1")) {
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	/**
	 * Message codes map one-to-one to callbacks: 1 is the initial load, 2 is a refresh and 3 is a
	 * load-more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.findCasezp(new CaseDocRequestCallBack(1), p_map);
				break;
			case 2:
				caseManager.findCasezp(new CaseDocRequestCallBack(2), p_map);
				break;
			case 3:
				caseManager.findCasezp(new CaseDocRequestCallBack(3), p_map);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Back leaves through backClick(1), so the caller always receives result 1001.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(1);
		}
		return false;
	}
	
	/**
	 * Returns result code 1001 with a "bd" bundle whose "sx" is the argument as text, e.g. 1
	 * becomes "1", then finishes this screen.
	 */
	public void backClick(int sx){
		Intent intent = new Intent();
		intent.setClass(this, CaseDwList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx+"");
		intent.putExtra("bd", bd);
		setResult(1001, intent);
		finish();
	}
	
	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * Holds the handler's message code and decides whether the response replaces list or is
		 * appended to it.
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

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// The whole response is parsed into an untyped map, and only "ms" and "list" are read
			// from it.
			Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
			if (map.get("ms") != null) {
				c = Double.valueOf(map.get("ms").toString());// 每页记录数
				ms = ((int) c);// 每页记录数
			}
			// Load-more follows the server count: ms = 15 enables it and ms = 8 disables it. When
			// "ms" is absent, the previous value stays in force.
			if (ms >= 11) {
				xListView.setPullLoadEnable(true);
			} else {
				xListView.setPullLoadEnable(false);
			}
			List<Map<String, Object>> templist = (List<Map<String, Object>>) map.get("list");
			if (templist != null) {
				// The initial load replaces list and attaches the adapter. On page 1, load-more is
				// decided again from the row count, so 11 or more rows enable it.
				if (refresh_loader == 1) {
					list = templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					if (page == 1) {
						if (list.size() < 15) {
							xListView.setPullRefreshEnable(true);
						}
						if (list.size() >= 11) {// 第一页11条
							xListView.setPullLoadEnable(true);
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
					page++;
				}

				// A refresh replaces the rows, stops the header animation and stamps the current
				// time as the last refresh.
				if (refresh_loader == 2) {
					list = templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
					caseAdapter.notifyDataSetChanged();
					page++;
				}

				// A load-more appends the new rows, then selects the first of them: 15 existing
				// rows plus 15 new rows gives selection 15.
				if (refresh_loader == 3) {
					if (templist != null) {
						for (Map<String, Object> m : templist) {
							list.add(m);
						}
						page++;
					} else {
						templist = new ArrayList<Map<String, Object>>();
					}
					xListView.setSelection(list.size() - templist.size());
					xListView.stopLoadMore();
					caseAdapter.notifyDataSetChanged();
				}
			} else {
				// When the response has no "list", page stays the same and both pull indicators
				// are stopped, so neither spinner is left running.
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure page is not advanced, so the next load-more asks for the same page again.
			Toast.makeText(CaseZpList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}
	
}
