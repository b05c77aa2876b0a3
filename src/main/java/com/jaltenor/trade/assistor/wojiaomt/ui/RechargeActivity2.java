/*
 * Builds a scrolling recharge form in code with two paths: an Alipay amount with a button, and a
 * remittance section made of a text filled by loadRemit, a bank spinner filled by the bank-list
 * request, and an amount to submit. Both amounts go through getMoney, which returns a two-decimal
 * string or shows a toast and returns null. mBankList, set by the bank-list callback, is the list
 * submitRemit indexes by spinner position, so the adapter and the list must keep the same order.
 * Back leads to HomeActivity unless the screen was opened with the fromHome extra.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BankInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BankTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RechargeResultTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RemitTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.AliPayUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户充值: by Alipay at once, or by a bank remittance that the user reports here and the server
 * credits later (RemitTO holds the account to remit to and the pending remittance).
 */
public class RechargeActivity2 extends BaseActivity {

	private Context mContext;
	private LinearLayout mView;
	private EditText mAliPayMoney, mRemitMoney;
	private TextView mRemitInfo;
	private Spinner mBanks;
	/**
	 * Null until the bank list loads; its order matches the spinner entries one to one, which
	 * submitRemit relies on.
	 */
	private List<BankInfoTO> mBankList;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mView = new LinearLayout(this);
		mView.setOrientation(LinearLayout.VERTICAL);
		int pad = ZoomUtil.getIntForScalX(20);
		mView.setPadding(pad, pad, pad, pad);
		addText("支付宝充值");
		mAliPayMoney = addMoneyInput();
		addButton("立即充值").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toAliPay();
			}
		});
		addText("银行汇款");
		// Starts empty; loadRemit writes the account to remit to and any pending remittance here.
		mRemitInfo = addText("");
		mBanks = new Spinner(this);
		mView.addView(mBanks);
		mRemitMoney = addMoneyInput();
		addButton("提交汇款信息").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRemit();
			}
		});
		// Both requests start while the view is built; they fill different views, so their
		// responses may arrive in either order.
		loadRemit();
		DetailModelUtil.getData(UriHelper.getBankListUri(), null, new AbstractDataCallback<BankTO>(null, mContext) {
			@Override
			public void onSuccess(BankTO t) {
				// On any other code the spinner stays empty and mBankList stays null, so
				// submitRemit stops with its bank toast.
				if (t.resultCode == 200) {
					mBankList = t.banks;
					List<String> names = new ArrayList<String>();
					for (BankInfoTO bank : mBankList) {
						names.add(bank.name);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mBanks.setAdapter(adapter);
				}
			}
		});
		ScrollView scroll = new ScrollView(this);
		scroll.addView(mView);
		return scroll;
	}

	/**
	 * The helpers below append to mView in call order, so the order of calls in
	 * getMainViewInOnCreateMethod is the order on screen.
	 */
	private TextView addText(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(ZoomUtil.getTextSize(24));
		tv.setPadding(0, ZoomUtil.getIntForScalX(15), 0, 0);
		mView.addView(tv);
		return tv;
	}

	private EditText addMoneyInput() {
		EditText et = new EditText(this);
		et.setHint("请输入充值金额（元）");
		et.setSingleLine();
		// Gives a numeric keyboard with a decimal point; getMoney still checks what was typed.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mView.addView(et);
		return et;
	}

	private Button addButton(String text) {
		Button bt = new Button(this);
		bt.setText(text);
		mView.addView(bt);
		return bt;
	}

	/** The amount as "0.00", or null with a toast when it is not above zero. */
	private String getMoney(EditText et) {
		try {
			// Examples: "12.5" gives "12.50" and "100" gives "100.00"; "0", empty text or anything
			// unparsable falls through to the toast and returns null.
			double money = Double.parseDouble(et.getText().toString());
			if (money > 0) {
				return new DecimalFormat("0.00").format(money);
			}
		} catch (NumberFormatException e) {
		}
		Toast.makeText(mContext, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
		return null;
	}

	/** The server makes a recharge order; Alipay pays it, then the account overview shows the balance. */
	private void toAliPay() {
		// Final so the callback can pass the same formatted amount on to Alipay.
		final String money = getMoney(mAliPayMoney);
		if (money == null) {
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		p.put("money", money);
		DetailModelUtil.getData(UriHelper.getRechargeUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				// The "" default makes a missing orderId count as a failure in the check below.
				String orderId = t.optString("orderId", "");
				if (resultCode == 200 && TextUtils.isNotEmpty(orderId)) {
					// Pays the order with the amount sent to the server and an intent for
					// AccountOverviewActivity.
					AliPayUtil.getAliPayInstance(mContext, orderId).pay(money, new Intent(mContext, AccountOverviewActivity.class), true);
				} else {
					// Shows the server's message when there is one, otherwise a fixed text.
					Toast.makeText(mContext, TextUtils.isEmpty(resultMsg) ? "信息获取失败" : resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Called once when the screen is built and again after each accepted submission, so the
	 * pending remittance line stays current.
	 */
	private void loadRemit() {
		DetailModelUtil.getData(UriHelper.getRemitUri(), null, new AbstractDataCallback<RemitTO>(null, mContext) {
			@Override
			public void onSuccess(RemitTO t) {
				if (t.resultCode != 200) {
					Toast.makeText(mContext, "汇款信息获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				StringBuilder sb = new StringBuilder("请汇款至：").append(t.remitBank).append(" ").append(t.remitBankOfDeposit)
						.append("\n户名：").append(t.remitAccountName).append("\n账号：").append(t.remitAccountNo)
						.append("\n汇款后请在下方提交汇款信息");
				// The user's own remittance is added only when the server sends a non-empty
				// status.
				if (TextUtils.isNotEmpty(t.status)) {
					sb.append("\n\n您的汇款：").append(t.bankName).append(" ").append(t.money).append("元，").append(t.status);
				}
				mRemitInfo.setText(sb.toString());
			}
		});
	}

	private void submitRemit() {
		// Covers both a list that has not loaded and an empty one.
		if (mBankList == null || mBankList.isEmpty()) {
			Toast.makeText(mContext, "请选择汇款银行", Toast.LENGTH_SHORT).show();
			return;
		}
		String money = getMoney(mRemitMoney);
		if (money == null) {
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", UriHelper.getToken());
		// The spinner's selected position picks the bank from mBankList; the adapter was built
		// from this list in the same order.
		p.put("bankId", String.valueOf(mBankList.get(mBanks.getSelectedItemPosition()).id));
		p.put("money", money);
		DetailModelUtil.getData(UriHelper.getRemitSubmitUri(), p, new AbstractDataCallback<RechargeResultTO>(null, mContext) {
			@Override
			public void onSuccess(RechargeResultTO t) {
				if (t.resultCode == 200) {
					Toast.makeText(mContext, TextUtils.isEmpty(t.resultMsg) ? "提交成功" : t.resultMsg, Toast.LENGTH_SHORT).show();
					// On success the amount is cleared and the remittance text reloaded to show
					// the new entry.
					mRemitMoney.setText("");
					loadRemit();
				} else {
					Toast.makeText(mContext, TextUtils.isEmpty(t.resultMsg) ? "提交失败" : t.resultMsg, Toast.LENGTH_SHORT).show();
				}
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
		getNavigationBarWidget().setCustomStyle("账户充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Without the fromHome extra, HomeActivity is started first; with it, finish alone returns
		// to the screen below.
		if (!getIntent().getBooleanExtra("fromHome", false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
