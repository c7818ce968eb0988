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
public class JabgsqApply extends Activity implements android.view.View.OnClickListener,View.OnFocusChangeListener{

	private TextView common_title_text;
	private String subtitle;
	private String workmemo,flyzdw,cbr,sqr,bsqr,laay,slsj,larq,zprq,cbdw,jgfarq;
	private Long number = 0L;
	private Button btn_tohome;
	private Map<String, String> p_map;
	private EditText jabgtz_apply_cbdw,jabgtz_apply_cbr,jabgtz_apply_sqr,jabgtz_apply_ssjd,jabgtz_apply_f7;
	private EditText f1,f4,f5;
	private Button queding_btn,quxiao_btn;
	private String type = "date";
	private Spinner jabgtz_apply_f2,jabgtz_apply_f3;
	private ArrayAdapter<String> adapter;
	private String[] CBRLX = {"法律援助机构工作人员","社会律师","基层法律服务工作者","社会组织人员","法律援助志愿者","其他(请注明)"};
	private String[] YZXS = {"刑事辩护","刑事被害人代理","刑事自诉代理","民事诉讼代理(包括刑事附带民事诉讼)","行政诉讼代理","劳动仲裁代理","非诉讼代理","公证","司法鉴定","其他"};
	private CaseManager caseManager;
	private ProgressDialog dialog;
	private int no=0;
	private Long counter = 0L;
	private FormItem[] fis = {
			new FormItem("填表时间","f1",R.id.jabgtz_apply_f1,null,null),
			new FormItem("承办单位","cbdw",R.id.jabgtz_apply_cbdw,null,null),
			new FormItem("承办人","cbr",R.id.jabgtz_apply_cbr,null,null),
			new FormItem("承办人分类","f2",R.id.jabgtz_apply_f2,null,null),
			new FormItem("援助形式","f3",R.id.jabgtz_apply_f3,null,null),
			new FormItem("受援人","sqr",R.id.jabgtz_apply_sqr,null,null),
			new FormItem("指派时间","f7",R.id.jabgtz_apply_f7,null,null),
			new FormItem("开庭日期","f4",R.id.jabgtz_apply_f4,null,null),
			new FormItem("判决(裁决)日期","f5",R.id.jabgtz_apply_f5,null,null),
			new FormItem("案情及承办结果报告","f50",R.id.jabgtz_apply_f50,null,null),
			new FormItem("备注","f6",R.id.jabgtz_apply_f6,null,null)
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jabgsq_apply);
		common_title_text = (TextView)findViewById(R.id.common_title_text);
		Intent intent = getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		flyzdw = intent.getStringExtra("flyzdw");
		cbr = intent.getStringExtra("cbr");
		sqr = intent.getStringExtra("sqr");
		bsqr = intent.getStringExtra("bsqr");
		laay = intent.getStringExtra("laay");
		slsj = intent.getStringExtra("slsj");
		larq = intent.getStringExtra("larq");
		zprq = intent.getStringExtra("zprq");
		cbdw = intent.getStringExtra("cbdw");
		jgfarq = intent.getStringExtra("jgfarq");
		c = Double.valueOf(intent.getStringExtra("number"));
		number = (long)c;
		if(intent.getStringExtra("no")!=null){
			c = Double.valueOf(intent.getStringExtra("no"));
			no = (int)c;
		}
		common_title_text.setText(subtitle);
		jabgtz_apply_f2 = (Spinner)findViewById(R.id.jabgtz_apply_f2);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,CBRLX);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jabgtz_apply_f2.setAdapter(adapter);
		
		jabgtz_apply_f3 = (Spinner)findViewById(R.id.jabgtz_apply_f3);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,YZXS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jabgtz_apply_f3.setAdapter(adapter);
		

		jabgtz_apply_cbdw = (EditText)findViewById(R.id.jabgtz_apply_cbdw);
		jabgtz_apply_cbr = (EditText)findViewById(R.id.jabgtz_apply_cbr);
		jabgtz_apply_sqr = (EditText)findViewById(R.id.jabgtz_apply_sqr);
		jabgtz_apply_f7 = (EditText)findViewById(R.id.jabgtz_apply_f7);
		
		f1 = (EditText)findViewById(R.id.jabgtz_apply_f1);
		f4 = (EditText)findViewById(R.id.jabgtz_apply_f4);
		f5 = (EditText)findViewById(R.id.jabgtz_apply_f5);
		
		jabgtz_apply_cbdw.setText(cbdw);
		jabgtz_apply_cbr.setText(cbr);
		jabgtz_apply_sqr.setText(sqr);
		
		jabgtz_apply_f7.setText(zprq);
		f1.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		
		//日期控件屏蔽键盘
		f1.setFocusable(false);
		
		
		queding_btn = (Button)findViewById(R.id.mail_queding);
		quxiao_btn = (Button)findViewById(R.id.mail_quxiao);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		f1.setOnClickListener(this);  
		f1.setOnFocusChangeListener(this);
		f4.setOnClickListener(this);
		f4.setOnFocusChangeListener(this);
		f5.setOnClickListener(this);
		f5.setOnFocusChangeListener(this);
		
		btn_tohome = (Button)findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		caseManager = new CaseManager(this);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
		if(no>0){
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", number+"");
			p_map.put("no", no+"");
			caseManager.mwsedit(new editRequestCallBack(), p_map);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mail_quxiao:
			finish();
			break;
		case R.id.mail_queding:
			int j=0;
			for (FormItem it : fis) {
				if(j==3){
					Spinner set = (Spinner)findViewById(it.getType());
					if(set.getSelectedItem().toString()!=null && !"".equals(set.getSelectedItem().toString().trim())){
						it.setValue(set.getSelectedItem().toString().trim());
					}
				}else if(j==4){
					Spinner set = (Spinner)findViewById(it.getType());
					if(set.getSelectedItem().toString()!=null && !"".equals(set.getSelectedItem().toString().trim())){
						it.setValue(set.getSelectedItem().toString().trim());
					}
				}else{
					EditText et = (EditText)findViewById(it.getType());
					if(et.getText()!=null && !"".equals(et.getText().toString().trim())){
						it.setValue(et.getText().toString().trim());
					}else{
						it.setValue(null);
					}
				}
				j++;
			}
			final Map<String, String> map = new HashMap<String, String>(fis.length+1);
			for (int i=0, e = fis.length; i < e; i++) {
				map.put(fis[i].getName(), fis[i].getValue());
			}
			map.put("number", number+"");
			map.put("workmemo", workmemo);
			map.put("type", "1");
			if(counter > 0){
				map.put("counter", counter+"");
			}else{
				map.put("counter", "0");
			}
			caseManager.saveJabgst(new ApplyRequestCallBack(), map);
			dialog.show();
			break;
		case R.id.jabgtz_apply_f1:
			type = "date";
			Intent intent = new Intent(JabgsqApply.this, DateTime.class);
			intent.putExtra("type", "date");
			startActivityForResult(intent, 1001);
			break;
		case R.id.jabgtz_apply_f4:
			type = "date";
			Intent intent2 = new Intent(JabgsqApply.this, DateTime.class);
			intent2.putExtra("type", "date");
			startActivityForResult(intent2, 1002);
			break;
		case R.id.jabgtz_apply_f5:
			type = "date";
			Intent intent3 = new Intent(JabgsqApply.this, DateTime.class);
			intent3.putExtra("type", "date");
			startActivityForResult(intent3, 1003);
			break;
		case R.id.nor_btn_tohome: 
			finish();
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.jabgtz_apply_f1:
			if(hasFocus){
				type = "date";
				Intent intent = new Intent(JabgsqApply.this, DateTime.class);
				intent.putExtra("type", "date");
				startActivityForResult(intent, 1001);
			}
			break;
		case R.id.jabgtz_apply_f4:
			if(hasFocus){
				type = "date";
				Intent intent2 = new Intent(JabgsqApply.this, DateTime.class);
				intent2.putExtra("type", "date");
				startActivityForResult(intent2, 1002);
			}
			break;
		case R.id.jabgtz_apply_f5:
			if(hasFocus){
				type = "date";
				Intent intent3 = new Intent(JabgsqApply.this, DateTime.class);
				intent3.putExtra("type", "date");
				startActivityForResult(intent3, 1003);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 99:
			String results = data.getStringExtra("results");
			if(type.equals("date")){
				try {
					results = SDUtils.dateToString(SDUtils.stringToDate(results, "yyyy-MM-dd"), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(results!=null && !results.equals("")){
				if(requestCode==1001){
					try {
						f1.setText(results);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(requestCode==1002){
					try {
						f4.setText(results);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(requestCode==1003){
					try {
						f5.setText(results);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class editRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Map<String,Object> map;
			Map<String,Object> apply;
			String json = responseInfo.result;
			Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
			map = gson.fromJson(json,new TypeToken<Map<String, Object>>() {}.getType());
			if(map!=null){
				apply = (Map<String,Object>)map.get("one");
				if(apply!=null && apply.size()>0){
					int[] ids = {R.id.jabgtz_apply_f1,R.id.jabgtz_apply_f2,R.id.jabgtz_apply_f3,R.id.jabgtz_apply_f4,R.id.jabgtz_apply_f5,R.id.jabgtz_apply_f7,R.id.jabgtz_apply_f50,R.id.jabgtz_apply_f6};
					System.out.println(apply.toString());
					c = Double.valueOf(apply.get("counter").toString());
					counter = (long)c;
					String[] vals = apply.get("info").toString().split("\u0001",-1);
					
					for (int i=0, e=ids.length; i < e; i++) {
						if(i==1 || i==2){
							Spinner set = (Spinner)findViewById(ids[i]);
							if(set != null){
								SpinnerAdapter apsAdapter = set.getAdapter();
								if(apsAdapter!=null){
									int k= apsAdapter.getCount();
									for(int j=0; j<k;j++){
										if(vals[i].equals(apsAdapter.getItem(j).toString())){
											set.setSelection(j,true);
											break;
										}
									}
								}
							}
						}else{
							((TextView)findViewById(ids[i])).setText(vals[i]);
						}
					}		
				}
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JabgsqApply.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public class ApplyRequestCallBack extends RequestCallBack<String>{
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JabgsqApply.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			int results = StringUtils.toInt(responseInfo.result);
			if(results>0){
				Toast.makeText(JabgsqApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backdata(1);
			}else{
				dialog.cancel();
			}
		}
		
	}
	double c;
	public void backdata(int sx){
		Intent intent = new Intent();
		intent.setClass(this, CaseUserZpmlList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx+"");//传值
		intent.putExtra("bd", bd);
		setResult(1003, intent);
		finish();
	}
}
