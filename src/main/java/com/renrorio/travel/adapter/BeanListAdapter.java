/*
 * Shared base for paged row adapters: it keeps its own copy of the list, counts and indexes it,
 * and leaves the row views to subclasses.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a paged list: a null list is empty, and setMoreMerchantInfo appends the next page.
 */
abstract class BeanListAdapter<T> extends BaseAdapter {
	Context con;
	List<T> list = new ArrayList<T>();

	BeanListAdapter(Context con, List<T> list) {
		this.con = con;
		if (list != null) {
			// Copied, so appends here never touch the caller's list.
			this.list.addAll(list);
		}
	}

	/**
	 * Appends the next page.
	 */
	public void setMoreMerchantInfo(List<T> more) {
		// The list passed in must not be null. Nothing is notified here, so the caller refreshes
		// the view.
		list.addAll(more);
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
}
