/*
 * Shows an account's balance history as two swipeable pages, available and unavailable entries,
 * under a pair of tab headers that also show each balance amount. getMainViewInOnCreateMethod
 * reads the intent extras, then initView builds one ListView per page, each fed by its own loader
 * that starts fetching at once, and setEvent makes the tab labels switch pages. Every page change
 * goes through TabOnPageChangeListener, which slides the cursor image and recolors the tabs
 * through tabAction. onResume picks the starting page from the "tab" extra, and back navigation
 * opens the account overview screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.HistoryAdapter;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.AlipayAddWithDrawView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.BankAddWithDrawView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金明细
 */

public class BalanceHistoryActivity2 extends BaseActivity{
	private ViewPager mViewPageBody;
	private ImageView mBarCursor;
	/**
	 * A quarter of the screen width, set by initImageView; it is the cursor's starting shift and,
	 * doubled, part of the slide step between pages.
	 */
	private int mOffset = 0;// 动画图片偏移量
	/**
	 * Nothing in this class assigns it, so it is 0 when TabOnPageChangeListener computes its step.
	 */
	private int mBmpWidth;// 动画图片宽度
	/**
	 * The page the cursor currently sits under; onPageSelected reads it to pick where the slide
	 * starts, then overwrites it.
	 */
	private int mCurrIndex = 0;// 当前页卡编号
	private List<View> mListViews;
	private ViewPageAdapter mViewAdapter;
	private Context mContext;
	private View mView;
	private TextView mTabAvailable;
	private TextView mTabUnAvailable;
	private TextView mTabAvailableMonery;
	private TextView mTabUnAvailableMonery;
	private BankAddWithDrawView mBankAddWithDrawView;
	private AlipayAddWithDrawView mAlipayAddWithDrawView;
	private TextView mTabBankAddwithDrawBar;
	private TextView mTabAlipayAddwithDrawBar;
	private boolean hasTodayWithdraw;
	private boolean hasWithdraw;
	private String availBalance;
	private String unavailBalance;

	/**
	 * From the "tab" extra, defaulting to true: true opens page 0 (available), false opens page 1
	 * (unavailable).
	 */
	private boolean mtab;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		// The extras are read before initView because initView writes both balances into the tab
		// labels; a missing extra becomes the text "￥null" through string concatenation.
		availBalance =getIntent().getStringExtra("availBalance");
		unavailBalance =getIntent().getStringExtra("unavailBalance");
		mtab=getIntent().getBooleanExtra("tab", true);
		// Must be set before initView, which builds the ListViews and adapters with it.
		mContext = this;
		initView();
		setEvent();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("资金明细",new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// This runs on every resume, so coming back to the screen returns to the page the extra
		// chose, not the last page viewed.
		if(mtab==true){
			mViewPageBody.setCurrentItem(0);
		}
		else if(mtab==false){
			mViewPageBody.setCurrentItem(1);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class TabOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Computed once, when initView constructs the listener after initImageView has set
		 * mOffset. On a 1080 px wide screen, mOffset is 270 and mBmpWidth is 0, so one = 540, half
		 * the screen and one tab's width.
		 */
		int one = mOffset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			// Each case builds a horizontal slide from the cursor's old x, taken from mCurrIndex,
			// to the new page's x. For example, going from page 0 to page 1 slides from 0 to one.
			switch (index) {
				case 0:
					if (mCurrIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (mCurrIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					if (mCurrIndex == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (mCurrIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;

			}
			// Updated before tabAction so the recoloring uses the newly selected page.
			mCurrIndex = index;
			// A TranslateAnimation does not move the view's real layout position, so fill-after
			// keeps the cursor drawn at the end point.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mBarCursor.startAnimation(animation);
			tabAction(mCurrIndex);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example, a 720 px screen gives 720 / 2 / 2 = 180.
		mOffset = screenW / 2 / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// Shifts the cursor drawable by mOffset inside its ImageView, which puts it under page 0.
		matrix.postTranslate(mOffset,0);
		mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mView = View.inflate(getApplicationContext(), R.layout.balance_history_activity2, null);
		mBarCursor = (ImageView) mView.findViewById(R.id.ivBalanceCursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The cursor spans half the screen, one tab's width.
		mBarCursor.getLayoutParams().width = screenW / 2;
		// Must run before the page listener is created at the end of this method, because that
		// listener captures mOffset when it is constructed.
		initImageView();
		mTabAvailable = (TextView) mView.findViewById(R.id.TabAvailableTitleBar);
		mTabUnAvailable = (TextView) mView.findViewById(R.id.TabUnAvailableTitleBar);
		mTabAvailableMonery = (TextView) mView.findViewById(R.id.TabAvailableMonery);
		mTabUnAvailableMonery = (TextView) mView.findViewById(R.id.TabUnAvailableMonery);
		mTabAvailableMonery.setText("￥"+availBalance);
		mTabUnAvailableMonery.setText("￥"+unavailBalance);
		mViewPageBody = (ViewPager) mView.findViewById(R.id.vpBalanceDraw);
		// One set of layout params is shared by both lists.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		ListView mLvAvailable = new ListView(mContext);
		mLvAvailable.setLayoutParams(params);
		int color_translucent = getResources().getColor(R.color.Alltranslucent);
		mLvAvailable.setBackgroundResource(color_translucent);
		mLvAvailable.setCacheColorHint(color_translucent);
		mLvAvailable.setDivider(this.getResources().getDrawable(R.drawable.xuxian));
		mLvAvailable.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		// Each page gets its own loader and adapter. This one is built from the "available"
		// history URI with 0.
		final BaseListLoader<BalanceDetialTO> avaibaseListLoader = new BaseListLoader<BalanceDetialTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getbalanceHistoryUri("available", 0), true);
		final HistoryAdapter avaiadapter = new HistoryAdapter(mContext, avaibaseListLoader, true);
		mLvAvailable.setAdapter(avaiadapter);
		// Loading starts here for both pages, so each page fetches its data before the user ever
		// shows it.
		avaibaseListLoader.startLoadItems();
		ListView mLvUnAvailable = new ListView(mContext);
		mLvUnAvailable.setLayoutParams(params);
		mLvUnAvailable.setBackgroundResource(color_translucent);
		mLvUnAvailable.setCacheColorHint(color_translucent);
		mLvUnAvailable.setDivider(this.getResources().getDrawable(R.drawable.xuxian));
		mLvUnAvailable.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		final BaseListLoader<BalanceDetialTO> unavaibaseListLoader = new BaseListLoader<BalanceDetialTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getbalanceHistoryUri("unavailable", 0), true);
		final HistoryAdapter unavaiadapter = new HistoryAdapter(mContext, unavaibaseListLoader, true);
		mLvUnAvailable.setAdapter(unavaiadapter);
		unavaibaseListLoader.startLoadItems();
		// The order of this list sets the page indexes: 0 is available and 1 is unavailable. These
		// match the indexes in setEvent and the cases in tabAction.
		mListViews = new ArrayList<View>();
		mListViews.add(mLvAvailable);
		mListViews.add(mLvUnAvailable);
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	/**
	 * 设置事件
	 */
	private void setEvent() {
		// The title and the amount label of each tab both jump to the same page.
		mTabAvailable.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabUnAvailable.setOnClickListener(new ScrollTabOnClickListener(1));
		mTabAvailableMonery.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabUnAvailableMonery.setOnClickListener(new ScrollTabOnClickListener(1));
	}

	/**
	 * Holds a fixed page index. Calling setCurrentItem with a different page triggers
	 * onPageSelected, which does the animation and the recoloring.
	 */
	public class ScrollTabOnClickListener implements OnClickListener {
		private int index = 0;

		public ScrollTabOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			mViewPageBody.setCurrentItem(index);
		}
	}
	
	/**
	 * First sets all four labels to their inactive colors, then highlights the chosen tab's title
	 * and amount; any other index leaves every label inactive.
	 */
	private void tabAction(int index){
		resetTabColors();
		switch (index) {
		case 0:
			mTabAvailableAction();
			break;
		case 1:
			mTabUnAvailableAction();
			break;
		default:
			break;
		}
	}
	private void mTabAvailableAction(){
		mTabAvailable.setTextColor(Color.WHITE);
		mTabAvailableMonery.setTextColor(getResources().getColor(R.color.redmonery));
	}
	private void mTabUnAvailableAction(){
		mTabUnAvailable.setTextColor(Color.WHITE);
		mTabUnAvailableMonery.setTextColor(getResources().getColor(R.color.redmonery));
	}
	
	private void resetTabColors(){
		int color = getResources().getColor(R.color.gray_titlebar);
		mTabAvailable.setTextColor(color);
		mTabUnAvailable.setTextColor(color);
		int unavailable = getResources().getColor(R.color.redmonery_unavailable);
		mTabAvailableMonery.setTextColor(unavailable);
		mTabUnAvailableMonery.setTextColor(unavailable);
	}

	@Override
	public void onBackPressed() {
		// Does not call super.onBackPressed, so back starts the overview activity instead of
		// finishing this one.
		Intent intent=new Intent();
		intent.setClass(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}
}
