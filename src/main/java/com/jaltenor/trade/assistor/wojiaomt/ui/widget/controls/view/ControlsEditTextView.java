/*
 * Renders one labelled text field from a model item: an HTML title, an optional notice, a hint,
 * prefilled text, a length limit and numeric input. When the item's name is "price" and a goods id
 * has been set, each edit requests the selling fee for the entered price. The reply's notice is
 * shown, with a tappable line that opens a fee explanation dialog. checkCorrect adds an optional
 * regex check on top of the required check and shows a toast on failure.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.InfoQAConfirmLayout;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ControlsEditTextView extends ControlsBaseView {
	private View mLayout;
	private TextView mTitleTV;
	private TextView mPromptTV;
	private EditText mEditText;
	/**
	 * Second prompt line for the fee reply; it is shown only when the reply carries expenses text,
	 * and it is hidden again when the field empties.
	 */
	private TextView mPriceView;
	private ModelViewItemTo mItemModel;
	/**
	 * Set through setGoodsId; without it, price edits only reset the default prompt and send no
	 * request.
	 */
	private String mGoodsId;

	public ControlsEditTextView(Context context) {
		super(context);
		mLayout = mInflater.inflate(R.layout.param_edit_view_layout, null);
		mTitleTV = (TextView) mLayout.findViewById(R.id.param_text_view);
		mPromptTV = (TextView) mLayout.findViewById(R.id.param_text_view_prompt);
		mPriceView =(TextView) mLayout.findViewById(R.id.param_text_view_price_prompt); 
		mEditText = (EditText) mLayout.findViewById(R.id.param_edit_view);
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) {
		super.createViewFromModel(model);
		mItemModel = model;
		Spanned sp = Html.fromHtml(model.title + ":");
		mTitleTV.setText(sp);
		if(TextUtils.isEmpty(model.notice)){
			mPromptTV.setVisibility(View.GONE);
		}else{
			Spanned spNotice= Html.fromHtml(model.notice);
			mPromptTV.setText(spNotice);
			mPromptTV.setVisibility(View.VISIBLE);
		}
		// A required item with no hint text gets "必填" as its hint; this also writes into the
		// shared model object.
		if (mIsRequestFlag && TextUtils.isEmpty(model.value)) {
			model.value = "必填";
		}
		Spanned sp2 = Html.fromHtml(model.value);
		mEditText.setHint(sp2);
		if (TextUtils.isNotEmpty(model.innerValue)) {
			Spanned sp3 = Html.fromHtml(model.innerValue);
			mEditText.setText(sp3);
		}
		// maxLength must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise; for example "8" limits input to eight characters.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer
				.parseInt(model.maxLength)) });
		
		// Only the "price" item gets the default fee prompt and the watcher, and this replaces any
		// notice set above.
		if (TextUtils.isNotEmpty(model.name) && model.name.equals("price")) {
			String stylePrice = "<font color='red'>请输入价格</font>";
			String objectiveForPerson = "成功出售扣除手续费后,您实际所得为 :" + stylePrice;
			Spanned spPrice = Html.fromHtml(objectiveForPerson);
			mPromptTV.setVisibility(View.VISIBLE);
			mPromptTV.setText(spPrice);
			mEditText.addTextChangedListener(mTextWatcherListener);
		}
		// A typeLimit of "num" restricts input to digits; any other value leaves the field's input
		// type as the layout set it.
		if("num".equals(model.typeLimit)){
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public String getValue() {
		return mEditText.getText().toString();
	}

	@Override
	public void setValue(String value) {
		mEditText.setText(value);
	}

	@Override
	public void recycle() {

	}

	@Override
	public boolean checkCorrect() {
		boolean flag = super.checkCorrect();
		// The toast text is regexError when present; otherwise it is the title followed by a fixed
		// required-field message.
		String toastStr = mItemModel.regexError;
		if (TextUtils.isEmpty(toastStr)) {
			toastStr = mItemModel.title + "为必填项，请重新填写";
		}
		// A missing required value shows the toast and skips the regex; the regex runs only on a
		// non-empty value, so an empty optional field passes.
		if (flag == false && mIsRequestFlag) {
			Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isNotEmpty(mItemModel.regex) && TextUtils.isNotEmpty(getValue())) {
			String regex=mItemModel.regex;
			// A regex whose first character is "d" gets a leading backslash, so "d{1,6}" becomes
			// the digit pattern \d{1,6}.
			if(regex.substring(0, 1).endsWith("d")){
				regex="\\"+regex;
			}
			Pattern namePattern = Pattern.compile(regex);
			Matcher nameMatcher = namePattern.matcher(getValue());
			// matches() requires the whole value to fit the pattern, not just part of it; "12a"
			// fails against \d{1,6}.
			if (!nameMatcher.matches()) {
				Toast.makeText(mContext,
						toastStr, Toast.LENGTH_SHORT).show();
				flag = false;
			} else {
				flag = true;
			}
		} 
		return flag;
	}
	
	private TextWatcher mTextWatcherListener= new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit that leaves text while a goods id is set sends a new fee request; clearing
			// the field restores the default prompt and hides the fee line.
			if (TextUtils.isNotEmpty(s.toString()) && TextUtils.isNotEmpty(mGoodsId)) {
				showGoodsExpensesPrompt(mGoodsId, s.toString());
			}else{
				String stylePrice = "<font color='red'>请输入价格</font>";
				String objectiveForPerson = "成功出售扣除手续费后,您实际所得为 :" + stylePrice;
				Spanned spPrice = Html.fromHtml(objectiveForPerson);
				mPromptTV.setVisibility(View.VISIBLE);
				mPromptTV.setText(spPrice);
				mPriceView.setVisibility(View.GONE);
			}
		}
		
	};
	
	//设置商品ID，用于获取出售的手续费
	public void setGoodsId(String goodsId){
		this.mGoodsId=goodsId;
	}
	
	/**
	 * Queries the goods-expenses endpoint for this goods id and price; only onSucess4JSONObject
	 * acts on the reply, and the other callbacks do nothing.
	 */
	private void showGoodsExpensesPrompt(String goodsId,String price){
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getGoodsExpensesUri(goodsId, price),
				JaltenorApp.get().getApiContext(),null);
		DetailModelUtil.getData(model,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onStartLoading() {

					}

					@Override
					public void onSuccess(JSONObject t) {

					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						String stylePrice = "<font color='red'>请输入价格</font>";
						String objectiveForPerson = "成功出售扣除手续费后,您实际所得为 :" + stylePrice;
						// Only resultCode 200 for the price still entered updates the prompt, so a
						// late reply for an earlier price is dropped. A non-empty notice replaces the
						// default text.
						if (resultCode == 200 && price.equals(getValue())) {
							String notice = t.optString("notice");
							final String expenses = t.optString("expenses");
							if (TextUtils.isNotEmpty(notice)) {
								objectiveForPerson = notice;
							}
							Spanned spPrice = Html.fromHtml(objectiveForPerson);
							mPromptTV.setVisibility(View.VISIBLE);
							mPromptTV.setText(spPrice);
							if (TextUtils.isNotEmpty(expenses)) {
								// Non-empty expenses makes the fee line show the same prompt text
								// and open the explanation dialog when tapped; without expenses
								// the line is disabled, but its visibility is left as it was.
								mPriceView.setEnabled(true);
								mPriceView.setText(spPrice);
								mPriceView.setVisibility(View.VISIBLE);
								mPriceView.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										queryInfomation(expenses);
									}
								});
							}else{
								mPriceView.setEnabled(false);
							}
						}
					}

					@Override
					public void onLoaded() {

					}
				});
	}
	
	/**
	 * Shows a dialog with a fixed title whose body is the expenses text passed through
	 * TextUtils.ToDBC and then parsed as HTML.
	 */
	private void queryInfomation(String expenses){
		InfoQAConfirmLayout info=new InfoQAConfirmLayout(mContext);
		info.setTitleInfo("关于手续费");
		Spanned sp=Html.fromHtml(com.jaltenor.trade.assistor.wojiaomt.util.TextUtils.ToDBC(expenses));
		info.setContent(sp);
		DialogHelper.showQADialog(info, null);
	}
}
