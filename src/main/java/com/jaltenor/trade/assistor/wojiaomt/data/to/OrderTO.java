/*
 * Order details that can be passed through an Android Parcel. writeToParcel first lets ResTO write
 * its validity flag and enum names, then writes fifteen fields and the nested OrderState. The
 * Parcel constructor reads them back in the same sequence, so a field added on one side must be
 * added at the same position on the other. Equality and hashing use the clz_dataType_orderId key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderTO extends ResTO implements Parcelable {
	public short resultCode;
	public String token;
	public int orderId;
	public int itemPrice;
	public int couponPrice;
	public String orderNo;
	public String orderType;
	public String itemId;
	public String itemTitle;
	public String gameIcon;
	public String createdDate;
	public OrderState orderStatus;
	public String differenceDesc;
	public String arbitrateDesc;
	public String arbitrateResult;
	public String notice;
	/**
	 * sellerGrade through isSeller are neither written to nor read from the parcel, so after
	 * unparceling they hold defaults: 0, false or null.
	 */
	public int sellerGrade;
	public boolean hasCsAdmin;
	public String itemFee;
	public boolean canArbitrate;
	public String completeDate;
	public boolean isSeller;
	
	public OrderTO() {}
	
	@Override
	public boolean equals(Object o) {
		// Orders with the same clz, dataType and orderId are equal; e.g. two objects whose
		// toString both give "A_B_42", even if prices or status differ.
		if (o instanceof OrderTO) {
			return o.toString().equals(this.toString());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+orderId;
	}
	
	public OrderTO(Parcel in) {
		// Must come first, because writeToParcel writes the base fields before anything else.
		super(in);
		// resultCode was written as an int and is narrowed back to short.
		this.resultCode = (short) in.readInt();
		this.token = in.readString();
		this.orderId = in.readInt();
		this.itemPrice = in.readInt();
		this.couponPrice = in.readInt();
		this.orderNo = in.readString();
		this.orderType = in.readString();
		this.itemId = in.readString();
		this.itemTitle = in.readString();
		this.gameIcon = in.readString();
		this.createdDate = in.readString();
		this.differenceDesc = in.readString();
		this.arbitrateDesc = in.readString();
		this.arbitrateResult = in.readString();
		this.notice = in.readString();
		// OrderState is read last with its own class loader, matching the final write below.
		this.orderStatus = in.readParcelable(OrderState.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.resultCode);
		dest.writeString(this.token);
		dest.writeInt(this.orderId);
		dest.writeInt(this.itemPrice);
		dest.writeInt(this.couponPrice);
		dest.writeString(this.orderNo);
		dest.writeString(this.orderType);
		dest.writeString(this.itemId);
		dest.writeString(this.itemTitle);
		dest.writeString(this.gameIcon);
		dest.writeString(this.createdDate);
		dest.writeString(this.differenceDesc);
		dest.writeString(this.arbitrateDesc);
		dest.writeString(this.arbitrateResult);
		dest.writeString(this.notice);
		dest.writeParcelable(this.orderStatus, flags);
	}

	public static final Parcelable.Creator<OrderTO> CREATOR = new Parcelable.Creator<OrderTO>() {
		@Override
		public OrderTO createFromParcel(Parcel source) {
			return new OrderTO(source);
		}

		@Override
		public OrderTO[] newArray(int size) {
			return new OrderTO[size];
		}
	};
}
