/*
 * Labels each row with its name and, when the count is not null, the count in brackets; a tap
 * broadcasts the row's own id and name.
 */
package com.renrorio.travel.view;

import android.content.Context;
import android.content.Intent;

import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.constant.Constant;

import java.util.List;

/**
 * Categories or areas, each with its count when it has one. Type "1" (information classes) is
 * told as Constant.CLASS, the goods menus as Constant.CLASS_GOODS.
 */
public class ClassPopWindow extends ListPopWindow {

	public ClassPopWindow(Context context, List<ClassBeans> list, String type) {
		super(context, list, type);
	}

	@Override
	String label(ClassBeans bean) {
		// E.g. name "Food" with count "12" shows "Food(12)"; a null count shows just "Food".
		return bean.getCount() == null ? bean.getName() : bean.getName() + "(" + bean.getCount() + ")";
	}

	@Override
	Intent choice(int position) {
		// Every type other than "1" goes to CLASS_GOODS.
		Intent intent = new Intent("1".equals(type) ? Constant.CLASS : Constant.CLASS_GOODS);
		intent.putExtra("type", type);
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("name", list.get(position).getName());
		return intent;
	}
}
