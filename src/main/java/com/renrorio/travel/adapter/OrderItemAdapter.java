/*
 * Binds a list of Order objects to rows of R.layout.myorder_no_item, showing each item's name,
 * quantity, price and icon, plus a comment button. getView caches the looked-up views in a
 * ViewHolder stored as the row's tag, so recycled rows skip findViewById. The comment button is
 * visible only when the adapter's pay value is "1" and the order's comment value is not "1".
 * Tapping it starts SendCommentActivity with the order's gid and infoId.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.travel.R;
import com.renrorio.travel.activity.SendCommentActivity;
import com.renrorio.travel.beans.MakeOrder;
import com.renrorio.travel.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表商品适配器
 */
public class OrderItemAdapter extends BaseAdapter {
	Context con;
	List<Order> orderlist;
	LayoutInflater inflater;
	/**
	 * Only the value "1" is tested; it shows the comment button on every row except those whose
	 * order comment is "1".
	 */
	String pay;//订单提交状态
	public List<MakeOrder> makeOrderlist = new ArrayList<MakeOrder>();
	public OrderItemAdapter(Context con, List<Order> orderlist,String pay) {
		super();
		this.orderlist = orderlist;
		inflater = LayoutInflater.from(con);
		this.pay = pay;
		this.con = con;
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {

		return orderlist.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	class ViewHolder {
		TextView goods_price;
		TextView goods_count;
		TextView goods_name;
		TextView goods_class;
		TextView go_comment;
		ImageView goods_image_view_id;
		
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup arg2) {
		final ViewHolder h;
		if (conventview == null) 
		{
			conventview = inflater.inflate(R.layout.myorder_no_item, null);
			h = new ViewHolder();

			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_count = (TextView) conventview
					.findViewById(R.id.goods_count);
			h.goods_name = (TextView) conventview
					.findViewById(R.id.goods_name);
			h.go_comment = (TextView) conventview
					.findViewById(R.id.go_comment);
			h.goods_image_view_id = (ImageView) conventview
					.findViewById(R.id.goods_image_view_id);
			conventview.setTag(h);
		} else 
		{
			h = (ViewHolder) conventview.getTag();
		}
		// Visibility is set on every bind, not only on inflation, so a recycled row never keeps
		// the button state of the order it showed before.
		if("1".equals(pay))
		{
			h.go_comment.setVisibility(View.VISIBLE);
		}
		else
		{
			h.go_comment.setVisibility(View.GONE);
		}
		if (orderlist != null && orderlist.size() != 0) {
			if(orderlist.get(pos).getGoodsName() != null && !"".equals(orderlist.get(pos).getGoodsName())){
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}
			if(orderlist.get(pos).getCount() != null && !"".equals(orderlist.get(pos).getCount())){
				// Shown with an x prefix, so a count of "3" reads "x3".
				h.goods_count.setText("x"	+ orderlist.get(pos).getCount());
			}
			
			
			if(orderlist.get(pos).getComment() != null && !"".equals(orderlist.get(pos).getComment())){
				// A comment value of "1" hides the button even when pay is "1", overriding the
				// step above.
				if("1".equals(orderlist.get(pos).getComment()))
				{
					h.go_comment.setVisibility(View.GONE);
				}
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			if(orderlist.get(pos).getPrice() != null && !"".equals(orderlist.get(pos).getPrice())){
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			
	        String imageUrl = orderlist.get(pos).getIcon();
	        // A null or empty URL falls back to the nopicture drawable, so a recycled row does not
	        // keep the previous order's image.
	        if (imageUrl != null && !"".equals(imageUrl)) 
	        {
	            FinalBitmap finalBitmap = FinalBitmap.create(con);
	            finalBitmap.display(h.goods_image_view_id, imageUrl);
	        } 
	        else 
	        {
	        	h.goods_image_view_id.setImageResource(R.drawable.nopicture);
	        }
	       
		}
		// The listener is replaced on each bind and captures this call's pos, so a recycled button
		// opens the order it currently shows.
		h.go_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("gid", orderlist.get(pos).getGid());
				it.putExtra("infoId", orderlist.get(pos).getInfoId());
				it.setClass(con, SendCommentActivity.class);
				con.startActivity(it);
				
			}
		});
		return conventview;
	}

}
