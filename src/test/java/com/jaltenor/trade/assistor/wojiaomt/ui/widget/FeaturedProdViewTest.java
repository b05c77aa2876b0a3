/*
 * Builds a FeaturedProdView with the application context and checks that, before any items are
 * given to it, its list reports zero rows.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommended items' list. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedProdViewTest extends AppTestSupport {

	@Test
	public void withoutAnItemItListsNothing() throws Exception {
		FeaturedProdView view = new FeaturedProdView(app);
		assertEquals(0, ((ListView) view.findViewById(R.id.featured_prod_view_listview)).getCount());
	}
}
