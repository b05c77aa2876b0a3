package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying, bargains, orders and goods: the screens of the logged-in user demo, with dialogs. */
public abstract class TradeTestSupport extends AppTestSupport {

	/** Sets what login sets, for demo. */
	@Before
	public void logIn() {
		JaltenorApp.token = backend.tokenFor("demo");
		JaltenorApp.isLogin = true;
		JaltenorApp.get().uid = 1001;
		PreferenceUtil.getInstance(app).saveString("TOKEN", JaltenorApp.token);
		PreferenceUtil.getInstance(app).saveLong("APPUID", 1001);
		PreferenceUtil.getInstance(app).saveString("USERNAME", "demo");
		DialogHelper.destroy();
	}

	/** The screen, created and shown. */
	protected static Activity start(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next toast unlike before, waiting for it. */
	protected static String toast(String before) throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The content of the last dialog that shows, waiting for one. */
	protected static View dialog() throws Exception {
		Dialog[] shown = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				shown[0] = dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : shown[0];
			}
			return shown[0] != null;
		});
		return shown[0].getWindow().getDecorView();
	}

	/** Clicks the visible view under root that shows the text. */
	protected static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError(text + " not in " + texts(root));
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The visible edit fields under root, in order. */
	protected static List<EditText> edits(View view) {
		List<EditText> edits = new ArrayList<EditText>();
		if (view.isShown() && view instanceof EditText) {
			edits.add((EditText) view);
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			edits.addAll(edits(((ViewGroup) view).getChildAt(i)));
		}
		return edits;
	}
}
