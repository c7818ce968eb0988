/*
 * Shows a paged, two-tab list of cases fetched from a server, and opens a detail screen for a
 * tapped row. The starting tab is lx, taken from the launching intent. Tab taps, pull-to-refresh
 * and load-more each rewrite the shared request map p_map and post a message to handler. The
 * handler calls caseManager.findCaseuserzp with a CaseDocRequestCallBack whose mode (1 replace, 2
 * refresh, 3 append) is the message code. The callback parses the JSON reply and updates the tab
 * counts, the rows, the page counter and the list's pull states. Tapping a row copies its fields
 * into a bundle for CaseUserZpmlList, and a 1002 result with sx "1" triggers a refresh.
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

/**
 * The activity is its own listener for the two tab labels, the home button, the XListView pull
 * gestures and row clicks, all registered in onCreate.
 */
public class CaseUserList extends Activity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener  {
	
	 private XListView xListView;
	 private CaseAdapter caseAdapter;
	 private CaseManager caseManager;
	 /**
	  * Request parameters shared by every fetch; the handler reads the map when the message runs,
	  * not when it is posted, so a change made during the delay is what gets sent.
	  */
	 private Map<String,String> p_map;
	 /**
	  * Rows currently shown; modes 1 and 2 replace it, mode 3 appends to it, and onItemClick
	  * indexes it as position-1.
	  */
	 private List<Map<String, Object>> list;
	 private TextView common_title_text;
	 private TextView case_dq;
	 private TextView case_yq;
	 private TextView mail_main_search;
	 private Button btn_tohome;
	 /**
	  * Both come from intent extras; workmemo is copied into every request and passed on to the
	  * detail screen.
	  */
	 private String subtitle,workmemo;
	 
	 /**
	  * Next page to request. Tab switches and refreshes reset it to 1, and each response carrying
	  * a list advances it, so after the first page loads, load-more asks for page 2.
	  */
	 private Integer page=1;
	 private Integer pageMax=15;
	 //列表区分
	 private Integer lx=1;
	 /**
	  * Scratch holder reused for each tab icon; only the last assignment survives.
	  */
	 Drawable leftDrawable = null;
	 /**
	  * Scratch value used while converting the m1 and m2 counts.
	  */
	 double c=0d;
	 /**
	  * Latest totals from the response fields m1 and m2, shown on the tab labels; a response that
	  * omits one keeps the previous value.
	  */
	 private Integer m1=0;
	 private Integer m2=0;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_udy_box);
		xListView=(XListView) this.findViewById(R.id.case_doc_box_list);
		common_title_text=(TextView) this.findViewById(R.id.common_title_text);
		mail_main_search=(TextView) this.findViewById(R.id.mail_main_search);
		case_dq=(TextView) this.findViewById(R.id.case_dq);
		case_yq=(TextView) this.findViewById(R.id.case_yq);
		case_dq.setOnClickListener(this);
		case_yq.setOnClickListener(this);
		btn_tohome=(Button) this.findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		Intent intent=getIntent();
		// The "lx" extra must be a decimal string, since Integer.valueOf throws
		// NumberFormatException on null or other text.
		lx=Integer.valueOf(intent.getStringExtra("lx"));
		subtitle=intent.getStringExtra("subtitle");
		workmemo=intent.getStringExtra("workmemo");
		common_title_text.setText(subtitle);
		mail_main_search.setText("待移送案件列表");
		// The first tab gets gwn_07 and the second gw_07; onClick swaps the two to mark the
		// selected tab.
		leftDrawable = this.getResources().getDrawable(R.drawable.gwn_07);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic minimum size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		case_dq.setCompoundDrawables(leftDrawable, null, null, null);
		leftDrawable = this.getResources().getDrawable(R.drawable.gw_07);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		case_yq.setCompoundDrawables(leftDrawable, null, null, null);
		case_dq.setText("待移送");
		case_yq.setText("已移送");
		
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		caseAdapter=new CaseAdapter(this);
		list=new ArrayList<Map<String,Object>>();
		caseManager=new CaseManager(this);
		
		// The initial request asks for page 1 of the tab chosen by lx, with no "text" key until a
		// refresh or load-more adds one.
		p_map=new HashMap<String, String>();
		p_map.put("page", page+"");
		p_map.put("pageMax", pageMax+"");
		p_map.put("lx", lx+"");//区分待移送还是已移送
		p_map.put("workmemo", workmemo);//区分验证
		
		Message msg=Message.obtain();
		msg.what=1;
		// The fetch is posted rather than called directly, so it runs after onCreate has returned.
		handler.sendMessageDelayed(msg, 1);
	}

	 
     private Handler handler=new Handler(){
     	@Override
     	public void handleMessage(Message msg) {
     		// The message code becomes the callback mode: 1 replaces the rows and rebinds the
     		// adapter, 2 does the same and ends the pull-refresh, 3 appends.
     		switch(msg.what){
     		case 1:
     			caseManager.findCaseuserzp(new CaseDocRequestCallBack(1), p_map);
     			break;
     		case 2:
     			caseManager.findCaseuserzp(new CaseDocRequestCallBack(2), p_map);
     			break;
     		case 3:
     			caseManager.findCaseuserzp(new CaseDocRequestCallBack(3), p_map);
     			break;
     			default:break;
     		}
     	}
     };  
     
     
	@Override
	public void onClick(View v) {
		// A fresh map drops any "text" key left by a refresh or load-more, and page returns to 1
		// so the new tab starts over.
		p_map=new HashMap<String, String>();
		page=1;
		p_map.put("page", "1");
		p_map.put("pageMax", pageMax+"");
		if(v.getId()==R.id.case_dq){
			lx=1;
			p_map.put("lx", lx+"");//区分待移送还是已移送
			p_map.put("workmemo", workmemo);//区分验证
			Message msg=Message.obtain();
			msg.what=1;
			handler.sendMessageDelayed(msg, 1);
			leftDrawable = this.getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = this.getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
			mail_main_search.setText("待移送案件列表");
		}
		if(v.getId()==R.id.case_yq){
			lx=2;
			p_map.put("lx", lx+"");//区分待移送还是已移送
			p_map.put("workmemo", workmemo);//区分验证
			Message msg=Message.obtain();
			msg.what=1;
			handler.sendMessageDelayed(msg, 1);
			leftDrawable = this.getResources().getDrawable(R.drawable.gw_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			case_dq.setCompoundDrawables(leftDrawable, null, null, null);
			leftDrawable = this.getResources().getDrawable(R.drawable.gwn_07);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			case_yq.setCompoundDrawables(leftDrawable, null, null, null);
			mail_main_search.setText("已移送案件列表");
		}
		if(v.getId()==R.id.nor_btn_tohome){  backClick();}
	}
	
	@Override
	public void onRefresh() {
		// A refresh restarts at page 1; the fetch is posted 2000 ms later with mode 2.
		page=1;
		p_map.put("page", page+"");
		p_map.put("text", "");
		p_map.put("lx", lx+"");//区分待移送还是已移送
		p_map.put("workmemo", workmemo);
		Message msg=Message.obtain();
		msg.what=2;
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onLoadMore() {
		// Load-more sends the current page, which the previous response already advanced, with
		// mode 3.
		p_map.put("page", page+"");
		p_map.put("text", "");
		p_map.put("lx", lx+"");//区分待移送还是已移送
		p_map.put("workmemo", workmemo);
		Message msg=Message.obtain();
		msg.what=3;
		handler.sendMessageDelayed(msg, 2000);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not a data row, so rows are offset by one: position 3 reads list index 2.
		if(position>=1){
			Map<String, Object> map=list.get(position-1);
			//跳转
		    Intent intent=null;
		    if(lx==1) intent=new Intent(this,CaseUserZpmlList.class);//待移送
		    else if(lx==2) intent=new Intent(this,CaseUserZpmlList.class);//已移送
		    
		    Bundle bd=new Bundle();
		    // Every row must carry "number", because toString is called on it unchecked; the other
		    // fields fall back to an empty string when absent.
		    bd.putString("number", map.get("number").toString());
		    bd.putString("flag", "1");
		    bd.putString("lx", lx+"");
		    if(map.get("ah")!=null){
		    	bd.putString("subtitle", map.get("ah").toString());
		    }else{
		    	bd.putString("subtitle", "");
		    }
		    
		    
		    // The subtitle is the case number "ah" when it is non-empty, otherwise "ajlb sqr" (sqr
		    // empty when absent), otherwise "". This overrides the value put just above.
		    if(map.get("ah")!=null){//案号不为空显示案号 案件名称
		    	if(map.get("ah").toString().length()>0){
		    		bd.putString("subtitle", map.get("ah").toString());
		    	}else{
		    		if(map.get("ajlb")!=null){
		    			bd.putString("subtitle", map.get("ajlb").toString()+" "+StringUtils.nullMapToEmpty(map.get("sqr")));
		    		}else{
		    			bd.putString("subtitle", "");
		    		}
		    	}
		    }else{
		    	if(map.get("ajlb")!=null){
		    		bd.putString("subtitle", map.get("ajlb").toString()+" "+StringUtils.nullMapToEmpty(map.get("sqr")));
		    	}else{
		    		bd.putString("subtitle", "");
		    	}
		    }
		    
		    bd.putString("workmemo", workmemo);
		    if(map.get("kplb")!=null){
		    	bd.putString("kplb", map.get("kplb").toString());
		    }else{
		    	bd.putString("kplb", "");
		    }
		    
		    if(map.get("ajlb")!=null){
		    	bd.putString("ajlb", map.get("ajlb").toString());
		    }else{
		    	bd.putString("ajlb", "");
		    }
		    
		    if(map.get("flzt2")!=null){
		    	bd.putString("flzt2", map.get("flzt2").toString());
		    }else{
		    	bd.putString("flzt2", "");
		    }
		    
		    if(map.get("flyzdw")!=null){
		    	bd.putString("flyzdw", map.get("flyzdw").toString());
		    }else{
		    	bd.putString("flyzdw", "");
		    }
		    
		    if(map.get("cbr")!=null){
		    	bd.putString("cbr", map.get("cbr").toString());
		    }else{
		    	bd.putString("cbr", "");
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
		    
		    // The date fields slsj, larq, zprq and jgfarq are parsed and formatted back with the
		    // pattern yyyy-MM-dd through SDUtils; a ParseException sends an empty string instead.
		    if(map.get("slsj")!=null){
		    	try {
					bd.putString("slsj",SDUtils.dateToString(SDUtils.stringToDate(map.get("slsj").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("slsj", "");
					e.printStackTrace();
				}
		    }else{
		    	bd.putString("slsj", "");
		    }
		    
		    if(map.get("larq")!=null){
		    	try {
					bd.putString("larq",SDUtils.dateToString(SDUtils.stringToDate(map.get("larq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("larq", "");
					e.printStackTrace();
				}
		    }else{
		    	bd.putString("larq", "");
		    }
		    
		    if(map.get("zprq")!=null){
		    	try {
					bd.putString("zprq",SDUtils.dateToString(SDUtils.stringToDate(map.get("zprq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("zprq", "");
					e.printStackTrace();
				}
		    }else{
		    	bd.putString("zprq", "");
		    }
		    
		    if(map.get("cbdw")!=null){
		    	bd.putString("cbdw", map.get("cbdw").toString());
		    }else{
		    	bd.putString("cbdw", "");
		    }
		    
		    if(map.get("jgfarq")!=null){
		    	try {
					bd.putString("jgfarq",SDUtils.dateToString(SDUtils.stringToDate(map.get("jgfarq").toString(), "yyyy-MM-dd"), "yyyy-MM-dd"));
				} catch (ParseException e) {
					bd.putString("jgfarq", "");
					e.printStackTrace();
				}
		    }else{
		    	bd.putString("jgfarq", "");
		    }
		    
		    if(map.get("ysfy")!=null){
		    	bd.putString("ysfy", map.get("ysfy").toString());
		    }else{
		    	bd.putString("ysfy", "");
		    }
		    
		    if(map.get("ssjd")!=null){
		    	bd.putString("ssjd", map.get("ssjd").toString());
		    }else{
		    	bd.putString("ssjd", "");
		    }
		    
		    if(map.get("yzjg")!=null){
		    	bd.putString("yzjg", map.get("yzjg").toString());
		    }else{
		    	bd.putString("yzjg", "");
		    }
		    
		    // gdrq is copied as it is, without the date round trip applied to the other dates.
		    if(map.get("gdrq")!=null){
		    	bd.putString("gdrq", map.get("gdrq").toString());
		    }else{
		    	bd.putString("gdrq", "");
		    }
		    
		    intent.putExtras(bd);
		    // Both tabs use request code 1002, which onActivityResult checks for.
		    if(lx==1) startActivityForResult(intent,1002);//待移送
		    else if(lx==2) startActivityForResult(intent,1002);//已移送
			// Clears the highlight on the row views currently attached to the list, then greys the
			// tapped row.
			for(int i=0;i<xListView.getChildCount();i++){
				xListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.GRAY);
		}
	}
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only when both codes are 1002; a non-null result must then carry bundle
		// "bd" with key "sx", since both are dereferenced without checks.
		if ((1002 == requestCode) && (1002 == resultCode)) {
			// 取出数据
			if(data!=null){
				Bundle mybd=data.getBundleExtra("bd");
				String sx=mybd.getString("sx");
				if(sx.equals("1")){
					//刷新列表
					onRefresh();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false reports the long press as not consumed.
		return false;
	}
	
	/**
	 * One callback is made per request, and refresh_loader fixes which of the three handling paths
	 * its response takes.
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
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Map<String, Object> map;
			String json=responseInfo.result;
			// With Map<String,Object> as the target, Gson returns JSON numbers as Double, arrays
			// as List and objects as Map.
			Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			
			map=gson.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
			if(map.get("m1")!=null){
				// Counts arrive as Double, so a value of 12.0 becomes 12 through c and the int
				// cast.
				c=Double.valueOf(map.get("m1").toString());
				m1 = (int) c;
			}
			if(map.get("m2")!=null){
				c=Double.valueOf(map.get("m2").toString());
				m2 = (int) c;
			}
			
			case_dq.setText("待移送(" + String.valueOf(m1) + "件)");
			case_yq.setText("已移送(" + String.valueOf(m2) + "件)");
			
			// Load-more is enabled when the selected tab's total is at least 11 and disabled
			// otherwise; mode 1 repeats this test below on the size of the page received.
			if(lx==1){
				if(m1.intValue()>=11){
					xListView.setPullLoadEnable(true);
				}else{
					xListView.setPullLoadEnable(false);
				}
			}else if(lx==2){
				if(m2.intValue()>=11){
					xListView.setPullLoadEnable(true);
				}else{
					xListView.setPullLoadEnable(false);
				}
			}
			
			
			// The unchecked cast requires "list" to be a JSON array of objects.
			List<Map<String, Object>> templist=(List<Map<String, Object>>) map.get("list");
			if(templist!=null){
				if(refresh_loader==1){
					list=templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					// onCreate and onClick both reset page to 1 before a mode-1 fetch, so here the
					// pull-up state follows the first page's size: 15 rows enable load-more, 8
					// disable it.
					if(page==1){
						if(list.size()<15){
							xListView.setPullRefreshEnable(true);
						}
						if(list.size()>=11){
							xListView.setPullLoadEnable(true);
						}else{
							xListView.setPullLoadEnable(false);
						}
					}
					// Advances page so the next load-more asks for the following page.
					page++;
					
				}
				// Besides replacing the rows, a refresh ends the pull animation and stamps the
				// current time as the last refresh time.
				if(refresh_loader==2){//刷新处理
					list=templist;
					caseAdapter.setData(list);
					xListView.setAdapter(caseAdapter);
					xListView.stopRefresh();
					xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
					caseAdapter.notifyDataSetChanged();
					page++;
				    
				}
				if(refresh_loader==3){
					if(templist!=null){
						for(Map<String, Object> m:templist){
							list.add(m);
						}
						page++;
					}else{
						templist=new ArrayList<Map<String,Object>>();
					}
					// Scrolls to the first appended row: with 15 rows shown and 15 added,
					// list.size() is 30 and the selection is 15.
					xListView.setSelection(list.size()-templist.size());
				    xListView.stopLoadMore();
				    caseAdapter.notifyDataSetChanged();
				}
			}else{
				// A response without "list" leaves the rows and page as they are, and only ends
				// any running refresh or load-more animation.
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed request leaves list and page unchanged, so a repeated load-more asks for
			// the same page.
			Toast.makeText(CaseUserList.this, "网络异常", Toast.LENGTH_SHORT).show();
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity through backClick; the method returns false for every key,
		// including back.
		if(keyCode==KeyEvent.KEYCODE_BACK)backClick();
		return false;
	}
	
	private void backClick(){
	    this.finish();
	}
}
