/*
 * Lets the user pick a date, a time or both and returns the choice as text. The "type" extra
 * decides which picker panels show and which clock style is used. OK formats the visible panels
 * into the "results" extra and finishes with result code 99, while cancel finishes without setting
 * a result.
 */
package com.torrorio.sftflyz.activity.datetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.torrorio.sftflyz.activity.R;

public class DateTime extends Activity implements OnClickListener {
	
	public DatePicker date_picker;
	public TimePicker time_picker;
	private Button btn_ok,btn_cancel;
	
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private Intent intent;
	private String type = "datetime";
	public LinearLayout layout_date_picker,layout_time_picker;
	/**
	 * Callers such as TongzhiApply test for this 99 in onActivityResult.
	 */
	private int RESULT_CODE = 99;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime_dialog);
		intent = getIntent();
		// Callers must pass extras containing "type"; its value replaces the "datetime" default.
		type = intent.getExtras().getString("type");
		layout_date_picker = (LinearLayout) this.findViewById(R.id.layout_date_picker);
		layout_time_picker = (LinearLayout) this.findViewById(R.id.layout_time_picker);
		date_picker = (DatePicker) findViewById(R.id.date_picker);;
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		// "date" hides the time panel and "time" hides the date panel. "timezh" keeps both panels
		// with a 12-hour clock, and any other value, "datetime" included, keeps both with a
		// 24-hour clock.
		if ("date".equals(type)) {
			layout_time_picker.setVisibility(View.GONE);
			time_picker.setIs24HourView(true);
		}else if("time".equals(type)){
			layout_date_picker.setVisibility(View.GONE);
			time_picker.setIs24HourView(true);
		}else if("timezh".equals(type)){
			time_picker.setIs24HourView(false);
		}else {
			time_picker.setIs24HourView(true);
		}
		
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_cancel==id) {
			finish();
		} else if (R.id.btn_ok==id) {
			StringBuilder sb = new StringBuilder();
			if (layout_date_picker.getVisibility()!=View.GONE){
				// DatePicker months start at 0, hence the +1. Month and day are zero-padded, so
				// month index 2 and day 5 end in "-03-05".
				sb.append(String.format("%d-%02d-%02d", date_picker.getYear(), date_picker.getMonth() + 1, date_picker.getDayOfMonth()));
			}
			if (layout_time_picker.getVisibility()!=View.GONE) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				// Hour and minute are not padded, so 9 hours 5 minutes gives "9:5". The separating
				// space is added only when a date part was already written.
				sb.append(time_picker.getCurrentHour()).append(":").append(time_picker.getCurrentMinute());
			}
			Bundle bd = new Bundle();
			bd.putString("results", sb.toString());
			// The incoming intent is reused, so its "type" extra travels back alongside "results".
			intent.putExtras(bd);
			setResult(RESULT_CODE, intent);
			finish();
		}
	}

}
