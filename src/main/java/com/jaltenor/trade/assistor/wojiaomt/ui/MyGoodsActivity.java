/*
 * Shows two swipeable pages, bought goods and sold goods, in a ViewPager under two tab titles with
 * a sliding cursor image. initView sizes the cursor to half the screen, places it, builds both
 * pages and picks the starting page from the "flag" extra. setEvent then lets each title jump to
 * its page. On each page change the listener slides the cursor between two x positions, stores the
 * new index in mCurrIndex, and recolours the titles.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.CommodityBuyView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.CommoditySaleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商品Activity
 * 点击不同的二级导航按钮,实现翻页效果.
 */
public class MyGoodsActivity extends BaseActivity {

    private List<View> mListViews;
    private ImageView mBarCursor;	// 下标
    private TextView mCommodityBuyTitle;	// 购买商品二级导航按钮
    private TextView mCommoditySaleTitle;	// 出售商品二级导航按钮
    private LinearLayout mCommodityBuyView;	// 购买商品主界面
    private LinearLayout mCommoditySaleView;	// 出售商品主界面
    private ViewPager mViewPageBody;	// 主界面实现翻页效果
    private ViewPageAdapter mViewAdapter;	// 翻页控制
    private View mView;
    /**
     * Set to a quarter of the screen width by initImageView, and read when the page-change
     * listener is constructed.
     */
    private int mOffset = 0;		// 偏移量	
    private int mCurrIndex = 0;		// 当前页卡编号
    private int mBmpWidth;	

    @Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod ();
		initView ();
		setEvent ();
		return mView;
	}
	
	@Override
	protected View getMainView() {
		return null;
	}
	
	/**
	 * 注释: 初始化ImageView下标的位置
	 */
	private void initImageView(){
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenW = dm.widthPixels;	
    	// A quarter of the screen width. For example, a 1080 px screen gives 270, which the matrix
    	// applies as the cursor image's starting x shift.
    	mOffset =  (screenW/2) /2 ;
    	Matrix matrix = new Matrix();
    	matrix.postTranslate(mOffset, 0);
    	mBarCursor.setImageMatrix(matrix);
	}
    
    /**
	 * 注释：进行界面加载和初始化。
	 */
	private void initView(){
		mView = View.inflate(getApplicationContext(), R.layout.my_goods_activity, null);
		mBarCursor = (ImageView) mView.findViewById(R.id.my_goods_cursor);
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenW = dm.widthPixels;	
    	LayoutParams layoutParams = mBarCursor.getLayoutParams();
    	// The cursor spans half the screen, the width of one tab.
    	layoutParams.width = screenW/2;
    	initImageView();
    	
    	mCommodityBuyTitle = (TextView) mView.findViewById(R.id.my_goods_buy_commodity);
    	mCommoditySaleTitle = (TextView) mView.findViewById(R.id.my_goods_sale_commodity);
    	mViewPageBody = (ViewPager) mView.findViewById(R.id.my_goods_view_pager);

    	mCommodityBuyView = new CommodityBuyView(this);
    	mCommoditySaleView = new CommoditySaleView(this);

    	mListViews = new ArrayList<View>();
    	mListViews.add(mCommodityBuyView);
    	mListViews.add(mCommoditySaleView);

    	mViewAdapter = new ViewPageAdapter(mListViews);
    	mViewPageBody.setAdapter(mViewAdapter);
    	// The listener is created here, after initImageView, so its field initialisers see the
    	// computed mOffset.
    	mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
    	// The "flag" extra selects the starting page, 0 for bought and 1 for sold, and defaults to
    	// 0.
    	mViewPageBody.setCurrentItem(getIntent().getIntExtra("flag", 0));
	}
	
	/**
	 * 注释：设置二级导航栏购买商品、出售商品的事件监听
	 */
	private void setEvent() {
		mCommodityBuyTitle.setOnClickListener(new ScrollTabOnClickListener(0));
		mCommoditySaleTitle.setOnClickListener(new ScrollTabOnClickListener(1));
	}
	
	/**
	 * 注释：自定义监听器，实现页面切换。
	 */
	public class ScrollTabOnClickListener implements View.OnClickListener {

		/**
		 * Page index passed to setCurrentItem on click. The resulting page change then runs
		 * TabOnPageChangeListener.
		 */
		private int index = 0;
		
		public ScrollTabOnClickListener(int i){
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPageBody.setCurrentItem(index);
		}
		
	}
	
	/**
	 * 注释：滑动页面事件监听器
	 */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

    	/**
    	 * Distance between the two cursor positions, mOffset*2 + mBmpWidth. For example, 270*2 + 0
    	 * = 540 on a 1080 px screen, which is one tab width.
    	 */
    	int one = mOffset * 2 + mBmpWidth;
    	int offset[] = { 0, one };
		@Override
		public void onPageSelected(int arg0) {
			
			// Animates from the old page's x to the new one. offset holds one entry per page, so
			// arg0 must be 0 or 1, and fillAfter keeps the cursor at the end position.
			Animation animation = new TranslateAnimation(offset[mCurrIndex], offset[arg0], 0f, 0f);
    		mCurrIndex = arg0;
    		animation.setFillAfter(true);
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
	 * 注释：当页面切换时,进行二级导航按钮的选中状态
	 * @param index 页面编号，0：购买商品，1：出售商品
	 */
	private void tabAction(int index) {
		// Both titles turn gray first, then the selected one turns white; any other index leaves
		// both gray.
		resetTabColors();
		switch (index) {
		case 0: commodityBuyAction();
			break;
		case 1: commoditySaleAction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注释: 选中购买商品
	 */
	private void commodityBuyAction() {
		mCommodityBuyTitle.setTextColor(Color.WHITE);
	}
	
	/**
	 * 注释：选中出售商品
	 */
	private void commoditySaleAction() {
		mCommoditySaleTitle.setTextColor(Color.WHITE);
	}
	
	/**
	 * 注释：将所有二级导航的文字设置为灰色
	 */
	private void resetTabColors(){
		mCommodityBuyTitle.setTextColor(getResources().getColor(R.color.gray_titlebar));
		mCommoditySaleTitle.setTextColor(getResources().getColor(R.color.gray_titlebar));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity (this);
		getNavigationBarWidget().setCustomStyle("我的商品", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed ();
			}});
	}
	
	@Override
	public void onBackPressed() {
		// Back opens HomeActivity instead of running the default back behaviour.
		Intent intent = new Intent ();
		intent.setClass (MyGoodsActivity.this, HomeActivity.class);
		startActivity (intent);
	}
}
