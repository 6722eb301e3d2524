/*
 * Shows each collection as a single text row holding its name. The list is kept by reference, so
 * changes the caller makes to it show on the next refresh.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.CollectListBean;

import java.util.List;

/**
 * Rows of collections of every kind, by name.
 */
public class CollectListAdapter extends BaseAdapter {
	Context con;
	List<CollectListBean> list;

	/**
	 * The list view is the one that shows these rows; it is not read here.
	 */
	public CollectListAdapter(Context con, List<CollectListBean> list, ListView listView) {
		this.con = con;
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
			// The whole row is the inflated view, so the root of pop_list_item must be a TextView
			// for the cast below.
			convertView = LayoutInflater.from(con).inflate(R.layout.pop_list_item, null);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
