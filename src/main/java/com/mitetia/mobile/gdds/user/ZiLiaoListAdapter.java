/*
 * Feeds a list view with one row per ZiLiaoListBean, showing only the bean's name in the
 * ziliaotypeName text view. The list is kept by reference, so later changes show after
 * notifyDataSetChanged, and item ids are just positions.
 */
package com.mitetia.mobile.gdds.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitetia.mobile.gdds.R;

import java.util.List;

/**
 * 资料列表，每个资料名称一行
 */
public class ZiLiaoListAdapter extends BaseAdapter {

	private Context context;
	private List<ZiLiaoListBean> list;

	public ZiLiaoListAdapter(Context context, List<ZiLiaoListBean> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			// A row is inflated only when the list view offers no recycled view; a recycled row
			// only has its text replaced.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ziliaotype_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.ziliaotypeName))
				.setText(list.get(position).getName());
		return convertView;
	}
}
