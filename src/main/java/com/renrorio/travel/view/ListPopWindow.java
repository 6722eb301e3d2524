/*
 * Base of the drop-down menus: the constructor inflates pop_list and fills its ListView with one
 * label per ClassBeans. A tap sends the subclass's choice intent as a broadcast and closes the
 * window; subclasses override label for the row text and choice for the broadcast.
 */
package com.renrorio.travel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.ClassBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of choices under a menu; a tap tells the screens by broadcast and closes it.
 */
abstract class ListPopWindow extends PopupWindow {
	final Context context;
	final List<ClassBeans> list;
	final String type;

	ListPopWindow(Context context, List<ClassBeans> list, String type) {
		// Full width and content height; true makes the window focusable, so it takes touches and
		// the back key.
		super(LayoutInflater.from(context).inflate(R.layout.pop_list, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.list = list;
		this.type = type;
		// Color 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		// label is called here, before a subclass's constructor body runs, so an override must use
		// only the bean it is given.
		List<String> names = new ArrayList<String>();
		for (ClassBeans bean : list) {
			names.add(label(bean));
		}
		ListView listView = (ListView) getContentView().findViewById(R.id.pop_listView);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.pop_list_item, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, since the adapter holds one label per bean in
				// the same order.
				context.sendBroadcast(choice(position));
				dismiss();
			}
		});
	}

	String label(ClassBeans bean) {
		return bean.getName();
	}

	/**
	 * The broadcast that tells the screen the row chosen.
	 */
	abstract android.content.Intent choice(int position);
}
