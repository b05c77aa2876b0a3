/*
 * Shows the member's account settings as rows of MemberInfoItem added once the member data
 * arrives. With no phone number, only the bind-phone and change-login-password rows appear.
 * Otherwise, rows for login password, pay password, real name, ID number and ID photo are chosen
 * from the MemberInfoTO fields. Rows that still need action open the matching edit screen, and
 * finished ones hide their arrow. Back, from the title bar or the device, opens
 * AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.MemberInfoItem;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

public class MemberInfoActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mRootview;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = (LinearLayout) View.inflate(mContext,
				R.layout.memberinfo_activity, null);
	

		// No parameters are sent. The layout is returned empty right away, and dealTo fills it
		// when the response arrives.
		DetailModelUtil.getData(UriHelper.getMemberUri(), null,
				new AbstractDataCallback<MemberInfoTO>(null, mContext) {

					@Override
					public void onSuccess(MemberInfoTO t) {

						dealTo(t);
					}
				});

		return mRootview;
	}


	/**
	 * Rows are appended in order to mRootview and nothing is cleared first. Whether phoneNum is
	 * empty decides which branch builds the list.
	 */
	protected void dealTo(MemberInfoTO t) {
		Resources resources = getResources();
		if (TextUtils.isEmpty(t.phoneNum)) {
			MemberInfoItem bindPhone = new MemberInfoItem(mContext,
					resources.getString(R.string.BindPhoneTitle),
					resources.getString(R.string.BindPhoneContext));
			mRootview.addView(bindPhone);
			bindPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberBindNoPhoneActivity.class);
					startActivity(intent);
				}
			});

			MemberInfoItem upDateLoginPw = new MemberInfoItem(mContext,
					resources.getString(R.string.UpDateLoginPwTitle),
					resources.getString(R.string.UpDateLoginPwContext));
			upDateLoginPw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberLoginPwdModifyActivity.class);
					startActivity(intent);
				}
			});
			mRootview.addView(upDateLoginPw);

		} else {

			MemberInfoItem upDateLoginPw = new MemberInfoItem(mContext,
					resources.getString(R.string.UpDateLoginPwTitle),
					resources.getString(R.string.UpDateLoginPwContext));
			upDateLoginPw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberLoginPwdModifyActivity.class);
					startActivity(intent);
				}
			});
			mRootview.addView(upDateLoginPw);

			// Only the title depends on hasPayPwd; both versions open the same screen.
			MemberInfoItem payPwdItem;

			if (t.hasPayPwd) {
				payPwdItem = new MemberInfoItem(mContext, "修改支付密码",
						"支付密码在您交易时需要使用");
			} else {
				payPwdItem = new MemberInfoItem(mContext, "添加支付密码",
						"支付密码在您交易时需要使用");
			}

			payPwdItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberPayPwdModifyActivity.class);
					// The mask keeps the first 3 characters, adds seven stars, then the text from
					// index 10 on. For example, "13812345678" becomes "138*******8".
					intent.putExtra("safeNum",
							"当前已绑定的手机：" + t.phoneNum.substring(0, 3) + "*******"
									+ t.phoneNum.substring(10));

					// hasPayPwd is passed on as a boolean extra next to the masked phone line.
					intent.putExtra("hasPayPwd", t.hasPayPwd);
					startActivity(intent);
				}
			});
			mRootview.addView(payPwdItem);

			if (TextUtils.isEmpty(t.realname)) {
				MemberInfoItem realnameItem = new MemberInfoItem(mContext,
						"添加真实姓名", "在您提现时使用，添加后无法修改");
				realnameItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MemberRealnameModifyActivity.class);
						intent.putExtra("safeNum",
								"当前已绑定的手机：" + t.phoneNum.substring(0, 3)
										+ "*******" + t.phoneNum.substring(10));

						startActivity(intent);
					}
				});
				mRootview.addView(realnameItem);
			} else {
				MemberInfoItem realnameItem = new MemberInfoItem(mContext,
						"姓名已添加", "在您提现时使用，添加后无法修改");
				// This row has no click listener and its arrow is hidden, so it only shows
				// information.
				realnameItem.setArrowVisibility(false);
				mRootview.addView(realnameItem);
			}

			if (t.hasIdCardNo) {

				MemberInfoItem idCardItem = new MemberInfoItem(mContext,
						"身份证已添加", "在您提现时使用，添加后无法修改");
				idCardItem.setArrowVisibility(false);
				mRootview.addView(idCardItem);
			} else {
				MemberInfoItem idCardItem = new MemberInfoItem(mContext,
						"添加身份证号", "在您提现时使用，添加后无法修改");
				idCardItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MemberIdCardModifyActivity.class);
						// MemberIdCardModifyActivity shows this extra as its header text.
						intent.putExtra("safeNum",
								"当前已绑定的手机：" + t.phoneNum.substring(0, 3)
										+ "*******" + t.phoneNum.substring(10));

						startActivity(intent);
					}
				});
				mRootview.addView(idCardItem);
			}

			// Status 1 adds a clickable upload row and status 2 adds a finished row. Status 0, or
			// any other value, adds no photo row.
			if (t.idCardPicStatus != 0) {
				if (t.idCardPicStatus == 1) {
					MemberInfoItem idCardUploadItem = new MemberInfoItem(
							mContext, "身份证上传", "上传身份证并通过认证的用户出售商品有特殊标记");
					idCardUploadItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mContext,
									IdCardActivity.class);
							startActivity(intent);
						}
					});
					mRootview.addView(idCardUploadItem);
				} else if (t.idCardPicStatus == 2) {
					MemberInfoItem idCardUploadItem = new MemberInfoItem(
							mContext, "身份证已上传", "上传身份证并通过认证的用户出售商品有特殊标记");
					idCardUploadItem.setArrowVisibility(false);
					mRootview.addView(idCardUploadItem);

				}
			}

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
		getNavigationBarWidget().setCustomStyle("资料修改",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MemberInfoActivity.this.onBackPressed();
					}
				});

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back always opens AccountOverviewActivity.
		Intent intent = new Intent(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}

}
