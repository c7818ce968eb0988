/*
 * Adapts a list of maps into file rows for a list view, each row showing an icon and a name. The
 * caller hands over the list through setFileListInfo, which refreshes the view, and getView then
 * reads the "icon" and "name" keys of each map.
 */
package com.torrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.sftflyz.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件列表的Adapter：图标取"icon"(没有时为文件图标)，名称取"name"
 */
public class FileManagerAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, not a copy, so later changes to that list show up on
	 * the next refresh.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;

	public FileManagerAdapter(Context context) {
		this.context = context;
	}

	public void setFileListInfo(List<Map<String, Object>> list) {
		if (list != null) {
			this.list = list;
		} else {
			// A null argument becomes an empty list, so getCount returns 0 instead of throwing.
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
		// A recycled row is reused only when it is a LinearLayout. Any other view is replaced by a
		// freshly inflated row.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			convertView = View.inflate(context, R.layout.file_phone_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.file_item_name);
		Map<String, Object> m = list.get(position);
		// Only an Integer under "icon" is used as a drawable resource id. A missing key or a value
		// of any other type falls back to the default file drawable.
		if (m.get("icon") instanceof Integer) {
			icon.setImageResource((Integer) m.get("icon"));
		} else {
			icon.setImageResource(R.drawable.mail_file);
		}
		// Every map must hold a non-null "name", since toString is called on it directly.
		name.setText(m.get("name").toString());
		return convertView;
	}
}
