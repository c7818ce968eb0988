/*
 * Shows and submits a case-progress form. onCreate fills the header fields from the launching
 * intent and wires up two spinners and three date fields. When a positive "no" extra is passed, it
 * asks CaseManager.mwsedit for a saved entry, and editRequestCallBack copies that entry into the
 * views. Pressing confirm gathers every FormItem in fis into a map and sends it with saveJabgst;
 * on success ApplyRequestCallBack returns result code 1003 to the caller. The date fields open
 * DateTime for result, and the request code chosen at launch (1001, 1002 or 1003) decides in
 * onActivityResult which field receives the date.
 */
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
public class JabgtzApply extends Activity implements View.OnClickListener,View.OnFocusChangeListener
{
		private EditText jabgtz_apply_cbdw;
		private EditText jabgtz_apply_cbr;
		private EditText jabgtz_apply_sqr;
		private EditText jabgtz_apply_f7;
		private EditText jabgtz_apply_ysfy;
		private EditText jabgtz_apply_ssjd;
	    private EditText f1;
	    private Spinner jabgtz_apply_f2;
	    private ArrayAdapter<String> adapter;
	    private Spinner jabgtz_apply_f3;
	    private EditText f4;
	    private EditText f5;	    
 		/**
 		 * Set to "date" before each DateTime launch; onActivityResult reformats the returned text
 		 * only while it holds "date".
 		 */
 		private String type="date";
 		/**
 		 * Record number from the "number" extra, cut from a decimal string, e.g. "15.0" gives 15;
 		 * it is sent with both the load and the save requests.
 		 */
 		private Long number=0l;
 		/**
 		 * Entry number from the optional "no" extra; it stays 0 when the extra is absent, and only
 		 * a value above 0 triggers loading an existing entry.
 		 */
 		private int no=0;

		private Button btn_tohome;
		private TextView common_title_text;  //标题


		
		private Map<String,String> p_map;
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
		
	    private Button quxiao_btn,queding_btn;
	    /**
	     * Scratch value for numeric strings that may carry a decimal part, parsed here before
	     * being cut to long or int.
	     */
	    double numberValue=0;
		private String[] CBRLX={"法律援助机构工作人员","社会律师","基层法律服务工作者","社会组织人员","法律援助志愿者","其他(请注明)"};
		private String[] YZXS={"刑事辩护","刑事被害人代理","刑事自诉代理","民事诉讼代理(包括刑事附带民事诉讼)","行政诉讼代理","劳动仲裁代理","非诉讼代理","公证","司法鉴定","其他"};
		@SuppressWarnings("unused")
		private String subtitle,workmemo;
		/**
		 * Counter of the loaded entry, set by editRequestCallBack; while it is still 0 the save
		 * sends "0".
		 */
		private Long counter=0l;
	    /**
	     * Order matters: the save loop treats positions 3 and 4 as Spinners and every other item
	     * as an EditText found by getType(), and each getName() becomes a key of the save map.
	     */
	    private FormItem[] fis={
	    		new FormItem("填表时间","f1",R.id.jabgtz_apply_f1,null,null),
	            new FormItem("承办单位","cbdw",R.id.jabgtz_apply_cbdw,null,null),
	            new FormItem("承办人","cbr",R.id.jabgtz_apply_cbr,null,null),
	            new FormItem("承办人分类","f2",R.id.jabgtz_apply_f2,null,null),
	            new FormItem("援助形式","f3",R.id.jabgtz_apply_f3,null,null),
	            new FormItem("受援人","sqr",R.id.jabgtz_apply_sqr,null,null),
	            new FormItem("指派时间","f7",R.id.jabgtz_apply_f7,null,null),
	            new FormItem("审理单位(案号)","ysfy",R.id.jabgtz_apply_ysfy,null,null),
	            new FormItem("审级(诉讼)","ssjd",R.id.jabgtz_apply_ssjd,null,null),
	            new FormItem("开庭日期","f4",R.id.jabgtz_apply_f4,null,null),
	            new FormItem("判决(裁决)日期","f5",R.id.jabgtz_apply_f5,null,null),
	            new FormItem("案情及承办结果报告","f50",R.id.jabgtz_apply_f50,null,null),
	            new FormItem("备注","f6",R.id.jabgtz_apply_f6,null,null)
	    		};
		private ProgressDialog dialog;
		private CaseManager caseManager;
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.jabgtz_apply);
			common_title_text=(TextView)findViewById(R.id.common_title_text);
			Intent intent = getIntent();
			subtitle = intent.getStringExtra("subtitle");
			workmemo= intent.getStringExtra("workmemo");
			flyzdw= intent.getStringExtra("flyzdw");
			cbr= intent.getStringExtra("cbr");
			sqr= intent.getStringExtra("sqr");
			bsqr= intent.getStringExtra("bsqr");
			laay= intent.getStringExtra("laay");
			slsj= intent.getStringExtra("slsj");
			larq= intent.getStringExtra("larq");
			zprq=intent.getStringExtra("zprq");
			cbdw= intent.getStringExtra("cbdw");
			jgfarq= intent.getStringExtra("jgfarq");
			ysfy= intent.getStringExtra("ysfy");
			ssjd= intent.getStringExtra("ssjd");
			// The "number" extra must be present and numeric; Double.valueOf accepts values such
			// as "7.0" before the cast to long.
			numberValue= Double.valueOf(intent.getStringExtra("number"));
			number=(long)numberValue;
			if(intent.getStringExtra("no")!=null)
			{
				numberValue= Double.valueOf(intent.getStringExtra("no"));
				no=(int)numberValue;
			}

			
			common_title_text.setText(subtitle);
			
			jabgtz_apply_f2=(Spinner) findViewById(R.id.jabgtz_apply_f2);
			// The adapter field is reused for both spinners; each spinner keeps the adapter
			// instance it was given.
			adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CBRLX);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jabgtz_apply_f2.setAdapter(adapter);
			
			jabgtz_apply_f3=(Spinner) findViewById(R.id.jabgtz_apply_f3);
			adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, YZXS);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jabgtz_apply_f3.setAdapter(adapter);
			
			jabgtz_apply_cbdw=(EditText) findViewById(R.id.jabgtz_apply_cbdw);
			jabgtz_apply_cbr=(EditText) findViewById(R.id.jabgtz_apply_cbr);
			jabgtz_apply_sqr=(EditText) findViewById(R.id.jabgtz_apply_sqr);
			jabgtz_apply_f7=(EditText) findViewById(R.id.jabgtz_apply_f7);
			jabgtz_apply_ysfy=(EditText) findViewById(R.id.jabgtz_apply_ysfy);
			jabgtz_apply_ssjd=(EditText) findViewById(R.id.jabgtz_apply_ssjd);
			f1 = (EditText)findViewById(R.id.jabgtz_apply_f1);
			f4 = (EditText)findViewById(R.id.jabgtz_apply_f4);
			f5 = (EditText)findViewById(R.id.jabgtz_apply_f5);
		    // Today's date prefills the fill-in date; because the field cannot take focus, it
		    // changes only through a tap that opens the picker.
		    f1.setText(SDUtils.dateToString(new Date(),"yyyy-MM-dd"));
		    f1.setFocusable(false);
		    
		    jabgtz_apply_cbdw.setText(cbdw);
		    jabgtz_apply_cbr.setText(cbr);
		    jabgtz_apply_sqr.setText(sqr);
		    jabgtz_apply_f7.setText(zprq);
		    jabgtz_apply_ysfy.setText(ysfy);
		    jabgtz_apply_ssjd.setText(ssjd);
			queding_btn=(Button) findViewById(R.id.mail_queding);
			quxiao_btn=(Button) findViewById(R.id.mail_quxiao);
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
			btn_tohome=(Button) findViewById(R.id.nor_btn_tohome);
			btn_tohome.setOnClickListener(this);
			caseManager = new CaseManager(this);
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在保存中请稍后...");
			dialog.setProgressStyle(4);
			// The entry loads asynchronously, so a save pressed before the response arrives still
			// sends counter 0.
			if(no>0)
			{
				p_map=new HashMap<String,String>();
				p_map.put("workmemo",workmemo);
				p_map.put("number",number+"");
				p_map.put("no",no+"");
				caseManager.mwsedit(new editRequestCallBack(),p_map);
			}

		}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
        if (id == R.id.mail_quxiao)
        {
            finish();
        } 
        else if (id == R.id.mail_queding)
        { 
        	// j tracks the position in fis so the two Spinner items can be told apart from the
        	// text fields.
        	int j=0;
        	Spinner set;
        	EditText ets;
        	for(FormItem it:fis)
        	{
        		if(j==3)
        		{
        			set=(Spinner)findViewById(it.getType());
        			// A blank spinner choice leaves the item's earlier value in place instead of
        			// clearing it.
        			if(set.getSelectedItem().toString()!=null&&!"".equals(set.getSelectedItem().toString().trim()))
        			{
        				it.setValue(set.getSelectedItem().toString().trim());
        			}
        		}
        		else if(j==4)
        		{
        			set=(Spinner)findViewById(it.getType());
        			if(set.getSelectedItem().toString()!=null&&!"".equals(set.getSelectedItem().toString().trim()))
        			{
        				it.setValue(set.getSelectedItem().toString().trim());
        			}
        		}
        		else
        		{
        			ets=(EditText)findViewById(it.getType());
        			// A blank field is sent empty.
        			if(ets.getText()!=null&&!"".equals(ets.getText().toString().trim()))
        			{
        				it.setValue(ets.getText().toString().trim());
        			}
        			else
        			{
        				it.setValue(null);
        			}
        		}
        		j++;
        	}
        	Map<String,String> map=new HashMap<String,String>(fis.length+1);
        	int e=fis.length;
        	for(int i=0;i<e;i++)
        	{
        		map.put(fis[i].getName(), fis[i].getValue());
        	}
        	map.put("number",number+"");
        	map.put("workmemo",workmemo);
        	// The fixed type "2" tags this save, while number and workmemo tie it to the same
        	// record that was loaded.
        	map.put("type", "2");
        	// A counter above 0 means an earlier load found an entry, so its counter is passed
        	// back; otherwise "0" is sent.
        	if(counter>0)
        	{
        		map.put("counter",counter+"");
        	}
        	else
        	{
        		map.put("counter", "0");
        	}
        	caseManager.saveJabgst(new ApplyRequestCallBack(),map);
        	// The progress dialog stays up until ApplyRequestCallBack cancels it, whether the
        	// result is success, zero or a network failure.
        	dialog.show();
        }
        else if (id == R.id.jabgtz_apply_f1)
        {
    		// Each date field has its own request code so onActivityResult can route the picked
    		// date: 1001 to f1, 1002 to f4, 1003 to f5.
    		type = "date";
			Intent intent = new Intent(JabgtzApply.this,DateTime.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1001);
        } 
        else if (id == R.id.jabgtz_apply_f4)
        {
    		type = "date";
			Intent intent = new Intent(JabgtzApply.this,DateTime.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1002);
        } 
        else if (id == R.id.jabgtz_apply_f5)
        {
    		type = "date";
			Intent intent = new Intent(JabgtzApply.this,DateTime.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1003);
        } 
 
        else if(id==R.id.nor_btn_tohome)
        {
        	finish();
        }
  	}


	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		  int id = v.getId();
		  // Gaining focus launches the same pickers with the same request codes as a click; losing
		  // focus does nothing.
		  if(hasFocus)
		  {
			   if (id == R.id.jabgtz_apply_f1)
		       {
		    		type = "date";
					Intent intent = new Intent(JabgtzApply.this,DateTime.class);
					intent.putExtra("type", type);
					startActivityForResult(intent, 1001);
		       } 
		       else if (id == R.id.jabgtz_apply_f4)
		       {
		    		type = "date";
					Intent intent = new Intent(JabgtzApply.this,DateTime.class);
					intent.putExtra("type", type);
					startActivityForResult(intent, 1002);
		       } 
		       else if (id == R.id.jabgtz_apply_f5)
		       {
		    		type = "date";
					Intent intent = new Intent(JabgtzApply.this,DateTime.class);
					intent.putExtra("type", type);
					startActivityForResult(intent, 1003);
		       } 

		  }
	}
	private class editRequestCallBack extends RequestCallBack<String>
	{
		@Override
		public void onStart() {
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			String json=responseInfo.result;		
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// In this untyped map Gson turns JSON numbers into Double, so counter comes back as
			// text like "4.0" and is parsed through double.
			Map<String, Object> map = gson.fromJson(json,  new TypeToken<Map<String, Object>>() {}.getType());
			if(map!=null)
			{
				Map<String,Object> one=(Map<String,Object>)map.get("one");
				if(one!=null&&one.size()>0)
				{
					System.out.println(one.toString());
					// Positions in fids line up with the \001-separated fields of "info": 0
					// fill-in date, 1 and 2 the two spinners, 3 hearing date, 4 judgment date, 5
					// assignment time, 6 report, 7 remarks.
					int[] fids={R.id.jabgtz_apply_f1,R.id.jabgtz_apply_f2,R.id.jabgtz_apply_f3,R.id.jabgtz_apply_f4,R.id.jabgtz_apply_f5,R.id.jabgtz_apply_f7,R.id.jabgtz_apply_f50,R.id.jabgtz_apply_f6};
					numberValue= Double.valueOf(one.get("counter").toString());
					counter=(long)numberValue;
					// Limit -1 keeps trailing empty fields, e.g. "a\001b\001" splits into
					// ["a","b",""], so blank last fields still hold their positions.
					String valus[]=one.get("info").toString().split("\001",-1);
					TextView tv;
					Spinner set;
					int e=fids.length;
					for(int i=0;i<e;i++)
					{
						// For indices 1 and 2 the stored text is compared with each adapter item,
						// and the first equal item is selected; with no match the current
						// selection stays.
						if(i!=1&&i!=2)
						{
							tv=(TextView)findViewById(fids[i]);
							tv.setText(valus[i]);
						}
						else
						{
							set=(Spinner)findViewById(fids[i]);
							if(set!=null)
							{
								SpinnerAdapter apsAdapter=set.getAdapter();
								if(apsAdapter!=null)
								{
								int k=apsAdapter.getCount();
								for(int j=0;j<k;j++)
								{
									if(valus[i].equals(apsAdapter.getItem(j).toString()))
									{
										set.setSelection(j, true);
										break;
									}
								}
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JabgtzApply.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
		
	}	
    public class ApplyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(JabgtzApply.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			// The response body must be plain integer text; any other text counts as 0. Only a
			// value above 0 counts as saved.
			int results=StringUtils.toInt(responseInfo.result);
			// On success the dialog closes and backdata(1) ends the screen with a result;
			// otherwise only the dialog closes and the form stays open for another try.
			if(results>0)
			{
        		Toast.makeText(JabgtzApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
        		dialog.cancel();
        		backdata(1);
			}
			else
			{
				dialog.cancel();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 { 
	        // DateTime reports a pick with result code 99 and the text under "results"; any other
	        // result code leaves the fields unchanged.
	        if (resultCode == 99) 
	        { 
	            String results = data.getStringExtra("results");
	            if(type.equals("date"))
	            {
	            	try {
						// Parsing and formatting again normalizes the picked text to yyyy-MM-dd;
						// if parsing throws, the raw text is kept.
						results=SDUtils.dateToString(SDUtils.stringToDate(results,"yyyy-MM-dd"),"yyyy-MM-dd");
					} catch (ParseException e) {
						e.printStackTrace();
					}
	            }
				// A null or empty result leaves the target field as it was.
				if (results != null && !results.equals(""))
				{
					if(requestCode == 1001)
					{
						try {
							f1.setText(results);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(requestCode == 1002)
					{
						try {
							f4.setText(results);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(requestCode == 1003)
					{
						try {
							f5.setText(results);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} 
	        } 
	      super.onActivityResult(requestCode, resultCode, data); 
	 }
	  /**
	   * Gives the caller result code 1003 with a Bundle under "bd" whose "sx" holds the flag as
	   * text, then closes; here only ApplyRequestCallBack calls it, with 1.
	   */
	  public void backdata(int sx)
	  {
			Intent intent=new Intent();
	        intent.setClass(this,CaseUserZpmlList.class);  
	        Bundle bd=new Bundle();
	        bd.putString("sx",sx+"");
	        intent.putExtra("bd",bd);
	        setResult(1003,intent);
	        this.finish();
	  }
}
