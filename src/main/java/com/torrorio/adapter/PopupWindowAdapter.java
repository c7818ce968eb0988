/*
 * Adapts a list of maps into popup menu rows, each showing the text stored under the "mc" key.
 * setData swaps in the list and refreshes, and getView fills or recycles a row per position.
 */
package com.torrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrorio.sftflyz.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弹出菜单的Adapter，每行显示"mc"的值
 */
public class PopupWindowAdapter extends BaseAdapter {
	/**
	 * Keeps a reference to the list passed to setData rather than a copy.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;

	public PopupWindowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置数据集
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list) {
		if (list != null) {
			this.list = list;
		} else {
			// Null is turned into an empty list so the popup shows no rows instead of failing in
			// getCount.
			this.list = new ArrayList<Map<String, Object>>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null recycled view is reused as is, so it must come from the same row layout
		// that holds tv_content.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.popup_window_item, null);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		// Each map must contain a non-null "mc" value, since toString is called on it with no
		// check.
		tv_content.setText(list.get(position).get("mc").toString());
		return convertView;
	}
}
