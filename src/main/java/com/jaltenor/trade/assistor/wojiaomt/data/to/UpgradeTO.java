/*
 * Upgrade information: download link, force flag, notes and version. Hashing keys on clz, dataType
 * and versionCode.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class UpgradeTO extends ResTO {
	public String upgradeUrl;
	public short isForceUpgrade;
	public String info;
	public String versionName;
	public int versionCode;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+versionCode;
	}
	
	

}
