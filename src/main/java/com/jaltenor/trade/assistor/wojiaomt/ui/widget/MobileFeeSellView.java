/*
 * Lets the user recharge a phone number with a chosen face value and pay for it with a password.
 * On construction it inflates the layout, fills in the last number that was recharged
 * successfully, and fetches the denominations, building one tappable tile per face value in
 * numeric order. Tapping a tile stores mRechargeMoney and shows its real price. The buy button
 * checks the input, then a worker thread asks a checking URL whether the number and amount are
 * supported and reports back through mHandler. If they are, a password dialog appears, and
 * confirming it posts the order; a 200 result saves the number and opens MyGoodsActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值
 */

public class MobileFeeSellView extends LinearLayout implements View.OnClickListener {
	/**
	 * Request code for the contact picker; the pick result is delivered to the hosting Activity's
	 * onActivityResult, not to this view.
	 */
	public static final int DataKinds_Phone = 1001;
	private Context mContext;
	// result flags of the recharge availability query
	private final static int FLAG_SUCCESS = 1;
	private final static int FLAG_FAILURE = 0;
	// 主体
	private View mView;
	private AutoCompleteTextView mEditNumber;
	private TextView mActualMoney;
	private LinearLayout mBodayLayout;
	private Button mBtBuy;
	private TextView mTvInfomation;
	/**
	 * Maps each face value to its real price, both as strings from the denomination response; a
	 * repeated face value keeps the last real price read.
	 */
	private HashMap<String, String> mRechargeMap;

	private LinearLayout.LayoutParams mTextViewLayoutParams;
	private int mTextPadding;

	/**
	 * Face value key of the tile last tapped; it stays null until a tile is tapped, which the buy
	 * checks rely on.
	 */
	private String mRechargeMoney;

	private ImageButton mBtGetNumber;

	private ProgressDialog mLoadingDialog;

	private Handler mHandler;

	/**
	 * Every denomination tile in sorted order, so a tap can reset all backgrounds before marking
	 * the chosen one.
	 */
	private List<View> mViews;

	public MobileFeeSellView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		mRechargeMap = new HashMap<String, String>();
		mViews = new ArrayList<View>();
		// The context must be an Activity, both for this inflater and for startActivityForResult
		// in onClick; any other Context throws ClassCastException here.
		mView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.mobilefee_sellview, null);
		RelativeLayout.LayoutParams mFragmentLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mView.setLayoutParams(mFragmentLayoutParams);
		addView(mView);
		initRealWidget();
	}

	private void initRealWidget() {
		mEditNumber = (AutoCompleteTextView) mView
				.findViewById(R.id.mobile_fee_sell_inputPhNum);
		mBtGetNumber = (ImageButton) mView
				.findViewById(R.id.mobile_fee_sell_getPhNum);
		mBodayLayout = (LinearLayout) mView
				.findViewById(R.id.mobile_fee_sell_body);
		mActualMoney = (TextView) mView
				.findViewById(R.id.mobile_fee_sell_Card_Sell_Actual_Amount);
		// Until a tile is tapped the label shows a prompt string; setRealMoney replaces it with
		// the real price.
		mActualMoney.setText(mContext
				.getString(R.string.Card_Sell_Actual_Amount)
				+ mContext.getString(R.string.Card_Sell_Actual_Amount_Choice));
		mBtBuy = (Button) mView.findViewById(R.id.mobile_fee_sell_buy);

		mTvInfomation = (TextView) mView.findViewById(R.id.mobile_fee_sell_info);
		mBtBuy.setOnClickListener(this);
		mBtGetNumber.setOnClickListener(this);
		initWidgetData();
		// The dialog can be cancelled with the back key, but that does not stop the query thread,
		// whose result still reaches mHandler.
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage("正在处理中，请稍候…");
		mLoadingDialog.setIndeterminate(true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);

	}

	private void initWidgetData() {
		// This key is the same one dealSumbit writes after a successful recharge, so the field
		// starts with the last number that went through, or empty if there is none.
		String oldPhone = PreferenceUtil.getInstance(mContext).getString(
				"KEY_MOBILE_FEE_KEY", "");
		mEditNumber.setText(oldPhone);
		DetailModel<JSONObject> mobileFeeModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMobileFeeSellDenominationUri(), JaltenorApp.get()
						.getApiContext(), null);
		// The callback runs later; if the request returns a code other than 200, no tiles are
		// built, mRechargeMoney cannot be set and the buy checks stop at the missing amount.
		DetailModelUtil.getData(mobileFeeModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						if (resultCode == 200) {
							String facePrices = t.optString("facePrices");
							if (facePrices != null) {
								try {
									// facePrices holds a JSON array as text, e.g.
									// [{"facePrice":"50","realPrice":"49.8"}], which becomes the
									// map entry "50" to "49.8".
									JSONArray array = new JSONArray(facePrices);
									for (int i = 0, j = array.length(); i < j; i++) {
										JSONObject object = array
												.getJSONObject(i);
										mRechargeMap.put(
												object.optString("facePrice"),
												object.optString("realPrice"));
									}
								} catch (JSONException e) {
									// If parsing fails partway, the entries read before the error
									// stay in the map and are still rendered below.
									e.printStackTrace();
								}
								dynamicInitVBody();
							}
							String notice = t.optString("notice");
							if (TextUtils.isEmpty(notice)) {
								notice = "暂无信息";
							}
							// The notice may contain HTML; LinkMovementMethod makes its links
							// tappable.
							Spanned fromHtml = Html.fromHtml(notice);
							mTvInfomation.setText(fromHtml);
							mTvInfomation.setMovementMethod(LinkMovementMethod
									.getInstance());
						} else {
							Toast.makeText(mContext, "请求充值面额失败  ",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// Created without a Looper argument, so it binds to the thread running the constructor;
		// queryRunnable only posts messages here, and the dialog dismissal and dealBuy run back on
		// that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case FLAG_FAILURE:
					mLoadingDialog.dismiss();
					// Messages sent with sendEmptyMessage carry no obj and show the default
					// "service not supported" text; only the IOException path supplies its own
					// text.
					Toast.makeText(mContext, msg.obj != null ? (String) msg.obj : "对不起，暂时不支持此类直充服务",
							Toast.LENGTH_SHORT).show();
					break;
				case FLAG_SUCCESS:
					mLoadingDialog.dismiss();
					dealBuy();
					break;
				}

			}
		};

	}

	/**
	 * 动态创建Text
	 */
	private void dynamicInitVBody() {
		// An empty map builds no tiles.
		if (mRechargeMap.size() != 0) {
			List<Map.Entry<String, String>> mInfoRechargeIds = new ArrayList<Map.Entry<String, String>>(
					mRechargeMap.entrySet());
			// Keys are compared as integers, so "100", "30", "50" come out as 30, 50, 100 rather
			// than in string order; a non-numeric key makes Integer.valueOf throw.
			Collections.sort(mInfoRechargeIds,
					new Comparator<Map.Entry<String, String>>() {
						@Override
						public int compare(Map.Entry<String, String> o1,
								Map.Entry<String, String> o2) {
							return Integer.valueOf(o1.getKey()).intValue()
									- Integer.valueOf(o2.getKey()).intValue();
						}
					});
			int margins = ZoomUtil.getIntForScalX(5);// 间隙
			// Each tile aims at a third of the screen width less 5 pixels (720 gives 235), and
			// weight 1 shares any leftover space within mBodayLayout.
			mTextViewLayoutParams = new LinearLayout.LayoutParams(
					(JaltenorApp.SCREEN_WIDTH / 3) - 5,
					(int) mContext.getResources().getDimension(
							R.dimen.main_middle_big_button_height));
			mTextViewLayoutParams.setMargins(margins, margins, margins, margins);
			mTextViewLayoutParams.gravity = Gravity.CENTER;
			mTextViewLayoutParams.weight = 1;
			mTextPadding = (int) mContext.getResources().getDimension(
					R.dimen.main_internal_padding_margins);
			for (final Map.Entry<String, String> entry : mInfoRechargeIds) {
				TextView tv = new TextView(mContext);
				tv.setBackgroundResource(R.drawable.card_sell_selected_bg);
				tv.setBackgroundResource(R.drawable.textview_border);
				tv.setText(entry.getKey() + "元");
				tv.setTextSize(ZoomUtil.getTextSize(22));
				tv.setTextColor(Color.DKGRAY);
				dynamicSetBg(tv);
				mViews.add(tv);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resetting every tile to the border drawable and then marking this one
						// leaves exactly one tile shown as selected; dynamicSetBg reapplies
						// gravity, layout params and padding after each background change.
						for (View bt : mViews) {
							bt.setBackgroundResource(R.drawable.textview_border);
							dynamicSetBg((TextView) bt);
						}
						v.setBackgroundResource(R.drawable.card_sell_selected_bg);
						dynamicSetBg((TextView) v);

						// entry is final per iteration, so each listener keeps its own face value.
						mRechargeMoney = entry.getKey();
						setRealMoney();

					}
				});
				mBodayLayout.addView(tv);
			}

		}
	}

	/**
	 * All tiles share the single LayoutParams object built in dynamicInitVBody, so this must run
	 * after that object is set.
	 */
	private void dynamicSetBg(TextView v) {
		v.setGravity(Gravity.CENTER);
		v.setLayoutParams(mTextViewLayoutParams);
		v.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
	}

	/**
	 * Called only from mHandler after the query succeeds; the notice shows the face value and the
	 * real price looked up in mRechargeMap, and an empty password only shows a toast and leaves
	 * the dialog open.
	 */
	private void dealBuy() {
		StringBuilder notice = new StringBuilder();
		notice.append("您购买的商品为：").append(mRechargeMoney).append("元充值卡")
				.append("\n");
		notice.append("实际售价：").append(mRechargeMap.get(mRechargeMoney))
				.append("元");
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(
				mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());
		DialogHelper.showInputPwConfirmDialog(payPasswordInput,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String input = payPasswordInput.getInput();
						if (TextUtils.isEmpty(input)) {
							Toast.makeText(mContext, "请输入支付密码",
									Toast.LENGTH_SHORT).show();
						} else {
							dealSumbit(input, payPasswordInput);
						}
					}
				});
	}

	/**
	 * 提交
	 * 
	 * @param pwd
	 */
	private void dealSumbit(final String pwd,
			final InputPwConfirmLayout payPasswordInput) {
		// The order sends the token, the number as currently typed, the face value (not the real
		// price) and the password.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("phoneNum", mEditNumber.getText().toString());
		map.put("money", mRechargeMoney);
		map.put("pwd", pwd);
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMobileFeeSellSumbitUri(), JaltenorApp.get()
						.getApiContext(), map);
		DetailModelUtil.getData(model,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						// A null response does nothing, so the password dialog stays open.
						if (t != null) {
							DialogHelper.dissmisslogoutConfirmDialog(mContext,
									payPasswordInput.getConatentEdit());
							// Any code other than 200 closes the dialog and shows the server
							// message, or a "wrong payment password" default when that message is
							// empty.
							if (resultCode != 200) {
								String s = TextUtils.isEmpty(resultMsg) ? "支付密码错误"
										: resultMsg;
								Toast.makeText(mContext, s, Toast.LENGTH_LONG)
										.show();
							} else {
								PreferenceUtil ps = PreferenceUtil
										.getInstance(mContext);
								// The number is stored only after success, and it is what
								// initWidgetData fills in next time.
								ps.saveString("KEY_MOBILE_FEE_KEY",
										mEditNumber.getText().toString());
								Toast.makeText(mContext, "充值成功",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(mContext,
										MyGoodsActivity.class);
								mContext.startActivity(intent);

							}
						}
					}
				});
	}

	/**
	 * view 点击事件监听
	 * 
	 * @param v
	 *            直充点击的view
	 */
	public void onClick(View v) {
		switch (v.getId()) {// 监听充值号码
		case R.id.mobile_fee_sell_getPhNum:
			((Activity) mContext).startActivityForResult(new Intent(
					Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
					MobileFeeSellView.DataKinds_Phone);
			break;
		case R.id.mobile_fee_sell_buy:// 购买
			// The checks run in order and each stops at its first failure: a number must be
			// present and at least 11 characters long (longer passes), a face value must be
			// chosen, and 30 is refused for numbers that isCDMAMobileNO matches.
			String telPhone = mEditNumber.getText().toString();
			if (TextUtils.isEmpty(telPhone)) {
				Toast.makeText(mContext, "请选择充值号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (telPhone.length() < 11) {
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (TextUtils.isEmpty(mRechargeMoney)) {
				Toast.makeText(mContext, "请选择充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("30".equals(mRechargeMoney) && isCDMAMobileNO(telPhone)) {
				Toast.makeText(mContext, "暂不支持电信号码30元充值，请重新选择充值金额",
						Toast.LENGTH_SHORT).show();
				break;
			}

			mLoadingDialog.show();
			// The availability query runs off the calling thread; onClick returns at once and the
			// flow continues in mHandler.
			Thread queryThread = new Thread(new queryRunnable());
			queryThread.start();

			break;
		default:
			break;
		}
	}

	/**
	 * 显示充值所花金额
	 * 
	 */
	private void setRealMoney() {

		// Both the selection and its real price must be non-empty, otherwise the label keeps its
		// previous text.
		if (TextUtils.isNotEmpty(mRechargeMoney)
				&& TextUtils.isNotEmpty(mRechargeMap.get(mRechargeMoney))) {
			mActualMoney.setText(mContext
					.getString(R.string.Card_Sell_Actual_Amount)
					+ mRechargeMap.get(mRechargeMoney) + "元");
		}
	}

	// 获得手机号码框
	public AutoCompleteTextView getActivitymEditNumber() {
		// Returns the number field itself rather than its text, so callers can read or change it.
		return mEditNumber;
	}

	/**
	 * 验证手机号码（CDMA）格式
	 */
	private  boolean isCDMAMobileNO(String mobiles) {

		// The whole string must match: one of the pattern's three-digit prefixes followed by
		// exactly eight digits, so 13312345678 matches while a 12-digit number or one containing
		// spaces does not.
		Pattern p = Pattern.compile("^((133)|(153)|(18[0,9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}
	public class queryRunnable implements Runnable {

		public void run() {

			// The number and amount are URL-encoded into the query string; the base URL comes from
			// a string resource.
			String httpUrl = mContext.getString(R.string.telcheck_url) + "?phoneno="
					+ Uri.encode(mEditNumber.getText().toString()) + "&price="
					+ Uri.encode(mRechargeMoney) + "&userid=YOUR_OFPAY_USER_ID";

			HttpGet httpRequest = new HttpGet(httpUrl);

			try {
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse httpResponse = httpclient.execute(httpRequest);

				// A status other than 200 reports failure with the default text.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());

					// The first character of the body decides: "1" means supported and leads to
					// dealBuy, and anything else fails; an empty body makes substring throw, which
					// the generic catch below reports as failure.
					if ("1".equals(strResult.substring(0, 1))) {
						// 正确
						mHandler.sendEmptyMessage(FLAG_SUCCESS);

					} else {
						// 错误
						mHandler.sendEmptyMessage(FLAG_FAILURE);

					}

				} else {
					mHandler.sendEmptyMessage(FLAG_FAILURE);

				}
			} catch (IOException e) {
				// A timeout or connection error is told as a network error.
				mHandler.obtainMessage(FLAG_FAILURE, "网络错误").sendToTarget();
			} catch (Exception e) {
				// Parse errors give the same "not supported" toast as a negative answer.
				mHandler.sendEmptyMessage(FLAG_FAILURE);
			}

		}
	}

}
