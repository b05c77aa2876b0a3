/*
 * Runs the password login screen: it inflates the layout, fills in the last user name and the
 * remember-password choice from preferences, and on a login tap sends the user name, password and
 * device id to the login endpoint. isAcceptLogin branches on the server's result code: a success
 * stores the token and uid, records the login, checks in with DmcsService and hands off to
 * redirectActivity; code 504 with a phone number opens the device-binding screen; any other
 * failure updates a per-user failure counter and timestamp. The login click handler reads that
 * counter and timestamp to block new attempts, so both methods must keep the same preference key
 * names.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.db.DataStore;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.SaleUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity2 extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private EditText mEtInput;
    private EditText mEtPw;
    private ImageView mCheck;
    private Button mLogin;
    private Button mRegister;
    private TextView mTvForgetPw;
    private RelativeLayout mRlInputUserArea;
    private RelativeLayout mRlInputUserPwArea;
    private TextView mTvRememberPw;

    private ScrollView mScrollView;

    private Context mContext;
    private long mLastLoginTime;
    /**
     * Remember-password state shared by the icon, the label and saveLoginInfo. initData overwrites
     * this default with the saved per-user choice.
     */
    private boolean isChecked = true;
    /**
     * Target screen name from the launching intent's KEY_INTENT_WHICH_ACTIVITY extra. It is null
     * when the extra is absent, and redirectActivity then falls back to HomeActivity.
     */
    private String mSkipActivityName;

    /**
     * Returns no view; this activity builds its layout in getMainViewInOnCreateMethod instead.
     */
    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mScrollView = (ScrollView) View.inflate(getApplicationContext(),
                R.layout.login_activity2, null);
        // initView must run first, because initData and setEvent use the view fields it assigns
        // from the inflated ScrollView.
        initView();
        initData();
        setEvent();
        return mScrollView;
    }

    private void setEvent() {
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mEtInput.getText().toString();
                String pw = mEtPw.getText().toString();

                // Only truly empty fields are rejected; a name or password made of spaces is still
                // sent.
                if (name.equals("") || pw.equals("")) {
                    Toast.makeText(mContext, "用户名或密码不能为空  ", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!Utils.isNetworkConnected(mContext)) {
                        Toast.makeText(mContext, "网络不给力啊，检查一下网络连接吧 ",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The loading bar is shown before the lockout check, so the lockout branch
                        // has to hide it again.
                        setLoadingBarVisibility(View.VISIBLE);
                        PreferenceUtil preferenceUtil = PreferenceUtil
                                .getInstance(mContext);
                        // 5 分钟内失败 3 次以上则暂停登录
                        if (System.currentTimeMillis()
                                - preferenceUtil.getLong(name
                                        + "_LAST_LOGIN_TIME", 0L) < 300000L
                                && preferenceUtil.getInt(
                                        name + "_COUNT_LOGIN_FAIL", 0) >= 3) {
                            Toast.makeText(mContext, "密码错误次数过多，请5分钟后再试  ",
                                    Toast.LENGTH_SHORT).show();
                            setLoadingBarVisibility(View.GONE);
                        } else {
                            // Clears the failure count once more than 300000 ms (5 minutes) have
                            // passed since the last stamped failure. For example, a count of 3
                            // stamped 6 minutes ago is reset to 0 and the attempt goes ahead.
                            // Nothing in this class clears the count on a successful login.
                            if (System.currentTimeMillis()
                                    - preferenceUtil.getLong(name
                                            + "_LAST_LOGIN_TIME", 0L) > 300000L) {
                                preferenceUtil.saveInt(name
                                        + "_COUNT_LOGIN_FAIL", 0);
                            }
                            Toast.makeText(mContext, "登录中，请稍候  ",
                                    Toast.LENGTH_SHORT).show();
                            // Disabling the button stops a second request while one is pending.
                            // Both onSuccess and onError turn it back on; the lockout branch never
                            // disables it.
                            mLogin.setClickable(false);
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("username", name);
                            data.put("pwd", pw);
                            data.put("deviceId", JaltenorApp.get().getApiContext().getImei());
                            Log.d("jls",JaltenorApp.get().getApiContext().getImei());

                            DetailModel<LoginTO> detailModel = new DetailModel<LoginTO>(
                                    JaltenorApp.get().getRequestQueue(),
                                    UriHelper.getLoginUri(), JaltenorApp.get()
                                            .getApiContext(), data);
                            // onSuccess wraps isAcceptLogin in try/catch. Any exception thrown
                            // while handling the result hides the loading bar, and it shows the
                            // generic failure toast only if login had not yet been marked done.
                            DetailModelUtil.getData(detailModel,
                                    new AbstractDataCallback<LoginTO>(null,
                                            mContext) {

                                        @Override
                                        public void onSuccess(LoginTO result) {
                                            try {
                                                isAcceptLogin(result);
                                            } catch (Exception e) {
                                                setLoadingBarVisibility(View.GONE);
                                                e.printStackTrace();
                                                // isLogin is set partway through the success path.
                                                // An exception after that point, for example while
                                                // starting the check-in service or redirecting,
                                                // therefore produces no failure toast.
                                                if (!JaltenorApp.isLogin) {
                                                    Toast.makeText(
                                                            mContext,
                                                            "对不起，未知原因登录失败",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            }
                                            mLogin.setClickable(true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The base callback's error handling runs first.
                                            // Afterwards, the failure toast is shown only when the
                                            // user is not already logged in.
                                            super.onError(e);
                                            if (!JaltenorApp.isLogin) {
                                                Toast.makeText(mContext,
                                                        "对不起，未知原因登录失败",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                            mLogin.setClickable(true);
                                            setLoadingBarVisibility(View.GONE);
                                        }

                                    });
                        }
                    }
                }
            }
        });

        // The icon and the label toggle the same flag. setChecked only swaps the image; the flag
        // itself is read later, when saveLoginInfo runs.
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                setChecked(isChecked);
            }
        });

        mTvRememberPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                setChecked(isChecked);

            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, RegisterStep1Activity.class);
                startActivity(intent);
            }
        });

        mTvForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ResetPasswordStep1Activity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Single preference key for the token, used by both the success path and the device-binding
     * path.
     */
    private String getTokenKey() {
        return "TOKEN";
    }

    /**
     * Reads the name and password from the fields again when the response arrives, not the values
     * captured at click time. Each branch hides the loading bar itself.
     */
    private void isAcceptLogin(LoginTO to) {
        String name = mEtInput.getText().toString();
        String pw = mEtPw.getText().toString();

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
        // On success the token goes to preferences and to JaltenorApp, and the uid is saved as
        // APPUID before the login is recorded.
        if (to.resultCode == 200) {
            preferenceUtil.saveString(getTokenKey(), to.token);
            {
                JaltenorApp app = JaltenorApp.get();
                JaltenorApp.token = to.token;
                app.uid = to.userId;

                // 登录成功保存UID
                preferenceUtil.saveLong("APPUID", app.uid);
            }

            Toast.makeText(mContext, "登录成功  ", Toast.LENGTH_LONG).show();

            // The login is recorded and remember-password is applied before isLogin is set and
            // message checking starts.
            saveLoginInfo(isChecked, to, preferenceUtil);

            JaltenorApp.isLogin = true;
            JaltenorApp.nickname = to.nickname;
            JaltenorApp.get().startCheckNewMsg();

            Settings.getInstance(mContext).setString("secret", "1");

            /**
             * DMCS
             */
            Intent in = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN");
			in.setClassName(mContext.getApplicationContext(), DmcsService.class.getName());
			in.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
			in.putExtra("appUid", String.valueOf(to.userId));
			startService(in);

            Intent intent = new Intent();
            // redirectActivity finishes this activity. The loading bar is hidden afterwards
            // anyway.
            redirectActivity(intent);

            setLoadingBarVisibility(View.GONE);
        } else if (to.resultCode == 504 && TextUtils.isNotEmpty(to.phoneNum) && !"null".equals(to.phoneNum)) {
            Logger.w(TAG, "进入绑定设备界面");
            saveLoginInfo(isChecked, to, preferenceUtil);
            preferenceUtil.saveString(getTokenKey(), to.token);
            { // 保存UID
                JaltenorApp app = JaltenorApp.get();
                JaltenorApp.token = to.token;
                app.uid = to.userId;
                preferenceUtil.saveLong("APPUID", JaltenorApp.get().uid);
            }
            // Passes the typed password, the redirect target, the token and the uid as a String to
            // BindDeviceActivity. This activity stays open behind it.
            Intent intent = new Intent();
            intent.setClass(mContext, BindDeviceActivity.class);
            intent.putExtra("phoneNum", to.phoneNum);
            intent.putExtra("passWord", pw);
            intent.putExtra("skipActivityName", mSkipActivityName);
            intent.putExtra("token", to.token);
            intent.putExtra("uid", String.valueOf(to.userId));
            startActivity(intent);
            setLoadingBarVisibility(View.GONE);
        } else if (to.resultCode == 504) {
            Toast.makeText(mContext, "该用户已绑定其他手机，无法登录，如需解绑请联系客服", Toast.LENGTH_SHORT).show();
            setLoadingBarVisibility(View.GONE);
        } else {
            // Any other result code counts as a failure. The counter goes up by one and the time
            // is stamped. For example, a count of 2 becomes 3, and for the next 300000 ms the
            // click handler refuses to send a request.
            long time = System.currentTimeMillis();
            mLastLoginTime = preferenceUtil.getLong(name + "_LAST_LOGIN_TIME",
                    time);
                preferenceUtil.saveInt(name + "_COUNT_LOGIN_FAIL",
                        preferenceUtil.getInt(name + "_COUNT_LOGIN_FAIL", 0) + 1);
                preferenceUtil.saveLong(name + "_LAST_LOGIN_TIME", time);

            Toast.makeText(mContext, to.resultMsg, Toast.LENGTH_LONG).show();
            setLoadingBarVisibility(View.GONE);
        }
    }

    private void initData() {
        mSkipActivityName = getIntent().getStringExtra("KEY_INTENT_WHICH_ACTIVITY");

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);

        String name = preferenceUtil.getString("USERNAME", "");
        // The flag defaults to true when no name or record is stored, so a first launch shows
        // remember-password ticked.
        boolean isSave = preferenceUtil.getBoolean(name + "_IS_SAVE_PWD", true);

        if (TextUtils.isNotEmpty(name)) {
            mEtInput.setText(name);
        }

        isChecked = isSave;
        setChecked(isSave);

        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        // When the app is opened from a notification and already logged in, the screen skips the
        // form and redirects straight away, which also finishes it.
        if (JaltenorApp.get() != null && JaltenorApp.get().isLogin && fromNotification) {
            Intent intent = new Intent();
            redirectActivity(intent);
        }
    }

    /**
     * 登录成功后跳转到相应的页面
     */
    private void redirectActivity(Intent intent) {

        // The IM and message-list names are matched case-sensitively with equals; the later names
        // use equalsIgnoreCase.
        if (mSkipActivityName == null) {
            intent.setClass(mContext, HomeActivity.class);
        } else if (mSkipActivityName.equals("IM_ACTIVITY")) {
            intent.setClass(mContext, IMActivity.class);
        } else if (mSkipActivityName.equals("MESSAGE_LIST_ACTIVITY")) {
            intent.setClass(mContext, MessageListActivity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("CARD_SELL_ACTIVITY")) {
            // The flag extra is forwarded with a default of 1 when the caller did not supply one.
            int flag = getIntent().getIntExtra("flag", 1);
            intent.setClass(mContext, CardSellActivity.class);
            intent.putExtra("flag", flag);
        } else if (mSkipActivityName.equalsIgnoreCase("RECHARGE_ACTIVITY")) {
            intent.setClass(mContext, RechargeActivity2.class);
            intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", mSkipActivityName);
        } else if (mSkipActivityName.equalsIgnoreCase("MEMBER_FAVOR_ACTIVITY")) {
            intent.setClass(mContext, MemberFavorActivity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("MEMBER_BARGAIN_ACTIVITY")) {
            intent.setClass(mContext, MemberBargainActivity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("MEMBER_COUPON__ACTIVITY")) {
            intent.setClass(mContext, MemberCouponActvity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("GAME_ITEM_ACTVITY")) {
            int gameId = getIntent().getIntExtra("gameId", 0);
            String title = getIntent().getStringExtra("title");
            // gameId and title are forwarded only for a positive gameId. With 0 or a missing
            // extra, GameActvity opens without them.
            if (gameId > 0) {
                intent.putExtra("gameId", gameId);
                intent.putExtra("title", title);
            }
            intent.setClass(mContext, GameActvity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("TRADING_OPTIONS_ACTVITY")) {
            // For trading options the intent gets no target class. SaleUtil.toSale does the
            // navigation, and the start step below skips this name.
            String gameId = getIntent().getStringExtra("gameId");
            String gameName = getIntent().getStringExtra("gameName");
            SaleUtil.getInstance().toSale(mContext, gameId, gameName, true);
        } else if (mSkipActivityName.equalsIgnoreCase("GAME_ITEM_DETAIL_ACTVITY")) {
            String gameId = getIntent().getStringExtra("gameId");
            String gameName = getIntent().getStringExtra("gameName");
            intent.putExtra("gameId", gameId);
            intent.putExtra("gameName", gameName);
            intent.setClass(mContext, GameItemDetailActvity.class);
        } else if (mSkipActivityName.equalsIgnoreCase("CHINESE_NEWYEAR_ACTVITY")) {
            intent.setClass(mContext, ChineseNewYearActivity.class);
        } else {
            // Any other name is treated as a fully qualified class name. If Class.forName cannot
            // find it, the user lands on HomeActivity.
            Class<?> clz = null;
            try {
                clz = Class.forName(mSkipActivityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (clz != null) {
                intent.setClass(mContext, clz);
            } else {
                intent.setClass(mContext, HomeActivity.class);
            }
        }

        // These checks compare case-sensitively. A target of "card_sell_activity" would pick
        // CardSellActivity above but miss here, so that intent is started directly without
        // safetyVerification.
        if ("CARD_SELL_ACTIVITY".equals(mSkipActivityName)) {
            MemberFastModifyUtil.getInstance().safetyVerification(this, "话费直充", intent, null);
        } else if ("RECHARGE_ACTIVITY".equals(mSkipActivityName)) {
            MemberFastModifyUtil.getInstance().safetyVerification(this, "账户充值", intent, null);
        } else if (!"TRADING_OPTIONS_ACTVITY".equalsIgnoreCase(mSkipActivityName)) {
            mContext.startActivity(intent);
        }
        // finish runs on every path, including the verification and sale paths, whether or not an
        // activity was started here.
        finish();
    }

    private void initView() {

        mRlInputUserArea = (RelativeLayout) mScrollView.findViewById(R.id.rlInputUserArea);
        mRlInputUserPwArea = (RelativeLayout) mScrollView.findViewById(R.id.rlInputUserPwArea);
        // Both input rows are set to a design width of 455, scaled to the screen's X axis by
        // ZoomUtil.
        mRlInputUserArea.getLayoutParams().width = ZoomUtil.getIntForScalX(455);
        mRlInputUserPwArea.getLayoutParams().width = ZoomUtil.getIntForScalX(455);

        mEtInput = (EditText) mScrollView.findViewById(R.id.etInput);
        mEtPw = (EditText) mScrollView.findViewById(R.id.etLoginPwInput);
        mCheck = (ImageView) mScrollView.findViewById(R.id.ivRememberPw);
        mTvRememberPw = (TextView) mScrollView.findViewById(R.id.tvRememberPw);
        mLogin = (Button) mScrollView.findViewById(R.id.login_confirm);
        mRegister = (Button) mScrollView.findViewById(R.id.login_register);
        mTvForgetPw = (TextView) mScrollView.findViewById(R.id.tvForgetPw);
    }

    private void setChecked(boolean isChecked) {
        int imageId = isChecked ? R.drawable.message_checked
                : R.drawable.message_unchecked;
        mCheck.setImageResource(imageId);
    }

    /**
     * Records the login in DataStore and saves the user name under USERNAME, which initData reads
     * on the next launch. The password is written encoded only when remember-password is ticked.
     */
    private void saveLoginInfo(boolean isChecked, LoginTO to,
                               PreferenceUtil preferenceUtil) {
        String name = mEtInput.getText().toString();
        String pw = mEtPw.getText().toString();

        if (isChecked) {
            DataStore.getInstance(this).logLogin(to.userId, name,
                    TextUtils.encode(pw), to.nickname,
                    System.currentTimeMillis());
        } else {
            // When unchecked, the DataStore record still gets an entry, with an encoded empty
            // string in place of the password.
            DataStore.getInstance(this).logLogin(to.userId, name,
                    TextUtils.encode(""), to.nickname,
                    System.currentTimeMillis());
        }
        preferenceUtil.saveString("USERNAME", mEtInput.getText().toString());
        if (isChecked) {
            preferenceUtil.saveBoolean(name + "_IS_SAVE_PWD", true);
            preferenceUtil.saveString(name + "_PASSWORD", TextUtils.encode(pw));
            // AUTO_LOGIN_TIME is stamped only in the remember-password case.
            preferenceUtil.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
        } else {
            preferenceUtil.saveBoolean(name + "_IS_SAVE_PWD", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity instead of returning to the previous screen.
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }

    public void onLoginOut() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity on each resume. It also resets the
        // navigation bar title and routes its back control to onBackPressed.
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("登录账号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity2.this.onBackPressed();
            }
        });
    }
}
