/*
 * Extends the confirm box with two SeekBars whose progress is minutes since midnight, from 0 to
 * 1439. Every progress change rewrites the title through onStopTrackingTouch. Nothing is saved
 * here: the caller reads getStartProgress and getEndProgress, and the defaults apply only when no
 * value is stored.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

/**
 * Quiet-hours picker: two bars for the start and the end, each in minutes of the day, starting
 * from the saved values (23:00 and 8:00 by default). The title reads e.g. "今日23:00--次日8:00".
 */
public class TimeAreaDialog extends ConfirmCancaelLayout implements SeekBar.OnSeekBarChangeListener {
	private final SeekBar start;
	private final SeekBar end;

	public TimeAreaDialog(Context context) {
		super(context);
		notice.setText("静音时间段（开始 / 结束）");
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		start = addBar(pu.getInt("SILINCE_STARTTIME", 23 * 60));
		end = addBar(pu.getInt("SILINCE_ENDTIME", 8 * 60));
		// The bars were appended after the buttons, so removing and re-adding btnLayout puts the
		// buttons back at the bottom.
		removeView(btnLayout);
		addView(btnLayout);
		// Sets the title for the initial values; the bar argument is not used, so null works.
		onStopTrackingTouch(null);
	}

	private SeekBar addBar(int minutes) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(24 * 60 - 1);
		bar.setProgress(minutes);
		bar.setOnSeekBarChangeListener(this);
		addView(bar, new LinearLayout.LayoutParams(getIntForScalX(300), LayoutParams.WRAP_CONTENT));
		return bar;
	}

	public int getStartProgress() {
		return start.getProgress();
	}

	public int getEndProgress() {
		return end.getProgress();
	}

	public String getTitleText() {
		return title.getText().toString();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		onStopTrackingTouch(bar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	/** Rewrites the title; an end not after the start falls on the next day. */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		int s = start.getProgress(), e = end.getProgress();
		// Example: s = 1380 and e = 480 give 今日23:00--次日8:00. Equal values also read as 次日, which
		// makes a full day.
		title.setText(String.format("今日%d:%02d--%s%d:%02d", s / 60, s % 60, e > s ? "今日" : "次日", e / 60, e % 60));
	}
}
