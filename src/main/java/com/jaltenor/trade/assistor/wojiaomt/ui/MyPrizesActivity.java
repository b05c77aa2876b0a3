/*
 * Shows the user's list of won prizes, which a BaseListLoader reads from the my-award URI and
 * MyPrizesAdapter displays in a ListView. When the list is empty, the ListView's empty view offers
 * buttons that lead to the scratch screen and the redeem screen. getMainViewInOnCreateMethod
 * builds the layout and creates the handler before initData, so the adapter receives the handler.
 * setEvent then attaches the item click listener to the adapter. A message with what 1 sent to the
 * handler shows the first loaded item's tip in the prompt bar, and onResume starts loading on the
 * first resume and refreshes on later ones.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.MyPrizesAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.List;

public class MyPrizesActivity extends BaseActivity {
    private Context mContext;
    private View mView;
    private ListView mListView;
    private LinearLayout mPormptLayout;
    private Handler mHandler;
    /**
     * True until the first onResume, where it chooses an initial load over a refresh.
     */
    private boolean mFirstCreateFlag = true;
    private BaseListLoader<AwardCardsItemTO> mBaseListLoader;
    private MyPrizesAdapter mAdapter;
    private RelativeLayout mNoDataLayout;
    private TextView mPrizesDuijiangBtn;
    private TextView mPrizesScratchBtn;
    private TextView mPormptTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // bottomNavigationBar comes from BaseActivity and is hidden on this screen.
        bottomNavigationBar.setVisibility(View.GONE);
    }

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();

        // Assigned here as well as in onCreate because initData and setEvent run from this method
        // and both use mContext.
        mContext = this;
        mView = View.inflate(getApplicationContext(), R.layout.my_prizes_activity, null);

        mListView = (ListView) mView.findViewById(R.id.redeem_prizes_listview);

        mPormptLayout = (LinearLayout) mView.findViewById(R.id.redeem_prizes_pormpt_layout);
        mPormptTitle = (TextView) mView.findViewById(R.id.prizes_prompt_title);

        mPrizesScratchBtn = (TextView) mView.findViewById(R.id.tv_item_no_data_btn1);
        mPrizesDuijiangBtn = (TextView) mView.findViewById(R.id.tv_item_no_data_btn2);
        mNoDataLayout = (RelativeLayout) mView.findViewById(R.id.tv_item_no_data_layout);

        // Order matters: the handler must exist before initData gives it to the adapter, and the
        // adapter must exist before setEvent registers its listener on it.
        initHandler();

        initData();

        setEvent();

        return mView;
    }

    private void initData() {

        // The loader owns the prize list; the adapter, the click listener and the handler all read
        // from this same instance.
        mBaseListLoader = new BaseListLoader<AwardCardsItemTO>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getListMyAwardUri(), true);

        mAdapter = new MyPrizesAdapter(mContext, mBaseListLoader);
        mAdapter.setHandler(mHandler);

        mListView.setAdapter(mAdapter);

        mPrizesScratchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, ChineseNewYearActivity.class);

                mContext.startActivity(intent);
            }
        });

        mPrizesDuijiangBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, RedeemPrizesActivity.class);

                mContext.startActivity(intent);
            }
        });

        // With no items, the ListView shows the no-data layout holding the two buttons instead of
        // the list.
        mListView.setEmptyView(mNoDataLayout);
    }

    private void setEvent() {

        mAdapter.setOnclickListenr(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog text starts as a fixed notice and is replaced by the first loaded
                // item's notice when the list is non-empty; notices of later items are never used.
                List<AwardCardsItemTO> datas = mBaseListLoader.getData();
                String notice = "请于2月9日-2月13日每天9:00-17:00\n"
                        + "联系手游交易助手 “客服阿青”兑奖\n"
                        + "(QQ:100000001)";
                if (datas != null && datas.size() > 0) {
                    notice = datas.get(0).notice;
                }
                showDialog(notice);
            }
        });
    }

    private void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 1:
                        
                        // Reveals the prompt bar only when at least one item has loaded; otherwise
                        // the bar keeps its layout visibility.
                        if (mBaseListLoader != null) {
                            List<AwardCardsItemTO> datas = mBaseListLoader.getData();
                            if (datas != null && datas.size() > 0) {
                                mPormptTitle.setText(datas.get(0).tip);
                                mPormptLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void showDialog(String notice) {

        RedeemPrizesDialogLayout info = new RedeemPrizesDialogLayout(mContext);
        // The notice passes through ToDBC before display, and the dialog's confirm button is
        // hidden.
        info.setContentInfo(TextUtils.ToDBC(notice));
        info.setConfirmVisibility(View.GONE);
        info.setTitle("兑换方式");

        DialogHelper.showRedeemPrizesDialog(info, null, null);
    }

    @Override
    protected View getMainView() {
        // The content view comes from getMainViewInOnCreateMethod instead.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        setNavigationBarStyle();

        // The first resume calls startLoadItems; every later resume, for example returning from
        // RedeemPrizesActivity, calls refresh so the list picks up changes.
        if (mFirstCreateFlag) {
            mBaseListLoader.startLoadItems();
        } else {
            mBaseListLoader.refresh();
        }
        mFirstCreateFlag = false;
    }

    @Override
    public void onBackPressed() {

        // The boolean extra "flag", false when absent, makes leaving this screen open
        // ChineseNewYearActivity; the activity finishes in both cases.
        Boolean flag = getIntent().getBooleanExtra("flag", false);
        if (flag) {
            Intent intent = new Intent(mContext, ChineseNewYearActivity.class);
            this.startActivity(intent);
        }
        this.finish();
    }

    /** 设置NavigationBar的标题和监听事件 */
    private void setNavigationBarStyle() {

        // The bar's back button goes through onBackPressed, so it follows the same flag handling
        // as the system back key.
        getNavigationBarWidget().setPrizesStyle("我的奖品", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

}
