/*
 * Verifies the buyer by SMS before checkout. It masks the phone number passed in, lets the user
 * request a check code, and runs a 120-second countdown that keeps the request button disabled.
 * getMainViewInOnCreateMethod reads the intent extras before init and setEvent, so the masked
 * number and the click handler both see them. An ItemBuyView is added with mRunnable as its
 * action, and that runnable forwards the typed code with the item, quantity and coupon extras to
 * ItemBuyStep4Activity. When TimerManager.timeml4Type78 is nonzero, onResume rebuilds the
 * countdown from it, so a returning user still sees the remaining wait.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 发送验证码的例子
 */
public class ItemBuyStep3Activity extends BaseActivity {

    /**
     * Phone number from the KEY_PHONENUM extra. It is sent raw with each code request and shown
     * masked by getPwStyleNum.
     */
    private String mPhoneNum;

    private TextView mBindNumber;
    private TextView mGetNumber;
    private EditText mEditNumber;

    private Context mContext;

    /**
     * mQuantity, mCouponId and mCouponQuantity are not used on this screen; mRunnable copies them
     * unchanged into the step-4 intent.
     */
    private String mQuantity;//商品数量
    private String mCouponId;//优惠券id
    private String mCouponQuantity;//优惠券数量;

    private ItemTO mItemTo;//所购买的商品

    private LinearLayout mDynamicChildLayout;//动态生成子控件的布局

    private ItemBuyView mChildView;

    private ScrollView mScrollView;//最外层的滚动试图

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.item_buy_step3_activity_layout,
                null);
        mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);
        // The extras must be read before init(), because getPwStyleNum inside init dereferences
        // mPhoneNum.
        mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
        mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
        mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
        mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
        mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
        // init must run before setEvent, since setEvent attaches the click listener to mGetNumber,
        // which init looks up.
        init();
        setEvent();
        return mScrollView;
    }

    private void init() {

        mBindNumber = (TextView) mScrollView.findViewById(R.id.secure_activity_phone_number);
        mBindNumber.setText(getPwStyleNum());
        mGetNumber = (TextView) mScrollView.findViewById(R.id.secure_activity_checkCodeButton);

        mEditNumber = (EditText) mScrollView.findViewById(R.id.secure_activity_checkCodeEditText);

        dynamicChildInitView();

    }

    /**
     * @描述 动态创建布局
     */
    private void dynamicChildInitView() {
        // The widget receives mRunnable, so its action triggers the check-code test and the move
        // to step 4.
        mChildView = new ItemBuyView(mContext, mRunnable, mItemTo, "Default");
        mDynamicChildLayout.addView(mChildView);
    }

    private void setEvent() {


        mGetNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request parameters are uid converted to a string, the unmasked phone number,
                // and type sent as the string "78".
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", JaltenorApp.get().uid + "");
                map.put("phoneNum", mPhoneNum);
                map.put("type", String.valueOf(78));
                Logger.w("BaseActivity", "参数" + map.toString());
                final DetailModel<JSONObject> model = new DetailModel<JSONObject>(
                        JaltenorApp.get().getRequestQueue(),
                        UriHelper.getSendCheckCodeUri(),
                        JaltenorApp.get().getApiContext(), map);
                // Both the error and the non-200 outcome only show a toast; the countdown below
                // starts whatever the request's result.
                model.addChangedListener(new ChangedListener() {
                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(ItemBuyStep3Activity.this.mContext, "对不起，请求短信验证码失败",
                                Toast.LENGTH_LONG).show();
                        setLoadingBarVisibility(View.GONE);
                    }

                    @Override
                    public void onChanged() {
                        //请求成功
                        try {
                            JSONObject json = model.getData();
                            // optInt returns 0 when resultCode is absent, so a response without
                            // that key also produces the failure toast.
                            if (json.optInt("resultCode") != 200) {
                                Toast.makeText(ItemBuyStep3Activity.this.mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            setLoadingBarVisibility(View.GONE);
                            Toast.makeText(ItemBuyStep3Activity.this.mContext, "对不起，请求短信验证码失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The button is disabled and the countdowns start as soon as the request is
                // queued, without waiting for its result, so further taps cannot send another
                // request during the wait.
                model.startLoad();
                mGetNumber.setEnabled(false);
                // A shared timer in TimerManager is started alongside the local countdown;
                // onResume later rebuilds the countdown from TimerManager.timeml4Type78.
                TimerManager.getTimer4Type78().start();
                // 120000 ms in total with a 1020 ms tick. The label shows whole seconds left, e.g.
                // 119500 ms displays "119秒后可重发".
                mCountDownTimer = new CountDownTimer(120000, 1020) {

                    public void onTick(long millisUntilFinished) {
                        // isFirstEnable applies the gray disabled style only on the first tick of
                        // each countdown. onFinish sets it back to true so the next countdown
                        // restyles the button.
                        if (isFirstEnable) {
                            mGetNumber.setEnabled(false);
                            mGetNumber.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                            mGetNumber.setTextColor(Color.GRAY);
                            isFirstEnable = false;
                        }
                        mGetNumber.setText((millisUntilFinished / 1000) + "秒后可重发");
                    }

                    public void onFinish() {
                        isFirstEnable = true;
                        mGetNumber.setTextSize(14);
                        mGetNumber.setText(R.string.getCheckNum);
                        mGetNumber.setEnabled(true);
                        mGetNumber.setBackgroundResource(R.drawable.select_btn_red_bottom);
                        mGetNumber.setTextColor(Color.WHITE);
                    }
                }.start();
            }
        });
    }

    /**
     * Shared by both countdown variants. True means the button currently has its enabled style.
     */
    protected boolean isFirstEnable = true;
    // The countdown this screen runs on the button; a new one replaces it, onDestroy cancels it.
    private CountDownTimer mCountDownTimer;


    /**
     * Runs when the ItemBuyView action fires. An empty code stops with a toast; otherwise the code
     * is not validated here but passed to step 4 as KEY_ITEM_BUY_CHECKCODE_KEY with the purchase
     * extras.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            //获取校验码
            String checkCode = mEditNumber.getText().toString();
            if (TextUtils.isEmpty(checkCode)) {
                Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
            } else {//执行购买操作
                Intent intent = new Intent();
                intent.setClass(mContext, ItemBuyStep4Activity.class);
                intent.putExtra("KEY_ITEM_TO", mItemTo);
                intent.putExtra("KEY_QUANTITY", mQuantity);
                intent.putExtra("KEY_COUPON_ID", mCouponId);
                intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
                intent.putExtra("KEY_ITEM_BUY_CHECKCODE_KEY", checkCode);
                startActivity(intent);
            }
        }
    };


    /**
     * Masks every character from index 3 up to, but not including, the last one, e.g.
     * "12345678901" becomes "123*******1". Strings of four characters or fewer come back
     * unchanged, because the loop condition is false from the start.
     */
    private String getPwStyleNum() {
        char[] temp = mPhoneNum.toCharArray();
        for (int i = 3, j = temp.length - 1; i < j; i++) {
            temp[i] = '*';
        }
        return String.valueOf(temp);
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("安全验证", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ItemBuyStep3Activity.this.onBackPressed();
            }
        });
        // A nonzero TimerManager.timeml4Type78 is used as the milliseconds still left. Any running
        // local countdown is cancelled first so that two timers never write to the button at the
        // same time.
        if (TimerManager.timeml4Type78 != 0) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownTimer = new CountDownTimer(TimerManager.timeml4Type78, 1020) {

                public void onTick(long millisUntilFinished) {
                    if (isFirstEnable) {
                        mGetNumber.setEnabled(false);
                        // This variant shrinks the text to 13 while ticking; onFinish restores 14.
                        mGetNumber.setTextSize(13);
                        mGetNumber.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                        mGetNumber.setTextColor(Color.GRAY);
                        isFirstEnable = false;
                    }
                    mGetNumber.setText((millisUntilFinished / 1000) + "秒后可重发");
                }

                public void onFinish() {
                    isFirstEnable = true;
                    mGetNumber.setTextSize(14);
                    mGetNumber.setText(R.string.getCheckNum);
                    mGetNumber.setEnabled(true);
                    mGetNumber.setBackgroundResource(R.drawable.select_btn_red_bottom);
                    mGetNumber.setTextColor(Color.WHITE);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops tick callbacks from touching the button after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
