/*
 * Collects and submits a case notification form: onCreate fills eight fields from intent extras
 * and today's date, and wires the buttons and the date field. Tapping or focusing f6 opens
 * DateTime with request code 1001. The shared type field tells onActivityResult whether to
 * normalise the returned text to yyyy-MM-dd. Confirming checks the fields in fis order, builds a
 * parameter map and sends it through CaseManager.savetongzhi. ApplyRequestCallBack then closes the
 * progress dialog and, when the server returns a positive id, backdata hands result code 1003 back
 * to the caller.
 */
package com.torrorio.sftflyz.activity.caselist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.bean.FormItem;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.datetime.DateTime;
import com.torrorio.util.SDUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TongzhiApply extends Activity implements OnClickListener,OnFocusChangeListener{
	private CaseManager caseManager;
	private Button btn_tohome,queding_btn,quxiao_btn;
	/**
	 * type holds "date" or "datetime", the mode the picker was last opened in; onActivityResult
	 * reads it, so it has to be set before startActivityForResult.
	 */
	private String subtitle,workmemo,type="date",cbr,flyzdw,sqr,bsqr,laay,djbm,cbdw;
	private TextView common_title_text;
	private Long number = 0L;
	private ProgressDialog dialog;
	double numberValue = 0;
	 private EditText f1,f2,f3,f4,f5,f6,f7,f10;//表单填充项目
	 /**
	  * Each entry drives checking and sending: onClick finds the EditText by getType(), names it
	  * by getLabel() in the empty-field toast and uses getName() as the request key. Array order
	  * decides which blank field is reported first.
	  */
	 private FormItem[] fis={
			 new FormItem("案号","f7",R.id.tongzhi_apply_f7,null,null),
			 new FormItem("承办人","f1",R.id.tongzhi_apply_f1,null,null),
             new FormItem("法律援助中心","f2",R.id.tongzhi_apply_f2,null,null),
             new FormItem("受援人","f3",R.id.tongzhi_apply_f3,null,null),
             new FormItem("援助事由","f4",R.id.tongzhi_apply_f4,null,null),
             new FormItem("法律援助工作站","f5",R.id.tongzhi_apply_f5,null,null),   
             new FormItem("通知单位","f10",R.id.tongzhi_apply_f10,null,null),
             new FormItem("通知时间","f6",R.id.tongzhi_apply_f6,null,null),		                 
     };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_apply);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		Intent intent = getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		cbr = intent.getStringExtra("cbr");
		flyzdw = intent.getStringExtra("flyzdw");
		sqr = intent.getStringExtra("sqr");
		bsqr = intent.getStringExtra("bsqr");
		laay = intent.getStringExtra("laay");
		djbm = intent.getStringExtra("djbm");
		cbdw = intent.getStringExtra("cbdw");
		// The "number" extra must be numeric text; it is parsed as a double and truncated, so
		// "15.0" becomes 15.
		numberValue = Double.valueOf(intent.getStringExtra("number")); 
	    number = (long) numberValue;
		common_title_text.setText(subtitle);
		f7 = (EditText) findViewById(R.id.tongzhi_apply_f7);//案号
		f1 = (EditText) findViewById(R.id.tongzhi_apply_f1);//承办人
		f2 = (EditText) findViewById(R.id.tongzhi_apply_f2);//法律援助中心
		f3 = (EditText) findViewById(R.id.tongzhi_apply_f3);//受援人
		f4 = (EditText) findViewById(R.id.tongzhi_apply_f4);//援助事由
		f5 = (EditText) findViewById(R.id.tongzhi_apply_f5);//法律援助工作站
		f10 = (EditText) findViewById(R.id.tongzhi_apply_f10);//通知单位
		f6 = (EditText) findViewById(R.id.tongzhi_apply_f6);//通知时间
		f7.setText(subtitle);
		f1.setText(cbr);
		f2.setText(flyzdw);
		f3.setText(sqr);
		// The aid reason is a leading space and 与, then bsqr followed directly by laay.
		f4.setText(" 与"+bsqr+laay);
		f5.setText(djbm);
		f10.setText(cbdw);
		// The notice date defaults to today as yyyy-MM-dd until the picker replaces it.
		f6.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));
		queding_btn = (Button) findViewById(R.id.mail_queding);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setVisibility(View.VISIBLE);
		quxiao_btn.setVisibility(View.VISIBLE);
		// f6 reacts to both focus and clicks: gaining focus opens the picker in date mode through
		// onFocusChange, and a click opens it in datetime mode through onClick. Both use request
		// code 1001.
		f6.setOnClickListener(this);
		f6.setOnFocusChangeListener(this);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		caseManager = new CaseManager(TongzhiApply.this);
		dialog= new ProgressDialog(TongzhiApply.this);  
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mail_quxiao:finish();break;
		case R.id.mail_queding:
			int count = 0;
			for(FormItem fi:fis){
				EditText et = (EditText) findViewById(fi.getType());
				// Whitespace-only text counts as blank. The first blank field aborts the save with
				// a toast, so no request is sent and the dialog is not shown.
				if(et.getText()==null||"".equals(et.getText().toString().trim())){
		    		Toast.makeText(TongzhiApply.this,fi.getLabel()+"不能为空!" , Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	fi.setValue(et.getText().toString().trim());
		    	count++;
		    }
			// The capacity covers the eight form fields plus number and workmemo.
			java.util.Map<String,String> params = new HashMap<String,String>(fis.length+2);
		    for(int i=0,j=fis.length;i<j;i++){
		        params.put(fis[i].getName(), fis[i].getValue());
		    }
		    // number goes out as the decimal text of the truncated long, e.g. "15".
		    params.put("number", number+"");
			params.put("workmemo", workmemo);
			caseManager.savetongzhi(new ApplyRequestCallBack(),params);
			// The dialog is cancelled when the server answers, before a successful save closes the
			// screen, and when the request fails.
			dialog.show();
			break;
		case R.id.tongzhi_apply_f6:type="datetime";
			Intent intent = new Intent(TongzhiApply.this,DateTime.class);
			intent.putExtra("type", "datetime");
			startActivityForResult(intent, 1001);
			break;
		case R.id.nor_btn_tohome:finish();break;
		default:break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
			int id=v.getId();
            if(hasFocus){
                switch(id){
                case R.id.tongzhi_apply_f6:type="date";
				Intent intent = new Intent(TongzhiApply.this,DateTime.class);
				intent.putExtra("type", "date");
				startActivityForResult(intent, 1001);
				break;
                default:break;
                }
            }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// 99 is the code DateTime sets on OK; its cancel button finishes without a result, so f6
		// keeps its text.
		if(resultCode == 99){
		    String results=data.getStringExtra("results");
		    // In date mode the text is parsed and reformatted as yyyy-MM-dd, and the raw text is
		    // kept if parsing fails. Datetime text, such as a date followed by "9:5", is used as
		    // returned.
		    if(type.equals("date")){
				try {
					results = SDUtils.dateToString(SDUtils.stringToDate(results, "yyyy-MM-dd"), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Only non-empty results for request 1001 replace f6.
			if(results!=null && !results.equals("") && requestCode== 1001){
				 try{
					 f6.setText(results);
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	/**
	 * Returns to the launching screen with result code 1003 and a Bundle under "bd" whose "sx"
	 * entry is the given number as text, then closes this screen.
	 */
	public void backdata(int sx){
		Intent intent=new  Intent();  
        intent.setClass(TongzhiApply.this, CaseZpmlList.class);
        Bundle bd=new Bundle();
        bd.putString("sx", sx+"");
        intent.putExtra("bd", bd);
        setResult(1003,intent);   
        finish();   
	}
	public class ApplyRequestCallBack extends RequestCallBack<String> {
		
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(TongzhiApply.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The response body must be integer text, and a positive value means the save
			// succeeded. Zero or a negative value only closes the dialog and leaves the form open
			// without a message.
			int results_id = Integer.parseInt(responseInfo.result);
			if(results_id>0){
				Toast.makeText(TongzhiApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backdata(1);
			}else{
				dialog.cancel();
			}
		}
	}
}
