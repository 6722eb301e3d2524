/*
 * Binds each InformationBean of the adapter's list to an information_list_item row. A recycled row
 * reuses the ViewHolder stored in its tag, so the child views are looked up only once per inflated
 * row. The image is loaded through GoodsListAdapter.showImage, and the raw time string passes
 * through StringUtil.pareData before it is shown.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.InformationBean;
import com.renrorio.travel.utils.StringUtil;

import java.util.List;

/**
 * Information rows: image, title with a new mark when isnew is "1", the start of the content
 * and the date.
 */
public class InformationListAdapter extends BeanListAdapter<InformationBean> {

	public InformationListAdapter(Context con, List<InformationBean> list) {
		super(con, list);
	}

	/**
	 * Caches the row's child views: set as the tag when the layout is inflated and read back when
	 * the row is recycled.
	 */
	class ViewHolder {
		ImageView image;
		TextView title, isnew, content, time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// holder built; otherwise the holder from that earlier inflation is read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.information_list_item, null);
			h = new ViewHolder();
			h.image = (ImageView) convertView.findViewById(R.id.information_item_image);
			h.title = (TextView) convertView.findViewById(R.id.information_item_title);
			h.isnew = (TextView) convertView.findViewById(R.id.information_item_new);
			h.content = (TextView) convertView.findViewById(R.id.information_item_content);
			h.time = (TextView) convertView.findViewById(R.id.information_item_time);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		InformationBean bean = list.get(position);
		h.title.setText(bean.getTitle());
		// Both branches set visibility because a recycled row may still show the previous item's
		// mark; null or any value but "1" hides it with GONE, so it takes no space.
		h.isnew.setVisibility("1".equals(bean.getIsnew()) ? View.VISIBLE : View.GONE);
		h.content.setText(bean.getContent());
		h.time.setText(StringUtil.pareData(bean.getTime()));
		GoodsListAdapter.showImage(con, h.image, bean.getPath());
		return convertView;
	}
}
