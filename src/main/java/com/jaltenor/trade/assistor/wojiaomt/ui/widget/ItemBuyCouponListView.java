/*
 * Builds its header, an empty radio group and the quantity row at once, then fills the group when
 * the coupon request answers. State lives in three fields: the list, the chosen coupon and the
 * quantity. setQuantity is the only writer of the quantity and clamps every change, while the
 * getters turn that state into strings. Radio ids are list positions plus one, which is how a
 * checked id finds its coupon.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The item's usable coupons, loaded from the server: one may be chosen and a quantity set with
 * －/＋, from 0 up to the smaller of its validCnt and remainCnt. Choosing a coupon sets 1.
 */
public class ItemBuyCouponListView extends MCLinearLayout {
	/**
	 * Starts as an empty list so getCouponCount works before the server answers; showCoupons
	 * replaces it.
	 */
	private List<CouponListItemTO> mCoupons = new ArrayList<CouponListItemTO>();
	/**
	 * Null until a radio button is checked; the getters rely on mQuantity staying 0 while it is
	 * null.
	 */
	private CouponListItemTO mChosen;
	private int mQuantity;
	private final RadioGroup mGroup;
	private final TextView mNumber;

	public ItemBuyCouponListView(Context context, ItemTO item) {
		super(context);
		addText("可用代金券", 20, Color.BLACK);
		mGroup = new RadioGroup(context);
		mGroup.setPadding(getIntForScalX(15), 0, getIntForScalX(15), 0);
		addView(mGroup);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId − 1 turns the radio id back into the list index. Switching coupons
				// resets the quantity to 1, or to 0 when the coupon allows none.
				mChosen = mCoupons.get(checkedId - 1);
				setQuantity(1);
			}
		});
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(getIntForScalX(15), getIntForScalX(10), 0, 0);
		addView(row);
		row.addView(label("使用数量："));
		row.addView(step("－", -1));
		mNumber = label("0");
		row.addView(mNumber);
		row.addView(step("＋", 1));
		// Loads this item's coupons asynchronously; a null list leaves the group empty, with no
		// notice.
		DetailModelUtil.getData(UriHelper.getCouponListUri(String.valueOf(item.id)), null,
				new AbstractDataCallback<List<CouponListItemTO>>(null, context) {
					@Override
					public void onSuccess(List<CouponListItemTO> coupons) {
						if (coupons != null) {
							showCoupons(coupons);
						}
					}
				});
	}

	private void showCoupons(List<CouponListItemTO> coupons) {
		mCoupons = coupons;
		for (int i = 0; i < coupons.size(); i++) {
			CouponListItemTO c = coupons.get(i);
			RadioButton button = new RadioButton(context);
			// ids from 1, as -1 means none
			button.setId(i + 1);
			button.setTextColor(Color.BLACK);
			// The label shows the count from max(c), so it matches the cap that setQuantity
			// applies.
			button.setText(c.title + "  ￥" + c.price + "  可用" + max(c) + "张"
					+ (TextUtils.isNotEmpty(c.validDate) ? "  有效期至" + c.validDate : "")
					+ (TextUtils.isNotEmpty(c.notice) ? "\n" + c.notice : ""));
			mGroup.addView(button);
		}
		// An empty list gets a text in place of buttons; the text is not a radio button, so
		// nothing can be checked.
		if (coupons.isEmpty()) {
			mGroup.addView(label("暂无可用代金券"));
		}
	}

	private TextView label(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// Same scaling rule as MCLinearLayout.addText: 20 units become 20 sp when scalX equals
		// density.
		tv.setTextSize(20 * scalX / density);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setMinWidth(getIntForScalX(50));
		return tv;
	}

	private TextView step(String text, final int delta) {
		TextView tv = label(text);
		tv.setBackgroundResource(R.drawable.textview_border);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setQuantity(mQuantity + delta);
			}
		});
		return tv;
	}

	private void setQuantity(int quantity) {
		// Clamped to the range from 0 to max(mChosen). With validCnt 5 and remainCnt 3, ＋ at 3
		// stays 3 and － at 0 stays 0; with no coupon chosen the cap is 0.
		mQuantity = Math.max(0, Math.min(quantity, mChosen == null ? 0 : max(mChosen)));
		mNumber.setText(String.valueOf(mQuantity));
	}

	private static int max(CouponListItemTO c) {
		return Math.min(toInt(c.validCnt), toInt(c.remainCnt));
	}

	/**
	 * Missing or non-numeric counts become 0, so such a coupon cannot be used at all.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The chosen coupon's id, "" while no coupon is used. */
	public String getCouponId() {
		// mQuantity > 0 only after a coupon was chosen, so mChosen is not null here.
		return mQuantity > 0 ? String.valueOf(mChosen.id) : "";
	}

	/** The chosen coupon's price, "" while no coupon is used. */
	public String getPrice() {
		return mQuantity > 0 ? mChosen.price : "";
	}

	/** Never null: "0" when no coupon is used. */
	public String getCouponQuantity() {
		return String.valueOf(mQuantity);
	}

	/** How many coupons are offered. */
	public String getCouponCount() {
		return String.valueOf(mCoupons.size());
	}
}
