/*
 * An Activity that lists the cases assigned under a given work memo, one page at a time, and opens
 * a detail screen for the tapped row. onCreate reads the extras into p_map and posts handler
 * message 1. Pull-to-refresh and load-more update p_map and post messages 2 and 3. The handler
 * sends each message code to findCaseuserzp with a CaseDocRequestCallBack tagged with the same
 * code. The callback either replaces or extends the shared list and advances page. A detail result
 * of 1002 with sx "1" triggers a refresh, and leaving the screen returns result 1001.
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

public class CaseUserZpList extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Bundle bd;
	private TextView common_title_text, mail_main_search;
	private Button btn_tohome;
	private XListView xListView;
	private CaseAdapter caseAdapter;
	private List<Map<String, Object>> list;
	private Map<String, String> p_map;
	private CaseManager caseManager;
	/**
	 * page is the next page to request and is advanced after every response that contains a list;
	 * pageMax is sent as the page size; lx chooses the list heading and is forwarded to the server
	 * and to the detail screen.
	 */
	private Integer page = 1, pageMax = 15, lx = 1;
	Drawable leftDrawable = null;
	/**
	 * Holds the server's "ms" value as a double, because Gson parses untyped JSON numbers as
	 * Double; ms is its truncated int form.
	 */
	double c = 0;
	private Integer ms = 0;
	private String subtitle;
	private String workmemo;
	/**
	 * Passed through unchanged to the detail activity in onItemClick.
	 */
	private SerializableMap listMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_uddy_box);
		xListView = (XListView) findViewById(R.id.case_doc_box_list);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		mail_main_search = (TextView) findViewById(R.id.mail_main_search);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);

		bd = getIntent().getExtras();
		// lx arrives as a string extra, so a missing or non-numeric "lx" makes onCreate throw
		// NumberFormatException.
		lx = Integer.valueOf(bd.getString("lx"));
		subtitle = bd.getString("subtitle");
		workmemo = bd.getString("workmemo");
		listMap = (SerializableMap) bd.get("listMap");

		common_title_text.setText(subtitle + "指派的案件");
		// Any lx other than 1 or 2 leaves the heading text from the layout.
		if (lx == 1)
			mail_main_search.setText("办理中案件列表");
		else if (lx == 2)
			mail_main_search.setText("已办结案件列表");

		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		caseAdapter = new CaseAdapter(this);
		list = new ArrayList<Map<String, Object>>();
		caseManager = new CaseManager(this);
		// p_map is the single mutable parameter map used by all three request kinds; refresh and
		// load-more overwrite its keys before posting.
		p_map = new HashMap<String, String>();
		p_map.put("page", "" + page);
		p_map.put("pageMax", "" + pageMax);
		p_map.put("lx", "" + lx);
		p_map.put("workmemo", workmemo);
		// The first load goes through the handler with code 1 after 1 ms, so it follows the same
		// dispatch path as refresh and load-more.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nor_btn_tohome) {// 返回首页
			backClick(1);
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the refresh fetch the first page; the code-2 callback then replaces
		// the list and sets page to 2.
		page = 1;
		p_map.put("page", "" + page);
		p_map.put("text", "");
		p_map.put("lx", "" + lx);
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 2;
		// The request is posted 2000 ms after the pull gesture rather than sent at once.
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onLoadMore() {
		// Uses the current page without changing it, because the previous success already advanced
		// it: after a first load page is 2, so load-more asks for page 2.
		p_map.put("page", "" + page);
		p_map.put("text", "");
		p_map.put("lx", "" + lx);
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 2000);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a data row, so taps there are ignored and later positions are shifted
		// down by one to index list.
		if (position >= 1) {
			Map<String, Object> map = list.get(position - 1);

			Intent intent = null;
			// Both lx values open the same activity; lx must be 1 or 2 here, otherwise intent
			// stays null when the extras are attached below.
			if (lx == 1) {
				intent = new Intent(this, CaseUserZpmlList.class);
			} else if (lx == 2) {
				intent = new Intent(this, CaseUserZpmlList.class);
			}

			Bundle bd = new Bundle();
			// "number" must be present in the row, since toString is called on it directly.
			bd.putString("number", map.get("number").toString());
			bd.putString("flag", "2");
			bd.putString("lx", "" + lx);
			if (null != map.get("ah")) {
				bd.putString("subtitle", map.get("ah").toString());
			} else {
				bd.putString("subtitle", "");
			}
			// Chooses the subtitle: ah if it is non-empty, else ajlb followed by a space and sqr,
			// else empty. For example ah "", ajlb "A", sqr "B" gives "A B". This overwrites the
			// value set just above.
			if (map.get("ah") != null) {
				if (map.get("ah").toString().length() > 0) {
					bd.putString("subtitle", map.get("ah").toString());
				} else if (map.get("ajlb") != null) {
					bd.putString("subtitle", map.get("ajlb").toString() + " " + StringUtils.nullMapToEmpty(map.get("sqr")));
				} else {
					bd.putString("subtitle", "");
				}
			} else if (map.get("ajlb") != null) {
				bd.putString("subtitle", map.get("ajlb").toString() + " " + StringUtils.nullMapToEmpty(map.get("sqr")));
			} else {
				bd.putString("subtitle", "");
			}
			bd.putString("workmemo", workmemo);
			// Every optional field is copied as a string, or as "" when absent, so the detail
			// screen never gets a null for these keys.
			if (null != map.get("kplb"))
				bd.putString("kplb", map.get("kplb").toString());
			else
				bd.putString("kplb", "");
			if (map.get("ajlb") != null) {
				bd.putString("ajlb", map.get("ajlb").toString());
			} else
				bd.putString("ajlb", "");
			if (map.get("flzt2") != null) {
				bd.putString("flzt2", map.get("flzt2").toString());
			} else
				bd.putString("flzt2", "");
			if (map.get("flyzdw") != null) {
				bd.putString("flyzdw", map.get("flyzdw").toString());
			} else
				bd.putString("flyzdw", "");
			if (map.get("cbr") != null) {
				bd.putString("cbr", map.get("cbr").toString());
			} else
				bd.putString("cbr", "");
			if (map.get("sqr") != null) {
				bd.putString("sqr", map.get("sqr").toString());
			} else
				bd.putString("sqr", "");
			if (map.get("bsqr") != null) {
				bd.putString("bsqr", map.get("bsqr").toString());
			} else
				bd.putString("bsqr", "");
			if (map.get("laay") != null) {
				bd.putString("laay", map.get("laay").toString());
			} else
				bd.putString("laay", "");
			// Date fields are parsed and re-formatted as yyyy-MM-dd; a parse failure stores ""
			// instead of aborting the tap.
			if (map.get("slsj") != null) {
				try {
					bd.putString("slsj", SDUtils.dateToString(SDUtils.stringToDate(map.get("slsj").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("slsj", "");
					e.printStackTrace();
				}
			} else
				bd.putString("slsj", "");
			if (map.get("larq") != null) {
				try {
					bd.putString("larq", SDUtils.dateToString(SDUtils.stringToDate(map.get("larq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("larq", "");
					e.printStackTrace();
				}
			} else
				bd.putString("larq", "");
			if (map.get("zprq") != null) {
				try {
					bd.putString("zprq", SDUtils.dateToString(SDUtils.stringToDate(map.get("zprq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("zprq", "");
					e.printStackTrace();
				}
			} else
				bd.putString("zprq", "");
			if (map.get("cbdw") != null) {
				bd.putString("cbdw", map.get("cbdw").toString());
			} else
				bd.putString("cbdw", "");

			if (map.get("jgfarq") != null) {
				try {
					bd.putString("jgfarq", SDUtils.dateToString(SDUtils.stringToDate(map.get("jgfarq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("jgfarq", "");
					e.printStackTrace();
				}
			} else
				bd.putString("jgfarq", "");
			if (map.get("ysfy") != null) {
				bd.putString("ysfy", map.get("ysfy").toString());
			} else
				bd.putString("ysfy", "");
			if (map.get("ssjd") != null) {
				bd.putString("ssjd", map.get("ssjd").toString());
			} else
				bd.putString("ssjd", "");
			if (map.get("yzjg") != null) {
				bd.putString("yzjg", map.get("yzjg").toString());
			} else
				bd.putString("yzjg", "");
			// gdrq is passed as its raw string, without the date re-formatting applied to the
			// other dates.
			if (map.get("gdrq") != null) {
				bd.putString("gdrq", map.get("gdrq").toString());
			} else
				bd.putString("gdrq", "");
			bd.putSerializable("listMap", listMap);
			intent.putExtras(bd);
			if (lx == 1) {
				startActivityForResult(intent, 1002);
			} else if (lx == 2) {
				startActivityForResult(intent, 1002);
			}

			// Clears the background of every currently visible row, then marks the tapped row
			// gray, so only one row appears selected.
			for (int i = 0; i < xListView.getChildCount(); i++) {
				xListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.GRAY);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to request and result code 1002; a returned "bd" bundle whose "sx" is "1"
		// reloads the list from page 1.
		if (1002 == requestCode && 1002 == resultCode) {
			if (data != null) {
				Bundle bd = data.getBundleExtra("bd");
				if (bd.getString("sx").equals("1")) {
					this.onRefresh();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the home button; the method returns false after
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(1);
		}
		return false;
	}

	/**
	 * Returns result 1001 with a "bd" bundle carrying sx as a string; the caller reads it from
	 * that extra.
	 */
	public void backClick(int sx) {
		Intent intent = new Intent();
		intent.setClass(this, CaseUserDwList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx + "");
		intent.putExtra("bd", bd);
		setResult(1001, intent);
		finish();
	}

	/**
	 * Turns message codes 1, 2 and 3 into the same request, differing only in the callback's mode,
	 * so every request starts on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(1), p_map);
				break;
			case 2:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(2), p_map);
				break;
			case 3:
				caseManager.findCaseuserzp(new CaseDocRequestCallBack(3), p_map);
				break;
			}
		};
	};

	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * 1 = initial load, 2 = refresh, 3 = load-more; it decides whether the response replaces
		 * or extends the list.
		 */
		private int refresh_loader;

		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader = refresh_loader;
		}

		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());

			if (null != map.get("ms")) {
				// For example "ms": 12 arrives as 12.0, and the cast gives 12. If "ms" is absent,
				// the previous ms value is kept.
				c = Double.valueOf(map.get("ms").toString());
				ms = (int) c;
			}

			// Load-more stays enabled only while ms is at least 11.
			if (ms >= 11)
				xListView.setPullLoadEnable(true);
			else
				xListView.setPullLoadEnable(false);

			List<Map<String, Object>> templist = (List<Map<String, Object>>) map.get("list");

			if ((templist != null)) {
				if (refresh_loader == 1) {
					list = templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					// On the initial load page is 1 here, so load-more is reset from the list
					// size, overriding the ms-based choice above.
					if (page == 1) {
						if (list.size() < 15) {
							xListView.setPullRefreshEnable(true);
						}
						if (list.size() >= 11)
							xListView.setPullLoadEnable(true);
						else
							xListView.setPullLoadEnable(false);
					}
					page += 1;
				}
				if (refresh_loader == 2) {
					// A refresh replaces the whole list, ends the pull animation and stamps the
					// refresh time with the current minute.
					list = templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
					caseAdapter.notifyDataSetChanged();
					page += 1;
				}
				if (refresh_loader == 3) {
					// Appends the new rows and scrolls to the first of them: 15 rows plus 15 new
					// gives list size 30 and selection 15.
					if (templist != null) {
						for (Map<String, Object> m : templist) {
							list.add(m);
						}
						page += 1;
					} else {
						templist = new ArrayList<Map<String, Object>>();
					}
					xListView.setSelection(list.size() - templist.size());
					xListView.stopLoadMore();
					caseAdapter.notifyDataSetChanged();
				}
			} else {
				// When the response has no "list", both indicators are stopped and page is left
				// unchanged.
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On a network failure the indicators are stopped and page is not advanced, so the
			// next pull repeats the same page.
			Toast.makeText(CaseUserZpList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}
}
