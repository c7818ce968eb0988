/*
 * An Activity that lets the user name a set of images, pick up to 20 of them, and upload them for
 * one case. onCreate reads the case's subtitle, work memo, name, flag and number from the intent.
 * The image button opens ImageSelector with request code 1001, the current path list as the
 * initial selection and llContainer as the preview container. Confirm sends the form fields and
 * the files in path through CaseManager.Savepic. PicRequestCallBack then drives the progress
 * dialog and, on a positive server count, returns result 1003 through backdata.
 */
package com.torrorio.sftflyz.activity.usercase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.pselect.GlideLoader;
import com.torrorio.sftflyz.activity.pselect.ImageConfig;
import com.torrorio.sftflyz.activity.pselect.ImageSelector;
import com.torrorio.util.DESCrypts;
import com.torrorio.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseUserwj extends Activity implements View.OnClickListener {
	private Button btn_tohome, queding_btn, quxiao_btn;
	private TextView common_title_text, mail_image;
	private EditText list_name;
	private CaseManager caseManager;
	/**
	 * Filled in onCreate from the "number" string extra via Double, so "12" and "12.0" both become
	 * 12; a missing extra makes onCreate throw.
	 */
	private Long number = 0l;
	double c = 0;
	private String subtitle, workmemo, name, flag;
	public final static int REQUEST_CODE = 1001;
	/**
	 * Starts empty and is handed to the selector as the initial selection; confirm uploads
	 * whatever it holds at that moment.
	 */
	private List<String> path = new ArrayList<>();
	private ProgressDialog progressDialog;
	private ImageConfig imageConfig;
	private LinearLayout llContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseuserwj);
		common_title_text = (TextView) findViewById(R.id.common_title_text);
		btn_tohome = (Button) findViewById(R.id.nor_btn_tohome); // 返回按钮
		btn_tohome.setOnClickListener(this);
		list_name = (EditText) findViewById(R.id.list_name); // 名称
		mail_image = (TextView) findViewById(R.id.mail_image); // 添加图片
		queding_btn = (Button) findViewById(R.id.mail_queding); // 确定按钮
		queding_btn.setVisibility(View.VISIBLE);
		quxiao_btn = (Button) findViewById(R.id.mail_quxiao); // 取消按钮
		quxiao_btn.setVisibility(View.VISIBLE);
		llContainer = (LinearLayout) findViewById(R.id.llContainer);

		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		mail_image.setOnClickListener(this);

		caseManager = new CaseManager(this);

		Intent intent = getIntent();
		subtitle = intent.getStringExtra("subtitle");
		workmemo = intent.getStringExtra("workmemo");
		name = intent.getStringExtra("name");
		flag = intent.getStringExtra("flag");
		c = Double.valueOf(intent.getStringExtra("number"));
		number = (long) c;

		common_title_text.setText(subtitle);// 添加副标题
		list_name.setText(name); // 添加名字
		// 添加进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在保存中请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog can be closed with back but not by touching outside it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_queding) {// 上传所选图片

			// With no images the method shows a toast and returns before any request or dialog.
			if (path == null || path.size() <= 0) {
				Toast.makeText(this, "请选择图片！", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.show();
			// Disabled so a second tap cannot start a duplicate upload; only the failure paths
			// enable it again, and success finishes the screen.
			queding_btn.setEnabled(false);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			Map<String, String> map = new HashMap<String, String>();
			map.put("number", number + "");
			map.put("workmemo", workmemo);
			map.put("name", list_name.getText().toString());
			// The path list is serialized to JSON and encrypted into "pathlist", and the same
			// paths are also passed as the file array.
			map.put("pathlist", DESCrypts.Encrypt(gson.toJson(path)));
			map.put("flag", flag);
			caseManager.Savepic(new PicRequestCallBack(), map, path.toArray(new String[path.size()]));

		}

		if (v.getId() == R.id.mail_quxiao) {// 取消
			finish();
		}

		if (v.getId() == R.id.mail_image) {// 添加图片

			imageConfig = new ImageConfig.Builder(new GlideLoader())
					// 状态栏颜色
					.steepToolBarColor(getResources().getColor(R.color.titleBlue))
					// 标题栏背景色
					.titleBgColor(getResources().getColor(R.color.titleBlue))
					// 标题栏上提交的颜色
					.titleSubmitTextColor(getResources().getColor(R.color.white))
					// 标题栏标题颜色
					.titleTextColor(getResources().getColor(R.color.white))
					// 开启多选
					.mutiSelect()
					// 多选图片的最大数量
					.mutiSelectMaxSize(20)
					// 选择结果自动添加到LinearLayout里
					.setContainer(llContainer, 4, true)
					// 初次选中的图片
					.pathList(path)
					// 拍照图片保存位置
					.filePath("/temp")
					// 显示相机
					.showCamera()
					// 请求码
					.requestCode(REQUEST_CODE)
					.build();

			ImageSelector.open(CaseUserwj.this, imageConfig);

		}
		if (v.getId() == R.id.nor_btn_tohome) {// 回退
			finish();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	// 返回
	public void backdata(int sx) {
		Intent intent = new Intent();
		intent.setClass(this, CaseUserZpmlList.class);
		Bundle bd = new Bundle();
		bd.putString("sx", sx + "");
		intent.putExtra("bd", bd);
		setResult(1003, intent);
		this.finish();

	}

	private class PicRequestCallBack extends RequestCallBack<String> {
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// Percentage is current / total × 100; 512 of 2048 bytes gives 25.
				progressDialog.setProgress((int) ((float) (int) current / (float) total * 100.0f));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The response body is read as an integer, and only a value above zero counts as a
			// successful upload.
			int results = StringUtils.toInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(CaseUserwj.this, "上传成功", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				backdata(1);
			} else {
				Toast.makeText(CaseUserwj.this, "上传失败", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				queding_btn.setEnabled(true);
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A transport failure shows no message; it only closes the dialog and lets the user
			// retry.
			progressDialog.dismiss();
			queding_btn.setEnabled(true);
		}
	}

}
