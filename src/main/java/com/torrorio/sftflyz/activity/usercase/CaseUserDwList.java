/*
 * Shows an Android screen listing units with their case counts, split into an in-progress tab and
 * a finished tab. onCreate reads the starting tab from the intent, then GetData posts a handler
 * message that calls CaseManager.findzpr. The callback parses the JSON reply into three lists and
 * two counts, DwData turns them into label arrays and tab totals, and InitData binds the array for
 * the current tab to the ListView. Tapping a row opens CaseUserZpList for a result, and a returned
 * "sx" of "1" reloads everything through the same path.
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
import com.torrorio.bean.SerializableMap;
import com.torrorio.consts.Consts;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//单位办理列表
public class CaseUserDwList extends Activity implements
		View.OnClickListener {
	/**
	 * Tab selector: 1 means the in-progress list (BLSJ from list1); any other value means the
	 * finished list (JBJ from list2). onCreate overwrites it from the intent.
	 */
	private Integer lx = 1;

	private CaseManager caseManager;
	private TextView common_title_text;
	private Button btn_tohome;
	private ListView listView;
	private TextView case_dq;
	private TextView case_yq;

	private String subtitle;
	private String workmemo;

	private Map<String, String> p_map;

	/**
	 * Row labels for each tab. Index 0 is always the user's own unit and index i+1 is list row i,
	 * which Opendialog relies on when it maps a tapped position back to a list entry.
	 */
	String[] BLSJ = {};
	String[] JBJ = {};
	Drawable leftDrawable = null;
	/**
	 * Scratch value for numeric parsing. Gson stores JSON numbers in an untyped map as Double, so
	 * counts are read as doubles and then truncated to int.
	 */
	double c = 0d;

	List<Map<String, Object>> list1 = null;
	List<Map<String, Object>> list2 = null;
	List<Map<String, Object>> list3 = null;

	private Handler handler;

	private Integer dw1 = 0;
	private Integer dw2 = 0;
	private Integer zs1 = 0;
	private Integer zs2 = 0;

	public CaseUserDwList() {
		// The handler is created in the constructor so it already exists when onCreate calls
		// GetData. Message 1 starts the network request on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					caseManager.findzpr(new CaseDwRequestCallBack(), p_map);
					break;
				}
			}
		};
	}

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

		Intent intent = getIntent();
		// Integer.valueOf throws NumberFormatException if the "lx" extra is missing or not
		// numeric.
		lx = Integer.valueOf(intent.getStringExtra("lx"));
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		common_title_text.setText(subtitle);

		// The gwn_07 icon marks the selected tab and gw_07 marks the other, so with lx 1 the
		// in-progress tab gets gwn_07.
		leftDrawable = this.getResources().getDrawable(lx == 1 ? R.drawable.gwn_07 : R.drawable.gw_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_dq.setCompoundDrawables(leftDrawable, null, null, null);
		leftDrawable = this.getResources().getDrawable(lx == 1 ? R.drawable.gw_07 : R.drawable.gwn_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_yq.setCompoundDrawables(leftDrawable, null, null, null);

		case_dq.setText("办理中");
		case_yq.setText("已办结");

		caseManager = new CaseManager(this);
		GetData();
	}

	private void GetData() {
		p_map = new HashMap<String, String>();
		Message msg = Message.obtain();
		msg.what = 1;
		// Posting with a 1 ms delay makes the request start only after onCreate has returned, not
		// inside it.
		handler.sendMessageDelayed(msg, 1);
	}

	@SuppressLint("ResourceAsColor")
	private void InitData() {
		// Builds a new adapter from the current array each time, so it only shows data after
		// DwData has filled BLSJ and JBJ.
		if (lx == 1) {
			listView.setAdapter(new ArrayAdapter<String>(CaseUserDwList.this,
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
			listView.setAdapter(new ArrayAdapter<String>(CaseUserDwList.this,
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

	// 点击事件
	@Override
	public void onClick(View v) {
		// 办理中
		if (v.getId() == R.id.case_dq) {
			// Switching tabs only rebinds arrays that are already built. No new request is sent.
			lx = 1;
			InitData();
			leftDrawable = this.getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = this.getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		// 已办结
		if (v.getId() == R.id.case_yq) {
			lx = 2;
			InitData();
			leftDrawable = this.getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = this.getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		// 返回
		if (v.getId() == R.id.nor_btn_tohome) {
			backClick();
		}
	}

	// 页面数据返回后刷新
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies from CaseUserZpList are handled, which means request code 1001 with result
		// code 1001. The bundle "bd" and its "sx" key are read without null checks.
		if (1001 == requestCode && 1001 == resultCode) {
			if (data != null) {
				Bundle ba = data.getBundleExtra("bd");
				if (ba.getString("sx").equals("1")) {
					GetData();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("ResourceAsColor")
	private void Opendialog(int position) {
		// Position 0 is the user's own unit, so its title comes from Consts.user. Other positions
		// map to list row position-1; for example, position 3 reads list1.get(2).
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

		// list3 is passed along unchanged, whichever tab is showing.
		SerializableMap listMap = new SerializableMap();
		listMap.setList(list3);

		Bundle bd = new Bundle();
		bd.putString("subtitle", subtitle);
		bd.putString("workmemo", subtitle);
		bd.putString("lx", lx + "");
		bd.putSerializable("listMap", listMap);

		Intent intent = new Intent(this, CaseUserZpList.class);
		intent.putExtras(bd);
		this.startActivityForResult(intent, 1001);
	}

	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list1,
			List<Map<String, Object>> list2) {
		// Totals are reset so that a reload after onActivityResult does not add to the previous
		// counts.
		zs1 = 0;
		zs2 = 0;

		if (list1 != null && list1.size() > 0) {
			// Example: dw1=2 and list1 rows with zs 3.0 and 5.0 give BLSJ of memo(2件), A(3件),
			// B(5件), and zs1=8, so the tab later reads 办理中(10件).
			BLSJ = new String[list1.size() + 1];
			if (Consts.user != null) {
				if (Consts.user.get("workmemo") != null) {
					BLSJ[0] = Consts.user.get("workmemo").toString() + "("
							+ dw1 + "件)";
				} else {
					BLSJ[0] = "(" + dw1 + "件)";
				}
			} else {
				BLSJ[0] = "(" + dw1 + "件)";
			}
			for (int i = 0; i < list1.size(); i++) {
				Map<String, Object> m = list1.get(i);

				c = Double.valueOf(m.get("zs").toString());
				zs1 += (int) c;

				BLSJ[i + 1] = m.get("zpdwmc").toString() + "(" + (int) c
						+ "件)";
			}
		} else {
			// With no list rows, a single row remains: the user's own unit if dw1 is positive,
			// otherwise the 暂无数据！ placeholder. Tapping either row still takes the position 0 path
			// in Opendialog.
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
			// Row 0 of the finished list reads Consts.user's workmemo directly.
			JBJ[0] = Consts.user.get("workmemo").toString() + "(" + dw2
					+ "件)";
			for (int i = 0; i < list2.size(); i++) {
				Map<String, Object> m = list2.get(i);

				c = Double.valueOf(m.get("zs").toString());
				zs2 += (int) c;

				JBJ[i + 1] = m.get("zpdwmc").toString() + "(" + (int) c
						+ "件)";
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

		// Each tab total is the sum of the listed units plus the user's own unit count.
		case_dq.setText("办理中(" + (zs1 + dw1) + "件)");
		case_yq.setText("已办结(" + (zs2 + dw2) + "件)");

		// Rebinds the list so the currently selected tab shows the new labels straight away.
		InitData();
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
			// The reply is expected to be a JSON object with keys list1, list2, list3, dw1 and
			// dw2.
			String json = responseInfo.result;
			Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());

			list1 = (List<Map<String, Object>>) map.get("list1");
			list2 = (List<Map<String, Object>>) map.get("list2");
			list3 = (List<Map<String, Object>>) map.get("list3");

			// If dw1 or dw2 is absent from the reply, the value from the previous load is kept.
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
			// On failure only a toast is shown. The lists, labels and totals keep their earlier
			// values.
			Toast.makeText(CaseUserDwList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back calls backClick. The method returns false for every key, so the key event is not marked
	 * as consumed.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		return false;
	}

	private void backClick() {
		// Finishes without calling setResult, so the calling activity receives no result data.
		this.finish();
	}
}
