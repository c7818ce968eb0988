package android.app;

import android.content.Context;

/**
 * 上传材料时显示进度的对话框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
