/*
 * Shows one order's details, fetched with the order id from the intent, and builds status panels
 * from the order status, the order type and whether the user is the seller. Panels that offer
 * customer service run chatIM, which fetches the service staff list and reports through mHandler.
 * No staff gives a toast, one staff member starts an automatic session, and several open the right
 * sliding menu where OrderImView lets the user choose. The automatic path waits for an IM count
 * change or a short timer, then actionIM opens an existing session or asks the server via choiceIM
 * to assign the single staff member. onCreate wraps the base parent view in a SlidingMenu whose
 * right menu is OrderImView, and mOrderTO and mCSListTO carry state between these steps.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.FeaturedProdView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InspectionView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderExamineView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderImView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderStockingView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderTopView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.OrderTrusteeshipView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.UiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 单个订单界面
 * 
 */
public class OrderActivity extends BaseActivity {
    private Context mContext;

    private ScrollView mScrollView;
    private LinearLayout mOrderTopLayout;
    private LinearLayout mOrderStateLayout;
    private LinearLayout mFeatureProdLayout;
    private String mTitle;
    private String mOrderId;
    private OrderTO mOrderTO;
    private DGLoading mEmptyViewNotice;

    /**
     * Latest staff list from chatIM; actionIM and toggleRightMenu read it, and both are reached
     * only after a non-null list was stored.
     */
    private CSListTO mCSListTO;
    private Handler mHandler;
    /**
     * Message codes for mHandler: FLAG_FAILURE for no staff or an error, FLAG_SUCCESS_AUTOMATI for
     * exactly one staff member, FLAG_SUCCESS_MANUAL for several.
     */
    private final static int FLAG_FAILURE = 0;

    /**
     * Toast text for the failure and no-staff cases; starts as a default busy message set in
     * onCreate and is replaced by any usable csStatusInfo from the server.
     */
    private String mCsStatusInfo;

    private final static int FLAG_SUCCESS_AUTOMATI = 1;
    private final static int FLAG_SUCCESS_MANUAL = 2;
    /** 侧滑菜单 */
    private SlidingMenu mSlidingMenuContainer;// 侧滑菜单
    /**
     * Used twice: converted by UiUtils.getInt for the IM view's left padding, and passed
     * unconverted to setRightMenuWidth.
     */
    private static final int offertRightWidth = 260;// 侧滑菜单右边宽度
    private OrderImView mOrderIMView;

    /** 注册监听 */
    NewMsgSettings.NewMsgListener listener = new NewMsgSettings.NewMsgListener() {
        @Override
        public void onMsgCntChange(int newCnt) {
        }

        @Override
        public void onImCntChange(int newCnt) {

            actionIM();
        }
    };

    // 检测是否有新的IM消息
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            actionIM();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mCsStatusInfo = "当前客服全忙，请稍候再试";
        mSlidingMenuContainer = new SlidingMenu(this);

        mOrderIMView = new OrderImView(mContext, mSlidingMenuContainer, mOrderId, mOrderTO);
        mOrderIMView.setPadding(UiUtils.getInt(this, offertRightWidth), 0, 0, 0);

        mSlidingMenuContainer.setRightMenu(mOrderIMView);
        // The base parent view is removed from the activity layout and reinserted as the
        // SlidingMenu content, so the page can slide aside to reveal OrderImView.
        getActivityLayout().removeView(getParentView());
        mSlidingMenuContainer.setContentView(getParentView());
        getActivityLayout().addView(mSlidingMenuContainer);
        mSlidingMenuContainer.setRightMenuWidth(offertRightWidth);
        mSlidingMenuContainer.getContentView().setMoveListener(null);
        // Both menus are disabled here, so the right menu opens only through toggleRightMenu.
        mSlidingMenuContainer.setLeftMenuEnable(false);
        mSlidingMenuContainer.setRightMenuEnable(false);

    }

    /** 设置各种View的 */
    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();

        mContext = this;
        mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.order_activity,
                null);
        mOrderTopLayout = (LinearLayout) mScrollView.findViewById(R.id.order_info_top_layout);
        // The top layout is hidden and nothing in this class shows it again; status panels go into
        // mOrderStateLayout instead.
        mOrderTopLayout.setVisibility(View.GONE);
        mOrderStateLayout = (LinearLayout) mScrollView.findViewById(R.id.order_info_state_layout);
        mFeatureProdLayout = (LinearLayout) mScrollView.findViewById(R.id.featured_prodView_layout);

        Intent intent = getIntent();
        // This order id goes into all three request URIs: the order itself, the staff list and the
        // staff choice.
        mOrderId = intent.getStringExtra("KEY_ITEM_TO_ORDER_ID");

        initDGLoading();
        initOrder();
        // The handler is only used by chatIM callbacks, which start from later user taps, so
        // creating it after initOrder is enough.
        initHandler();

        return mScrollView;
    }

    private void initDGLoading() {

        mEmptyViewNotice = (DGLoading) mScrollView.findViewById(R.id.order_info_empty);
        // The DGLoading is prepared with its error item, and its retry button runs initOrder
        // again.
        mEmptyViewNotice.showLoadedErrorItem();
        mEmptyViewNotice.setRetryOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initOrder();
            }
        });
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case FLAG_SUCCESS_AUTOMATI: // 自动会话
                        automaticAction();

                        break;

                    case FLAG_FAILURE: // 没有可在线客服

                        hideLoading();
                        Toast.makeText(mContext, mCsStatusInfo, Toast.LENGTH_SHORT).show();
                        break;

                    case FLAG_SUCCESS_MANUAL: // 手动会话

                        toggleRightMenu();
                        break;

                    default:
                        break;
                }

            }
        };
    }

    private void initOrder() {
        DetailModel<OrderTO> detail = new DetailModel<OrderTO>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getOrderUri(mOrderId), JaltenorApp.get().getApiContext(), null);

        // On a non-null result with resultCode 200 the order is stored, the panels are built and
        // the IM view receives the order; other codes show a failure toast, and a null result does
        // nothing.
        DetailModelUtil.getData(detail, new AbstractDataCallback<OrderTO>(null, mContext) {
            @Override
            public void onSuccess(OrderTO t) {
                if (t != null) {

                    if (t.resultCode == 200) {

                        mOrderTO = t;
                        initView();

                        if (mOrderIMView != null) {

                            mOrderIMView.setDate(mOrderTO);
                        }

                    } else {

                        Toast.makeText(mContext, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /** 几个黄色框区域 */
    private void initView() {
        mTitle = "订单详情";

        if (mOrderTO == null) {

            mEmptyViewNotice.setVisibility(View.VISIBLE);

        } else {

            mEmptyViewNotice.setVisibility(View.GONE);
            // 设置订单状态的描述
            mTitle = mOrderTO.orderStatus.description;
            getNavigationBarWidget().setDynamicSettingTitle(mTitle);
            dynamicInitTopView();

            // The status id must be a numeric string, or parseInt throws NumberFormatException.
            final int status = Integer.parseInt(mOrderTO.orderStatus.id);
            final String orderType = mOrderTO.orderType;
            boolean isSeller = mOrderTO.isSeller;// 是否卖家

            // 买家显示特色商品
            if (!isSeller) {

                dynamicInitFeatureProdView();
            }

            // Because && binds tighter than ||, this reads as (buyer and type ending in "2") or
            // any type ending in "3". For example, a seller with type "13" gets the stocking
            // panel, while a seller with type "12" falls through to the status switch.
            if (!isSeller && orderType.endsWith("2") || orderType.endsWith("3")) {

                dynamicInitOrderStockingView();
            } else {

                // 按订单状态显示
                switch (status) {
                    case 1:
                        dynamicInitOrderStockingView();
                        break;
                    case 2:

                        if (isSeller) {

                            dynamincInitInspectionView();
                        } else {

                            dynamicInitOrderingView();
                        }
                        break;
                    case 3:

                        if (isSeller) { // 卖家

                            dynamincInitInspectionView();
                        } else {// 买家

                            dynamicInitOrderingView();
                        }
                        break;
                    case 4:
                        dynamicInitOrderingView();
                        break;
                    case 5:
                        dynamicInitOrderingView();
                        break;
                    case 6:

                        dynamicInitOrderStockingView();
                        break;
                    case 7:

                        dynamicInitOrderStockingView();
                        break;
                    case 8:
                        dynamicInitOrderingView();
                        break;
                    case 9: // 游戏币托管
                        dynamincInitOrderTrusteeshipView();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /** 第一小部分，描述订单状态，动态显示部分 */
    private void dynamicInitTopView() {

        OrderTopView view = new OrderTopView(mContext, mOrderTO);
        // Each call appends a new view to the state layout, and nothing here removes earlier ones.
        mOrderStateLayout.addView(view);
    }

    /** 第二小部分，描述订单状态下面提示用户如何操作，有联系客服按钮 */

    private void dynamicInitOrderStockingView() {

        // The stocking panel runs this runnable to start the customer-service flow.
        Runnable chatRunnable = new Runnable() {

            @Override
            public void run() {

                chatIM();
            }
        };

        OrderStockingView view = new OrderStockingView(mContext, mOrderTO, chatRunnable);
        mOrderStateLayout.addView(view);
    }

    private void dynamicInitOrderingView() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 状态为8且订单类型为1时，直接跳到im中
                int status = Integer.parseInt(mOrderTO.orderStatus.id);
                String orderType = mOrderTO.orderType;

                // Status 8 with order type exactly "1" skips the staff lookup and opens IMActivity
                // with session key "1"; every other combination goes through chatIM.
                if (status == 8 && orderType.equals("1")) {
                    Intent intent = new Intent(mContext, IMActivity.class);
                    intent.putExtra("sessionKey", "1");
                    mContext.startActivity(intent);

                } else {

                    chatIM();
                }
            }
        };

        OrderExamineView view = new OrderExamineView(mContext, mOrderTO, runnable);
        mOrderStateLayout.addView(view);
    }

    // 游戏币托管
    private void dynamincInitOrderTrusteeshipView() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                chatIM();
            }
        };

        OrderTrusteeshipView view = new OrderTrusteeshipView(mContext, mOrderTO, runnable);
        mOrderStateLayout.addView(view);
    }

    private void dynamincInitInspectionView() {

        InspectionView view = new InspectionView(mContext, mOrderTO);
        mOrderStateLayout.addView(view);
    }

    // 获取特色商品
    private void dynamicInitFeatureProdView() {

        ItemTO item = new ItemTO();
        // itemId must parse as a long, or parseLong throws.
        item.id = Long.parseLong(mOrderTO.itemId);
        item.title = mOrderTO.itemTitle;
        FeaturedProdView viw = new FeaturedProdView(mContext, item);
        mFeatureProdLayout.addView(viw);
    }

    private void chatIM() {

        // 只有一个客服时自动会话，有多个客服时打开菜单让用户选择，没有客服时提示

        showLoading();

        // The loading dialog shown just before this request is hidden again on each handled
        // outcome: the FLAG_FAILURE case, actionIM, or toggleRightMenu.
        DetailModel<CSListTO> detail = new DetailModel<CSListTO>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getOrdeIMmUri(mOrderId), JaltenorApp.get()
                .getApiContext(), null);

        DetailModelUtil.getData(detail, new AbstractDataCallback<CSListTO>(null, mContext) {
            @Override
            public void onSuccess(CSListTO t) {
                mCSListTO = t;

                if (mCSListTO == null) {
                    mHandler.sendEmptyMessage(FLAG_FAILURE);
                } else {

                    // 用户未选择客服时提示信息
                    if (TextUtils.isNotEmpty(t.csStatusInfo) && !t.csStatusInfo.equals("null")) {
                        mCsStatusInfo = t.csStatusInfo;
                    }

                    ArrayList<CSListItemTO> currentcsItemList = t.csItemList;
                    // Branches on the staff count: a missing list or 0 entries gives FLAG_FAILURE,
                    // exactly 1 gives the automatic session, and 2 or more open the choice menu.
                    if (null == currentcsItemList || currentcsItemList.size() == 0) {
                        mHandler.sendEmptyMessage(FLAG_FAILURE);
                    } else if (currentcsItemList.size() == 1) {

                        mHandler.sendEmptyMessage(FLAG_SUCCESS_AUTOMATI);
                    } else {

                        mHandler.sendEmptyMessage(FLAG_SUCCESS_MANUAL);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                // A request error is handled like an empty list, so loading is hidden and
                // mCsStatusInfo is shown.
                mHandler.sendEmptyMessage(FLAG_FAILURE);
                e.printStackTrace();
            }

            // Both loading hooks are overridden with empty bodies, so the loading dialog here is
            // driven only by showLoading and hideLoading.
            @Override
            public void onLoaded() {

            }

            @Override
            public void onStartLoading() {

            }
        });
    }

    /** 自动会话 */
    private void automaticAction() {

        // Requests a fresh IM count, registers the listener and posts the fallback runnable;
        // actionIM runs on whichever fires first.
        CheckNewTimer.updateImNewCnt();
        NewMsgSettings.getInstance(mContext).addNewMsgListener(listener);
        mHandler.postDelayed(runnable, 10);
    }

    // 检测im cnt
    private void actionIM() {

        // Both triggers are removed first, so a later count change or the pending runnable cannot
        // run actionIM a second time for the same request.
        NewMsgSettings.getInstance(mContext).removeListener(listener);
        mHandler.removeCallbacks(runnable);
        hideLoading();

        // Only the first entry is read; this path is reached only when the list has exactly one
        // entry.
        CSListItemTO item = mCSListTO.csItemList.get(0);
        String sessionKey = item.sessionKey;
        String id = item.id;
        // An existing session key opens that chat directly. Otherwise a staff id, which must be
        // numeric, asks the server to assign that person. With neither, the status text is shown.
        if (TextUtils.isNotEmpty(sessionKey)) { // 找到自己已经开始的聊天，跳转到该聊天

            Intent intent = new Intent(mContext, IMActivity.class);
            intent.putExtra("sessionKey", sessionKey);
            mContext.startActivity(intent);

        } else if (TextUtils.isNotEmpty(id)) {

            choiceIM(Integer.parseInt(id));

        } else { // 没有会话也没有客服id，提示客服状态

            Toast.makeText(mContext, mCsStatusInfo, Toast.LENGTH_SHORT).show();
        }

    }

    private void choiceIM(int id) {

        // Asks the server to assign staff member id to this order.
        DetailModel<JSONObject> detail = new DetailModel<JSONObject>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getChoiceOrdeIMmUri(mOrderId, id), JaltenorApp.get()
                .getApiContext(), null);

        DetailModelUtil.getData(detail, new AbstractDataCallback<JSONObject>(null, mContext) {
            // Left empty because the result is handled in onSucess4JSONObject, which also receives
            // the result code and message.
            @Override
            public void onSuccess(JSONObject t) {

            }

            @Override
            public void onSucess4JSONObject(final JSONObject t, int resultCode, String resultMsg) {
                // A non-200 code shows the server message, or a default text when the message is
                // empty.
                if (resultCode != 200) {
                    String msg = TextUtils.isEmpty(resultMsg) ? "信息获取失败" : resultMsg;
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                } else {

                    // 跳转到聊天
                    CheckNewTimer.updateImNewCnt();
                    // After a successful assignment, a fresh IM count is requested. The first IM
                    // count change opens IMActivity with the sessionKey from the response, and the
                    // listener then removes itself so it acts only once.
                    NewMsgSettings.getInstance(mContext).addNewMsgListener(
                            new NewMsgSettings.NewMsgListener() {
                                @Override
                                public void onMsgCntChange(int newCnt) {
                                }

                                @Override
                                public void onImCntChange(int newCnt) {
                                    String sessionKey = t.optString("sessionKey");
                                    Intent intent = new Intent(mContext, IMActivity.class);
                                    intent.putExtra("sessionKey", sessionKey);
                                    mContext.startActivity(intent);

                                    NewMsgSettings.getInstance(mContext).removeListener(this);
                                }
                            });
                }
            }
        });

    }

    @Override
    protected View getMainView() {
        return null;
    }

    /** 设置NavigationBar的标题和监听事件 */
    private void setNavigationBarStyle() {
        // On a resume before the order has loaded, mTitle is still unset; initView sets the title
        // itself through setDynamicSettingTitle.
        getNavigationBarWidget().setCustomStyle(mTitle, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    private void toggleRightMenu() {

        hideLoading();
        // The menu view gets the staff list just fetched, so the user chooses from the latest
        // results.
        mOrderIMView.setCSListTO(mCSListTO);

        // The soft keyboard is hidden before the right menu slides in.
        closeSoftKeyBoard();
        mSlidingMenuContainer.toggleRightMenu();
    }

    // 收起输入法
    private void closeSoftKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to use, so nothing is hidden.
        if (this.getCurrentFocus() != null) {

            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only updates the current activity and the navigation bar; the order is not
        // fetched again.
        JaltenorApp.get().setCurrentActivity(this);
        setNavigationBarStyle();
    }

    /** 显示loading */
    private void showLoading() {
        getmLoadingDialog().show();
    }

    /** 隐藏loading */
    private void hideLoading() {
        // hide is called only while the dialog is showing, so repeated hideLoading calls from
        // different paths do nothing extra.
        if (getmLoadingDialog().isShowing()) {
            getmLoadingDialog().hide();
        }
    }
}
