/*
 * One row per comment, showing the author name, the content and a time formatted by
 * StringUtil.pareData. The list is used by reference and must not be null, as getCount reads its
 * size.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.Comment;
import com.renrorio.travel.utils.StringUtil;

import java.util.List;

/**
 * Comment rows: who, what and when.
 */
public class CommentListAdapter extends BaseAdapter {
	Context con;
	List<Comment> list;

	public CommentListAdapter(Context con, List<Comment> list) {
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
			// Inflated only when there is no row to reuse. A reused row has its three fields
			// looked up again and overwritten.
			convertView = LayoutInflater.from(con).inflate(R.layout.comment_list_item, null);
		}
		Comment comment = list.get(position);
		((TextView) convertView.findViewById(R.id.comment_item_name)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.comment_item_content)).setText(comment.getContent());
		((TextView) convertView.findViewById(R.id.comment_item_time)).setText(StringUtil.pareData(comment.getTime()));
		return convertView;
	}
}
