/*
 * Lets the user change their password. Three text fields are checked, then sent through
 * CaseManager.saveMm, and the screen closes once the server replies with a positive number.
 * onCreate binds the views and builds the progress dialog and the CaseManager that onClick later
 * uses. The inner callback hides that dialog and reports the outcome.
 */
package com.torrorio.sftflyz.activity.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.bean.FormItem;
import com.torrorio.consts.Consts;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Mmxg extends Activity implements View.OnClickListener {

	/**
	 * Each item pairs a label for error toasts, the request parameter name f1, f2 or f3, and the
	 * id of its input field; order matters because onClick checks blank fields by position.
	 */
	private FormItem[] formItems = { new FormItem("原密码", "f1", R.id.mmxg_apply_f1,
			null, null), new FormItem("新密码", "f2", R.id.mmxg_apply_f2, null,
			null), new FormItem("再次输入新密码", "f3", R.id.mmxg_apply_f3, null, null) };
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private Button queding_btn;
	private Button quxiao_btn;
	private Button btn_tohome;
	private TextView common_title_text;
	private String subtitle;
	private CaseManager caseManager;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmxg);
		oldPassword = (EditText) this.findViewById(R.id.mmxg_apply_f1);
		newPassword = (EditText) this.findViewById(R.id.mmxg_apply_f2);
		confirmPassword = (EditText) this.findViewById(R.id.mmxg_apply_f3);

		common_title_text = (TextView) this.findViewById(R.id.common_title_text);
		// The screen title is whatever the launching intent passes as the subtitle extra.
		subtitle = getIntent().getStringExtra("subtitle");
		common_title_text.setText(subtitle);

		queding_btn = (Button) this.findViewById(R.id.mail_queding);
		quxiao_btn = (Button) this.findViewById(R.id.mail_quxiao);

		queding_btn.setOnClickListener(this);
		quxiao_btn.setOnClickListener(this);
		queding_btn.setVisibility(View.VISIBLE);
		quxiao_btn.setVisibility(View.VISIBLE);
		btn_tohome = (Button) this.findViewById(R.id.nor_btn_tohome);
		btn_tohome.setOnClickListener(this);
		caseManager = new CaseManager(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存中请稍后...");
		dialog.setProgressStyle(4);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_quxiao:
			finish();
			break;

		case R.id.mail_queding:

			// j counts the items visited, so only the second item stops the save when blank; a
			// blank first or third field is skipped and its value is left as it was.
			int j = 0;
			for (FormItem it : formItems) {

				EditText et = (EditText) Mmxg.this
						.findViewById(it.getType());
				if (et.getText() == null || "".equals(et.getText().toString().trim())) {
					if (j == 1) {
						Toast.makeText(this, it.getLabel() + "不能为空!",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					it.setValue(et.getText().toString().trim());
				}
				j++;
			}
			// Compared untrimmed against the password_ entry of Consts.user, which must be present
			// because toString is called on it.
			if (!oldPassword.getText().toString()
					.equals(Consts.user.get("password_").toString())) {
				Toast.makeText(this, "原密码输入不正确!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPassword.getText().toString()
					.equals(confirmPassword.getText().toString())) {
				Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Keys are the f1 to f3 names and values the trimmed entries, so the request carries
			// the old password, the new one and its repeat.
			Map<String, String> map = new HashMap<String, String>(
					formItems.length + 2);
			for (int i = 0, e = formItems.length; i < e; i++) {
				map.put(formItems[i].getName(), formItems[i].getValue());
			}
			caseManager.saveMm(new mmxgRequestCallBack(), map);
			// The callback cancels this dialog in every outcome, success or failure.
			dialog.show();
			break;
		case R.id.nor_btn_tohome:
			this.finish();
			break;

		default:
			break;
		}

	}

	public class mmxgRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(Mmxg.this, "网络异常", Toast.LENGTH_SHORT).show();
			Mmxg.this.dialog.cancel();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The reply body must be a plain integer or parseInt throws; above zero counts as
			// saved and closes the screen, while zero or less only hides the dialog, with no
			// message.
			int results = Integer.parseInt(responseInfo.result);
			if (results > 0) {
				Toast.makeText(Mmxg.this, "保存成功!", Toast.LENGTH_SHORT).show();
				Mmxg.this.dialog.cancel();
				Mmxg.this.finish();
			} else {
				Mmxg.this.dialog.cancel();
			}
		}
	}

}
