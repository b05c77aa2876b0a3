/*
 * Base type for every response holder here: a validity flag plus two enum tags that subclasses
 * join into their toString keys. It carries those three values through an Android Parcel.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;

public class ResTO implements Parcelable {

	public boolean isValid;

	public Clz clz;
	public DataType dataType;

	public ResTO() {}
	
	public ResTO(Parcel in) {
		// isValid travels as 1 or 0.
		this.isValid = in.readInt() == 1;
		
		String[] arr = new String[2];
		in.readStringArray(arr);
		// valueOf throws IllegalArgumentException if a parceled name matches no constant.
		clz = Clz.valueOf(arr[0]);
		dataType = DataType.valueOf(arr[1]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.isValid ? 1 : 0);
		// clz and dataType must be non-null here, since name() is called on each.
		dest.writeStringArray(new String[] {this.clz.name(), this.dataType.name()});
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
}
