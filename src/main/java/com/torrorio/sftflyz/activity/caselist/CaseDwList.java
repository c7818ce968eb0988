/*
 * Shows case counts per assigned unit in two tabs, one for pending and one for assigned cases,
 * selected by lx (1 or 2). A delayed handler message asks CaseManager for the data; the callback
 * stores list1, list2, dw1 and dw2, and DwData turns them into the BLSJ and JBJ label arrays
 * before InitData attaches the array for the current tab. Switching tabs only rebuilds the adapter
 * from the cached arrays. Tapping a row opens CaseZpList for result 1001, and a returned sx of "1"
 * triggers a fresh fetch.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseDwList extends Activity implements View.OnClickListener {
	private TextView case_dq;
	private TextView case_yq;
	private TextView common_title_text;
	private Button btn_tohome;
	private ListView listView;
	/**
	 * 1 shows BLSJ from list1 and dw1; any other value shows JBJ from list2 and dw2.
	 */
	private Integer lx = 1;
	private String subtitle;
	private String workmemo;
	String[] BLSJ = new String[] {};
	String[] JBJ = new String[] {};
	private CaseManager caseManager;
	private Map<String, String> p_map;
	Drawable leftDrawable = null;
	/**
	 * Scratch value for server numbers, which arrive as Double and are truncated to int.
	 */
	double c = 0;
	List<Map<String, Object>> list1 = null;
	List<Map<String, Object>> list2 = null;
	/**
	 * dw1 and dw2 are the counts shown on row 0 for the user's own unit; they are overwritten only
	 * when the reply contains them, so an absent key keeps the earlier count.
	 */
	private Integer dw1 = 0;
	private Integer dw2 = 0;
	/**
	 * Sums of the per-unit zs counts, reset at the start of each DwData run and added to dw1 or
	 * dw2 for the tab captions.
	 */
	private Integer zs1 = 0;
	private Integer zs2 = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				caseManager.findzpdw(new CaseDwRequestCallBack(), p_map);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_udw_box);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		listView = (ListView) findViewById(R.id.lvdw);
		case_dq = (TextView) findViewById(R.id.case_dq);
		case_yq = (TextView) findViewById(R.id.case_yq);
		case_dq.setOnClickListener(this);
		case_yq.setOnClickListener(this);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		Intent intent = this.getIntent();
		// The lx extra must be a numeric string; a missing or non-numeric value makes
		// Integer.valueOf throw and the screen fails to open.
		lx = Integer.valueOf(intent.getStringExtra("lx"));
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		common_title_text.setText(subtitle);
		// The gwn_07 icon marks the selected tab and gw_07 the other; the pending tab starts out
		// selected.
		leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_dq.setCompoundDrawables(leftDrawable, null, null, null);
		leftDrawable = getResources().getDrawable(R.drawable.gw_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		case_dq.setText("待指派");
		case_yq.setText("已指派");
		caseManager = new CaseManager(this);
		GetData();
	}

	/**
	 * 获取数据
	 * 
	 * @return void
	 */
	private void GetData() {
		p_map = new HashMap<String, String>();
		Message msg = Message.obtain();
		msg.what = 1;
		// A one-millisecond delay posts the request through the handler instead of sending it
		// inside onCreate.
		handler.sendMessageDelayed(msg, 1);
	}

	@SuppressLint("ResourceAsColor")
	private void InitData() {
		// The adapter holds whichever array exists now, so it has to be rebuilt after DwData
		// replaces BLSJ or JBJ.
		if (lx == 1) {
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, BLSJ) {
				@SuppressLint("ResourceAsColor")
				public View getView(int position, View convertView,
						ViewGroup parent) {

					TextView textView = (TextView) super.getView(position,
							convertView, parent);
					textView.setTextColor(Color.BLACK);

					textView.setTextSize(15);
					return textView;
				}
			});
		} else {
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, JBJ) {
				@SuppressLint("ResourceAsColor")
				public View getView(int position, View convertView,
						ViewGroup parent) {

					TextView textView = (TextView) super.getView(position,
							convertView, parent);
					textView.setTextColor(Color.BLACK);

					textView.setTextSize(15);
					return textView;
				}
			});
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Opendialog(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Switching tabs reuses the cached arrays and does not refetch from the server.
		if (v.getId() == R.id.case_dq) {
			lx = 1;
			InitData();
			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.case_yq) {
			lx = 2;
			InitData();
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.nor_btn_tohome) {
			backClick();
		}

	}

	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only results from the CaseZpList screen opened by Opendialog are handled; sx equal to
		// "1" reloads the counts.
		if (1001 == requestCode && 1001 == resultCode) {
			if (data != null) {
				Bundle bd = data.getBundleExtra("bd");
				if (bd.getString("sx").equals("1")) {
					GetData();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("ResourceAsColor")
	private void Opendialog(int position) {
		// Row 0 stands for the user's own unit, so a later row at position p maps to list entry p
		// - 1. When a list is empty, the only row is row 0, which still opens the user's own unit.
		if (lx == 1) {
			if (position == 0) {
				subtitle = Consts.user.get("workmemo").toString();
			} else {
				subtitle = list1.get(position - 1).get("zpdwmc").toString();
			}
		} else {
			if (position == 0) {
				subtitle = Consts.user.get("workmemo").toString();
			} else {
				subtitle = list2.get(position - 1).get("zpdwmc").toString();
			}
		}
		Intent intent = new Intent(CaseDwList.this, CaseZpList.class);
		intent.putExtra("subtitle", subtitle);
		// The workmemo extra receives the same value as subtitle.
		intent.putExtra("workmemo", subtitle);
		intent.putExtra("lx", "" + lx);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Example: with dw1 = 3 and list1 rows A (zs 2.0) and B (zs 5.0), BLSJ becomes the own unit
	 * with 3, then A with 2, then B with 5; zs1 is 7 and the pending tab shows 10. For an empty or
	 * null list, a single row shows the own unit's count if it is above zero, otherwise a no-data
	 * text.
	 */
	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list1,
			List<Map<String, Object>> list2) {
		zs1 = 0;
		zs2 = 0;
		if (list1 != null && list1.size() > 0) {
			BLSJ = new String[list1.size() + 1];
			BLSJ[0] = Consts.user.get("workmemo").toString() + "(" + dw1 + "件)";
			for (int i = 0; i < list1.size(); i++) {
				Map<String, Object> m = list1.get(i);
				c = Double.valueOf(m.get("zs").toString());
				zs1 = zs1 + (int) c;
				BLSJ[i + 1] = m.get("zpdwmc").toString() + "("
						+ (int) c
						+ "件)";
			}
		} else {
			BLSJ = new String[1];
			if (dw1 > 0) {
				BLSJ[0] = Consts.user.get("workmemo").toString() + "(" + dw1
						+ "件)";
			} else {
				BLSJ[0] = "暂无数据！";
			}
		}
		if (list2 != null && list2.size() > 0) {
			JBJ = new String[list2.size() + 1];
			JBJ[0] = Consts.user.get("workmemo").toString() + "(" + dw2
					+ "件)";
			for (int i = 0; i < list2.size(); i++) {
				Map<String, Object> m = list2.get(i);
				c = Double.valueOf(m.get("zs").toString());
				zs2 = zs2 + (int) c;
				JBJ[i + 1] = m.get("zpdwmc").toString() + "("
						+ (int) c + "件)";
			}
		} else {
			JBJ = new String[1];
			if (dw2 > 0) {
				JBJ[0] = Consts.user.get("workmemo").toString() + "(" + dw2
						+ "件)";
			} else {
				JBJ[0] = "暂无数据！";
			}

		}
		case_dq.setText("待指派(" + (zs1 + dw1) + "件)");
		case_yq.setText("已指派(" + (zs2 + dw2) + "件)");
		InitData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		// Returns false for every key, so no key event is reported as consumed; for back the
		// activity still finishes.
		return false;
	}

	private void backClick() {
		finish();
	}

	private class CaseDwRequestCallBack extends RequestCallBack<String> {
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
			list1 = (List<Map<String, Object>>) map.get("list1");
			list2 = (List<Map<String, Object>>) map.get("list2");
			if (map.get("dw1") != null) {
				c = Double.valueOf(map.get("dw1").toString());
				dw1 = (int) c;
			}
			if (map.get("dw2") != null) {
				c = Double.valueOf(map.get("dw2").toString());
				dw2 = (int) c;
			}
			DwData(list1, list2);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only a toast is shown, and the lists and captions keep their previous
			// contents.
			Toast.makeText(CaseDwList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
