/*
 * Shows one case's list of filed materials in a paged pull-to-refresh list, and lets the user add,
 * view or delete materials and move the case on (send for review, close, request archiving). Every
 * server call takes the same path: a method fills or replaces the shared p_map field, posts a
 * numbered message to handler, and handler passes p_map to the matching CaseManager call along
 * with a callback object. List callbacks replace or extend list and advance page. Save and delete
 * callbacks close the progress dialog, and some of them also refresh the list or finish the
 * activity. Child pages are started with request code 1003 and report back through
 * onActivityResult, while the home button, the back key and a successful review transfer all leave
 * through backClick with result 1002.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the buttons, as the XListView listener for the pull gestures,
 * and as the key listener for the search box.
 */
public class CaseUserWdmlList extends Activity implements OnClickListener, XListView.IXListViewListener,OnKeyListener{
	private TextView  common_title_text;
	private EditText mail_main_search;
	private ProgressDialog dialog;
	private CaseUserAdapter caseUserAdapter;
	private PopupWindowAdapter popupWindowAdapter;
	private XListView xListView;
	private List<Map<String,Object>> list;
	/**
	 * Next page to ask the server for. It starts at 1, is reset to 1 by refresh and search, and
	 * grows by one after each page that arrives, so after the first load it is 2 and onLoadMore
	 * asks for page 2.
	 */
	private Integer page=1;
	/**
	 * Rows per page sent to the server; the list callback also uses it to decide whether pulling
	 * up to load more is offered.
	 */
	private Integer pageMax=15;
	/**
	 * Mode taken from the intent extra "lx". Only 1 shows the two action buttons, fills their
	 * popup entries and gives rows a delete control; 2 hides the delete control.
	 */
	private Integer lx=1;
	private String subtitle;
	/**
	 * Request parameters shared by every server call. The caller fills or replaces this map and
	 * then posts a handler message, and the handler reads the map only when the message runs. Save
	 * and delete calls replace it with a fresh map, which is why refresh and load more write all
	 * the list keys again.
	 */
	private Map<String,String> p_map;
	private CaseManager caseManager;
	/**
	 * Case number from the intent, parsed as a double and truncated, so "12.0" and "12" both give
	 * 12; it goes out as text on every request and intent.
	 */
	private Long number=0l;
	private Integer no=0;
	private Bundle extras;
	private String kplb="";
	private String flag="";
	private String ajlb="";
	private String flzt2="";
	private String flyzdw="";
	private String cbr="";
	private String sqr="";
	private String bsqr="";
	private String laay="";
	private String slsj="";
	private String larq="";
	private String zprq="";
	private String cbdw="";
	private String jgfarq="";
	private String ysfy="";
	private String ssjd="";
	private String yzjg="";
	private String gdrq="";
	private LinearLayout mail_line;
	private Context context;
	private PopupWindow mPopupWindow;
	/**
	 * Scratch holder for numbers that arrive as text or as Gson doubles before they are cut to
	 * integers; several methods reuse it, so it holds no lasting value.
	 */
	double numberValue=0;
	private SerializableMap listMap ;
	private String workmemo;
	private Button btn_tohome;
	private Button show_btn,queding_btn,quxiao_btn;
	/**
	 * Names for the single-choice reviewer list, in the same order as listblr, so one checked
	 * position indexes both; DwData rebuilds it.
	 */
	String[] reviewerNames=new String[]{};
	/**
	 * These three lists hold the reviewer candidates ("userid", "username"), departments
	 * ("group_id", "group_name") and users ("group_id", "user_id", "user_name") from the message-6
	 * reply, and stay empty until that reply arrives.
	 */
	List<Map<String, Object>> listblr=new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> listd=new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> listu=new ArrayList<Map<String,Object>>();
	private TreeAdapter adapter;//树形列表
	/**
	 * Count read from the list reply's "listsum"; the "结案" popup entry opens the close dialog only
	 * when this is 1 or more.
	 */
	private Integer listsum=0;
	/**
	 * Reads every case field from the intent extras, which are used without a null check; "lx" and
	 * "number" must be numeric strings or parsing throws. It then builds the first-page request
	 * and queues messages 1 (first page) and 6 (reviewer and department lists) with a 1 ms delay,
	 * so both run after onCreate returns and both see the p_map built here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.case_uyw_box);
		context = this;
		mail_line=(LinearLayout) findViewById(R.id.mail_line);
		// Measured once with unspecified sizes so that both popups can read its height as a bottom
		// offset before the layout has been drawn.
		mail_line.measure(0,0);
		xListView=(XListView) findViewById(R.id.case_doc_box_list);
		common_title_text=(TextView) findViewById(R.id.common_title_text);
		mail_main_search=(EditText) findViewById(R.id.mail_main_search);
		mail_main_search.setOnKeyListener(this);
		btn_tohome=(Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		extras=getIntent().getExtras();
		kplb = extras.getString("kplb");
		flag = extras.getString("flag");
		ajlb = extras.getString("ajlb");
		flzt2 = extras.getString("flzt2");
		flyzdw = extras.getString("flyzdw");
		cbr = extras.getString("cbr");
		sqr = extras.getString("sqr");
		bsqr = extras.getString("bsqr");
		laay = extras.getString("laay");
		slsj = extras.getString("slsj");
		larq = extras.getString("larq");
		zprq = extras.getString("zprq");
		cbdw = extras.getString("cbdw");
		jgfarq = extras.getString("jgfarq");
		ysfy = extras.getString("ysfy");
		ssjd = extras.getString("ssjd");
		yzjg = extras.getString("yzjg");
		gdrq = extras.getString("gdrq");
		lx=Integer.valueOf(extras.getString("lx"));
		numberValue=Double.valueOf(extras.getString("number"));
		number =(long)numberValue;
		subtitle=extras.getString("subtitle");
		workmemo=extras.getString("workmemo");
		common_title_text.setText(subtitle);
		listMap = (SerializableMap)extras.get("listMap");
		common_title_text.setOnClickListener(this);
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		queding_btn=(Button) findViewById(R.id.mail_queding);
		quxiao_btn=(Button) findViewById(R.id.mail_quxiao);
		show_btn=(Button) findViewById(R.id.mail_show);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		show_btn.setOnClickListener(this);
		// Only mode 1 makes the two action buttons visible here; the show button is made visible
		// in every mode.
		if (lx==1){
			queding_btn.setVisibility(View.VISIBLE);
			quxiao_btn.setVisibility(View.VISIBLE);
		}
		show_btn.setVisibility(View.VISIBLE);
		// The list adapter gets the same mode so it can decide which rows get delete controls.
		caseUserAdapter = new CaseUserAdapter(this,lx);
		popupWindowAdapter = new PopupWindowAdapter(this);
		list=new ArrayList<Map<String,Object>>();
		caseManager=new CaseManager(this);
		p_map=new HashMap<String,String>();
		p_map.put("page", page+"");
		p_map.put("pageMax", pageMax+"");
		p_map.put("lx", lx+"");
		p_map.put("flag", flag);
		p_map.put("number", number+"");
		p_map.put("workmemo", workmemo);
		Message msg= Message.obtain();
		msg.what=1;
		handler.sendMessageDelayed(msg, 1);
		msg= Message.obtain();
		msg.what=6;
		handler.sendMessageDelayed(msg, 1);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
	}


	/**
	 * Builds the material-type popup. The shared popupWindowAdapter is pointed at the given rows,
	 * and a tap reads the tapped row's tv_content text, opens the upload page for that name with
	 * the given flag, and then closes the popup.
	 */
	private  View getPopupWindowContentViewm(List<Map<String, Object>> list,final String flag) {
		int layout=R.layout.popup_content_list;
		View contentView = LayoutInflater.from(this).inflate(layout, null);
		ListView lv = (ListView) contentView.findViewById(R.id.poplist);
		popupWindowAdapter.setData(list);
		lv.setAdapter(popupWindowAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tx = ((TextView) view.findViewById(R.id.tv_content)).getText().toString();
				Opendialogw(tx,flag);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});

		return contentView;
	}

	private void showPopupWindowm(List<Map<String, Object>> list,View anchorView,String flag) {
		View contentView = getPopupWindowContentViewm(list,flag);
		// The popup is created focusable (last argument true), so it holds input until it is
		// dismissed.
		mPopupWindow =new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		int xOff=5;
		// The popup sits 5 px from the left and mail_line's height plus 5 px up from the bottom;
		// for a 48 px bar that is 53 px.
		int yOff=mail_line.getMeasuredHeight()+5;
		mPopupWindow.showAtLocation(anchorView,Gravity.LEFT|Gravity.BOTTOM,xOff,yOff);
	}

	/**
	 * Builds the action popup. The tapped text is matched against fixed labels and mapped to an
	 * Opendialog code from 1 to 8, and a label with no match only closes the popup. The close
	 * entry is guarded by listsum; when no result has been registered it shows a one-button notice
	 * (code 0) instead.
	 */
	private  View getPopupWindowContentView(List<Map<String, Object>> list) {
		int layout=R.layout.popup_content_list;
		View contentView = LayoutInflater.from(this).inflate(layout, null);
		ListView lv = (ListView) contentView.findViewById(R.id.poplist);
		popupWindowAdapter.setData(list);
		lv.setAdapter(popupWindowAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tx = ((TextView) view.findViewById(R.id.tv_content)).getText().toString();
				if(tx.equals("补充材料通知")){
					Opendialog(1);
				}else if (tx.equals("移送审查")){
					Opendialog(2);
				}else if(tx.equals("援助结果")){
					Opendialog(3);
				}else if(tx.equals("结案报告")){
					Opendialog(4);
				}else if (tx.equals("结案")){
					//有援助时才可以结案
					if (listsum>=1){
						Opendialog(5);
					}else{
						JieGuiDialog_Layout("请登记援助结果、结案报告、案件办理结果材料后再结案!",0);
					}
				}else if (tx.equals("提请归档")){
					Opendialog(6);
				}else if (tx.equals("结案报告表(申请用)")){
					Opendialog(7);
				}else if (tx.equals("结案报告表(通知辩护用)")){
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
	 * Uses the same vertical offset as the material popup but has no left gravity and no
	 * horizontal offset.
	 */
	private void showPopupWindow(List<Map<String, Object>> list,View anchorView) {
		View contentView = getPopupWindowContentView(list);
		mPopupWindow =new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		int yOff=mail_line.getMeasuredHeight()+5;
		mPopupWindow.showAtLocation(anchorView,Gravity.BOTTOM,0,yOff);
	}
	/**
	 * Opens the upload page CaseUserwj for one material name. Every child page shares request code
	 * 1003, so onActivityResult refreshes the list for whichever page reports back with sx "1".
	 */
	public void Opendialogw(String name,String flag){
		Intent intent=new Intent(this,CaseUserwj.class);
		intent.putExtra("workmemo", workmemo);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number",number+"");
		intent.putExtra("flag",flag);
		intent.putExtra("name",name);
		startActivityForResult(intent, 1003);
	}
	/**
	 * Dispatches an action code from the action popup. Codes 1, 3, 4, 7 and 8 open a form page
	 * with the case fields that form takes, code 2 opens the reviewer chooser, and codes 5 and 6
	 * ask for a yes/no confirmation first. The parameter shadows the field lx, so the activity's
	 * mode is not consulted here.
	 */
	public void Opendialog(int lx){
		if (lx==1) {//补充材料
			Intent intent=new Intent(this,BcclApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("sqr", sqr);
			startActivityForResult(intent, 1003);
		}else if (lx==2) {//移送审查
			showDialog_Layout();
		}else if (lx==3) {//援助结果
			Intent intent=new Intent(this,YzjgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("kplb", kplb);
			intent.putExtra("ajlb", ajlb);
			intent.putExtra("flzt2", flzt2);
			intent.putExtra("yzjg", yzjg);//援助结果
			startActivityForResult(intent, 1003);
		}else if (lx==4) {//结案报告
			Intent intent=new Intent(this,JabgApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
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
		}else if (lx==5) {//结案
			JieGuiDialog_Layout("是否结案？",5);
		}else if (lx==6) {//归档
			JieGuiDialog_Layout("是否提请归档？",6);
		}else if (lx==7) {//结案表申请用
			Intent intent=new Intent(this,JabgsqApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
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
		}else if (lx==8) {//结案表通知辩护用
			Intent intent=new Intent(this,JabgtzApply.class);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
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
	 * Runs after the user confirms close (5) or an archive request (6). Both send message 4 with a
	 * fresh p_map that differs only in its "lx" value: "1" for close and "2" for archive. The
	 * progress dialog stays up until SaveRequestCallBack cancels it, and any other code does
	 * nothing.
	 */
	public void Opendialogsave(int lx){

		if (lx==5) { //结案保存
			p_map=new HashMap<String,String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number",number+"");
			p_map.put("lx","1");//1保存2归档

			Message msg= Message.obtain();
			msg.what=4;
			handler.sendMessageDelayed(msg, 1);
			//保存信息
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();

		}else if (lx==6) {	//提请归档
			p_map=new HashMap<String,String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number",number+"");
			p_map.put("lx","2");//1保存2归档

			Message msg= Message.obtain();
			msg.what=4;
			handler.sendMessageDelayed(msg, 1);
			//保存信息
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();
		}

	}
	/**
	 * Shows a message dialog that cannot be cancelled by back or an outside tap. A positive lx
	 * gives yes/no buttons, and yes passes lx on to Opendialogsave; zero gives one button that
	 * only closes the dialog, as used for the close notice.
	 */
	private void JieGuiDialog_Layout(String bt,final int lx){
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		LayoutInflater flater = LayoutInflater.from(this);
		View textEntryView = flater.inflate(R.layout.case_doc_select_sign_alert, null);
		TextView abt=(TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(bt);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		if (lx>0){
			builder.setButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Opendialogsave(lx);
					builder.dismiss();
				}
			});

			builder.setButton2("否",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					builder.dismiss();
				}
			});
		}else{
			builder.setButton2("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					builder.dismiss();
				}
			});
		}
		builder.show();
	}
	/**
	 * Lets the user pick a reviewer from reviewerNames with the first name pre-checked. OK saves
	 * only when a position is checked, and otherwise the dialog stays open. The third button swaps
	 * to the department tree for anyone not in the short list. Before the message-6 reply arrives,
	 * the list has no rows.
	 */
	private void showDialog_Layout() {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		LayoutInflater flater = LayoutInflater.from(this);
		View textEntryView = flater.inflate(R.layout.case_blz_alert, null);
		TextView abt=(TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(R.string.case_label02);
		final ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
		lv.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,reviewerNames){
			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView,parent);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(15);
				return textView;
			}
		});
		lv.setItemChecked(0, true);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				int position=lv.getCheckedItemPosition();
				if (position>=0) {
					SaveData(lv.getCheckedItemPosition());
					builder.dismiss();
				}

			}
		});

		builder.setButton2("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.setButton3("其他人",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialog_Layout_tree();
				builder.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Department nodes sit under "d_0" with id "d_" plus group_id plus 2; users hang under the
	 * node of their group. With no departments (none sent, or the reply not yet come) the tree is
	 * empty.
	 */
	private void showDialog_Layout_tree() {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		LayoutInflater flater = LayoutInflater.from(this);
		View textEntryView = flater.inflate(R.layout.case_blz_alert, null);
		TextView abt=(TextView) textEntryView.findViewById(R.id.abt);
		abt.setText(R.string.case_label02);
		final ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		TreeNode node = null;
		TreeNode nodetop = null;
		String group_id="";
		int inum=0;
		if (listd != null&&listd.size()>0){
			for (int i = 0; i < listd.size(); i++) {
				Map<String, Object> m = listd.get(i);
				// group_id comes from Gson as a number, so it is read through Double; a group_id
				// of 7.0 gives node id "d_9" and key 9.
				double groupNumber=Double.valueOf(m.get("group_id").toString());
				int  no_id=(int)groupNumber+2;
				if(i==0){
					// The first department's group id is kept so that one user of that group can
					// be built differently below.
					group_id=m.get("group_id").toString();
					node = new TreeNode("d_"+no_id, m.get("group_name").toString(), "", false, false, "d_0", no_id);
					nodetop=node;
					nodes.add(node);
				}else{
					node = new TreeNode("d_"+no_id, m.get("group_name").toString(), "", false, false, "d_0", no_id);
					nodes.add(node);
				}
			}
			int no_id=0;
			if (listu != null&&listu.size()>0) {
				for (int i = 0; i < listu.size(); i++) {
					Map<String, Object> m = listu.get(i);
					double groupNumber=Double.valueOf(m.get("group_id").toString());
					int  p_id=(int)groupNumber+2;
					// User keys grow by i + 2 at each step, so users 0 to 3 get keys 2, 5, 9 and
					// 14.
					no_id=no_id+i+2;
					// inum becomes 1 after the first user in the first department's group, so at
					// most one user node gets true as its fifth argument and every other user gets
					// false.
					if(inum==0){
						if (group_id.equals(m.get("group_id").toString())){
							node = new TreeNode("u_"+no_id, m.get("user_name").toString(),
									m.get("user_id").toString(), true, true, "d_"+p_id,no_id);
							inum=inum+1;
						}else{
							node = new TreeNode("u_"+no_id, m.get("user_name").toString(),
									m.get("user_id").toString(), true, false, "d_"+p_id,no_id);
						}
					}else{
						node = new TreeNode("u_"+no_id, m.get("user_name").toString(),
								m.get("user_id").toString(), true, false, "d_"+p_id,no_id);
					}
					nodes.add(node);
				}
			}
		}

		// Root node "d_0" is the parent that every department node points to.
		TreeNode parent =new TreeNode();//设置默认值
		parent.setId("d_0");
		adapter = new TreeAdapter(context,nodes,parent);
		lv.setAdapter(adapter);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String username="";
				String userid="";
				// Takes the first node whose parent is not "d_0", that is selected, and that has a
				// non-empty getBt value, and uses that value as the user id. When nothing
				// qualifies, a toast asks for a reviewer and the dialog stays open.
				for (TreeNode n : adapter.nodes) {
					if(!n.getPid().toString().equals("d_0")){
						if (n.isSelected()&&n.getBt().length()>0){
							username=n.getName();
							userid = n.getBt();
							break;
						}
					}
				}
				if(userid.length()==0){
					Toast.makeText(CaseUserWdmlList.this, "请选择审查人!",Toast.LENGTH_SHORT).show();
				}else{
					SaveDataAll(username,userid);
					builder.dismiss();
				}
			}
		});

		builder.setButton2("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Saves the reviewer at the checked position of listblr, which lines up with reviewerNames
	 * because DwData builds the names from the same list. With no reviewers loaded, nothing is
	 * sent and no progress dialog appears.
	 */
	public void SaveData(int position){
		if (listblr != null&&listblr.size()>0) {
			Map<String, Object> ms = listblr.get(position);
			p_map=new HashMap<String,String>();
			p_map.put("number",number+"");
			p_map.put("workmemo", workmemo);
			p_map.put("cbrid", ms.get("userid").toString());
			p_map.put("cbr", ms.get("username").toString());
			// Message 7 calls saveYssc, and CaseDwrsaveRequestCallBack cancels the progress dialog
			// shown below.
			Message msg= Message.obtain();
			msg.what=7;
			handler.sendMessageDelayed(msg, 1);
			dialog.setMessage("正在保存中请稍后...");
			dialog.show();
		}
	}
	/**
	 * Sends the same request as SaveData, but with the name and id chosen in the department tree.
	 */
	public void SaveDataAll(String username,String userid){
		p_map=new HashMap<String,String>();
		p_map.put("number",number+"");
		p_map.put("workmemo", workmemo);
		p_map.put("cbrid", userid);
		p_map.put("cbr", username);
		Message msg= Message.obtain();
		msg.what=7;
		handler.sendMessageDelayed(msg, 1);
		dialog.setMessage("正在保存中请稍后...");
		dialog.show();
	}

	/**
	 * Routes the four buttons. In mode 1, mail_quxiao offers the five material types for upload
	 * with flag "1". mail_queding offers the two actions in mode 1 and an empty popup in any other
	 * mode. mail_show opens SlidingCase with no "0" for all materials, and the home button leaves
	 * through backClick.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.mail_quxiao){
			if (lx==1){
				List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("mc", "法律援助申请书");
				list.add(map);
				map=new HashMap<String, Object>();
				map.put("mc", "身份证明");
				list.add(map);
				map=new HashMap<String, Object>();
				map.put("mc", "经济困难证明");
				list.add(map);
				map=new HashMap<String, Object>();//证据及证明材料
				map.put("mc", "证据及证明材料");
				list.add(map);
				map=new HashMap<String, Object>();
				map.put("mc", "其他材料");
				list.add(map);
				showPopupWindowm(list,v,"1");
			}
		}
		if (v.getId()==R.id.mail_queding){
			List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
			Map<String, Object> map=new HashMap<String, Object>();
			if (lx==1){

				map=new HashMap<String, Object>();
				map.put("mc", "补充材料通知");
				list.add(map);
				map=new HashMap<String, Object>();
				map.put("mc", "移送审查");
				list.add(map);
			}
			showPopupWindow(list,v);
		}
		if (v.getId()==R.id.mail_show) {
			Intent intent=new Intent(this,SlidingCase.class);
			intent.putExtra("workmemo", workmemo);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("number",number+"");
			intent.putExtra("no","0");//所有
			startActivity(intent);
		}
		if (v.getId()==R.id.nor_btn_tohome) {
			backClick(1);
		}
	}

	/**
	 * Serves both pull-down refresh and refresh after a save or delete. It restarts at page 1 with
	 * the current search text and rewrites every list key, because a save or delete may have
	 * replaced p_map. Message 2 runs after 2 s; its result replaces the list and leaves page at 2.
	 */
	@Override
	public void onRefresh() {
		page=1;
		p_map.put("page", page+"");
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", lx+"");
		p_map.put("flag", flag);
		p_map.put("number", number+"");
		p_map.put("workmemo", workmemo);
		Message msg= Message.obtain();
		msg.what=2;
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onLoadMore() {
		p_map.put("page", page+"");
		p_map.put("text", mail_main_search.getText().toString());
		p_map.put("lx", lx+"");
		p_map.put("flag", flag);
		p_map.put("number", number+"");
		p_map.put("workmemo", workmemo);
		Message msg= Message.obtain();
		msg.what=3;
		handler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Runs on the main thread and maps each message code to one CaseManager call, handing it p_map
	 * as it stands when the message is handled. Codes 1 to 3 fetch the material list, 4 saves
	 * close or archive, 5 deletes a material, 6 fetches reviewers, and 7 saves the review
	 * transfer.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case 1:
					caseManager.findCaseslyw(new CaseDocRequestCallBack(1), p_map);
					break;
				case 2:
					caseManager.findCaseslyw(new CaseDocRequestCallBack(2), p_map);
					break;
				case 3:
					caseManager.findCaseslyw(new CaseDocRequestCallBack(3), p_map);
					break;
				case 4:
					caseManager.saveJieGui(new SaveRequestCallBack(),p_map);
					break;
				case 5:
					caseManager.delList(new DelRequestCallBack(), p_map);
					break;
				case 6:
					caseManager.findysscr(new CaseDwrRequestCallBack(),p_map);
					break;
				case 7:
					caseManager.saveYssc(new CaseDwrsaveRequestCallBack(),p_map);
					break;
			}
		};
	};

	/**
	 * Handles list replies, where refresh_loader says how the rows are used: 1 replaces them on
	 * first load or search, 2 replaces them after a pull-down refresh, and 3 appends them for load
	 * more.
	 */
	private class CaseDocRequestCallBack extends RequestCallBack<String>{
		private int refresh_loader;

		public CaseDocRequestCallBack(int refresh_loader) {
			this.refresh_loader=refresh_loader;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json=responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Type listType = new TypeToken<Map<String,Object>>(){}.getType();
			// Gson turns the whole reply into a map, so numbers come back as doubles and "list" as
			// a list of maps.
			Map<String,Object> map = gson.fromJson(json, listType);
			List<Map<String,Object>> templist = (List<Map<String,Object>>) map.get("list");

			// listsum arrives as a double such as 2.0 and is cut to 2.
			if(map.get("listsum")!=null){
				numberValue=Double.valueOf(map.get("listsum").toString());
				listsum=(int)numberValue;
			}
			if(templist!=null){
				if(refresh_loader==1){
					list=templist;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					// On page 1, load more stays on only when at least pageMax - 4 = 11 rows came
					// back, so 11 rows keep it on and 10 turn it off.
					if (page==1) {
						if (list.size()<pageMax) {
							xListView.setPullRefreshEnable(true);
						}
						if (list.size()>=pageMax-4) {
							xListView.setPullLoadEnable(true);
						}else{
							xListView.setPullLoadEnable(false);
						}
					}
					// page becomes 2 after the first page, ready for onLoadMore.
					page++;
				}
				if(refresh_loader==2){
					list=templist;
					caseUserAdapter.setData(list);
					xListView.setAdapter(caseUserAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
					caseUserAdapter.notifyDataSetChanged();
					page++;
				}
				if (refresh_loader==3) {
					if(templist!=null){
						for (Map<String,Object> m : templist) {
							list.add(m);
						}
						page++;
					}else{
						templist=new ArrayList<Map<String,Object>>();
					}
					// Scrolls to the first appended row; with 15 old rows and 15 new ones, that is
					// index 30 - 15 = 15.
					xListView.setSelection(list.size()-templist.size());//定位刚才的位置
					xListView.stopLoadMore();
					caseUserAdapter.notifyDataSetChanged();
				}

			}else{
				// A reply without "list" ends both pull gestures and turns pull refresh back on so
				// the user can try again.
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		/**
		 * A network failure ends both gestures so that neither stays in progress.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}

	}

	//代审理人加载
	private class CaseDwrRequestCallBack extends RequestCallBack<String>{

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * Keeps the three lists for the reviewer dialogs and rebuilds reviewerNames from "list". A
		 * missing key leaves its field null, which SaveData, DwData and the tree dialog check for
		 * and treat like an empty list.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json=responseInfo.result;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Type listType = new TypeToken<Map<String,Object>>(){}.getType();
			Map<String,Object> map = gson.fromJson(json, listType);
			listblr =(List<Map<String,Object>>) map.get("list");
			listd= (List<Map<String,Object>>) map.get("listd");
			listu= (List<Map<String,Object>>) map.get("listu");

			DwData(listblr);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

	}
	//保存移送审查加载
	private class CaseDwrsaveRequestCallBack extends RequestCallBack<String>{

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		/**
		 * The reply body is parsed as an integer count. Above zero the transfer succeeded and the
		 * activity closes through backClick(1); otherwise only the progress dialog closes.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			int results=Integer.parseInt(responseInfo.result);
			if(results>0){
				Toast.makeText(CaseUserWdmlList.this, "移送审查成功!",Toast.LENGTH_SHORT).show();//显示详细信息
				dialog.cancel();
				backClick(1);
			}else{
				dialog.cancel();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

	}
	/*******************adapter****************************************************/
	public class CaseUserAdapter extends BaseAdapter{

		/**
		 * Row adapter for the material list; its own lx copy decides the delete controls, and
		 * setData keeps the previous list when handed null.
		 */
		private Context context;
		private List<Map<String,Object>> list;
		private Integer lx=1;
		public CaseUserAdapter(Context context,Integer lx) {
			this.context = context;
			this.lx = lx;
		}

		public CaseUserAdapter(Context context, List<Map<String, Object>> list) {
			super();
			this.context = context;
			if(list!=null){
				this.list = list;
			}else{
				list = new ArrayList<Map<String,Object>>();
			}
		}

		public void setData(List<Map<String,Object>> list){
			if(list!=null){
				this.list = list;
			}else{
				list = new ArrayList<Map<String,Object>>();
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a row only when convertView is a LinearLayout and otherwise inflates
		 * flyz_list_item. Listeners are set again on every bind, because a recycled row would
		 * otherwise act on the previous row's map. A row missing "name" or "no" throws inside the
		 * try; the stack trace is printed and the row is returned as far as it was bound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView!=null&&convertView instanceof LinearLayout){
				holder = (Holder) convertView.getTag();
			}else{
				convertView = View.inflate(context, R.layout.flyz_list_item, null);
				holder = new Holder();
				holder.box_item_title=(TextView) convertView.findViewById(R.id.box_item_title);
				holder.box_item_date=(TextView) convertView.findViewById(R.id.box_item_date);
				convertView.setTag(holder);
			}
			Map<String,Object> map = list.get(position);

			try{
				final Map<String,Object> cmap = map;
				holder.box_item_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowData(cmap.get("no").toString());
					}
				});
				// In mode 1 every row except "法律援助申请登记表" gets a visible delete control that asks
				// for confirmation; the "援助结果" branch behaves the same as the general one.
				if (lx==1){
					if (map.get("name").toString().equals("法律援助申请登记表")){//删除框
						holder.box_item_date.setVisibility(View.GONE);
					}else if (map.get("name").toString().equals("援助结果")) {//删除
						holder.box_item_date.setVisibility(View.VISIBLE);
						holder.box_item_date.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveDialog_Layout(cmap.get("name").toString(),cmap.get("no").toString());
							}
						});
					}else{
						holder.box_item_date.setVisibility(View.VISIBLE);
						holder.box_item_date.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveDialog_Layout(cmap.get("name").toString(),cmap.get("no").toString());
							}
						});
					}
				}else if (lx==2){
					holder.box_item_date.setVisibility(View.GONE);
				}
				// The title shows a 1-based index before the name, so a row at position 0 named A
				// reads "   1、A".
				holder.box_item_title.setText("   "+(position+1)+"、"+map.get("name").toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class Holder{
			public TextView  box_item_title;
			public TextView box_item_date;
		}
	}
	/*******************adapter****************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to request code 1003 that also return result code 1003 with data are looked
		// at, and the list refreshes only when the returned bundle "bd" carries sx "1".
		if (1003 == requestCode&&1003 == resultCode&&data!=null) {
			Bundle bd=data.getBundleExtra("bd");
			if(bd.getString("sx").equals("1")){
				//表示有数据
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirmation dialog for deleting one material that cannot be cancelled by back or an outside
	 * tap; yes passes the name and row number on to DeleteData.
	 */
	private void saveDialog_Layout(String name,String no){
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		final String allname=name;
		final String allno=no;
		LayoutInflater flater = LayoutInflater.from(this);
		View textEntryView = flater.inflate(R.layout.case_doc_select_sign_alert, null);
		builder.setCancelable(false);
		builder.setView(textEntryView, 0, 0, 0, 0);
		builder.setButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				DeleteData(allname,allno);
				builder.dismiss();
			}
		});

		builder.setButton2("否",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				builder.dismiss();
			}
		});
		builder.show();
	}


	/**
	 * 文件删除
	 */
	public void DeleteData(String name,String no){
		// no arrives as the text of a Gson double, so "3.0" is sent as "3".
		numberValue=Double.valueOf(no);
		p_map=new HashMap<String,String>();
		p_map.put("workmemo", workmemo);
		p_map.put("number",number+"");
		p_map.put("name",name);
		p_map.put("no",((int)numberValue)+"");
		// Message 5 calls delList, and DelRequestCallBack refreshes the list on success.
		Message msg= Message.obtain();
		msg.what=5;
		handler.sendMessageDelayed(msg, 1);
		dialog.setMessage("正在删除中请稍后...");
		dialog.show();

	}

	/**
	 * 显示信息
	 */
	public void ShowData(String allno){
		// Same conversion as in DeleteData; the whole number is passed as text to SlidingCase.
		numberValue=Double.valueOf(allno);
		no=(int)numberValue;
		Intent intent=new Intent(this,SlidingCase.class);
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("number",number+"");
		intent.putExtra("no",no+"");
		intent.putExtra("workmemo", workmemo);
		startActivity(intent);
	}



	public class DelRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A count above zero means the delete went through; onRefresh then reloads from page 1
			// after its 2 s delay.
			int results=Integer.parseInt(responseInfo.result);
			if(results>0){
				Toast.makeText(CaseUserWdmlList.this, "删除成功!",Toast.LENGTH_SHORT).show();
				onRefresh();
				dialog.cancel();

			}else{
				dialog.cancel();
			}
		}
	}
	public class SaveRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(CaseUserWdmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The progress dialog closes either way, only a count above zero shows the saved
			// toast, and the list is not reloaded.
			int results=Integer.parseInt(responseInfo.result);
			if(results>0){
				Toast.makeText(CaseUserWdmlList.this, "保存成功!",Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}else{
				dialog.cancel();
			}
		}
	}

    /**
     * Back goes through backClick so the caller gets result 1002; the method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			backClick(1);
		}
    	return false;
    }
    
    /**
     * Returns to the caller with result code 1002 and a bundle "bd" holding sx as text, then
     * finishes; each call in this class passes 1.
     */
    public void backClick(int sx){
    	Intent intent = new Intent();  
        intent.setClass(this, CaseUserWdList.class);  
        Bundle bd=new Bundle();
        bd.putString("sx", sx+"");
        intent.putExtra("bd", bd);
        setResult(1002, intent); 
        finish();
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A search restarts at page 1 and its result replaces the list, since message 1 uses
		// refresh_loader 1. Enter is taken once, on its key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP) {
			p_map.put("workmemo", workmemo);
			p_map.put("number",number+"");
			p_map.put("lx",lx+"");
			page=1;
			p_map.put("page","1");//查询从第一页开始
			//get input text
			String text=mail_main_search.getText().toString().replace("\r", "").replace("\n", "");

			//reset input text
			mail_main_search.setText(text);
			// Blank text sends nothing, although p_map and page have already been reset to the
			// first page.
			if(text!=null&&!text.trim().equals("")){
				p_map.put("text", text);
				Message msg= Message.obtain();
				msg.what=1;
				handler.sendMessageDelayed(msg, 1);
			}
		}
		return false;
	}
	/**
	 * Builds reviewerNames from each entry's "username"; a null or empty list gives an empty
	 * array, so the chooser shows no rows.
	 */
	@SuppressLint("ResourceAsColor")
	private void DwData(List<Map<String, Object>> list) {
		if (list != null&&list.size()>0){
			reviewerNames=new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> m = list.get(i);
				reviewerNames[i]=m.get("username").toString();
			}
		}else{
			reviewerNames=new String[]{};
		}
	}

}
