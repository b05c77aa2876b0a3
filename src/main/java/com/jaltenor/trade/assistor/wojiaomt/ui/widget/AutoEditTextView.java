/*
 * A single-line EditText whose editor action listener reads the trimmed text and opens
 * SearchResultActivity with it as the "key" extra, from the view's own context.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.ui.SearchResultActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

/**
 * Search box of the home title bar: the keyboard's search or enter key opens SearchResultActivity
 * for the typed key.
 */
public class AutoEditTextView extends EditText {

	public AutoEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId and event are not checked, so any editor action runs the search.
				String key = getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					// Returning false for empty text leaves the action to the keyboard's default
					// handling; true below consumes it.
					return false;
				}
				Intent intent = new Intent(getContext(), SearchResultActivity.class);
				intent.putExtra("key", key);
				getContext().startActivity(intent);
				return true;
			}
		});
	}
}
