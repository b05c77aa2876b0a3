/*
 * Lets a member change or add a payment password. The intent's "hasPayPwd" flag picks the layout.
 * When it is true, a two-tab ViewPager holds an old-password page and a secure-phone page. Both
 * the tab clicks and swipes end in onPageSelected, which slides a cursor bar under the tabs and
 * recolours the tab titles. When it is false, only the phone page is shown and no tab code runs.
 * Back always opens MemberInfoActivity.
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
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MemberPayPwdOldPwdView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MemberPayPwdPhoneView;

import java.util.ArrayList;
import java.util.List;

public class MemberPayPwdModifyActivity extends BaseActivity {
   
	private List<View> mListViews;
	private View mView;
	private ImageView mBarCursor;
	private TextView mTabMemberModifyOldPwBar;//旧密码修改
	private TextView mTabMemberModifyPhoneBar;//密保手机
	private ViewPager mViewPageBody;
	private ViewPageAdapter mViewAdapter;
	private Context mContext;
	/**
	 * Horizontal start of the cursor image, set by initImageView to a quarter of the screen width;
	 * the page listener reads it once, when it is constructed.
	 */
	private int mOffset = 0;
	/**
	 * Page shown before the current selection; onPageSelected reads it to pick where the slide
	 * animation starts, then overwrites it.
	 */
	private int mCurrIndex = 0;
	/**
	 * Added into the per-tab step; nothing in this class assigns it, so it stays 0 and the step is
	 * just two offsets.
	 */
	private int mBmpWidth;
	/**
	 * Read again in onResume to pick the title, so it must be set before the first onResume.
	 */
	private boolean hasPayPwd;
	private MemberPayPwdOldPwdView mMemberPayPwdOldPwdView;
	private MemberPayPwdPhoneView mMemberPayPwdPhoneView;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		hasPayPwd = this.getIntent().getBooleanExtra("hasPayPwd", false);
		if(hasPayPwd){  //已设置支付密码
			mView = View.inflate(getApplicationContext(), R.layout.member_paypwd_modify_activity, null);
	        initView();
	        setEvent();
	        return mView;
		} else {
			// Without a payment password the phone page is the whole screen, so initView and
			// setEvent never run and the tab, cursor and pager fields stay null.
			mMemberPayPwdPhoneView = new MemberPayPwdPhoneView(mContext, this.getIntent().getStringExtra("safeNum"));
			return mMemberPayPwdPhoneView;
		}
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		String titleName = hasPayPwd ? "修改支付密码" : "添加支付密码";
		getNavigationBarWidget().setCustomStyle(titleName, new OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberPayPwdModifyActivity.this.onBackPressed();
			}
		});
	}
	

	private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // For example, a 1080 px wide screen gives a 540 px cursor (see initView) and mOffset =
        // 270.
        mOffset = (screenW / 2) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initView() {
        mBarCursor = (ImageView)mView.findViewById(R.id.ivMemberModifyCursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Each of the two tabs takes half the screen, so the cursor is sized to match one tab.
        mBarCursor.getLayoutParams().width = screenW / 2;
        initImageView();

        mTabMemberModifyOldPwBar = (TextView)this.mView.findViewById(R.id.TabMemberModifyOldPwBar);
        mTabMemberModifyPhoneBar = (TextView)this.mView.findViewById(R.id.TabMemberModifyPhoneBar);
        mViewPageBody = (ViewPager)mView.findViewById(R.id.vpMemberModifyWithDraw);
        mMemberPayPwdOldPwdView = new MemberPayPwdOldPwdView(mContext);
        mMemberPayPwdPhoneView = new MemberPayPwdPhoneView(mContext, this.getIntent().getStringExtra("safeNum"));
        mListViews = new ArrayList<View>();
        mListViews.add(mMemberPayPwdOldPwdView);
        mListViews.add(mMemberPayPwdPhoneView);

        mViewAdapter = new ViewPageAdapter(mListViews);
        mViewPageBody.setAdapter(mViewAdapter);
        // The listener is built here, after initImageView, because its step fields copy mOffset
        // when constructed; building it earlier would freeze the step at 0.
        mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
    }

	private void setEvent() {
		mTabMemberModifyOldPwBar.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabMemberModifyPhoneBar.setOnClickListener(new ScrollTabOnClickListener(1));
	}
	
	public class TabOnPageChangeListener implements OnPageChangeListener {
        /**
         * With mOffset 270 and mBmpWidth 0, one = 540 px, the width of one tab, so sliding by it
         * moves the cursor from the first tab to the second.
         */
        int one = mOffset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        int three = one * 3;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if(mCurrIndex == 1){
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }else if (mCurrIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (mCurrIndex == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (mCurrIndex == 2) {
                        animation = new TranslateAnimation(two,one,0,0);
                    }
                    break;
            }
            // Updated before tabAction so that tabAction and the next selection both see the new
            // page.
            mCurrIndex = arg0;
            // Without fill-after the cursor would jump back to tab 0 once the 300 ms slide ends,
            // because the animation does not move the view itself.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            mBarCursor.startAnimation(animation);
            tabAction(mCurrIndex);
        }
    }

	/**
	 * Both titles are first reset to the gray title-bar colour, then only the selected one is
	 * turned white, so exactly one tab is highlighted.
	 */
	private void tabAction(int arg0) {
        resetTabColors();
        switch (arg0) {
            case 0:
                oldPwdTabAction();
                break;
            case 1:
                phoneTabAction();
                break;
        }
    }

    private void phoneTabAction() {
        mTabMemberModifyPhoneBar.setTextColor(Color.WHITE);
    }

    private void oldPwdTabAction() {
    	mTabMemberModifyOldPwBar.setTextColor(Color.WHITE);
    }
	
    private void resetTabColors() {
    	int t = getResources().getColor(R.color.gray_titlebar);
    	mTabMemberModifyPhoneBar.setTextColor(t);
    	mTabMemberModifyOldPwBar.setTextColor(t);
    }

	public class ScrollTabOnClickListener implements OnClickListener {
		private int index = 0;

		public ScrollTabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// A click only changes the pager page; the cursor animation and the colours then come
			// from TabOnPageChangeListener, the same as for a swipe.
			mViewPageBody.setCurrentItem(index);
		}

	}

	@Override
	public void onBackPressed() {
		// Starts MemberInfoActivity instead of calling the default back handling, so back always
		// lands on the member info screen.
		Intent intent = new Intent();
		intent.setClass(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}

}
