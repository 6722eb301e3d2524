/*
 * Lists the user's addresses and lets each row either delete itself or become the default. A click
 * goes through post, which sends the platform, business, uid and address id on ThreadPoolManager's
 * pool. It then returns to the main thread through listView.post, and only a "1" answer runs the
 * row's follow-up. This adapter never removes a deleted address from list and never calls
 * notifyDataSetChanged; it only changes def values and sends the broadcast.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.Address;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address rows: contact, tel, area and address, the default mark, delete and set default. Both
 * actions go to the server first and are then told as Constant.ADDRESS_DEL: type "1" with the
 * deleted row's index as id, type "2" after a new default.
 */
public class MyAddressAdapter extends BaseAdapter {
	Context con;
	List<Address> list;
	/**
	 * Used only for its post method, which queues work on the main thread once the request
	 * returns.
	 */
	ListView listView;
	/**
	 * Sent with every request as the "uid" parameter.
	 */
	String uid;

	/**
	 * flag is the screen's own and is not read here.
	 */
	public MyAddressAdapter(Context con, List<Address> list, ListView listView, String uid, String flag) {
		this.con = con;
		this.list = list;
		this.listView = listView;
		this.uid = uid;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no holder, so each child is found by id on every bind. The listeners are
		// replaced each time so that a recycled row acts on the address it now shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.address_list_item, null);
		}
		final Address address = list.get(position);
		((TextView) convertView.findViewById(R.id.address_contact)).setText(address.getContact());
		((TextView) convertView.findViewById(R.id.address_tel)).setText(address.getTel());
		((TextView) convertView.findViewById(R.id.address_detail)).setText(address.getArea() + " " + address.getAddress());
		// Only "1" counts as default; null or any other value shows the set-default button in
		// place of the mark.
		boolean def = "1".equals(address.getDef());
		convertView.findViewById(R.id.address_default).setVisibility(def ? View.VISIBLE : View.GONE);
		View setDefault = convertView.findViewById(R.id.address_set_default);
		setDefault.setVisibility(def ? View.GONE : View.VISIBLE);
		setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(R.string.setDefaultAddress_url, address, new Runnable() {
					@Override
					public void run() {
						// Compares by reference, so exactly the clicked address ends with "1" and
						// every other one with "0". For example, [A def "1", B def "0"] becomes [A
						// "0", B "1"] once B is set.
						for (Address other : list) {
							other.setDef(other == address ? "1" : "0");
						}
						tell("2", null);
					}
				});
			}
		});
		convertView.findViewById(R.id.address_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(R.string.deleteAddress_url, address, new Runnable() {
					@Override
					public void run() {
						// The index is looked up when the answer arrives, not when the click
						// happens. Address keeps Object's equals, so indexOf matches by reference;
						// if the address is no longer in the list, the id sent is "-1".
						tell("1", String.valueOf(list.indexOf(address)));
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Posts the address's id to the endpoint and, on the main thread, runs done when the server
	 * answers "1" or tells the failure.
	 */
	private void post(final int url, final Address address, final Runnable done) {
		// The network call runs on the pool, off the main thread; everything that touches views is
		// posted back afterwards.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", con.getString(R.string.platform_id));
				pram.put("business_id", con.getString(R.string.business_id));
				pram.put("uid", uid);
				pram.put("id", address.getId());
				String res = new HttpUtil().doPost(con.getString(R.string.ip).concat(con.getString(url)), pram);
				// A null response skips parsing, and a parse exception is only printed; both leave
				// callback null, which counts as a failure below.
				String callback = null;
				try {
					callback = res == null ? null : Utils.analyCheck(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any answer other than "1" makes the request count as failed.
				final boolean ok = "1".equals(callback);
				// Both the toast and done touch the UI, so they run on the main thread through the
				// list view's queue.
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							done.run();
						} else {
							Toast.makeText(con, R.string.address_do_fial, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Sends Constant.ADDRESS_DEL with the two extras; id is null for a change of default.
	 */
	private void tell(String type, String id) {
		Intent it = new Intent(Constant.ADDRESS_DEL);
		it.putExtra("type", type);
		it.putExtra("id", id);
		con.sendBroadcast(it);
	}
}
