/*
 * Builds the home screen's game pager: a horizontally scrolling row of game titles above a
 * ViewPager holding one HomePageChildView per game. init picks the games in initLocalData, then
 * initView creates a title and a page for each, and initData wires the adapter and the page
 * listener, so that call order matters. Titles and pages share index positions: a title's view id
 * is its index, and tapping it selects that page. Selecting a page recolors the titles and scrolls
 * the row through Selector.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.CustomGameActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * description：走马灯显示
 */
public class HomePageView extends LinearLayout {

    private Context mContext;
    private View mView;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mTitleLayout;
    private ViewPager mViewPageBody;
    private LinearLayout mTitleAddLayout;
    private ViewPageAdapter mViewAdapter;
    /**
     * Pages in title order; position i holds the page for mArrayData entry i.
     */
    private List<View> mListViews;
    /**
     * Title views only, without dividers, so each index matches a page position.
     */
    private ArrayList<TextView> mTextViews;
    private List<GameListDetialTO> mArrayData;
    /** 字体颜色 */
    private int mFontColor;
    /** 分隔线 */
    private int mDividerColor;
    private final static int NUM = 4;
    /**
     * Extra pixels added to the scroll target in Selector.
     */
    private final static int OFFSET = 2;

    public HomePageView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * The object argument is not kept; this constructor builds the same view as the one-argument
     * constructor.
     */
    public HomePageView(Context context, Object object) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * 初始化数据集合
     */
    private void init() {
        mListViews = new ArrayList<View>();
        mTextViews = new ArrayList<TextView>();
        mArrayData = new ArrayList<GameListDetialTO>();
        mFontColor = mContext.getResources().getColor(R.color.home_view_page_font_color);
        mDividerColor = mContext.getResources().getColor(R.color.home_view_page_divider_color);
        mView = View.inflate(mContext, R.layout.home_page_view, null);
        mHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.home_view_horizontal_scrollview);
        mTitleLayout = (LinearLayout) mView.findViewById(R.id.home_view_title_layout);
        mTitleAddLayout = (LinearLayout) mView.findViewById(R.id.home_view_title_add_layout);        
        mViewPageBody = (ViewPager) mView.findViewById(R.id.home_view_content);
        addView(mView);
        // initLocalData must fill mArrayData before initView builds titles and pages from it.
        initLocalData();
        initView();
        setEvent();
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        if (mArrayData != null) {
            int size = mArrayData.size(); 
            for (int index = 0; index < size; index++) {
                GameListDetialTO itemTo = mArrayData.get(index);
                // The index becomes the view id, which the click handler below uses as the page
                // number.
                TextView tv = getTextView(itemTo.title, index);
                mTextViews.add(tv);
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mViewPageBody.setCurrentItem(v.getId());
                    }
                });
                mTitleLayout.addView(tv);
                // Dividers go only between titles, so n titles get n - 1 dividers.
                if (index != size - 1) {
                    mTitleLayout.addView(getDivider());
                }
                HomePageChildView bodyView = new HomePageChildView(mContext, itemTo);
                // Only the first page loads remotely up front, after any cached data is shown.
                // Other pages load lazily from onPageScrolled.
                if (index == 0 && !bodyView.getInitialization()) {
                    bodyView.initializationData();
                }
                mListViews.add(bodyView);
            }
            initData();
        }
    }

    /**
     * 获取标题文字视图
     * @param text 对应的文字
     * @param id 视图id
     * @return 文字展示对象
     */
    private TextView getTextView(String text, int id) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(mFontColor);
        tv.setHeight((int) getResources().getDimension(R.dimen.home_view_title_h));
        int internalPadding = (int) mContext.getResources().getDimension(R.dimen.home_view_title_padding);
        tv.setPadding(internalPadding, 0, internalPadding, 0);
        tv.setTextSize(20 * JaltenorApp.SCALE_X / JaltenorApp.DENSITY);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setId(id);
        return tv;
    }

    /**
     * 获取divider
     * @return 文字展示对象
     */
    private TextView getDivider() {
        TextView divider = new TextView(mContext);
        divider.setBackgroundColor(mDividerColor);
        divider.setWidth((int)mContext.getResources().getDimension(R.dimen.home_view_divider_width));
        divider.setHeight(((int) getResources().getDimension(R.dimen.home_view_divider_height)));
        divider.setGravity(Gravity.CENTER_VERTICAL);
        return divider;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Highlights the first title before the adapter is set, matching setCurrentItem(0) below.
        Selector(0);
        mViewAdapter = new ViewPageAdapter(mListViews);
        mViewPageBody.setAdapter(mViewAdapter);
        mViewPageBody.setCurrentItem(0);
        mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
    }
    
    /**
     * 头部监听相应处理
     * @param id 选中的位置
     */
    private void Selector(int id) {
        int size = mArrayData.size();
        for (int index = 0; index < size; index++) {
            if (id == index) {
                // The scroll target is the summed widths of the titles before the selected one;
                // for id 2 with titles 120 and 80 wide, it is 120 + 80 + OFFSET = 202.
                int offset = 0;
                int offsetID = id;
                while (offsetID - 1 >= 0) {
                    offsetID = offsetID - 1;
                    offset = offset + mTextViews.get(offsetID).getWidth();
                    
                }
                mTextViews.get(id).setTextColor(Color.WHITE);              
                mHorizontalScrollView.smoothScrollTo(offset + OFFSET, 0);
            } else {
                mTextViews.get(index).setTextColor(mFontColor);
            }
        }
    }
    
    /**
     * 设置事件
     */
    private void setEvent() {
        mTitleAddLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CustomGameActivity.class);
                mContext.startActivity(intent);
            }
        });
    }
    
    /**
     * 初始化本地游戏数据
     */
    private void initLocalData() {
        // When the flag is set, the stored list is used as is, with no filling or duplicate
        // removal.
        boolean flag = GameUtil.getUserChangeDataFlag(mContext);
        List<GameListDetialTO> tmpHistory = null, tmpArray = null;
        if (flag) {
            tmpArray = GameUtil.readHistory(mContext);
            mArrayData = tmpArray;
        } else {
            if (flag == false) {
                tmpArray = new ArrayList<GameListDetialTO>();
            }
            tmpArray.addAll(GameUtil.getLocalGames(mContext));
            // Fills up to four games: local games first, then history, then defaults, each added
            // only while fewer than four distinct games are collected.
            if (tmpArray.size() < 4) {
                tmpHistory = GameUtil.readHistory(mContext);
                if (tmpHistory != null) {
                    tmpArray.addAll(tmpHistory);
                }
            }
            // A LinkedHashSet counts distinct games by GameListDetialTO equality, keeping
            // first-seen order, so local games stay ahead of history and defaults.
            if (new LinkedHashSet<GameListDetialTO>(tmpArray).size() < 4) {
                tmpHistory = GameUtil.getDefaultGame();
                if (tmpHistory != null) {
                    tmpArray.addAll(tmpHistory);
                }
            }
            tmpHistory = new ArrayList<GameListDetialTO>();
            // The deduplicated list in first-seen order; the first four entries become the games
            // shown.
            tmpHistory.addAll(new LinkedHashSet<GameListDetialTO>(tmpArray));
            if (mArrayData.size() == 0) {
    	    	for (int len = 0; len < 4; len ++) {
	                GameListDetialTO to = tmpHistory.get(len);
	                mArrayData.add(to); 
    	    	}
               
                // The four chosen games are written back to history.
                GameUtil.writeHistory(mArrayData, mContext, false);
            }
        }
    }
    
    /**
     * 监听器
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the page position being scrolled from. It triggers the lazy load for pages
            // not yet loaded, and getInitialization stops reloads once the server's content is
            // shown.
            HomePageChildView bodyView = (HomePageChildView)mListViews.get(arg0);
            if (!bodyView.getInitialization()) {
                bodyView.initializationData();        
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Recolors the titles and scrolls the title row so the selected game's title is in
            // view.
            Selector(arg0);
        }
        
    }
}
