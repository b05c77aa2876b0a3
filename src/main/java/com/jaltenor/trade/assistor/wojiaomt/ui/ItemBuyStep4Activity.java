/*
 * Collects pickup details and then submits either a purchase or a bargain offer, after the SMS
 * code from step 3. On creation it reads the item, quantity, coupon and check code from the intent
 * and requests a form description from a contact-info URI built from the item id and the check
 * code. On a 200 response, ControlsViewManger builds the input views and an ItemBuyView is added
 * whose action, mRunnable, reads those inputs and opens a pay-password dialog. Confirming with a
 * non-empty password posts a bargain request when FROM_BARGAIN is true, or otherwise an order-buy
 * request with the form values. On success it opens MemberBargainActivity or OrderActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.ControlsViewManger;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 输入取货信息，并提交购买
 */
public class ItemBuyStep4Activity extends BaseActivity {

    private Context mContext;
    private LinearLayout mDynamicParamLayout;//动态生成动态传参的布局
    private LinearLayout mDynamicChildLayout;//动态生成子控件的布局
    /**
     * Builds the form views from the server description and later reads their values back as a
     * map; both mRunnable and dealSumbit depend on it.
     */
    private ControlsViewManger mViewManger;
    private ItemTO mItemTo;
    /**
     * The default "1" is overwritten by the KEY_QUANTITY extra in getMainViewInOnCreateMethod.
     */
    private String mQuantity = "1";//商品数量
    private String mCouponId;
    private String mCouponQuantity;
    private ScrollView mScrollView;
    /**
     * The check code typed in step 3. On this screen it is used only in the contact-info URI.
     */
    private String mCheckCode;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mViewManger = new ControlsViewManger(this);
        mScrollView = (ScrollView) View
                .inflate(getApplicationContext(), R.layout.item_buy_activity_layout, null);
        mDynamicParamLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_model_view_layout);
        mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);
        mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
        mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
        mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
        mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
        // The extras are read before initModleViewDate because the request URI uses mItemTo.id and
        // mCheckCode.
        mCheckCode = getIntent().getStringExtra("KEY_ITEM_BUY_CHECKCODE_KEY");

        initModleViewDate();
        return mScrollView;
    }


    /**
     * @描述 从网络上获取数据
     */
    private void initModleViewDate() {
        // No parameter map is passed; the item id and the check code travel in the URI.
        DetailModel<ModelViewTO> model = new DetailModel<ModelViewTO>(JaltenorApp
                .get().getRequestQueue(), UriHelper.getContactInfoUri(
                (mItemTo.id) + "", mCheckCode),
                JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(model, new AbstractDataCallback<ModelViewTO>(null, mContext) {

            @Override
            public void onSuccess(ModelViewTO t) {
                // A null result or a non-200 code leaves the screen without the form or the buy
                // widget, and only the non-200 case shows a toast.
                if (t != null) {
                    if (t.resultCode == 200) {
                        dynamicInitModleView(t.modelViewListTo);
                        //创建子布局
                        dynamicInitChildView();
                    } else {
                        Toast.makeText(mContext, "获取取货信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * @描述 动态创建布局
     */
    private void dynamicInitModleView(List<ModelViewItemTo> list) {
        // One view is built for the whole list and added to the parameter layout.
        View view = mViewManger.getViewFromData(list);
        mDynamicParamLayout.addView(view);
    }

    /**
     * @描述 动态创建布局
     */
    private void dynamicInitChildView() {
        ItemBuyView view = new ItemBuyView(mContext, mRunnable, mItemTo, "Default");
        mDynamicChildLayout.addView(view);
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // A null map stops the purchase. The map itself is discarded here, and dealSumbit
            // reads the values again.
            Map<String, String> map = mViewManger.getValueOfViews();
            if (map != null) {
                dealBuy();
            }
        }
    };

    /**
     * @描述 弹出支付密码输入框，确认后提交购买或议价
     */
    private void dealBuy() {
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("您的操作需要进行安全验证");
        final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
        TextView noticeTextView = payPasswordInput.getNoticeTextView();
        noticeTextView.setText(strBuilder.toString());// 这里可以设置相应的购买提示语句
        DialogHelper.showInputPwConfirmDialog(payPasswordInput, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = payPasswordInput.getInput();

                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The FROM_BARGAIN extra chooses the path, and the return keeps dealSumbit
                    // from also running.
                    if (getIntent().getBooleanExtra("FROM_BARGAIN", false)) {
                        dealBargain(input);

                        return;
                    }
                    dealSumbit(input);
                }
            }
        });
    }

    private void dealBargain(String payPw) {
        Map<String, String> p = new HashMap<>();
        // This request takes its token from JaltenorApp.token, while dealSumbit uses
        // UriHelper.getToken().
        p.put("token", JaltenorApp.token);
        p.put("itemId", String.valueOf(mItemTo.id));
        p.put("payPwd", payPw);
        // payPrice is taken straight from the intent extra of the same name.
        p.put("payPrice", getIntent().getStringExtra("payPrice"));

        // This getData overload takes the URI and the parameters directly. The result is handled
        // in onSucess4JSONObject with the parsed resultCode and resultMsg, and onSuccess is left
        // empty.
        DetailModelUtil.getData(UriHelper.getOrderBargainUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject t) {

            }

            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                if (resultCode == 200) {
                    Toast.makeText(mContext, "议价成功", Toast.LENGTH_LONG).show();

                    Intent it = new Intent(mContext, MemberBargainActivity.class);
                    startActivity(it);

                    // finish removes this screen, so Back from MemberBargainActivity does not
                    // return to the form.
                    finish();

                } else {
                    // For a non-200 code, the server's message is shown as it is.
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void dealSumbit(String payPw) {
        Map<String, String> map = new HashMap<>();
        // The form values are copied first, and token, payPwd, itemId and quantity are put
        // afterwards, so these override any form field with the same key.
        Map<String, String> sumbitMap = mViewManger.getValueOfViews();
        for (String key : sumbitMap.keySet()) {
            map.put(key, sumbitMap.get(key));
        }
        map.put("token", UriHelper.getToken());
        map.put("payPwd", payPw);
        map.put("itemId", (mItemTo.id) + "");
        map.put("quantity", mQuantity);
        // The coupon fields are sent only when mCouponId is non-empty and not "-1"; a value of
        // "-1" sends neither couponId nor couponQuantity.
        if (TextUtils.isNotEmpty(mCouponId) && !"-1".equals(mCouponId)) {
            map.put("couponId", mCouponId);
            map.put("couponQuantity", mCouponQuantity);
        }
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getOrderBuyUri(),
                JaltenorApp.get().getApiContext(), map);
        DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {

            @Override
            public void onSucess4JSONObject(
                    JSONObject jsonObject, int resultCode, String resultMsg) {
                if (resultCode == 200) {
                    // optString returns "" when orderId is missing, and that empty id is then
                    // passed to OrderActivity.
                    String orderId = jsonObject.optString("orderId");
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderActivity.class);
                    intent.putExtra("KEY_ITEM_TO_ORDER_ID", orderId);
                    // Unlike the bargain path, this activity stays on the back stack after it
                    // opens OrderActivity.
                    mContext.startActivity(intent);
                } else {//预防服务器没返回数据
                    // A missing or empty server message is replaced with "验证失败", so the toast
                    // always has text.
                    if (TextUtils.isEmpty(resultMsg)) {
                        resultMsg = "验证失败";
                    }
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(JSONObject t) {

            }
        });
    }

    @Override
    protected View getMainView() {
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("填写取货信息", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ItemBuyStep4Activity.this.onBackPressed();
            }
        });
    }
}
