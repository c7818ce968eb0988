package com.torrorio.sftflyz.activity.usercase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.bean.FormItem;
import com.torrorio.consts.Consts;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.datetime.DateTime;
import com.torrorio.util.SDUtils;
import com.torrorio.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JabgApply extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	private TextView common_title_text;
	private Button quxiao_btn,queding_btn,btn_tohome;
	private String subtitle;
	private String workmemo;
	private String flyzdw="",cbr="",sqr="",bsqr="",laay="",slsj="",larq="",zprq="",cbdw="",jgfarq="";
	private  Spinner jabg_apply_f11;
	private ProgressDialog dialog;
	private Long number=0L;
	private CaseManager caseManager;
	private int no=0;
	private String[] CBRZW={"代理人","法律援助人","辩护人"};
	private ArrayAdapter< String> adapter;
	private EditText f10,f9,f19,f50;
	double c=0;
	private Map<String, String> p_map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jabg_apply);
		common_title_text = (TextView)findViewById(R.id.common_title_text);
		Intent intent = this.getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		flyzdw = intent.getStringExtra("flyzdw");
		cbr = intent.getStringExtra("cbr");
		sqr= intent.getStringExtra("sqr");
		bsqr = intent.getStringExtra("bsqr");
		laay = intent.getStringExtra("laay");
		slsj = intent.getStringExtra("slsj");
		larq = intent.getStringExtra("larq");
		zprq = intent.getStringExtra("zprq");
		cbdw = intent.getStringExtra("cbdw");
		jgfarq = intent.getStringExtra("jgfarq");
		c=Double.valueOf(intent.getStringExtra("number"));
		number=(long) c;
		if(intent.getStringExtra("no")!=null){
			c=Double.valueOf(intent.getStringExtra("no"));
			no=(int)c;
		}
		common_title_text.setText(subtitle);
		jabg_apply_f11 = (Spinner)findViewById(R.id.jabg_apply_f11);
	    adapter =new ArrayAdapter< String>( this, android.R.layout.simple_spinner_item,CBRZW);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    jabg_apply_f11.setAdapter(adapter);
		f19 = (EditText)findViewById(R.id.jabg_apply_f19);
		f9 = (EditText)findViewById(R.id.jabg_apply_f9);
		f10= (EditText)findViewById(R.id.jabg_apply_f10);
		f50 = (EditText)findViewById(R.id.jabg_apply_f50);
		f19.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		f9.setText(Consts.user.get("dept").toString());
		f10.setText(Consts.user.get("user_name").toString());
		f50.setText(" 申请人"+sqr+"为与"+bsqr+laay+"一案，于"+slsj+"向"+flyzdw+"申请法律援助，" +
				"该中心经审查认为符合法律援助条件，于"+larq+"立案受理，并于"+zprq+"指派"+cbdw+
				"办理。"+cbdw+"于"+jgfarq+"安排"+cbr+"承办，" +
				"······（写明办案过程中的各个时间段的主要工作）。本案现已办理终结。.");
		queding_btn = (Button)findViewById(R.id.mail_queding);
		quxiao_btn = (Button)findViewById(R.id.mail_quxiao);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		f19.setOnClickListener(this);
		f19.setOnFocusChangeListener(this);
		btn_tohome = (Button)findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		caseManager = new CaseManager(this);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
        dialog.setProgressStyle(4);
        if(no>0){
	    	p_map= new HashMap<String, String>();
			p_map.put("workmemo", workmemo);		//工作备忘录主表id
			p_map.put("number", number+"");			//案件号number 
			p_map.put("no", no+"");					//备忘录id
        	caseManager.mwsedit(new editRequestCallBack(), p_map);
        }
	}
	
	private Long counter = 0L;
	public void onClick(View v) {
		final int id = v.getId();
		if(id==R.id.mail_quxiao){
		    this.finish();
		}else if(id==R.id.mail_queding){//保存
			int j=0;
			for (FormItem it : fis) {
				if(j==2){
					final Spinner set = (Spinner) findViewById(it.getType());//it.getType()=set控件
					if(set.getSelectedItem().toString()!=null&&!"".equals(set.getSelectedItem().toString().trim())){
						it.setValue(set.getSelectedItem().toString().trim());	
					}
				}else{
					final EditText et = (EditText) findViewById(it.getType());
					if (et.getText() != null && !"".equals(et.getText().toString().trim())) {
						it.setValue(et.getText().toString().trim());
					}else{
						it.setValue(null);
					}
				}
				j++;
			}
			Map<String, String> map = new HashMap<String, String>(fis.length+1);
			
			for (int i = 0, e = fis.length; i < e; i++) {
				map.put(fis[i].getName(), fis[i].getValue());
			}
			
			map.put("number",number+"");
			map.put("workmemo", workmemo);
			if(counter>0){
				map.put("counter",counter+"");
			}else {
				map.put("counter","0");
			}

			caseManager.saveJabg(new ApplyRequestCallBack(),map);
			dialog.show();
		}else if(id==R.id.jabg_apply_f19){
		    type="date";
			Intent intent = new Intent(this,DateTime.class);
			intent.putExtra("type", "date");
			startActivityForResult(intent,1001);
		}else if(id==R.id.nor_btn_tohome){
			this.finish();
		}
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		final int id = v.getId();
		if(hasFocus){
			if(id==R.id.jabg_apply_f19){
			    type="date";
				Intent intent = new Intent(this,DateTime.class);
				intent.putExtra("type", "date");
				startActivityForResult(intent,1001);
			}
		}
	}
	
    private FormItem[] fis = {
    		new FormItem("法律服务机构","f9",R.id.jabg_apply_f9,null,null),
    		new FormItem("承办人","f10",R.id.jabg_apply_f10,null,null),
    		new FormItem("承办人职务","f11",R.id.jabg_apply_f11,null,null),
    		new FormItem("案件的由来和办理经过","f50",R.id.jabg_apply_f50,null,null),
    		new FormItem("当事人及参加人的基本情况","f51",R.id.jabg_apply_f51,null,null),
    		new FormItem("申请人的诉求和对当事人的意见","f52",R.id.jabg_apply_f52,null,null),
    		new FormItem("案件的基本事实","f53",R.id.jabg_apply_f53,null,null),
    		new FormItem("案件办理结果","f54",R.id.jabg_apply_f54,null,null),
    		new FormItem("本案应当总结的经验、教训或者体会","f55",R.id.jabg_apply_f55,null,null),
    		new FormItem("其他需要说明的问题","f56",R.id.jabg_apply_f56,null,null),
    		new FormItem("报告日期","f19",R.id.jabg_apply_f19,null,null)
    };
    
	private String type="date";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==99){
			String results=data.getStringExtra("results");
			if(type.equals("date")){
				try {
					results=SDUtils.dateToString(SDUtils.stringToDate(results, "yyyy-MM-dd"), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(results!=null&&!results.equals("")){
				if (requestCode ==1001){//点击变更
					try {
						f19.setText(results);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class ApplyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JabgApply.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
    		int results = StringUtils.toInt(responseInfo.result);
    		if(results>0){
    			Toast.makeText(JabgApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
    			dialog.cancel();
    			backdata(1);
    		}else{
    			dialog.cancel();
    		}
    	}
	}
	
	public void backdata(int sx) {
		Intent intent = new Intent();
		intent.setClass(JabgApply.this, CaseUserZpmlList.class); // 目的是跳转到class
		Bundle bd = new Bundle();
		bd.putString("sx",sx+"");
		intent.putExtra("bd", bd);
		setResult(1003, intent); // 跳转回去
		JabgApply.this.finish();
	}
	
    private class editRequestCallBack extends RequestCallBack<String> {
		
		@Override
		public void onStart() {//START
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {//LOADING
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {//SUCCESS
			final String json = responseInfo.result;
			final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final Map<String, Object> map = gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			if (map != null) {
				Map<String,Object> apply= (Map<String, Object>) map.get("one");
				if(apply!=null&&apply.size()>0){
					System.out.println(apply.toString());
					final int ids[]={R.id.jabg_apply_f9,R.id.jabg_apply_f10,R.id.jabg_apply_f11,R.id.jabg_apply_f19,
							R.id.jabg_apply_f50,R.id.jabg_apply_f51,R.id.jabg_apply_f52,R.id.jabg_apply_f53,R.id.jabg_apply_f54,
							R.id.jabg_apply_f55,R.id.jabg_apply_f56};
					c=Double.valueOf(apply.get("counter").toString());
					counter=(long) c;
					String[] vals=apply.get("info").toString().split("\u0001", -1);
					for (int i=0,e=ids.length;i<e;i++) {
						if(i==2){
							final Spinner set = (Spinner) findViewById(ids[i]);
							if(set!=null){
								SpinnerAdapter apsAdapter= set.getAdapter();
								if(apsAdapter!=null){
									int k= apsAdapter.getCount();
									for(int j=0;j<k;j++){
										if(vals[i].equals(apsAdapter.getItem(j).toString())){
											set.setSelection(j,true);
											break;
										}
									}
								}
							}
						}else{
							TextView et = (TextView) findViewById(ids[i]);
							et.setText(vals[i]);
						}
					}
				}	
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {//FAILURE
			Toast.makeText(JabgApply.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
