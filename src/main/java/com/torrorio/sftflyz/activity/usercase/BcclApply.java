/*
 * Shows a form for a supplementary-materials request: applicant, deadline, a material chosen from
 * a spinner, an explanation and a notice date. onCreate fills the form from the launching intent.
 * When the "no" extra is above zero, it loads an existing record through CaseManager.mwsedit, and
 * editRequestCallBack writes that record into the fields and keeps its counter. Confirm checks the
 * fields in formItems order, builds a map with number, workmemo and counter, and posts it through
 * saveBccl. On a positive reply, ApplyRequestCallBack returns result 1003 to the caller and closes
 * the page.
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

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存、更新补充材料申请
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BcclApply extends Activity implements View.OnClickListener {
	// 页面的标题头
	private TextView common_title_text;
	// 返回主页按钮
	private Button btn_tohome;
	private String subtitle;
	private String workmemo;
	private String applicantName;
	/**
	 * Both number and no come from intent strings parsed as doubles and truncated, so "12.0"
	 * becomes 12.
	 */
	private Long number = 0L;
	private int no = 0;
	private ProgressDialog dialog;
	private Spinner bccl_apply_f4;
	/**
	 * Stays "date" until the notice-date field is tapped, and onActivityResult reformats the
	 * picked value only while it is still "date".
	 */
	private String type="date";
	private EditText f2,f8;
	double parsedValue=0;
	private String[] materialOptions = new String[] {"法律援助申请书", 
			"身份证明文件及代理申请人的代理权证明", 
			"经济困难情况证明"};
	/**
	 * Stays 0 for a new request and takes the loaded record's counter when editing; the save
	 * request always sends it.
	 */
	private Long counter = 0l;
	private ArrayAdapter<String> adapter;
	private Button quxiao_btn;
	private Button queding_btn;
	private Map<String, String> p_map; 
	private CaseManager caseManager;

	/**
	 * The order must match the ids array in editRequestCallBack. Index 1 (the deadline) is
	 * required, index 2 is read from the spinner, and getName gives the request key for each
	 * value.
	 */
	private FormItem[] formItems = new FormItem[] {
			new FormItem("申请人"  , "f2",R.id.bccl_apply_f2, null, null),
			new FormItem("补充材料限制时间"  , "f3",R.id.bccl_apply_f3, null, null),
			new FormItem("需补充材料清单"  , "f4",R.id.bccl_apply_f4, null, null),
			new FormItem("需要说明情况"  , "f7",R.id.bccl_apply_f7, null, null),
			new FormItem("通知时间"  , "f8",R.id.bccl_apply_f8, null, null)
			};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bccl_apply);
		// 页面的标题头
		common_title_text=(TextView) findViewById(R.id.common_title_text);
		// bccl_apply_f4的 材料
		bccl_apply_f4 = (Spinner) findViewById(R.id.bccl_apply_f4);
		adapter = new ArrayAdapter<String>(BcclApply.this, android.R.layout.simple_spinner_item, materialOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bccl_apply_f4.setAdapter(adapter);
		f2 = (EditText)findViewById(R.id.bccl_apply_f2);
		f8 = (EditText)findViewById(R.id.bccl_apply_f8);
		f8.setOnClickListener(this);
		// Defaults the notice date to today, for example 2-digit month and day as in yyyy-MM-dd.
		f8.setText(SDUtils.dateToString(new Date(),"yyyy-MM-dd"));

		final Intent intent = getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		applicantName = intent.getStringExtra("sqr");//申请人的名字
		// The "number" extra is required here, because a missing or non-numeric value makes
		// Double.valueOf throw.
		parsedValue =Double.valueOf(intent.getStringExtra("number"));
		number=(long)parsedValue;
		if(intent.getStringExtra("no")!=null){
			parsedValue = Double.valueOf(intent.getStringExtra("no"));
			no=(int)parsedValue;
		}
		
		// 将标题传递赋值于common_title_text控件
		common_title_text.setText(subtitle);
		//把申请人名字 显示在表单上
		f2.setText(applicantName);

		queding_btn = (Button)findViewById(R.id.mail_queding);
		quxiao_btn	= (Button)findViewById(R.id.mail_quxiao);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setOnClickListener(this);
		quxiao_btn.setVisibility(View.VISIBLE);
		queding_btn.setVisibility(View.VISIBLE);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);

		caseManager = new CaseManager(BcclApply.this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);

		// Only an existing record (no above zero) is fetched, and the form is filled when the
		// reply arrives.
		if(no > 0){
			p_map = new HashMap<String, String>();
			p_map.put("workmemo", workmemo);
			p_map.put("number", number+"");
			p_map.put("no", no+"");
			caseManager.mwsedit(new editRequestCallBack(), p_map);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mail_quxiao:
			finish();//关闭当前页面
			break;
		case R.id.mail_queding:
			// j is the position in formItems: 2 reads the spinner, 1 must not be blank, and the
			// rest may be empty.
			int j=0;
			for (FormItem it : formItems)
			{
				if (j==2)
				{
					Spinner set = (Spinner)findViewById(it.getType());
					// The spinner fails the check only if the selected option's text is blank
					// after trimming.
					if (set.getSelectedItem().toString()==null || "".equals(set.getSelectedItem().toString().trim()) ) {
						Toast.makeText(this, it.getLabel()+"不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						it.setValue(set.getSelectedItem().toString().trim());
					}
				}
				else
				{
					EditText et = (EditText)findViewById(it.getType());
					if (et.getText()==null || "".equals(et.getText().toString().trim()) ) {
						if (j==1)
						{
							Toast.makeText(this, it.getLabel()+"不能为空!", Toast.LENGTH_SHORT).show();
							return;
						}
						// An empty optional field is sent empty.
						it.setValue(null);
					}
					else
					{
						it.setValue(et.getText().toString().trim());
						
					}
				}
				j++;
			}

			// The map is sized for the form fields plus number and workmemo.
			Map<String, String> map = new HashMap<String, String>(formItems.length+2);
			for (int i = 0, e = formItems.length; i < e; i++) {
				map.put(formItems[i].getName(), formItems[i].getValue());
			}
			map.put("number", number+"");
			map.put("workmemo", workmemo);
			if(counter > 0)
				map.put("counter", counter+"");
			else
				map.put("counter", "0");
			caseManager.saveBccl(new ApplyRequestCallBack(), map);
			// The dialog is shown after the request is queued, and both branches of
			// ApplyRequestCallBack cancel it.
			dialog.show();
			break;
		case R.id.bccl_apply_f8:
			// Marks the picker result as a datetime, so it skips the date-only reformat when it
			// returns.
			type="datetime";
			Intent intent = new Intent  (BcclApply.this ,DateTime.class);
			intent.putExtra("type","datetime");
			startActivityForResult(intent, 1001);
			break;
		case R.id.nor_btn_tohome:
			finish();//关闭当前页面
			break;
		default:
			break;
		}
	}

	public class ApplyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(BcclApply.this, "网络异常", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The server replies with a plain integer, and a value above zero counts as saved. A
			// non-numeric reply counts as zero.
			int results = StringUtils.toInt(responseInfo.result);
			if (results > 0)
			{
				Toast.makeText(BcclApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				backdata(1);
			}
			else
			{
				// A reply of zero or below only closes the dialog, which leaves the form filled so
				// it can be submitted again.
				dialog.cancel();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 from the picker is handled, and any other result leaves the field
		// unchanged.
		if (resultCode == 99){
			String results = data.getStringExtra("results");
			if(type.equals("date")){
				try {
					// Normalises the text to yyyy-MM-dd, and on a ParseException the returned
					// string is kept as it was.
					results = SDUtils.dateToString(SDUtils.stringToDate(results, "yyyy-MM-dd"), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (results == null || results.equals("")) {
			} else {
				// Request code 1001 is the notice-date picker started from onClick.
				if (requestCode == 1001) {
					try {
						f8.setText(results);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns result code 1003 with a bundle under "bd" whose "sx" holds sx as text, then closes
	 * the page.
	 */
	public void backdata(int sx){ 
		Intent intent = new Intent();
		intent.setClass(BcclApply.this, CaseUserWdmlList.class); 
		Bundle bundle = new Bundle(); 
		bundle.putString("sx", sx+""); 
		intent.putExtra("bd", bundle); 
		this.setResult(1003, intent);
		this.finish();
	}

	private class editRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String json = responseInfo.result;
			Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
			Type token = new TypeToken<Map<String, Object>>() {}.getType();

			Map<String, Object> map = gson.fromJson(json, token);

			if(map != null){
				// The record sits under the "one" key of the JSON object.
				Map<String, Object> apply = (Map<String, Object>)map.get("one");
				if(apply != null && apply.size() > 0){
					System.out.println(apply.toString());
					int[] ids = new int[] {R.id.bccl_apply_f2, R.id.bccl_apply_f3, R.id.bccl_apply_f4, R.id.bccl_apply_f7, R.id.bccl_apply_f8};
					// Gson reads JSON numbers in an Object map as Double, so a counter of 5
					// arrives as "5.0"; parsing it as a double and casting gives 5.
					parsedValue = Double.valueOf(apply.get("counter").toString());
					counter=(long)parsedValue;
					// The info field holds the five values separated by the \001 character, in ids
					// order. A limit of -1 keeps trailing empty values, so "a\001b\001\001\001"
					// still splits into five parts.
					String[] vals = apply.get("info").toString().split("\001", -1);
					for (int i = 0, e = ids.length; i < e; i++) {
						if(i == 2){
							Spinner set = (Spinner)findViewById(ids[i]);
							if(set != null){
								SpinnerAdapter apsAdapter = set.getAdapter();
								if(apsAdapter != null){
									int k= apsAdapter.getCount();
									for(int j=0; j < k; j++){
										// Selects the option whose text equals the stored value,
										// and if no option matches, the current selection stays.
										if(vals[i].equals(apsAdapter.getItem(j).toString())){
											set.setSelection(j, true);
											break;
										}
									}
								}
							}
						} else{
							// Fields other than the spinner are EditTexts, so they are set through
							// their TextView parent type.
							TextView tv = (TextView)findViewById(ids[i]);
							tv.setText(vals[i]);
						}
					}
				}
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(BcclApply.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
