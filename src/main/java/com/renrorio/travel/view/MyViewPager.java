/*
 * A ViewPager subclass that only forwards its layout constructor, so it pages exactly as the
 * platform ViewPager does.
 */
package com.renrorio.travel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The image pager of the home and detail screens.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
