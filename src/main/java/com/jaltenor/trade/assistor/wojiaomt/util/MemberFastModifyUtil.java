/*
 * Decides which screen a member action opens, using a table of the account data each action name
 * needs. The result is the action's own screen, the phone binding screen, or a screen that fills
 * in missing data first. safetyVerification either uses the caller's MemberInfoTO or loads one
 * through DetailModelUtil, and both paths end in verify. verify reads the shared table and starts
 * one activity, or only shows a toast when the member data failed. The table is filled once, in
 * the singleton's constructor.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.MemberBindNoPhoneActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.MemberFastModifyActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the member's data an action needs before the action's screen opens.
 */
public class MemberFastModifyUtil {

	private static MemberFastModifyUtil sInstance;

	/** action → {手机绑定, 交易密码, 实名验证, 身份证验证} */
	private final Map<String, boolean[]> safeConditions = new HashMap<String, boolean[]>();

	private MemberFastModifyUtil() {
		safeConditions.put("账户充值", new boolean[] { true, false, false, false });
		safeConditions.put("取消汇款", new boolean[] { true, true, false, false });
		safeConditions.put("转账", new boolean[] { true, true, false, false });
		safeConditions.put("提现", new boolean[] { true, true, true, true });
		safeConditions.put("话费直充", new boolean[] { true, true, false, false });
		safeConditions.put("购买充值卡", new boolean[] { true, true, false, false });
		safeConditions.put("购买Q币", new boolean[] { true, true, false, false });
		safeConditions.put("购买礼包", new boolean[] { true, true, false, false });
		safeConditions.put("购买商品", new boolean[] { true, true, false, false });
	}

	public static synchronized MemberFastModifyUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MemberFastModifyUtil();
		}
		return sInstance;
	}

	public Map<String, boolean[]> getSafeConditions() {
		return safeConditions;
	}

	/**
	 * Starts next when the member has what action needs. Without a bound phone it opens
	 * MemberBindNoPhoneActivity; with other data missing, MemberFastModifyActivity, which goes on to
	 * next. An action with no entry gets no checks. member, when already loaded, saves the request.
	 */
	public void safetyVerification(final Context context, final String action, final Intent next, MemberInfoTO member) {
		if (member != null) {
			verify(context, action, next, member);
			return;
		}
		// Only onSuccess is overridden here, so a failed load starts nothing from this class.
		DetailModelUtil.getData(UriHelper.getMemberUri(), null, new AbstractDataCallback<MemberInfoTO>(null, context) {
			@Override
			public void onSuccess(MemberInfoTO t) {
				verify(context, action, next, t);
			}
		});
	}

	private void verify(Context context, String action, Intent next, MemberInfoTO t) {
		// Any result code other than 200 shows the toast and opens no screen, not even next.
		if (t.resultCode != 200) {
			Toast.makeText(context, "信息获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean[] c = safeConditions.get(action);
		Intent intent = next;
		// A missing phone is checked before every other need: for 提现, a member with no phone and
		// no pay password goes to MemberBindNoPhoneActivity.
		if (c != null && c[0] && TextUtils.isEmpty(t.phoneNum)) {
			intent = new Intent(context, MemberBindNoPhoneActivity.class);
		} else if (c != null && (c[1] && !t.hasPayPwd || c[2] && TextUtils.isEmpty(t.realname) || c[3] && !t.hasIdCardNo)) {
			// next's extras are copied and its class name is sent as noPhoneNum, so next must name
			// an explicit component here.
			intent = new Intent(context, MemberFastModifyActivity.class).putExtras(next).putExtra("action", action)
					.putExtra("noPhoneNum", next.getComponent().getClassName());
		}
		context.startActivity(intent);
	}
}
