/*
 * Writes parsed class lists into GoodsSqliteHelper's goods-class and area caches, then reads them
 * back through a fresh helper on the same app context. This shows that a second write under one
 * name replaces the first, while the other caches are left untouched.
 */
package com.renrorio.travel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrorio.travel.Host;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline caches of the list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCacheHelperTest {

	@Test
	public void aWrittenListReplacesTheLastOneOfItsNameAndReadsBackInOrder() throws Exception {
		GoodsSqliteHelper db = new GoodsSqliteHelper(Host.app());
		assertTrue(db.getGoodsList().isEmpty());
		List<ClassBeans> three = Utils.analygetInforClassList(
				"{'x':[{'id':'1'},{'id':'2','citylist':[{'cityid':'520111','count':'5'}]},{'id':'3'}]}", "x");
		db.addGoodsClass(three);
		db.addArea(three);
		// Rewriting with ids 2 and 3 replaces the three rows: two come back in write order, and
		// the nested city list of id 2 survives.
		db.addGoodsClass(three.subList(1, 3));
		List<ClassBeans> classes = new GoodsSqliteHelper(Host.app()).getGoodsClass();
		assertEquals(2, classes.size());
		assertEquals("3", classes.get(1).getId());
		assertEquals("5", classes.get(0).getCitylist().get(0).getCount());
		// The area cache still holds its own three rows.
		assertEquals(3, db.getArea().size());
		assertTrue(new InformationSqliteHelper(Host.app()).getInformationClass().isEmpty());
	}
}
