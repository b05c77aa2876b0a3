/*
 * Keeps a table of which account checks each action needs, and sends three requests through
 * DetailModelUtil: member info, feedback and password recovery. The feedback and recovery requests
 * each carry the token from UriHelper, while the member-info request sends no parameters. Its
 * success handler looks up the current action in the table and tests the returned member data
 * against that action's flags.
 */
package test;

import android.content.Context;

import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TextUtil {
	/**
	 * Each array holds four flags in the order given by the comment above the fourth entry: phone
	 * binding, trade password, real-name check, ID card check. That fourth entry sets all four to
	 * true.
	 */
	static Map<String, boolean[]> safeConditions = new HashMap<String, boolean[]>();
	static {
		safeConditions.put("充值", new boolean[] { true, false, false, false });
		safeConditions.put("取消汇款", new boolean[] { true, true, false, false });
		safeConditions.put("转账", new boolean[] { true, true, false, false });
		/** <条件> n.手机绑定 t.交易密码 s.实名验证 k.身份证验证 */
		safeConditions.put("提现", new boolean[] { true, true, true, true });
		safeConditions.put("直充", new boolean[] { true, true, false, false });
		safeConditions.put("购买充值卡", new boolean[] { true, true, false, false });
		safeConditions.put("购买Q币", new boolean[] { true, true, false, false });
		safeConditions.put("购买礼包", new boolean[] { true, true, false, false });
		safeConditions.put("购买商品", new boolean[] { true, true, false, false });
	}

	/**
	 * Key into safeConditions; when it is null or not in the table, the lookup returns null and no
	 * check runs.
	 */
	String action;

	public void initView(Context context) {

		DetailModelUtil.getData(UriHelper.getMemberUri(), null,
				new AbstractDataCallback<MemberInfoTO>(null, context) {

					@Override
					public void onSuccess(MemberInfoTO dataModel) {
					
						boolean[] conditions = safeConditions.get(action);
						if (conditions != null) {
						// The single & evaluates both sides, so isEmpty is called even when the
						// flag is false.
						if(conditions[0] & TextUtils.isEmpty(dataModel.phoneNum)){
						}
						if(conditions[1] & ! dataModel.hasPayPwd){
						}
						if(conditions[2] & TextUtils.isEmpty(dataModel.realname)){
						}
						if(conditions[1] & (dataModel.hasIdCardNo == false)){
						}
						}
					}
				});
	}

	public void feedback(Context context,String feedbackMsg) {
		// Sent as the keys token and content.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", UriHelper.getToken());
		parms.put("content", feedbackMsg);
		DetailModelUtil.getData(UriHelper.getFeedBackUri(), parms,
				new AbstractDataCallback<JSONObject>(null, context) {

					@Override
					public void onSucess4JSONObject(JSONObject jsonObj,
							int resultCode, String resultMsg) {
					}

					@Override
					public void onSuccess(JSONObject dataModel) {
					}

				});
	}
	
	public void findPassword(Context context,String password,String phoneNum,String verifyCode) {
		Map<String, String> parms = new HashMap<String, String>();
		// The password and verification code go out under the keys pwd and checkCode, next to the
		// token and phone number.
		parms.put("token", UriHelper.getToken());
		parms.put("pwd", password);
		parms.put("phoneNum", phoneNum);
		parms.put("checkCode", verifyCode);
		DetailModelUtil.getData(UriHelper.getFindPasswordUri(), parms,
				new AbstractDataCallback<JSONObject>(null, context) {

					@Override
					public void onSucess4JSONObject(JSONObject jsonObj,
							int resultCode, String resultMsg) {
					}

					@Override
					public void onSuccess(JSONObject dataModel) {
					}

				});
	}

}
