/*
 * Shows two lists of receiving units, a pending-transfer tab and a transferred tab, with case
 * counts, and opens a detail screen for the tapped unit. onCreate reads the starting tab from the
 * intent and posts message 1 to the handler. The handler calls CaseManager.findwdr with
 * CaseDwRequestCallBack. On success the callback parses the JSON into list1, list2, list3, dw1 and
 * dw2, then calls DwData. DwData builds the row arrays and tab labels and ends in InitData, which
 * binds the array for the current tab. A detail screen that returns result 1001 with "sx" set to
 * "1" repeats the whole load.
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

/** 
 * 移送单位待移送列表
 */
public class CaseUserWdList extends Activity implements View.OnClickListener {
	/**
	 * Selects the visible tab: 1 shows BLSJ, which is built from list1 and dw1. Any other value
	 * shows JBJ, built from list2 and dw2. It starts from the intent and changes on tab clicks.
	 */
	private Integer lx = 1;
	private TextView common_title_text;
	private ListView listView;
	/**
	 * Row labels for each tab. DwData puts a header row at index 0 and one row per unit after it,
	 * so row n > 0 belongs to list entry n - 1.
	 */
	String[] BLSJ = new String[]{};
	String[] JBJ = new String[]{};
	Drawable leftDrawable = null;
	/**
	 * Scratch value shared by onSuccess and DwData for turning a parsed number into an int.
	 */
	double c = 0;

	/**
	 * Kept from the last successful response. Opendialog uses list1 or list2 to look up the tapped
	 * unit, and always passes the whole of list3 on.
	 */
	List<Map<String, Object>> list1 = null;
	List<Map<String, Object>> list2 = null;
	List<Map<String, Object>> list3 = null;
	/**
	 * Counts shown on the header row of each tab. They keep their old values when a response lacks
	 * the "dw1" or "dw2" key.
	 */
	private Integer dw1 = 0;
	private Integer dw2 = 0;
	/**
	 * Sums of the per-unit "zs" counts. DwData resets them to zero and rebuilds them on every
	 * load.
	 */
	private Integer zs1 = 0;
	private Integer zs2 = 0;

	private CaseManager caseManager;// 网络数据层

	private String subtitle;
	private String workmemo;

	private TextView case_dq;
	private TextView case_yq;

	private Button btn_tohome;// 返回

	/**
	 * Request parameters for findwdr. GetData replaces this with a new empty map before every
	 * request.
	 */
	private Map<String, String> p_map;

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
		// 接收参数值
		Intent intent = this.getIntent();
		// The "lx" extra must be a decimal string. Integer.valueOf throws on null or non-numeric
		// text, which ends onCreate.
		lx = Integer.valueOf(intent.getStringExtra("lx"));
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		common_title_text.setText(subtitle);
		// The tab that lx opens shows 选中状态 (gwn_07), the other 未选中状态 (gw_07).
		leftDrawable = getResources().getDrawable(lx == 1 ? R.drawable.gwn_07 : R.drawable.gw_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_dq.setCompoundDrawables(leftDrawable, null, null, null);
		leftDrawable = getResources().getDrawable(lx == 1 ? R.drawable.gw_07 : R.drawable.gwn_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		case_dq.setText("待移送");
		case_yq.setText("已移送");
		caseManager = new CaseManager(this);
		GetData();
	}

	/**
	 * Does not request directly. It posts message 1 with a 1 ms delay, and the handler runs the
	 * request on the main looper after the current work, such as onCreate, returns.
	 */
	private void GetData() {
		p_map = new HashMap<String, String>();
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);
	}

	/**
	 * 加载数据
	 */
	@SuppressLint("ResourceAsColor")
	private void InitData() {
		// Builds a new adapter over the arrays from the last DwData. Switching tabs therefore
		// redraws from memory and makes no network call.
		if (lx == 1) {
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, BLSJ) {
				@Override
				@SuppressLint("ResourceAsColor")
				public View getView(int position, View convertView,
						ViewGroup parent) {
					TextView textView = (TextView) super.getView(position,
							convertView, parent);
					// Forces black 15sp text in place of the default style of the built-in row
					// layout.
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(15f);
					return textView;
				}
			});
		} else {
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, JBJ) {
				@Override
				@SuppressLint("ResourceAsColor")
				public View getView(int position, View convertView,
						ViewGroup parent) {
					TextView textView = (TextView) super.getView(position,
							convertView, parent);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(15f);
					return textView;
				}
			});
		}
		// The listener reads lx when the row is tapped, not when it is bound, so it always matches
		// the visible tab.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Opendialog(position);
			}
		});
	}

	/**
	 * 窗口事件处理
	 */
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		// lx must be set before InitData so the adapter binds the array for the tab just chosen.
		// The icons below mirror the selection logic in onCreate.
		if (v.getId() == R.id.case_dq) {
			lx = 1;
			InitData();
			// 选中状态
			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			// 未选中状态
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.case_yq) {
			lx = 2;
			InitData();
			// 未选中状态
			leftDrawable = getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			// 选中状态
			leftDrawable = getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		}
		if (v.getId() == R.id.nor_btn_tohome) {
			backClick();
		}
	}

	/**
	 * 回调方法
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from CaseUserDdList, request 1001, can trigger a reload. The result intent
		// must carry a bundle "bd" whose "sx" equals "1".
		if (1001 == requestCode
				&& 1001 == resultCode && data != null) {

			/** 接收返回值 */
			String cs = data.getBundleExtra("bd").getString("sx");
			if (cs.equals("1")) {
				/** 重新加载数据 */
				GetData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 打开明细数据列表窗口
	 * */
	@SuppressLint("ResourceAsColor")
	private void Opendialog(int position) {
		// Maps the tapped row to a title. Row 0 is the header, so it uses the user's "workmemo".
		// Row 2 in tab 1 uses list1.get(1).get("zpdwmc").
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

		// list3 is wrapped so it can travel in the Bundle as a Serializable extra.
		SerializableMap listMap = new SerializableMap();
		listMap.setList(list3);

		Bundle bd = new Bundle();
		bd.putString("subtitle", subtitle);
		bd.putString("workmemo", subtitle);
		bd.putString("lx", lx + "");
		bd.putSerializable("listMap", listMap);
		// 跳转到数据列表窗口
		Intent intent = new Intent(this, CaseUserDdList.class);
		intent.putExtras(bd);
		// Request code 1001 is the value onActivityResult checks before reloading.
		startActivityForResult(intent, 1001); // 返回此窗口调用
	}

	/**
	 * 设置显示数据
	 * 
	 * @param list1
	 *            待移送单位列表
	 * @param list2
	 *            已移送单位列表
	 */
	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list1,
			List<Map<String, Object>> list2) {
		// Reset before summing, so a reload does not add onto the previous totals.
		zs1 = 0;
		zs2 = 0;
		// The header row is the user's "workmemo" plus dw1. If the user map or that key is
		// missing, only the count is shown.
		if (list1 != null && list1.size() > 0) {
			BLSJ = new String[list1.size() + 1];
			if (Consts.user != null) {
				if (Consts.user.get("workmemo") != null)
					BLSJ[0] = Consts.user.get("workmemo").toString() + "(" + dw1
							+ "件)";
				else
					BLSJ[0] = "(" + dw1 + "件)";
			} else {
				BLSJ[0] = "(" + dw1 + "件)";
			}
			for (int i = 0; i < list1.size(); i++) {
				Map<String, Object> m = list1.get(i);
				// Gson yields JSON numbers as Double, so "zs" is parsed from its text and
				// truncated. For example, 3.0 becomes 3.
				c = Double.valueOf(m.get("zs").toString());
				zs1 += (int) c;
				BLSJ[i + 1] = m.get("zpdwmc").toString() + "(" + (int) c + "件)";
			}

		} else {
			// With no units there is a single row: the user's own count if dw1 is positive,
			// otherwise a no-data message.
			BLSJ = new String[1];
			if (dw1 > 0) {
				BLSJ[0] = Consts.user.get("workmemo").toString() + "(" + dw1
						+ "件)";
			} else {
				BLSJ[0] = "暂无数据！";
			}

		}

		// Same layout as the pending tab, but the header always reads "workmemo" from Consts.user.
		if (list2 != null && list2.size() > 0) {
			JBJ = new String[list2.size() + 1];
			JBJ[0] = Consts.user.get("workmemo").toString() + "(" + dw2 + "件)";
			for (int i = 0; i < list2.size(); i++) {
				Map<String, Object> m = list2.get(i);
				c = Double.valueOf(m.get("zs").toString());
				zs2 += (int) c;
				JBJ[i + 1] = m.get("zpdwmc").toString() + "(" + (int) c + "件)";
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
		// Each tab label shows the unit sum plus the header count. For example, units with zs 3
		// and 2 and dw1 = 4 give "待移送(9件)".
		case_dq.setText("待移送(" + (zs1 + dw1) + "件)");
		case_yq.setText("已移送(" + (zs2 + dw2) + "件)");
		// Called last so the adapter binds the arrays rebuilt above.
		InitData();
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through backClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		return false;
	}

	/**
	 * 返回
	 */
	private void backClick() {
		finish();
	}

	// 返回回调接口
	private class CaseDwRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The body is expected to be a JSON object with the keys list1, list2, list3, dw1 and
			// dw2.
			String json = responseInfo.result;

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();

			// Parsing into Map<String, Object> makes arrays Lists, objects Maps and numbers
			// Doubles, which the casts and Double.valueOf calls below rely on.
			Map<String, Object> map = gson
					.fromJson(json,
							new TypeToken<Map<String, Object>>() {
							}.getType());

			list1 = (List<Map<String, Object>>) map.get("list1");
			list2 = (List<Map<String, Object>>) map.get("list2");
			list3 = (List<Map<String, Object>>) map.get("list3");
			// Absent counts leave dw1 and dw2 unchanged rather than zeroing them.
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

		/**
		 * On failure the lists and labels keep whatever they showed before, and the user is told.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 事件消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; any other message is ignored.
			switch (msg.what) {
			case 1:
				// 初始化
				caseManager.findwdr(new CaseDwRequestCallBack(), p_map);
				break;
			}
		}
	};

}
