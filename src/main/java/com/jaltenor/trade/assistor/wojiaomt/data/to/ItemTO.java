/*
 * Holds the full detail of one item listing: prices, stock, seller text, credit and safety points,
 * snapshots, and flags for favourite, stock, ownership and bargaining. Besides the clz_dataType_id
 * key used by equals and hashCode, it passes through Android Parcels. writeToParcel writes the
 * fields in a fixed order, and CREATOR rebuilds them through the Parcel constructor, which must
 * read them back in that same order.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemTO extends ResTO {

	/**
	 * Android uses this to rebuild ItemTO objects and arrays from a Parcel; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ItemTO> CREATOR = new Parcelable.Creator<ItemTO>() {
		@Override
		public ItemTO createFromParcel(Parcel source) {
			return new ItemTO(source);
		}

		@Override
		public ItemTO[] newArray(int size) {
			return new ItemTO[size];
		}
	};

	public boolean canBargain;

	public List<String> icons;

	public long id;

	public int status;

	public int sellStatus;
	
	public boolean isMyGoods;//物品是否属于我
	
	public int snapshotCnt;
	
	public String gameId;
	
	public String gameLogo;
	
	public List<String> viewSnapshots_ori;
	
	public List<String> viewSnapshots_app;

	public boolean isFavor;

	public boolean isOnlineTrade;

	public String price;

	public String expireDate;

	public String rewardPoint;

	public String safePoint;

	public String type;

	public boolean isStock;
	
	public String salerCreditPoint;
	
	public String sallerDesc;
	
	public String sallerDescHTML;
	
	public List<String> snapshots;

	public short resultCode;

	public String stockCnt;

	public String jaltenorDesc;
	
	public String token;
	
	public String title;
	
	public String server;
	
	public String tradeCnt;

	@Override
	public boolean equals(Object o) {
		// Equality compares only the key, so two listings with the same id are equal even if their
		// price or status differ.
		return o instanceof ItemTO ? o.toString().equals(toString()) : false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}

	/**
	 * Reads fields strictly in the order writeToParcel wrote them. Adding or moving a field on one
	 * side without the other shifts every later read and fills the wrong fields.
	 */
	public ItemTO(Parcel in) {
		id = in.readLong();
		// resultCode was written as an int and is narrowed back to short here.
		resultCode = (short) in.readInt();
		token = in.readString();
		gameId = in.readString();
		title = in.readString();
		server = in.readString();
		type = in.readString();
		tradeCnt = in.readString();
		sallerDesc = in.readString();
		jaltenorDesc = in.readString();
		rewardPoint = in.readString();
		expireDate = in.readString();
		price = in.readString();
		salerCreditPoint = in.readString();
		safePoint = in.readString();
		stockCnt = in.readString();
		// Lists come back as ArrayLists, and String's class loader resolves their elements.
		icons = in.readArrayList(String.class.getClassLoader());
		snapshots = in.readArrayList(String.class.getClassLoader());

		// Each flag was written as a single byte, so 1 means true and any other value false.
		isOnlineTrade = in.readByte() == 1 ? true : false;
		isFavor = in.readByte() == 1 ? true : false;
		isStock = in.readByte() == 1 ? true : false;
		isMyGoods = in.readByte() == 1 ? true : false;

		status = in.readInt();
		sellStatus = in.readInt();

		gameLogo = in.readString();

		canBargain = in.readByte() == 1 ? true : false;

		// snapshotCnt sits between canBargain and the view snapshot lists, matching the write
		// side.
		snapshotCnt = in.readInt();
		
		viewSnapshots_ori = in.readArrayList(String.class.getClassLoader());
		viewSnapshots_app = in.readArrayList(String.class.getClassLoader());
		
		sallerDescHTML = in.readString();
	}

	/**
	 * Creates an empty item whose fields are filled one by one.
	 */
	public ItemTO() {
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		// The short resultCode widens to int for writing.
		dest.writeInt(resultCode);
		dest.writeString(token);
		dest.writeString(gameId);
		dest.writeString(title);
		dest.writeString(server);
		dest.writeString(type);
		dest.writeString(tradeCnt);
		dest.writeString(sallerDesc);
		dest.writeString(jaltenorDesc);
		dest.writeString(rewardPoint);
		dest.writeString(expireDate);
		dest.writeString(price);
		dest.writeString(salerCreditPoint);
		dest.writeString(safePoint);
		dest.writeString(stockCnt);

		// writeList stores each list, null included, in the form readArrayList reads back.
		dest.writeList(icons);
		dest.writeList(snapshots);

		// Each boolean is stored as byte 1 or 0 to match the reads.
		dest.writeByte(isOnlineTrade ? (byte) 1 : 0);
		dest.writeByte(isFavor ? (byte) 1 : 0);
		dest.writeByte(isStock ? (byte) 1 : 0);
		dest.writeByte(isMyGoods ? (byte) 1 : 0);

		dest.writeInt(status);
		dest.writeInt(sellStatus);

		dest.writeString(gameLogo);

		dest.writeByte(canBargain ? (byte) 1 : 0);

		dest.writeInt(snapshotCnt);
		
		// The two view snapshot lists and then sallerDescHTML come last, mirroring the end of the
		// Parcel constructor.
		dest.writeList(viewSnapshots_ori);
		dest.writeList(viewSnapshots_app);
		
		dest.writeString(sallerDescHTML);
	}

}
