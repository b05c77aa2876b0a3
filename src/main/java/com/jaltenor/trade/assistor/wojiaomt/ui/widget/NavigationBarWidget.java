/*
 * Provides a title bar that shows one of two inflated layouts: a home bar (title, search box and
 * divider) or a normal bar (left area, middle title, right area with text or icon, and a prizes
 * icon). Each public style method sets the visibility of both bars and then fills in the normal
 * bar's pieces, so the last style call decides what shows. The listener setters skip null, so a
 * listener attached by an earlier call stays in place. changeHomeStyle slides between the home
 * title and the search box.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.UiUtils;

public class NavigationBarWidget extends RelativeLayout {
	private RelativeLayout mLeftArea;
	private RelativeLayout mRightArea;
	private ImageView mRightImage;
	private TextView mMiddleTitle;
	private TextView mRightTitle;
	private ImageView mIvblueVerticalline;
	private LinearLayout mHomestyleTitleBar ;
	private AutoEditTextView mAutoEditTextView; //search
	private RelativeLayout mNormalStyleTitleBar ;
	private ImageView mPrizes;
	private FrameLayout mFrameLayout;

	/**
	 * Root returned by inflate; because inflation attaches to this widget, it is this widget
	 * itself, so lookups through it search the inflated children.
	 */
	private View view;
	private TextView mHomeTitle;
	private Context mContext;
	private RelativeLayout mRlhomeSearch;



	/**
	 * The only constructor takes an AttributeSet, the form used when the widget is declared in an
	 * XML layout; it keeps the context for later resource and animation loading.
	 */
	public NavigationBarWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initXml();
	}

	/**
	 * Each cast must match the view type declared for that id in navigation_bar, or a
	 * ClassCastException is thrown here.
	 */
	private void initXml() {
		view = View.inflate(mContext, R.layout.navigation_bar, this);
		// The normal bar is reached through two fields: this FrameLayout by NormalStyleTitleBar,
		// whose background setPrizesStyle recolors, and mNormalStyleTitleBar by
		// rlNormalStyleTitleBar, whose visibility the style methods toggle.
		mFrameLayout = (FrameLayout) view.findViewById(R.id.NormalStyleTitleBar);
		mPrizes = (ImageView) view.findViewById(R.id.PrizesLeftArea);
		mLeftArea= (RelativeLayout)view.findViewById(R.id.llNbarLeftArea);
		mRightArea = (RelativeLayout)view.findViewById(R.id.llNbarRightArea);
		mMiddleTitle= (TextView)view.findViewById(R.id.tvNbarMiddle);
		mRightTitle = (TextView)view.findViewById(R.id.tvNbarRightAreaTitle);
		mRightImage = (ImageView)view.findViewById(R.id.ivNbarRightAreaIcon);

		mIvblueVerticalline = (ImageView)view.findViewById(R.id.ivblue_verticalline);

		mHomestyleTitleBar= (LinearLayout)view.findViewById(R.id.llhomestyleTitleBar);
		mNormalStyleTitleBar = (RelativeLayout)view.findViewById(R.id.rlNormalStyleTitleBar);

		mHomeTitle = (TextView)view.findViewById(R.id.tvhometitle);
		mAutoEditTextView = (AutoEditTextView)view.findViewById(R.id.homeAutoTextView);

		mRlhomeSearch = (RelativeLayout)view.findViewById(R.id.rlhomeSearch);

	}


	/**
	 * A null listener is skipped rather than cleared, so a listener set earlier stays on the area;
	 * the right and middle setters behave the same way.
	 */
	private void setLeftAreaOnClickListener(View.OnClickListener leftOnClickListener){
		if(leftOnClickListener != null){
			mLeftArea.setOnClickListener(leftOnClickListener);
		}
	}

	private void setRightAreaOnClickListener(View.OnClickListener rightOnClickListener){
		if(rightOnClickListener != null){
			mRightArea.setOnClickListener(rightOnClickListener);
		}
	}

	public void setMiddleAreaOnClickListener(
			View.OnClickListener middleOnClickListener){
		if(middleOnClickListener != null){
			mMiddleTitle.setOnClickListener(middleOnClickListener);
		}
	}

	public void setMiddleTitleText(String text){
		mMiddleTitle.setText(text);
	}

	public void setRightTitleText(String text){
		mRightTitle.setText(text);
	}

	/**
	 * false maps to GONE, so the hidden area gives up its space; the right and middle helpers do
	 * the same.
	 */
	private void setLeftAreaVisibility(boolean isVisibility){
		int visibility = isVisibility?View.VISIBLE:View.GONE;
		mLeftArea.setVisibility(visibility);
	}

	public void setRightAreaVisibility(boolean isVisibility){
		int visibility = isVisibility?View.VISIBLE:View.GONE;
		mRightArea.setVisibility(visibility);
	}

	public void setMiddleAreaVisibility(boolean isVisibility){
		int visibility = isVisibility?View.VISIBLE:View.GONE;
		mMiddleTitle.setVisibility(visibility);
	}

	/**
	 * Showing the icon always hides the right text, so the right area never shows both;
	 * setRightTextStyle makes the opposite swap.
	 */
	public void setRightImage(int resId){
		mRightImage.setVisibility(View.VISIBLE);
		mRightTitle.setVisibility(View.GONE);
		mRightImage.setImageResource(resId);
	}

	public void setRightAreaBg(int resId){
		mRightArea.setBackgroundResource(resId);
	}

	private void setRightTitleBg(int resId){
		mRightTitle.setBackgroundResource(resId);
	}

	// Normal title bar without right area; the left area is hidden when no listener is given
	public void setCustomStyle(final String middleText,final View.OnClickListener leftListener) {
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		mPrizes.setVisibility(View.GONE);
		// A null listener is then skipped, so a listener from an earlier style call stays attached
		// to the hidden left area.
		setLeftAreaVisibility(leftListener != null);
		setMiddleTitleText(middleText);
		setLeftAreaOnClickListener(leftListener);
		setRightAreaVisibility(false);
	}

	/**
	 * The right side shows text: rightImage becomes the background of the right text, not an icon,
	 * and the icon is hidden. Unlike setCustomStyle, the left area is shown even when leftListener
	 * is null.
	 */
	public void setRightTextStyle(final String middleText,View.OnClickListener leftListener,
			final String rightText,final int rightImage,View.OnClickListener rightListener){
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		setMiddleTitleText(middleText);
		setLeftAreaOnClickListener(leftListener);
		mPrizes.setVisibility(View.GONE);
		setLeftAreaVisibility(true);
		setRightTitleText(rightText);
		mRightTitle.setVisibility(View.VISIBLE);
		mRightImage.setVisibility(View.GONE);
		setRightAreaOnClickListener(rightListener);
		setRightTitleBg(rightImage);
		setRightAreaVisibility(true);
	}

	/**
	 * The right side shows an icon through setRightImage, which also hides the right text; the
	 * left area is shown whatever leftListener is.
	 */
	public void setRightImageStyle(final String middleText,View.OnClickListener leftListener,
			View.OnClickListener rightListener,final int rightImage){
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		setMiddleTitleText(middleText);
		mPrizes.setVisibility(View.GONE);
		setLeftAreaVisibility(true);
		setLeftAreaOnClickListener(leftListener);
		setRightAreaOnClickListener(rightListener);
		setRightImage(rightImage);
		setRightAreaVisibility(true);
	}

	/**
	 * Only swaps which bar is visible and hooks the search container; the home title and search
	 * box keep the state changeHomeStyle last gave them.
	 */
	public void setHomeStyle(View.OnClickListener listener){
		mHomestyleTitleBar.setVisibility(View.VISIBLE);
		mNormalStyleTitleBar.setVisibility(View.GONE);
		if(listener != null){
			mRlhomeSearch.setOnClickListener(listener);
		}
	}

	// Switches the home bar between the title and the search box
	public void  changeHomeStyle(boolean isNormal){
		// Drops any slide still attached from a previous call before new ones are attached.
		mHomeTitle.clearAnimation();
		mAutoEditTextView.clearAnimation();
		// true: the title slides in, the search box slides out and the divider shows. false: the
		// reverse, with the divider made INVISIBLE, so it keeps its space.
		if (isNormal) {
			mHomeTitle.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
			mAutoEditTextView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));			
			mHomeTitle.setVisibility(View.VISIBLE);
			mAutoEditTextView.setVisibility(View.GONE);
			mIvblueVerticalline.setVisibility(View.VISIBLE);
		}else {
			mAutoEditTextView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
			mHomeTitle.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
			mHomeTitle.setVisibility(View.GONE);
			mAutoEditTextView.setVisibility(View.VISIBLE);
			mIvblueVerticalline.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These two update only the text or icon; they leave the visibility of both bars as it is.
	 */
	public void setDynamicSettingTitle(String title){
		setMiddleTitleText(title);
	}

	public void setDynamicSettingRightImage(int rightImage){
		setRightImage(rightImage);
	}

	public void setSwitchNavigateBar(boolean isHide){
		if(isHide){
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Exposes the search box so callers can read or watch its text; this widget attaches no
	 * listener to it.
	 */
	public AutoEditTextView getmAutoEditTextView() {
		return mAutoEditTextView;
	}

	/**
	 * Recolors the normal bar, resizes the middle title and removes its shadow; no other style
	 * method resets these, so later styles on the same widget keep them. The left click goes to
	 * the prizes icon, not the left area.
	 */
	public void setPrizesStyle(final String middleText, View.OnClickListener leftListener) {
		mFrameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.prizes_bar_bg));
		mHomestyleTitleBar.setVisibility(View.GONE);
		mLeftArea.setVisibility(View.GONE);
		mRightArea.setVisibility(View.GONE);
		mPrizes.setVisibility(View.VISIBLE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		mMiddleTitle.setTextSize(UiUtils.getTextSize(mContext, 26));
		mMiddleTitle.setShadowLayer(0,0,0,0);
		if (leftListener != null) {
			mPrizes.setOnClickListener(leftListener);
		}
		setMiddleTitleText(middleText);
		setRightAreaVisibility(false);

	}
}
