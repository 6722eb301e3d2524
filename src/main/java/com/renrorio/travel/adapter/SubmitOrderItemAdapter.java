/*
 * Shows the goods of one submitted order in a list and lets the user change each item's quantity
 * in a dialog. getView reuses row views through a ViewHolder stored in each row's tag. Tapping a
 * row's quantity area calls changeDialog with that row's stored count. On submit, the dialog
 * writes the new count into both this adapter's list and the matching entry of
 * Constant.cacheOrderlist. It then refreshes the rows and broadcasts SUBMITORDER_UPDATE with the
 * money difference. The count field is shared between the dialog listeners and getView.
 */
package com.renrorio.travel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// 显示提交订单商品
public class SubmitOrderItemAdapter extends BaseAdapter {

	Context con;
	/**
	 * Holder of the row currently being bound; getView overwrites it on every call, so it is only
	 * meaningful during that call.
	 */
	ViewHolder h = null;
	/**
	 * Quantity last seen in the change dialog, shared by every row. A row shows its own stored
	 * count, and this only when that count is blank.
	 */
	int count = 0;
	/**
	 * Index of this order inside Constant.cacheOrderlist, kept as a string; it is sent as the
	 * broadcast "tag" and parsed to an int when the cache is updated.
	 */
	String position;
	LayoutInflater inflater;
	List<Order> orderlist;
	JSONArray js = new JSONArray();
	public List<Order> cacheOrderlist = new ArrayList<>();
	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	String uid;

	public SubmitOrderItemAdapter(Context mcon, List<Order> orderlist,
			String position) {
		super();
		this.orderlist = orderlist;
		this.con = mcon;
		this.position = position;
		this.uid = SharePerfenceUtil.getUserInfo(con).getId();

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
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int pos, View conertview, ViewGroup arg2) {

		// 首先判断conertview是否为空
		if (conertview == null) {
			// Only a fresh row inflates the layout and looks up its children; a recycled row takes
			// the ViewHolder from its tag instead.
			inflater = LayoutInflater.from(con);
			conertview = inflater.inflate(R.layout.submitorder_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView) conertview
					.findViewById(R.id.goods_price);// 价格
			h.goods_count = (LinearLayout) conertview
					.findViewById(R.id.goods_count); // 数量
			h.goods_count_edit = (TextView) conertview
					.findViewById(R.id.goods_count_edit);
			h.goods_name = (TextView) conertview.findViewById(R.id.goods_name);
			h.goods_image_view_id = (ImageView) conertview
					.findViewById(R.id.goods_image_view_id);
			h.show_update = (LinearLayout) conertview
					.findViewById(R.id.show_update);

			conertview.setTag(h);

		} else {
			h = (ViewHolder) conertview.getTag();
		}
		// Name and price are written only when non-empty, so an empty value leaves whatever text
		// the reused view already holds.
		if (orderlist != null && orderlist.size() != 0) {
			if (orderlist.get(pos).getGoodsName() != null
					&& !"".equals(orderlist.get(pos).getGoodsName())) {
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}

			if (orderlist.get(pos).getCount() != null
					&& !"".equals(orderlist.get(pos).getCount())) {

				h.goods_count_edit.setText(orderlist.get(pos).getCount());

			} else {
				h.goods_count_edit.setText("" + count);
			}

			if (orderlist.get(pos).getPrice() != null
					&& !"".equals(orderlist.get(pos).getPrice())) {

				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			String imageUrl = orderlist.get(pos).getIcon();
			if (imageUrl != null && !"".equals(imageUrl)) {
				// A non-empty icon URL is handed to FinalBitmap for display; otherwise the
				// nopicture drawable is shown.
				FinalBitmap fb = FinalBitmap.create(con);
				fb.display(h.goods_image_view_id, imageUrl);
			} else {
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			}

		}

		// The listener is set again on every bind so the click uses the current pos.
		h.goods_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				changeDialog(
						pos,
						Integer.parseInt(orderlist.get(pos).getCount()));
			}
		});
		return conertview;

	}

	// 修改商品数量
	public void changeDialog(final int pos, final int tempCount) {

		// Builds and shows a quantity dialog for row pos, seeded with tempCount; tempCount stays
		// the baseline that submit subtracts from. Touching outside does not close it, only the
		// cancel icon or a valid submit.
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.change_num_dialog, null);
		final Dialog dialog = new Dialog(con, R.style.dialog);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		dialog.setCanceledOnTouchOutside(false);

		ImageView img_cancl = (ImageView) view.findViewById(R.id.img_cancl);
		final ImageView add_iv_id = (ImageView) view
				.findViewById(R.id.add_iv_id);
		final ImageView plus_iv_id = (ImageView) view
				.findViewById(R.id.plus_iv_id);
		final EditText et_numbercount_id = (EditText) view
				.findViewById(R.id.et_numbercount_id);
		RelativeLayout submit = (RelativeLayout) view.findViewById(R.id.submit);

		dialog.setContentView(view);
		et_numbercount_id.setText(tempCount + "");

		img_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.cancel();
			}
		});
		// 提交
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Empty input is rejected before parseInt runs; zero or a negative number falls to
				// the last branch.
				if ("".equals(et_numbercount_id.getText().toString())) {
					showToast("数量不能为空");

				} else if (Integer.parseInt(et_numbercount_id.getText()
						.toString()) > 0) {

					// Money is the change in quantity times the unit price. For example, 2 raised
					// to 5 at price 30.5 gives countChange = 3 and money "91.5"; lowering the quantity
					// gives a negative amount.
					int countChange = Integer.parseInt(et_numbercount_id.getText()
							.toString())
							- tempCount;

					Intent it = new Intent();
					it.setAction(Constant.SUBMITORDER_UPDATE);
					// The receiver gets type "1", the order index as tag, and the money change as
					// a string.
					it.putExtra("type", "1");
					it.putExtra("tag", position);
					it.putExtra("money", (countChange * Double.parseDouble(orderlist
							.get(pos).getPrice()) + ""));

					// The list is updated before notifyDataSetChanged so the redraw shows the new
					// count.
					orderlist.get(pos).setCount(
							et_numbercount_id.getText().toString());

					notifyDataSetChanged();

					try {

						// The same item is updated in the shared static cache, at order index
						// position and item index pos. A position that is not an integer throws
						// NumberFormatException, which is caught so the broadcast and dismissal
						// still happen.
						Constant.cacheOrderlist.get(Integer.parseInt(position))
								.getOrderList().get(pos)
								.setCount(et_numbercount_id.getText().toString());

					} catch (NumberFormatException e) {

						e.printStackTrace();
					}
					// Sent only after list and cache hold the new count, so a receiver reading the
					// cache sees it.
					con.sendBroadcast(it);

					dialog.cancel();

				} else {
					showToast("数量不能为负数或0");
				}
			}
		});
		add_iv_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!"".equals(et_numbercount_id.getText().toString())) {
					// Adds one to the typed number; setText then fires the watcher, which stores
					// the value in count again and updates the button states.
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim()) + 1;

					et_numbercount_id.setText(count + "");
				}

			}
		});// add命令

		plus_iv_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					// plus_iv_id decrements: it subtracts one and writes the result back, with no
					// lower bound here; the watcher then warns when the value drops below 1.
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim()) - 1;

					et_numbercount_id.setText(count + "");

				}

			}
		});// plus命令
		et_numbercount_id.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count1) {

				// Every non-empty edit is copied into the shared count; clearing the field leaves
				// count at its last value.
				if (!"".equals(et_numbercount_id.getText().toString().trim())) {
					count = Integer.valueOf(et_numbercount_id.getText()
							.toString().trim());

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// At 1 plus_iv_id is disabled, and at 99 add_iv_id is disabled. For example,
				// typing 100 matches neither, so both stay clickable, and the range check below
				// shows the order_limit toast.
				if (count == 1) {
					plus_iv_id.setClickable(false);
					add_iv_id.setClickable(true);
				} else if (count == 99) {
					add_iv_id.setClickable(false);
					plus_iv_id.setClickable(true);
				} else {
					add_iv_id.setClickable(true);
					plus_iv_id.setClickable(true);
				}
				if (count > 99 || count < 1) {
					Toast.makeText(con,
							con.getString(R.string.order_limit),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	public void showToast(String content) {

		// Validation messages from the submit button use the long toast duration.
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * Caches one row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder {

		TextView goods_price, goods_name, goods_count_edit;

		LinearLayout goods_count, show_update;

		ImageView goods_image_view_id;
	}

}
