/*
 * Shows each map in a list as one row of the case_list_item layout, with a date, a user and a
 * title read from fixed map keys. getView reuses a recycled row through the Holder stored in its
 * tag, then fills it from the map at that position, always hiding the image view.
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
import com.torrorio.util.SDUtils;
import com.torrorio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaseAdapter extends BaseAdapter{
	/**
	 * Read by position on every call. The two-argument constructor and setData store an empty list
	 * instead of null; the one-argument constructor leaves this null until setData runs.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	public CaseAdapter(Context context) {
		this.context = context;
	}

	public CaseAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		if (list != null) {
			this.list = list;
		}else {
			this.list = new ArrayList<Map<String,Object>>();
		}
	}

	/**
	 * 设置数据集
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list){
		// Only swaps the reference; as with any BaseAdapter, the list redraws once
		// notifyDataSetChanged is called.
		if (list != null) {
			this.list = list;
		}else {
			this.list = new ArrayList<Map<String,Object>>();
		}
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
		Holder holder = null;
		// A recycled view is reused only if it is a LinearLayout, whose tag is then cast to
		// Holder; anything else is replaced by a newly inflated row with a new Holder.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			convertView = View.inflate(context, R.layout.case_list_item, null);
			holder = new Holder();
			holder.box_item_image = (ImageView) convertView.findViewById(R.id.box_item_image);
			holder.box_item_user = (TextView) convertView.findViewById(R.id.box_item_user);
			holder.box_item_date = (TextView) convertView.findViewById(R.id.box_item_date);
			holder.box_item_title = (TextView) convertView.findViewById(R.id.box_item_title);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		Map<String,Object> m = list.get(position);
		// A missing "sqr" shows as an empty user. Any failure, such as an unparsable date, is only
		// logged and the row is still returned.
		try {
		String result = "";
		if(m.get("slsj") != null){
			// The text is parsed and formatted again with the same yyyy-MM-dd pattern; a null
			// "slsj" leaves the date empty.
			result = SDUtils.dateToString(SDUtils.stringToDate(m.get("slsj").toString(), "yyyy-MM-dd"), "yyyy-MM-dd");
		}
		holder.box_item_image.setVisibility(View.GONE);
		holder.box_item_date.setText(result);
		holder.box_item_user.setText("   "+ StringUtils.nullMapToEmpty(m.get("sqr")));
		
		// A non-empty "ah" is the title. Otherwise a non-null "ajlb" is used and the user text
		// gains the （未编号） suffix, so ah="" and ajlb="X" give the title "   X". With neither, the
		// title is three spaces.
		if(m.get("ah") != null ){
			if(m.get("ah").toString().length() > 0){
				holder.box_item_title.setText("   "+ m.get("ah").toString());
			}else{
				if(m.get("ajlb") != null ){
					holder.box_item_title.setText("   "+ m.get("ajlb").toString());
					holder.box_item_user.setText("   "+ StringUtils.nullMapToEmpty(m.get("sqr"))+"（未编号）");
				}else{
					holder.box_item_title.setText("   ");
				}
			}
		}else{
			if(m.get("ajlb") != null ){
				holder.box_item_title.setText("   "+ m.get("ajlb").toString());
				holder.box_item_user.setText("   "+ StringUtils.nullMapToEmpty(m.get("sqr"))+"（未编号）");
			}else{
				holder.box_item_title.setText("   ");
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class Holder {
		public ImageView box_item_image;
		public TextView box_item_user;
		public TextView box_item_date;
		public TextView box_item_title;
	}

}
