/*
 * Builds the middle block of a goods detail screen and wires its buttons. The constructor picks
 * one of three layouts: a seller's listed, unsold online item, any other seller item, or the buyer
 * view. Buttons lead to upload, price change, delisting, relisting, buying, bargaining or login. A
 * Timer posts one message per second to a Handler, which advances the shared mCurrenDate and
 * rewrites a label with getExpireDate. The timer is cancelled when the view is detached, and the
 * paths that cast mContext need it to be an Activity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.CustomGalleryActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.TransactionInfoActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.BuyUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 游戏详情中间View
 * 
 */
public class GameDetailMiddleView extends LinearLayout {
	private ItemTO mItemTo;
	private Context mContext;
	/**
	 * Captured once at construction and then advanced by 1000 ms per timer tick rather than
	 * re-read from the clock, so the countdown is measured from construction time plus ticks
	 * delivered.
	 */
	private Long mCurrenDate = System.currentTimeMillis();
	/**
	 * Static, so it is shared by every instance; the upload click reads it at click time to decide
	 * whether slots remain and how many to offer the gallery.
	 */
	public static int imageNum;

	/**
	 * At most one setTimer call happens per initView path, so these fields hold that call's timer,
	 * task and handler.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private boolean mIsSeller;
	private Runnable mUpdatePriceCallBack;

	public GameDetailMiddleView(Context context, ItemTO itemTo, boolean isSeller, Runnable updatePriceCallBack) {
		super(context);

		this.mContext = context;
		this.mItemTo = itemTo;
		this.mIsSeller = isSeller;
		this.mUpdatePriceCallBack = updatePriceCallBack;
		this.initView();

		// Assigned after initView, which is fine because only click handlers read it; for example
		// snapshotCnt 3 gives 7 slots, and a count of 10 or more gives zero or less, which the
		// upload click treats as full.
		imageNum = 10 - this.mItemTo.snapshotCnt;
	}

	/**
	 * Inflates exactly one layout per instance, sets up its widgets from mItemTo, then adds it as
	 * the only child of this view.
	 */
	private void initView() {
		View rootView = null;

		if (mIsSeller) {//卖家
			if (mItemTo.isOnlineTrade && mItemTo.status == 1 && mItemTo.sellStatus == 0) {//自定义网游商品&&上架&&未出售
				rootView = View.inflate(mContext, R.layout.game_detail_seller_online_middle_view, null);
				Button btnUploadImage = (Button) rootView.findViewById(R.id.btnUploadImage);
				Button btnUpdatePrice = (Button) rootView.findViewById(R.id.btnUpdatePrice);
				Button btnStopBuy = (Button) rootView.findViewById(R.id.btnStopBuy);
				TextView tvSellerMiddleTime = (TextView) rootView.findViewById(R.id.tvSellerMiddleTime);

				setTimer(tvSellerMiddleTime);

				btnUploadImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (imageNum <= 0) {
							Toast.makeText(mContext, "该商品上传图片数量达到最大值", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "您最多还可以上传" + imageNum + "张截图", Toast.LENGTH_SHORT).show();

							Intent i = new Intent(mContext, CustomGalleryActivity.class);
							i.putExtra("action", "Jaltenor.ACTION_MULTIPLE_PICK");
							i.putExtra("id", String.valueOf(mItemTo.id));
							i.putExtra("imageNum", imageNum);
							mContext.startActivity(i);
						}

					}
				});

				btnUpdatePrice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updatePrice();
					}
				});
				btnStopBuy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteGoods();
					}
				});
			} else {
				// Status values that match none of the branches below keep the layout's own
				// default texts and leave the button with no click listener.
				rootView = View.inflate(mContext, R.layout.game_detail_seller_middle_view, null);

				TextView sellerMiddleTime = (TextView) rootView.findViewById(R.id.tvSellerMiddleTime);
				Button sellerMiddleSumbit = (Button) rootView.findViewById(R.id.btSellerMiddleSumbit);

				// Branch order matters: online items with status -1 or below are handled here,
				// before the general status checks further down.
				if (mItemTo.isOnlineTrade && mItemTo.status == -1) {//自定义网游商品&&已下架
					sellerMiddleTime.setText("该商品已下架");
					sellerMiddleSumbit.setText("重新上架该商品");
					sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_login);
					sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reLoad();
						}
					});

				} else if (mItemTo.isOnlineTrade && mItemTo.status < -1) {//自定义网游商品&&状态小于-1
					sellerMiddleTime.setText("该商品已售出或已下架");
					sellerMiddleSumbit.setVisibility(View.GONE);

				} else if (mItemTo.status == 1 && mItemTo.sellStatus == 0) {//上架&&未出售
					setTimer(sellerMiddleTime);
					sellerMiddleSumbit.setText("立即下架该商品");
					sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_login);
					sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteGoods();
						}
					});

				} else if (mItemTo.status == -1) {
					if (mItemTo.isOnlineTrade) {
						sellerMiddleTime.setText("该商品已下架");
						sellerMiddleSumbit.setText("立即下架该商品");
						sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_findpwd);
						sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								reLoad();
							}
						});
					} else {
						sellerMiddleTime.setText("该商品已售出或已下架");
						sellerMiddleSumbit.setVisibility(View.GONE);
					}

				} else if (mItemTo.status < -1) {
					sellerMiddleTime.setText("该商品已售出或已下架");
					sellerMiddleSumbit.setVisibility(View.GONE);

				}
			}
		} else {//买家
			rootView = View.inflate(mContext, R.layout.game_detail_buyer_middle_view, null);

			LinearLayout llBuyerMiddleArea1 = (LinearLayout) rootView.findViewById(R.id.llBuyerMiddleArea1);
			LinearLayout lldownBuyerArea = (LinearLayout) rootView.findViewById(R.id.lldownBuyerArea);
			LinearLayout buyerMiddleArea2 = (LinearLayout) rootView.findViewById(R.id.llBuyerMiddleArea2);
			TextView tvArea3 = (TextView) rootView.findViewById(R.id.tvArea3);
			Button btnBuyerSubmit = (Button) rootView.findViewById(R.id.btnBuyerSubmit);
			Button btnBuyerBrgain = (Button) rootView.findViewById(R.id.btnBuyerBrgain);
			ImageView ivBuyerMiddleRank = (ImageView) rootView.findViewById(R.id.ivBuyerMiddleRank);
			TextView tvBuyerMiddleStockCnt = (TextView) rootView.findViewById(R.id.tvBuyerMiddleStockCnt);
			TextView tvbuyerMiddleTime = (TextView) rootView.findViewById(R.id.tvbuyerMiddleTime);
			EditText etBuyerMiddleStockInput = (EditText) rootView.findViewById(R.id.etBuyerMiddleStockInput);

			btnBuyerSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemTo.isOnlineTrade) {
						if (JaltenorApp.isLogin) {
							BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
						} else {
							//登录
							actionLogin();
						}
					} else {
						if (JaltenorApp.isLogin) {
							// A quantity is read only for stock items, own goods, or items that
							// are not listed and unsold; every other offline item is bought one at
							// a time.
							if (mItemTo.isStock || mItemTo.sellStatus != 0 || mItemTo.isMyGoods || mItemTo.status != 1) {
								String input = etBuyerMiddleStockInput.getText().toString();
								if (TextUtils.isEmpty(input)) {
									Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
									return;
								} else {
									try {
										int number = Integer.parseInt(input);
										// stockCnt is a string, so a non-numeric stock count lands
										// in the catch just like bad input; for example with
										// stockCnt "5", input "7" fails the range check.
										int sum = Integer.parseInt(mItemTo.stockCnt);
										if (number < 0 || number > sum) {
											Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
											return;
										}
									} catch (Exception e) {
										Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
										return;
									}
									// Input "0" passes the range check above, so a zero quantity
									// is caught here with a prompt instead of a purchase.
									if (Integer.parseInt(input) > 0) {
										BuyUtil.getInstance().toBuy(mContext, mItemTo, Integer.parseInt(input));
									} else {
										Toast.makeText(mContext, "请填写购买数量", Toast.LENGTH_SHORT).show();
									}
								}

							} else {
								BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
							}
						} else {
							//未登录
							actionLogin();
						}
					}
				}
			});

			btnBuyerBrgain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {//btnBuyerBrgain
					if (JaltenorApp.isLogin) {
						BuyUtil.getInstance().toBargain(mContext, mItemTo);
					} else {
						//登录
						actionLogin();
					}
				}
			});

			// Buyers always get the countdown, whatever the item's status.
			setTimer(tvbuyerMiddleTime);
			if (TextUtils.isNotEmpty(mItemTo.salerCreditPoint)) {
				ivBuyerMiddleRank.setVisibility(View.VISIBLE);
				DetailBinderFactory.bindIconNoRoundCorner(ivBuyerMiddleRank, mItemTo.salerCreditPoint, null);
			} else {
				// Both branches show the rank icon; an empty credit point only switches it to a
				// local drawable.
				ivBuyerMiddleRank.setVisibility(View.VISIBLE);
				ivBuyerMiddleRank.setImageResource(R.drawable.bg_home_topadv_selected);
			}

			// Only listed, unsold items keep the purchase areas. Online ones always hide the
			// quantity row, while offline ones hide it unless the item is a stock item. Any other
			// status hides both areas and shows tvArea3 instead.
			if (mItemTo.status == 1 && mItemTo.sellStatus == 0) {
				if (mItemTo.isOnlineTrade) {
					lldownBuyerArea.setVisibility(View.GONE);
					if (!mItemTo.canBargain) {
						btnBuyerBrgain.setVisibility(View.GONE);
					}
				} else {
					if (!mItemTo.canBargain) {
						btnBuyerBrgain.setVisibility(View.GONE);
					}

					if (!mItemTo.isStock) {
						lldownBuyerArea.setVisibility(View.GONE);
					}
					tvBuyerMiddleStockCnt.setText("(" + "库存:" + mItemTo.stockCnt + ")");
				}

			} else {
				llBuyerMiddleArea1.setVisibility(View.GONE);
				buyerMiddleArea2.setVisibility(View.GONE);
				tvArea3.setVisibility(View.VISIBLE);
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(params);
		this.addView(rootView);
	}

	/**
	 * Opens the relisting screen with the item title and id, then finishes the current screen,
	 * which needs mContext to be an Activity.
	 */
	protected void reLoad() {
		Intent intent = new Intent(mContext, TransactionInfoActivity.class);
		intent.putExtra("gameName", mItemTo.title);
		intent.putExtra("sgId", mItemTo.id + "");
		intent.putExtra("type", 2);
		intent.putExtra("groupType", "1");
		mContext.startActivity(intent);
		((Activity) mContext).finish();

	}

	/**
	 * Formats the remaining time until expireDate as a countdown label, relative to mCurrenDate.
	 */
	private String getExpireDate(String expireDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		long lExpireDate = 0;
		try {
			// On a ParseException lExpireDate stays 0, so the interval is negative and the expired
			// branch below is taken.
			lExpireDate = sdf.parse(expireDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long interval = lExpireDate - mCurrenDate;

		String surplusDate = "";
		// Once expired, the label is empty unless the item is sold (sellStatus 1 or 2) and not
		// delisted, or its status is neither 1 nor 0; either case shows the sold-or-delisted text.
		if (interval <= 0) {
			surplusDate = "";
			if (mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) {
				if (mItemTo.status != -1) {
					surplusDate = "该商品已出售或已下架";
				}
			}
			if (mItemTo.status != 1 && mItemTo.status != 0) {
				surplusDate = "该商品已出售或已下架";
			}
		} else {
			// Each unit is taken from what is left after the larger units; for example 90,061,000
			// ms gives 1 day, 1 hour, 1 minute and 1 second, shown as 01天01小时01分01秒下架.
			long days = interval / (1000 * 60 * 60 * 24);
			String dDays = "" + days;
			if (days < 10) {
				dDays = "0" + days;
			}

			long hours = (interval - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			String dHours = "" + hours;
			if (hours < 10) {
				dHours = "0" + hours;
			}

			long minutes = (interval - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
			String dMinutes = "" + minutes;
			if (minutes < 10) {
				dMinutes = "0" + minutes;
			}

			long seconds = (interval - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60))
					/ (1000);
			String dSeconds = "" + seconds;
			if (seconds < 10) {
				dSeconds = "0" + seconds;
			}

			if (days >= 30) {
				dDays = "6";
			}

			surplusDate = dDays + "天" + dHours + "小时" + dMinutes + "分" + dSeconds + "秒" + "下架";

			// Covers an interval of 1 to 999 ms, where every part rounds down to zero, so no
			// countdown text is shown.
			boolean isSurplusDate = days <= 0 && hours <= 0 && minutes <= 0 && seconds <= 0;
			if (isSurplusDate) {
				surplusDate = "";
			}
		}

		return surplusDate;
	}

	/**
	 * The TimerTask runs on the timer thread and only posts a message. The Handler, created with
	 * no Looper argument, runs on the thread that built it, so setText happens there. Ticks start
	 * after 10 ms and repeat every 1000 ms.
	 */
	private void setTimer(final TextView textView) {

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The clock is advanced before formatting, so even the first label shown is
				// already one second ahead of the construction time.
				mCurrenDate = mCurrenDate + 1000;
				textView.setText(getExpireDate(mItemTo.expireDate));
			}
		};

		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};

		mTimer.schedule(mTimerTask, 10, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view leaves its window when the screen is destroyed or the body is rebuilt; the
		// countdown thread ends with it.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Sends the delete request for this item id; the result arrives in onSucess4JSONObject, and
	 * onSuccess is left empty.
	 */
	private void dealDelete() {
		DetailModelUtil.getData(UriHelper.getGoodsDeleteUri(String.valueOf(mItemTo.id)), null,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
						// On code 200 it opens the goods list with flag 1 and finishes this
						// screen; any other code shows the server's message and leaves the screen
						// open.
						if (resultCode == 200) {
							Toast.makeText(mContext, "下架成功", Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(mContext, MyGoodsActivity.class);
							intent.putExtra("flag", 1);
							mContext.startActivity(intent);
							((Activity) mContext).finish();
						} else {
							Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 *删除商品
	 */
	private void deleteGoods() {
		// Nothing is sent until the user confirms, and the dialog is dismissed before the request
		// is made.
		ConfirmGameDeleteLayout layout = new ConfirmGameDeleteLayout(mContext);
		layout.getTitleTextView().setText("立即下架");
		TextView noticeTextView = layout.getNoticeTextView();
		noticeTextView.setText("确认将当前商品立即下架？");
		noticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dissmissConfirmCancelDialog();
				dealDelete();
			}
		});
	}

	/**
	 * Checks the typed price and sends it. Only whole numbers of 10 or more are sent: "9" is
	 * rejected as too low, while "abc" or "12.5" throw NumberFormatException and show the
	 * invalid-price message.
	 */
	private void dealUpdatePrice(String input) {
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(mContext, "修改价格不能为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				int price = Integer.parseInt(input);

				if (price < 10) {
					Toast.makeText(mContext, "价格不能低于10元", Toast.LENGTH_SHORT).show();
				} else {
					DetailModelUtil.getData(UriHelper.getSetPriceUri(String.valueOf(mItemTo.id), price), null,
							new AbstractDataCallback<JSONObject>(null, mContext) {

								@Override
								public void onSuccess(JSONObject t) {
								}

								@Override
								public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
									if (resultCode == 200) {
										DialogHelper.dissmissConfirmCancelDialog();
										Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
										// Only a 200 result runs the callback given to the
										// constructor, so the owner can refresh the shown price.
										mUpdatePriceCallBack.run();
									} else {
										Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
					// Runs right after the request is issued, before any response, so the dialog
					// closes whether or not the change succeeds.
					DialogHelper.dissmissConfirmCancelDialog();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "输入价格不合法", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 *修改价格
	 */
	private void updatePrice() {
		// Hides the keyboard before showing the dialog; the confirm button reads the layout's
		// input text at click time.
		final ConfirmGameUpdatePriceLayout layout = new ConfirmGameUpdatePriceLayout(mContext);
		layout.getTitleTextView().setText("修改价格");

		closeSoftKeyBoard();

		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealUpdatePrice(layout.getInputText());
			}
		});
	}

	/**
	 * 登录
	 */
	private void actionLogin() {

		// Passes the item id, title and a marker naming this detail screen to the login screen,
		// then finishes the current Activity.
		Intent intent = new Intent(mContext, LoginActivity2.class);
		intent.putExtra("gameId", mItemTo.id + "");
		intent.putExtra("gameName", mItemTo.title + "");
		intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_DETAIL_ACTVITY");
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).finish();
	}

	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide call needs a window token, which is taken from the focused view, so it is
		// skipped when nothing has focus.
		if (((Activity) mContext).getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
