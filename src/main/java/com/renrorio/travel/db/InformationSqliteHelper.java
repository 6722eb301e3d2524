/*
 * Keeps the information list and its classes in information.db, each under its own name in
 * ListCacheHelper's single table; adding replaces only the list of that name, and reading gives an
 * empty list before the first save.
 */
package com.renrorio.travel.db;

import android.content.Context;

import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.InformationBean;

import java.util.List;

/**
 * The information tab's list and classes last loaded online.
 */
public class InformationSqliteHelper extends ListCacheHelper {

	public InformationSqliteHelper(Context context) {
		super(context, "information.db");
	}

	public void addInformationList(List<InformationBean> list) {
		put("informationList", list);
	}

	public List<InformationBean> getInformationList() {
		return get("informationList", InformationBean.class);
	}

	public void addInformationClass(List<ClassBeans> list) {
		put("informationClass", list);
	}

	public List<ClassBeans> getInformationClass() {
		return get("informationClass", ClassBeans.class);
	}
}
