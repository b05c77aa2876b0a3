/*
 * One message entry that can travel through an Android Parcel. The Parcel constructor reads six
 * fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances from that
 * stream. Equality and hashing rest on the toString key built from clz, dataType and id.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageItemTO extends ResTO implements Parcelable{
	public long id;
	public short resultCode;
	public String token;
	public String content;
	public String createdDate;
	public short isRead;//1已读，本地记录标志，0为没有标志，默认则为未读
	
	/**
	 * UI selection flag; it is not written to the parcel and plays no part in equality.
	 */
	public boolean isSelected = false;
	
	public MessageItemTO() {}
	
	@SuppressWarnings("deprecation")
	public MessageItemTO(Parcel in) {
		this.id = in.readLong();
		// resultCode and isRead are written as ints and narrowed back to short when read.
		this.resultCode = (short) in.readInt();
		this.token = in.readString();
		this.content = in.readString();
		this.createdDate = in.readString();
		this.isRead = (short)in.readInt();
	}
	
	@Override
	public boolean equals(Object o) {
		// Items are equal when clz, dataType and id match, whatever their content or read state;
		// e.g. two items whose toString both give "A_B_7" are equal.
		if (o instanceof MessageItemTO) {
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
		return clz.name() + "_" + dataType.name() +"_"+ id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these six fields are written, and the inherited fields are not, so this order must
		// match the Parcel constructor field for field.
		dest.writeLong(this.id);
		dest.writeInt(this.resultCode);
		dest.writeString(this.token);
		dest.writeString(this.content);
		dest.writeString(this.createdDate);
		dest.writeInt(this.isRead);
	}

	public static final Parcelable.Creator<MessageItemTO> CREATOR = new Parcelable.Creator<MessageItemTO>() {
		@Override
		public MessageItemTO createFromParcel(Parcel source) {
			return new MessageItemTO(source);
		}

		@Override
		public MessageItemTO[] newArray(int size) {
			return new MessageItemTO[size];
		}
	};
}
