/*
 * Builds each list adapter over rows parsed from small JSON replies and inspects single row views,
 * checking which badges show and that merchant pages accumulate.
 */
package com.renrorio.travel.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows of the goods, information and merchant lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

	static TextView row(BaseAdapter adapter, int position, int id) {
		// Passing null for both convertView and parent makes each call inflate a fresh row.
		return (TextView) adapter.getView(position, null, null).findViewById(id);
	}

	@Test
	public void goodsRowsStrikeTheOriginalPriceOnlyWhenDiscounted() throws Exception {
		// Rows with discount 10.0 or with no discount hide the old price; only the 8.5 row shows
		// it.
		GoodsListAdapter goods = new GoodsListAdapter(Host.app(), Utils.analyGoodsList(
				"{'goods_list':[{'discount':'10.0'},{},{'discount':'8.5','originalPrice':'45.00'}]}"));
		assertEquals(View.GONE, row(goods, 0, R.id.goods_item_oldPrice).getVisibility());
		assertEquals(View.GONE, row(goods, 1, R.id.goods_item_oldPrice).getVisibility());
		TextView old = row(goods, 2, R.id.goods_item_oldPrice);
		assertEquals(View.VISIBLE, old.getVisibility());
		assertEquals("￥45.00", old.getText().toString());
		// Masking the flags tests the strike-through bit alone, whatever other paint flags are
		// set.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Test
	public void informationRowsMarkOnlyNewOnes() throws Exception {
		InformationListAdapter info = new InformationListAdapter(Host.app(),
				Utils.analyInformationList("{'dynamic_list':[{'isnew':'1'},{'isnew':'0'}]}"));
		assertEquals(View.VISIBLE, row(info, 0, R.id.information_item_new).getVisibility());
		assertEquals(View.GONE, row(info, 1, R.id.information_item_new).getVisibility());
	}

	@Test
	public void aNullListIsEmptyAndAnotherPageIsAppended() throws Exception {
		// A null list counts as empty rather than failing.
		assertEquals(0, new GoodsListAdapter(Host.app(), null).getCount());
		assertEquals(0, new InformationListAdapter(Host.app(), null).getCount());
		MerchantListAdapter merchants = new MerchantListAdapter(Host.app(), null);
		merchants.setMoreMerchantInfo(Utils.analyMerchantList("{'enterprise_subbranch_list':[{},{}]}"));
		merchants.setMoreMerchantInfo(Utils.analyMerchantList("{'enterprise_subbranch_list':[{'company':'c'}]}"));
		// Two pages of 2 and 1 merchants add up to 3, and the last appended merchant sits at
		// position 2.
		assertEquals(3, merchants.getCount());
		assertEquals("c", row(merchants, 2, R.id.merchant_item_company).getText().toString());
	}
}
