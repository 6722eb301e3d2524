/*
 * Shows the ClassBeans names as they are and, on a tap, broadcasts Constant.CHOICE with the type,
 * the row index as id and the row's name.
 */
package com.renrorio.travel.view;

import android.content.Context;
import android.content.Intent;

import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.constant.Constant;

import java.util.List;

/**
 * Fixed choices; told as Constant.CHOICE with the row index as id.
 */
public class ChoicePopWindow extends ListPopWindow {

	public ChoicePopWindow(Context context, List<ClassBeans> list, String type) {
		super(context, list, type);
	}

	@Override
	Intent choice(int position) {
		Intent intent = new Intent(Constant.CHOICE);
		intent.putExtra("type", type);
		// The id is the int position, not the bean's id, so receivers must read it as an int
		// extra.
		intent.putExtra("id", position);
		intent.putExtra("name", list.get(position).getName());
		return intent;
	}
}
