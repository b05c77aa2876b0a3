/*
 * Describes one award entry naming up to three cards with their ids, names and counts, plus
 * explanation, status and tip texts; all values are strings.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class AwardCardsItemTO extends ResTO {
	public String awardExplain;

	public String awardLimitCnt;

	public String awardName;

	public String cardExplain;

	public String cardOneCnt;

	public String cardOneId;

	public String cardOneName;

	public String cardThreeCnt;

	public String cardThreeId;

	public String cardThreeName;

	public String cardTwoCnt;

	public String cardTwoId;

	public String cardTwoName;

	public String id;

	public String notice;

	public String status;

	public String tip;

	public String type;

	@Override
	public boolean equals(Object o) {
		// Equality compares the toString key, so two entries with the same awardName are equal
		// even when their cards differ; hashCode matches this.
		return o instanceof AwardCardsItemTO ? (o.toString().equals(toString()))	: false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// A null awardName gives a key ending in "null", which every entry lacking a name shares.
		return clz.name() + "_" + dataType.name() + "_" + awardName;
	}
}
