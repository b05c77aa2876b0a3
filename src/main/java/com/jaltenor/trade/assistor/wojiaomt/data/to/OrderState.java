/*
 * A Parcelable {id, description} value used for order states and, through two empty subclasses,
 * for item status and type. Only the two strings cross a parcel.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {id, description} pair: an order's status, and (as ItemInfoStatusTo and ItemInfoTypeTo) a
 * box or favourite item's status and type. id is a numeric string.
 */
public class OrderState extends ResTO {
	public String id;
	public String description;

	/**
	 * Only id and description cross the parcel, so an unset clz or dataType does not matter here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel: id first, then description.
		dest.writeString(id);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<OrderState> CREATOR = new Parcelable.Creator<OrderState>() {
		@Override
		public OrderState createFromParcel(Parcel source) {
			// This creator always builds a plain OrderState, so a subclass instance that goes
			// through a parcel comes back as OrderState.
			OrderState s = new OrderState();
			s.id = source.readString();
			s.description = source.readString();
			return s;
		}

		@Override
		public OrderState[] newArray(int size) {
			return new OrderState[size];
		}
	};
}
