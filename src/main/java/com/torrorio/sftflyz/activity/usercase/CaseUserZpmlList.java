/*
 * Shows a paged list of one case's document rows and drives the actions on them: adding materials,
 * sending the case for review, closing it or asking for archiving, and editing, viewing or
 * deleting rows. onCreate reads the case fields from the intent extras, builds the shared request
 * map p_map and posts messages 1 and 6. The handler turns each message code into a CaseManager
 * request with a matching callback. Every server action first fills or replaces p_map and then
 * posts a message, so each request sends whatever p_map holds when its message runs. Callbacks
 * update the rows, the review pick lists, the shared progress dialog and the page counter, and
 * child screens opened with request code 1003 trigger a reload when they return sx "1".
 */
package com.torrorio.sftflyz.activity.usercase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.adapter.PopupWindowAdapter;
import com.torrorio.adapter.TreeAdapter;
import com.torrorio.bean.SerializableMap;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.caselist.SlidingCase;
import com.torrorio.util.SDUtils;
import com.torrorio.util.TreeNode;
import com.torrorio.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One activity serves as the click listener for the buttons and title, as the XListView pull
 * listener, and as the key listener of the search field.
 */
public class CaseUserZpmlList extends Activity implements OnClickListener,
		XListView.IXListViewListener, OnKeyListener {
	private Context context;// 上下文对象
	private TextView common_title_text;
	private XListView xListView;
	private CaseUserAdapter caseUserAdapter;
	private PopupWindowAdapter popupWindowAdapter;
	private CaseManager caseManager;
	/**
	 * Rows shown in the list, each a map parsed by Gson, of which the adapter reads the "name",
	 * "no" and "appedit" keys. A first load or refresh replaces it, and load more appends to it.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Page number the next load-more request sends. Each successful list reply moves it on by one,
	 * and refresh or search first reset it to 1.
	 */
	private Integer page = 1;
	/**
	 * Sent only in the first request map as "pageMax". The first-page check for load-more uses its
	 * own thresholds of 15 and 11.
	 */
	private Integer pageMax = 15;
	private EditText mail_main_search;
	private Button btn_tohome;
	/**
	 * Shared request parameters. The handler reads this field when a message is handled, not when
	 * it is posted, so the map in place at that moment is what gets sent. Several actions swap in
	 * a fresh map that holds only their own keys.
	 */
	private Map<String, String> p_map;
	/**
	 * Taken from the "lx" extra. The values 1 and 2 select which buttons show, which menu entries
	 * appear and how rows are bound. Methods with a parameter of the same name shadow it.
	 */
	private Integer lx = 1;
	/**
	 * Case number. The "number" extra is parsed as a double and truncated, so "12.0" becomes 12,
	 * which is sent back as "12".
	 */
	private Long number = 0L;
	private String subtitle;
	private String workmemo;
	private Bundle bd;
	private PopupWindow mPopupWindow;
	private LinearLayout mail_line;
	private String kplb = "";
	private String flag = "";
	private String ajlb = "";
	private String flzt2 = "";
	private String flyzdw = "";
	private String cbr = "";
	private String sqr = "";
	private String bsqr = "";
	private String laay = "";
	private String slsj = "";
	private String larq = "";
	private String zprq = "";
	private String cbdw = "";
	private String jgfarq = "";
	private String ysfy = "";
	private String ssjd = "";
	private String yzjg = "";
	private String gdrq = "";
	/**
	 * Row number last opened through ShowData, truncated from the row's "no" value.
	 */
	private Integer no = 0;
	/**
	 * Material list passed in as the "listMap" extra. When it has entries, the materials popup
	 * lists them instead of opening the add screen directly.
	 */
	private SerializableMap listMap;
	private Button queding_btn;
	private Button quxiao_btn;
	private Button show_btn;
	/**
	 * One progress dialog shared by the save, delete and review requests. Their callbacks cancel
	 * it on both success and failure.
	 */
	private ProgressDialog dialog;
	/**
	 * Tree adapter of the most recent "其他人" dialog. That dialog's confirm button reads the
	 * selected node back from it.
	 */
	private TreeAdapter adapter;
	/**
	 * Scratch value used wherever a numeric string from an extra or from Gson, such as "3.0", must
	 * be truncated to an integer.
	 */
	double numberValue = 0;
	/**
	 * Display names for the single-choice review dialog, one per entry of listblr and in the same
	 * order, so a checked position indexes both. It stays empty until the reply to message 6
	 * arrives.
	 */
	String[] CCXZN = new String[0];
	/**
	 * Candidate list taken from the "list" key of the reply to message 6. SaveData reads it by
	 * position.
	 */
	List<Map<String, Object>> listblr = new ArrayList<Map<String, Object>>();
	/**
	 * Departments from "listd" for the tree dialog, each with "group_id" and "group_name".
	 */
	List<Map<String, Object>> listd = new ArrayList<Map<String, Object>>();
	/**
	 * Users from "listu" with "group_id", "user_id" and "user_name". Each user hangs under the
	 * department with the same group_id.
	 */
	List<Map<String, Object>> listu = new ArrayList<Map<String, Object>>();
	/**
	 * Count taken from the list reply's "listsum" key. The "结案" menu entry opens its confirmation
	 * only when this is at least 1.
	 */
	private Integer listsum = 0;
	/**
	 * Maps message codes to CaseManager calls. Codes 1, 2 and 3 fetch rows and differ only in how
	 * the callback merges them (first load or search, refresh, load more). Code 4 saves a close or
	 * archive request, 5 deletes a row, 6 loads the review candidates and 7 saves the review
	 * assignment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(1), p_map);
					break;
				case 2:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(2), p_map);
					break;
				case 3:
					caseManager.findCasezpyw(new CaseDocRequestCallBack(3), p_map);
					break;
				case 4:
					caseManager.saveJieGui(new SaveRequestCallBack(), p_map);
					break;
				case 5:
					caseManager.delList(new DelRequestCallBack(), p_map);
					break;
				case 6:
					caseManager.findysscr(new CaseDwrRequestCallBack(), p_map);
					break;
				case 7:
					caseManager.saveYssc(new CaseDwrsaveRequestCallBack(), p_map);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_uyw_box);
		context = this;
		mail_line = (LinearLayout) this.findViewById(R.id.mail_line);
		// Measuring here gives the bottom bar a measured height before layout, and both popups use
		// that height for their vertical offset.
		mail_line.measure(0, 0);
		xListView = (XListView) findViewById(R.id.case_doc_box_list);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		mail_main_search = (EditText) findViewById(R.id.mail_main_search);
		mail_main_search.setOnKeyListener(this);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		// Each string extra below is read without a default, and later code calls length() on
		// workmemo and gdrq, so callers must supply both.
		bd = getIntent().getExtras();
		kplb = bd.getString("kplb");
		flag = bd.getString("flag");
		ajlb = bd.getString("ajlb");
		flzt2 = bd.getString("flzt2");
		flyzdw = bd.getString("flyzdw");
		cbr = bd.getString("cbr");
		sqr = bd.getString("sqr");
		bsqr = bd.getString("bsqr");
		laay = bd.getString("laay");
		slsj = bd.getString("slsj");
		larq = bd.getString("larq");
		zprq = bd.getString("zprq");
		cbdw = bd.getString("cbdw");
		jgfarq = bd.getString("jgfarq");
		ysfy = bd.getString("ysfy");
		ssjd = bd.getString("ssjd");
		yzjg = bd.getString("yzjg");
		gdrq = bd.getString("gdrq");
		// lx and number arrive as strings. number may carry a decimal part and is truncated
		// through numberValue.
		lx = Integer.valueOf(bd.getString("lx"));
		numberValue = Double.valueOf(bd.getString("number"));
		number = (long) numberValue;
		subtitle = bd.getString("subtitle");
		workmemo = bd.getString("workmemo");
		common_title_text.setText(subtitle);
		listMap = (SerializableMap) bd.get("listMap");
		common_title_text.setOnClickListener(this);
		xListView.setDividerHeight(0);// 去掉线
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		show_btn = (Button) findViewById(R.id.mail_show);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		show_btn.setOnClickListener(this);
		// Both action buttons show for lx 1. For lx 2 they show only while workmemo is non-empty
		// and gdrq is empty. The show button is made visible in every case.
		if (lx == 1) {
			queding_btn.setVisibility(View.VISIBLE);
			quxiao_btn.setVisibility(View.VISIBLE);
		} else if (lx == 2) {
			if (workmemo.length() != 0 && gdrq.length() == 0) {
				queding_btn.setVisibility(View.VISIBLE);
				quxiao_btn.setVisibility(View.VISIBLE);
			}
		}
		show_btn.setVisibility(View.VISIBLE);
		// The adapter gets lx at construction, so row binding follows the value read above.
		caseUserAdapter = new CaseUserAdapter(this, lx);
		popupWindowAdapter = new PopupWindowAdapter(this);
		list = new ArrayList<Map<String, Object>>();

		caseManager = new CaseManager(this);
		// 将页面和分页数初始化标识存入map，用于请求数据
		p_map = new HashMap<String, String>();
		p_map.put("page", page + "");
		p_map.put("pageMax", pageMax + "");
		p_map.put("lx", lx + "");
		p_map.put("flag", flag);
		p_map.put("number", number + "");
		p_map.put("workmemo", workmemo);

		// Both requests are posted with a 1 ms delay, so they run through the handler after
		// onCreate returns. Message 1 loads the first page, and message 6 loads the review
		// candidates.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1);
		msg = Message.obtain();
		msg.what = 6;
		handler.sendMessageDelayed(msg, 1);

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
	}

	/**
	 * Builds the materials popup. Tapping a row opens the materials screen through Opendialogw,
	 * passing the row's text as the name and the captured flag, and then closes the popup.
	 */
	private View getPopupWindowContentViewm(List<Map<String, Object>> list,
			String flag) {
		// Copied into a final local so the anonymous listener can read it.
		final String flagall = flag;
		int layoutId = R.layout.popup_content_list;
		View contentView = LayoutInflater.from(this).inflate(layoutId, null);
		ListView lv = (ListView) contentView.findViewById(R.id.poplist);
		// The adapter is shared with the action popup, so setData replaces whatever that popup
		// showed last.
		popupWindowAdapter.setData(list);
		lv.setAdapter(popupWindowAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tx = ((TextView) view.findViewById(R.id.tv_content))
						.getText().toString();
				Opendialogw(tx, flagall);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		return contentView;
	}

	/**
	 * Shows the materials popup, focusable, at the bottom left. It is raised above the bottom bar
	 * by the bar's measured height plus 5 pixels and shifted 5 pixels right.
	 */
	private void showPopupWindowm(List<Map<String, Object>> list, View anchorView,
								  String flag) {
		View contentView = getPopupWindowContentViewm(list, flag);
		this.mPopupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the focusable popup close on outside touches and Back on
		// older platform versions.
		this.mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		int xOff = 5;
		int yOff = mail_line.getMeasuredHeight() + 5;
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,xOff,yOff);
	}

	/**
	 * Builds the action popup. The tapped row's label picks the action code passed to Opendialog,
	 * and a label not in the chain only closes the popup.
	 */
	private View getPopupWindowContentView(List<Map<String, Object>> list) {
		int layoutId = R.layout.popup_content_list;
		View contentView = LayoutInflater.from(this).inflate(layoutId, null);
		ListView lv = (ListView) contentView.findViewById(R.id.poplist);
		popupWindowAdapter.setData(list);
		lv.setAdapter(popupWindowAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String tx = ((TextView) view.findViewById(R.id.tv_content))
						.getText().toString();
				if (tx.equals("补充材料通知")) {
					Opendialog(1);
				} else if (tx.equals("移送审查")) {
					Opendialog(2);
				} else if (tx.equals("援助结果")) {
					Opendialog(3);
				} else if (tx.equals("结案报告")) {
					Opendialog(4);
				} else if (tx.equals("结案")) {
					// Closing needs listsum from the last list reply to be 1 or more. Otherwise a
					// dialog with only an OK button appears, because code 0 adds no yes button.
					if (listsum >= 1) {
						Opendialog(5);// 结案
					} else {
						JieGuiDialog_Layout("请登记援助结果、结案报告、案件办理结果材料后再结案!", 0);
					}
				} else if (tx.equals("提请归档")) {
					Opendialog(6);
				} else if (tx.equals("结案报告表(申请用)")) {
					Opendialog(7);
				} else if (tx.equals("结案报告表(通知辩护用)")) {
					Opendialog(8);
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		return contentView;
	}

	/**
	 * Shows the action popup at the bottom of the window, raised above the bottom bar by the bar's
	 * measured height plus 5 pixels.
	 */
	private void showPopupWindow(List<Map<String, Object>> list, View anchorView) {
		View contentView = getPopupWindowContentView(list);
		this.mPopupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		this.mPopupWindow.setBackgroundDrawable(new ColorDrawable());

		int yOff = mail_line.getMeasuredHeight() + 5;
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yOff);
	}

	/**
	 * Opens the materials screen for this case with the chosen name and flag. Request code 1003
	 * lets onActivityResult reload the list when that screen reports sx "1".
	 */
	public void Opendialogw(String name, String flag) {
		Intent intent = new Intent(this, CaseUserwj.class);
		intent.putExtra("workmemo", workmemo);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number", number + "");
		intent.putExtra("flag", flag);
		intent.putExtra("name", name);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Carries out a menu action code from the action popup; the parameter shadows the field lx.
	 * Codes 1, 3, 4, 7 and 8 open a form screen with the case fields it needs, and 2 opens the
	 * review-candidate dialog. Codes 5 and 6 ask for confirmation first, and any other code does
	 * nothing.
	 */
	public void Opendialog(int lx) {
		if (lx == 1) {// 补充材料
			Intent intent = new Intent(this, BcclApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("sqr", sqr);
			startActivityForResult(intent, 1003);
		} else if (lx == 2) {// 移送审查
			showDialog_Layout();
		} else if (lx == 3) {// 援助结果
			Intent intent = new Intent(this, YzjgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("kplb", kplb);
			intent.putExtra("ajlb", ajlb);
			intent.putExtra("flzt2", flzt2);
			intent.putExtra("yzjg", yzjg);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		} else if (lx == 4) {// 结案报告
			Intent intent = new Intent(this, JabgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			startActivityForResult(intent, 1003);
		} else if (lx == 5) {// 结案
			JieGuiDialog_Layout("是否结案？", 5);
		} else if (lx == 6) {// 提请归档
			JieGuiDialog_Layout("是否提请归档？", 6);
		} else if (lx == 7) {// 结案报告表(申请用)
			Intent intent = new Intent(this, JabgsqApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			intent.putExtra("ysfy", ysfy);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		} else if (lx == 8) {// 结案报告表(通知辩护用)
			Intent intent = new Intent(this, JabgtzApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			intent.putExtra("ysfy", ysfy);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		}
	}

	/**
	 * Opens the form for an existing row so it can be edited, adding the row's "no" to the same
	 * extras Opendialog sends for a new form. The names matched here are row names, which differ
	 * from the menu labels, and a name with no match opens nothing.
	 */
	public void OpenEdit(String name, String no) {
		if (name.equals("补充材料（说明）通知书")) {// 补充材料
			Intent intent = new Intent(this, BcclApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			// no is already a string, so this passes the row's value unchanged, for example "4.0".
			intent.putExtra("no", no + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("sqr", sqr);
			startActivityForResult(intent, 1003);
		} else if (name.equals("援助结果")) {// 援助结果
			Intent intent = new Intent(this, YzjgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("no", no + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("kplb", kplb);
			intent.putExtra("ajlb", ajlb);
			intent.putExtra("flzt2", flzt2);
			intent.putExtra("yzjg", yzjg);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		} else if (name.equals("结案报告")) {// 结案报告
			Intent intent = new Intent(this, JabgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("no", no + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			startActivityForResult(intent, 1003);
		} else if (name.equals("结案报告表（申请）")) {// 结案报告表(申请用)
			Intent intent = new Intent(this, JabgsqApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("no", no + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			intent.putExtra("ysfy", ysfy);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		} else if (name.equals("结案报告表（通知辩护）")) {// 结案报告表(通知辩护用)
			Intent intent = new Intent(this, JabgtzApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("no", no + "");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("flyzdw", flyzdw);
			intent.putExtra("cbr", cbr);
			intent.putExtra("sqr", sqr);
			intent.putExtra("bsqr", bsqr);
			intent.putExtra("laay", laay);
			intent.putExtra("slsj", slsj);
			intent.putExtra("larq", larq);
			intent.putExtra("zprq", zprq);
			intent.putExtra("cbdw", cbdw);
			intent.putExtra("jgfarq", jgfarq);
			intent.putExtra("ysfy", ysfy);
			intent.putExtra("ssjd", ssjd);
			startActivityForResult(intent, 1003);
		}
	}

	/**
	 * Runs a confirmed close (code 5, sent as lx "1") or archive request (code 6, sent as lx "2").
	 * It replaces p_map with only workmemo, number and lx, posts message 4 and shows the progress
	 * dialog, which SaveRequestCallBack cancels.
	 */
	public void Opendialogsave(int lx) {
		if (lx == 5) {// 结案
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", number + "");
			p_map.put("lx", "1");// 1,结案
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessageDelayed(msg, 1);
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();
		} else if (lx == 6) {// 提请归档
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", number + "");
			p_map.put("lx", "2");// 2,提请归档
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessageDelayed(msg, 1);
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();
		}
	}

	/**
	 * Shows a non-cancelable dialog with the text bt. A positive code adds yes and no buttons, and
	 * yes passes the code to Opendialogsave. Code 0 shows only an OK button, which is used for the
	 * message that closing must wait.
	 */
	private void JieGuiDialog_Layout(String bt, int lx) {
		final int alllx = lx;
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.case_doc_select_sign_alert, null);
		final TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(bt);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		if (lx > 0) {
			builder.setButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Opendialogsave(alllx);
					builder.dismiss();
				}
			});
			builder.setButton2("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					builder.dismiss();
				}
			});
		} else {
			builder.setButton2("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					builder.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * Single-choice dialog listing CCXZN with the first entry checked. Confirm saves the checked
	 * candidate through SaveData. The third button switches to the department and user tree so
	 * anyone else can be picked.
	 */
	private void showDialog_Layout() {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.case_blz_alert, null);
		TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(R.string.case_label02);
		final ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
		// Rows are drawn in black at size 15 by overriding getView of the stock single-choice
		// layout.
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, CCXZN) {

			/*
			 * ListView中的文字的颜色设置
			 */
			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position,
						convertView, parent);
				textView.setTextColor(Color.BLACK);// 设置颜色
				textView.setTextSize(15);// 设置大小
				return textView;
			}
		});
		// 是否选中
		lv.setItemChecked(0, true);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// getCheckedItemPosition returns -1 when no single item is checked, and then
				// nothing is saved.
				int position = lv.getCheckedItemPosition();
				if (position >= 0) {
					SaveData(lv.getCheckedItemPosition());
					builder.dismiss();
				}
			}
		});
		builder.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.setButton3("其他人", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialog_Layout_tree();
				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Builds a two-level tree. Departments from listd hang under root "d_0", and users from listu
	 * hang under their department. With no departments (none sent, or the reply not yet come) the
	 * tree is empty.
	 */
	private void showDialog_Layout_tree() {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.case_blz_alert, null);
		TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(R.string.case_label02);
		final ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		TreeNode node0 = null;
		String group_id = "";
		int p_id;
		int no_id = 0;
		String value;
		String stxt;
		int inum = 0;
		Map<String, Object> m;
		if (listd != null && listd.size() > 0) {
			for (int i = 0; i < listd.size(); i++) {
				m = listd.get(i);
				// Department ids are shifted by 2: a group_id of 3.0 from Gson becomes 5 and node
				// id "d_5". Every department's parent is the root "d_0".
				no_id = (int) Double.valueOf(m.get("group_id").toString()).doubleValue() + 2;
				if (i == 0) {
					// The first department's raw group_id text is kept so that one of its users
					// can be preselected.
					group_id = m.get("group_id").toString();
					node0 = new TreeNode("d_" + no_id, m.get("group_name")
							.toString(), "", false, false, "d_0", no_id);
					nodes.add(node0);
				} else {
					TreeNode node = new TreeNode("d_" + no_id, m
							.get("group_name").toString(), "", false, false,
							"d_0", no_id);
					nodes.add(node);
				}
			}
			no_id = 0;
			if (listu != null && listu.size() > 0) {
				for (int i = 0; i < listu.size(); i++) {
					m = listu.get(i);
					p_id = (int) Double.valueOf(m.get("group_id").toString()).doubleValue() + 2;
					// User ids grow by i + 2 at each step: i = 0, 1, 2 gives 2, 5, 9, so each user
					// node gets a distinct "u_" id.
					no_id = no_id + i + 2;
					// Only the first matching user of the first department is preselected, and
					// inum stops any later match. The ids are compared as raw text, for example
					// "3.0" against "3.0".
					if (inum == 0 && group_id.equals(m.get("group_id").toString())) {
						value = "true";// 是否可选择
						stxt = "true";// 是否选中
						inum++;
					} else {
						value = "true";
						stxt = "false";
					}
					// user_id goes into the field that the confirm button later reads back with
					// getBt. The parent id points at the department node built above with the same
					// shift.
					TreeNode node = new TreeNode("u_" + no_id, m.get("user_name")
							.toString(), m.get("user_id").toString(), value.equals(
							"true") ? true : false, stxt.equals("true") ? true
							: false, "d_" + p_id, no_id);
					nodes.add(node);
				}
			}
		}
		TreeNode parent = new TreeNode();// 根节点parent，只是用来取id
		// The root id is the departments' parent, "d_0".
		parent.setId("d_0");
		adapter = new TreeAdapter(context, nodes, parent);
		lv.setAdapter(adapter);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Department nodes have parent "d_0" and are skipped. The first selected user with
				// a non-empty id wins, and if none is selected a toast asks for a reviewer.
				List<TreeNode> nodes = adapter.nodes;
				String username = "";
				String userid = "";
				for (TreeNode n : nodes) {
					if (!(n.getPid().toString().equals("d_0"))) {
						if (n.isSelected()) {
							if (n.getBt().length() > 0) {
								username = n.getName();
								userid = n.getBt();
								break;
							}
						}
					}
				}
				if (userid.length() == 0) {
					Toast.makeText(CaseUserZpmlList.this, "请选择审查人!",
							Toast.LENGTH_SHORT).show();
				} else {
					SaveDataAll(username, userid);
					builder.dismiss();
				}
			}
		});
		builder.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Sends the review assignment for the candidate at position in listblr, which lines up with
	 * CCXZN. p_map is replaced by number, workmemo and the candidate's userid and username, and
	 * message 7 posts the save. An empty listblr sends nothing.
	 */
	public void SaveData(int position) {
		Map<String, Object> ms;
		if (listblr != null && listblr.size() > 0) {
			ms = listblr.get(position);
			p_map = new HashMap<String, String>();
			p_map.put("number", number + "");// 案件序号
			p_map.put("workmemo", workmemo);
			p_map.put("cbrid", ms.get("userid").toString());
			p_map.put("cbr", ms.get("username").toString());

			Message msg = Message.obtain();
			msg.what = 7;
			handler.sendMessageDelayed(msg, 1);
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();
		}
	}

	/**
	 * Same request as SaveData, but with the name and id picked in the tree dialog.
	 */
	public void SaveDataAll(String username, String userid) {
		p_map = new HashMap<String, String>();
		p_map.put("number", number + "");// 案件序号
		p_map.put("workmemo", workmemo);
		p_map.put("cbrid", userid);
		p_map.put("cbr", username);

		Message msg = Message.obtain();
		msg.what = 7;
		handler.sendMessageDelayed(msg, 1);
		dialog.setMessage("正在保存中请稍后...");
		dialog.show();
	}


	/**
	 * Routes taps: the mail_quxiao button opens materials and the mail_queding button opens the
	 * action menu. The show button opens the record screen, and the home button leaves through
	 * backClick.
	 */
	public void onClick(View v) {
		int id = v.getId();
		// Materials: with an empty workmemo, a fixed five-entry list is offered under flag "1".
		// Otherwise the passed-in listMap is offered under flag "2", or the add screen opens
		// directly when that list is empty. For lx 2 nothing happens once gdrq is set.
		if (id == R.id.mail_quxiao) {
			if (lx == 1) {
				if (workmemo.length() == 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mc", "法律援助申请书");
					list.add(map);
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("mc", "身份证明");
					list.add(map1);
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("mc", "经济困难证明");
					list.add(map2);
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("mc", "证据及证明材料");
					list.add(map3);
					Map<String, Object> map4 = new HashMap<String, Object>();
					map4.put("mc", "其他材料");
					list.add(map4);
					showPopupWindowm(list, v, "1");// 附件
				} else {
					if (listMap != null && listMap.getList().size() > 0) {
						showPopupWindowm(listMap.getList(), v, "2");
					} else {
						Opendialogw("添加材料", "2");// 附件
					}
				}
			} else if (lx == 2) {
				if (workmemo.length() == 0) {
					if (gdrq.length() == 0) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("mc", "法律援助申请书");
						list.add(map);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("mc", "身份证明");
						list.add(map1);
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("mc", "经济困难证明");
						list.add(map2);
						Map<String, Object> map3 = new HashMap<String, Object>();
						map3.put("mc", "证据及证明材料");
						list.add(map3);
						Map<String, Object> map4 = new HashMap<String, Object>();
						map4.put("mc", "其他材料");
						list.add(map4);
						showPopupWindowm(list, v, "1");// 附件
					}
				} else {
					if (gdrq.length() == 0) {
						if (listMap != null && listMap.getList().size() > 0) {
							showPopupWindowm(listMap.getList(), v, "2");
						} else {
							Opendialogw("添加材料", "2");// 附件
						}
					}
				}
			}
		}
		if (id == R.id.mail_queding) {// 处理方式
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			// Action entries: an empty workmemo offers the two intake actions. Otherwise the
			// result and report forms are offered, followed by "结案" for lx 1 or "提请归档" for lx 2.
			// For lx 2 with gdrq set the list stays empty, but the popup still opens.
			if (lx == 1) {
				if (workmemo.length() == 0) {
					map = new HashMap<String, Object>();
					map.put("mc", "补充材料通知");
					list.add(map);
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("mc", "移送审查");
					list.add(map1);
				} else {
					map = new HashMap<String, Object>();
					map.put("mc", "援助结果");
					list.add(map);
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("mc", "结案报告表(申请用)");
					list.add(map1);
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("mc", "结案报告表(通知辩护用)");
					list.add(map2);
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("mc", "结案报告");
					list.add(map3);
					Map<String, Object> map4 = new HashMap<String, Object>();
					map4.put("mc", "结案");
					list.add(map4);
				}
			} else if (lx == 2) {
				if (workmemo.length() == 0) {
					if (gdrq.length() == 0) {
						map = new HashMap<String, Object>();
						map.put("mc", "补充材料通知");
						list.add(map);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("mc", "移送审查");
						list.add(map1);
					}
				} else {
					if (gdrq.length() == 0) {
						map = new HashMap<String, Object>();
						map.put("mc", "援助结果");
						list.add(map);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("mc", "结案报告表(申请用)");
						list.add(map1);
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("mc", "结案报告表(通知辩护用)");
						list.add(map2);
						Map<String, Object> map3 = new HashMap<String, Object>();
						map3.put("mc", "结案报告");
						list.add(map3);
						Map<String, Object> map4 = new HashMap<String, Object>();
						map4.put("mc", "提请归档");
						list.add(map4);
					}
				}
			}
			showPopupWindow(list, v);
		}
		if (id == R.id.mail_show) {// 文书记录
			// Same screen as ShowData opens, but with no "0" instead of a row's number.
			Intent intent = new Intent(this, SlidingCase.class);// 滑动菜单
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number", number + "");
			intent.putExtra("no", "0");
			startActivity(intent); // 启动菜单详细事物处理页面
		}
		if (id == R.id.nor_btn_tohome) {// 返回首页
			backClick(1);
		}
	}

	@Override
	public void onRefresh() {// 刷新
		page = 1;
		p_map.put("page", page + "");
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", lx + "");
		p_map.put("flag", flag);
		p_map.put("number", number + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onLoadMore() {// 加载
		p_map.put("page", page + "");
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", lx + "");
		p_map.put("flag", flag);
		p_map.put("number", number + "");
		p_map.put("workmemo", workmemo);
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 2000);
	}

	@SuppressLint("ResourceAsColor")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child forms opened with request code 1003 answer with result 1003 and a bundle "bd". A
        // value of sx "1" reloads the list from page 1.
        if (1003 == requestCode && 1003 == resultCode && data != null) {
            Bundle b = data.getBundleExtra("bd");
            if (b.getString("sx").equals("1")) {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Handles replies to message 5. The body is parsed as an integer, and a positive count shows a
	 * toast and reloads the list. The progress dialog is cancelled in every case.
	 */
	public class DelRequestCallBack extends RequestCallBack<String> {
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

		public void onSuccess(ResponseInfo<String> responseInfo) {
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(CaseUserZpmlList.this, "删除成功!",
						Toast.LENGTH_SHORT).show();
				onRefresh();
				dialog.cancel();
			} else {
				dialog.cancel();
			}
		}
	}

	/**
	 * Handles replies to message 4 (close or archive). A positive integer body shows a toast, and
	 * the list is not reloaded.
	 */
	public class SaveRequestCallBack extends RequestCallBack<String> {
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

		public void onSuccess(ResponseInfo<String> responseInfo) {
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(CaseUserZpmlList.this, "保存成功!",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
			} else {
				dialog.cancel();
			}
		}
	}

	/**
	 * Asks the user to confirm deleting the row named name with number no, and yes passes both to
	 * DeleteData. The dialog text is whatever the layout defines, since it is not set here.
	 */
	private void saveDialog_Layout(String name, String no) {
		final String allname = name;
		final String allno = no;
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.case_doc_select_sign_alert, null);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DeleteData(allname, allno);
				builder.dismiss();
			}
		});
		builder.setButton2("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
	}


	public void DeleteData(String name, String no) {
		// no may arrive as "4.0". It is truncated and sent as "4", and numberValue serves as
		// scratch space here.
		numberValue = Double.valueOf(no);
		p_map = new HashMap<String, String>();
		p_map.put("workmemo", workmemo);
		p_map.put("number", number + "");// 案件序号
		p_map.put("name", name);
		p_map.put("no", (int) numberValue + "");

		Message msg = Message.obtain();
		// Message 5 sends the delete with this map. DelRequestCallBack cancels the dialog and
		// reloads the list on success.
		msg.what = 5;
		handler.sendMessageDelayed(msg, 1);
		dialog.setMessage("正在删除中请稍后...");
		dialog.show();
	}


	/**
	 * Opens the record screen at one row: an allno such as "4.0" becomes 4, is kept in the field
	 * no and is sent as "4".
	 */
	public void ShowData(String allno) {
		numberValue = Double.valueOf(allno);
		no = (int) numberValue;
		Intent intent = new Intent(this, SlidingCase.class);// 滑动菜单
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number", number + "");// 案件序号
		intent.putExtra("no", no + "");
		intent.putExtra("workmemo", workmemo);
		startActivity(intent); // 启动菜单详细事物处理页面
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter strips CR and LF from the field and writes the text back. A blank search sends
		// nothing, and returning false lets the key event go on. Enter is taken once, on its key
		// up, and the search starts again from page 1.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			p_map.put("workmemo", workmemo);
			p_map.put("number", number + "");// 案件序号
			p_map.put("lx", lx + "");
			page = 1;
			p_map.put("page", "1");
			String text = mail_main_search.getText().toString().replace("\r", "")
					.replace("\n", "");
			mail_main_search.setText(text);
			if (text == null || text.trim().equals("")) {
			} else {
				p_map.put("text", text);
				Message msg = Message.obtain();
				msg.what = 1;
				// Message 1 treats the reply as a first load, replacing the rows and re-attaching
				// the adapter, and then page moves to 2.
				handler.sendMessageDelayed(msg, 1);
			}
		}
		return false;
	}

	/**
	 * Rebuilds CCXZN from each entry's "username" in list order. A null or empty list leaves it
	 * empty, so the review dialog shows no choices.
	 */
	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			Map<String, Object> m;
			CCXZN = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				m = list.get(i);
				CCXZN[i] = m.get("username").toString();
			}
		} else {
			CCXZN = new String[0];
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backClick(1), which sets the result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(1);
		}
		return false;
	}

	/**
	 * Sets result 1002 with a bundle "bd" holding sx, the same shape this screen expects from its
	 * own children, and then finishes.
	 */
	public void backClick(int sx) {
		Intent intent = new Intent();
		intent.setClass(this, CaseUserZpList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx + "");
		intent.putExtra("bd", bd);
		setResult(1002, intent);

		finish();
	}

	/**
	 * 请求回调函数
	 */
	private class CaseDocRequestCallBack extends RequestCallBack<String> {
		/**
		 * Mode chosen by the handler case: 1 is a first load or search, 2 a refresh, 3 a load
		 * more.
		 */
		private int refresh_loader;

		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader = refresh_loader;
		}

		public void onStart() {
		}

		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * Gson parses the reply into a map, so numbers become doubles: a "listsum" of 3 arrives as
		 * 3.0 and is truncated through numberValue.
		 */
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			List<Map<String, Object>> templist = (List<Map<String, Object>>) map
					.get("list");
			// listsum changes only when the key is present, so a reply without it keeps the last
			// count.
			if (map.get("listsum") != null) {
				numberValue = Double.valueOf(map.get("listsum").toString());
				listsum = (int) numberValue;
			}
			// 先判断是否有数据加载
			if (templist != null) {
				Map<String, Object> m;
				// A first load or search replaces the rows and re-attaches the adapter. On page 1,
				// load more stays on only with 11 or more rows, so 10 rows turn it off. page then
				// becomes 2.
				if (refresh_loader == 1) {// 首次加载
					list = templist;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					if (page == 1) {
						if (list.size() < 15) {
							xListView.setPullRefreshEnable(true);
						}
						if (list.size() >= 11) {
							xListView.setPullLoadEnable(true);
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
					page++;
				} else if (refresh_loader == 2) {// 刷新
					list = templist;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(
							new Date(), "yyyy-MM-dd HH:mm"));
					caseUserAdapter.notifyDataSetChanged();
					page++;
				} else if (refresh_loader == 3) {// 加载
					if (templist != null) {
						for (Iterator<Map<String, Object>> iterator = templist.iterator(); iterator
								.hasNext(); ) {
							m = iterator.next();
							list.add(m);
						}
						page++;
					} else {
						templist = new ArrayList<Map<String, Object>>();
					}
					xListView.setSelection(list.size() - templist.size());
					xListView.stopLoadMore();
					caseUserAdapter.notifyDataSetChanged();
				}
			} else {
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}

	/**
	 * Handles message 6 by storing the candidates, departments and users from the keys "list",
	 * "listd" and "listu" and rebuilding CCXZN. A failure only shows a toast and leaves the lists
	 * as they were.
	 */
	private class CaseDwrRequestCallBack extends RequestCallBack<String> {
		public void onStart() {
		}

		public void onLoading(long total, long current, boolean isUploading) {
		}

		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			listblr = (List<Map<String, Object>>) map.get("list");

			listd = (List<Map<String, Object>>) map.get("listd");
			listu = (List<Map<String, Object>>) map.get("listu");
			DwData(listblr);
		}

		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles message 7. A positive integer body reports success and leaves the screen through
	 * backClick(1); otherwise only the progress dialog closes.
	 */
	private class CaseDwrsaveRequestCallBack extends RequestCallBack<String> {
		public void onStart() {
		}

		public void onLoading(long total, long current, boolean isUploading) {
		}

		public void onSuccess(ResponseInfo<String> responseInfo) {
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(CaseUserZpmlList.this, "移送审查成功!",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backClick(1);
			} else {
				dialog.cancel();
			}
		}

		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
	}

	/**
	 * Binds each row: the title shows "   n、name" with n counting from 1, and tapping it opens the
	 * row through ShowData. The edit and delete links depend on lx, the row's name, its "appedit"
	 * value and gdrq.
	 */
	public class CaseUserAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, Object>> list;
		/**
		 * Set from the activity's lx when the adapter is constructed.
		 */
		private Integer lx = 1;

		public CaseUserAdapter(Context context, Integer lx) {
			super();
			this.context = context;
			this.lx = lx;
		}

		public CaseUserAdapter(Context context, List<Map<String, Object>> list) {
			super();
			this.context = context;
			if (list != null) {
				this.list = list;
			} else {
				list = new ArrayList<Map<String, Object>>();
			}
		}

		/**
		 * Keeps the given list. With null, the current list is left unchanged.
		 */
		public void setData(List<Map<String, Object>> list) {
			if (list != null) {
				this.list = list;
			} else {
				list = new ArrayList<Map<String, Object>>();
			}
		}

		public int getCount() {
			// setData must have supplied a list first, since the constructor taking lx leaves list
			// unset.
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled view is reused only if it is a LinearLayout. Otherwise a fresh row is
			// inflated, and a Holder caches its three text views in the view's tag.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = View.inflate(context,
						R.layout.flyz_edit_list_item, null);
				holder = new Holder();
				holder.box_item_title = (TextView) convertView
						.findViewById(R.id.box_item_title);// 标题
				holder.box_item_edit = (TextView) convertView
						.findViewById(R.id.box_item_edit);
				holder.box_item_del = (TextView) convertView
						.findViewById(R.id.box_item_del);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			final Map<String, Object> cmap = list.get(position);
			try {
				holder.box_item_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowData(cmap.get("no").toString());
					}
				});
				// Every branch below sets both links' visibility, because a recycled row keeps
				// whatever the previous row set. For lx 1 the registration-form row has no links
				// and "援助结果" always has both. Other rows always get delete, and get edit only when
				// "appedit" is above 0, for example 1.0.
				if (lx == 1) {
					if (cmap.get("name").toString().equals("法律援助申请登记表")) {
						holder.box_item_edit.setVisibility(View.GONE);
						holder.box_item_del.setVisibility(View.GONE);
					} else if (cmap.get("name").toString().equals("援助结果")) {
						holder.box_item_edit.setVisibility(View.VISIBLE);
						holder.box_item_edit
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										OpenEdit(cmap.get("name").toString(), cmap
												.get("no").toString());
									}
								});
						holder.box_item_del.setVisibility(View.VISIBLE);
						holder.box_item_del
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										saveDialog_Layout(cmap.get("name")
												.toString(), cmap.get("no")
												.toString());
									}
								});
					} else {
						if ((int) Double.valueOf(cmap.get("appedit").toString())
								.doubleValue() > 0) {
							holder.box_item_edit.setVisibility(View.VISIBLE);
							holder.box_item_edit
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											OpenEdit(cmap.get("name").toString(), cmap
													.get("no").toString());
										}
									});
						} else {
							holder.box_item_edit.setVisibility(View.GONE);
						}
						holder.box_item_del.setVisibility(View.VISIBLE);
						holder.box_item_del
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										saveDialog_Layout(cmap.get("name")
												.toString(), cmap.get("no")
												.toString());
									}
								});
					}
				} else if (lx == 2) {
					// For lx 2 links show only while gdrq is empty, and never on the registration
					// row or the "不予归档理由" row. Once gdrq is set, every row hides both.
					if (gdrq.length() == 0) {
						if (cmap.get("name").toString().equals("法律援助申请登记表")) {
							holder.box_item_edit.setVisibility(View.GONE);
							holder.box_item_del.setVisibility(View.GONE);
						} else if (cmap.get("name").toString().equals("不予归档理由")) {
							holder.box_item_edit.setVisibility(View.GONE);
							holder.box_item_del.setVisibility(View.GONE);
						} else if (cmap.get("name").toString().equals("援助结果")) {
							holder.box_item_edit.setVisibility(View.VISIBLE);
							holder.box_item_edit
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											OpenEdit(cmap.get("name").toString(),
													cmap.get("no").toString());
										}
									});
							holder.box_item_del.setVisibility(View.VISIBLE);
							holder.box_item_del
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											saveDialog_Layout(cmap.get("name")
													.toString(), cmap.get("no")
													.toString());
										}
									});
						} else {
							if ((int) Double.valueOf(cmap.get("appedit").toString())
									.doubleValue() > 0) {
								holder.box_item_edit.setVisibility(View.VISIBLE);
								holder.box_item_edit
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												OpenEdit(cmap.get("name").toString(),
														cmap.get("no").toString());
											}
										});
							} else {
								holder.box_item_edit.setVisibility(View.GONE);
							}
							holder.box_item_del.setVisibility(View.VISIBLE);
							holder.box_item_del
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											saveDialog_Layout(cmap.get("name")
													.toString(), cmap.get("no")
													.toString());
										}
									});
						}
					} else {
						holder.box_item_edit.setVisibility(View.GONE);
						holder.box_item_del.setVisibility(View.GONE);
					}
				}
				// The title is set last, so a failure above, such as a missing key, leaves the
				// text from the recycled row or the layout. The catch prints the exception, and
				// the row is still returned.
				holder.box_item_title.setText("   " + (position + 1) + "、"
						+ cmap.get("name").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the row's three text views in the view's tag so that recycled rows skip
		 * findViewById.
		 */
		class Holder {
			public TextView box_item_title, box_item_del, box_item_edit;
		}

	}

}
