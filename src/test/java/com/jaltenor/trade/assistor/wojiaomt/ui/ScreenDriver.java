package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Screens driven as the seed user demo (uid 1001): logs in as a login does, finds and works views. */
abstract class ScreenDriver extends AppTestSupport {

	/** DialogHelper opens no dialog while its last one shows: none is left showing for the next test. */
	@After
	public void dismissDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	void logInDemo() {
		JaltenorApp.token = backend.tokenFor("demo");
		JaltenorApp.isLogin = true;
		JaltenorApp.get().uid = 1001;
		PreferenceUtil.getInstance(JaltenorApp.get()).saveString("TOKEN", JaltenorApp.token);
		PreferenceUtil.getInstance(JaltenorApp.get()).saveLong("APPUID", 1001);
	}

	/** A content provider that answers queries only, the way the screens read one. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void provide(String authority, Class<? extends QueryProvider> provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		Robolectric.buildContentProvider(provider).create(info);
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The shown views of a type under root, in order. */
	static <V extends View> List<V> shown(View root, Class<V> type) {
		List<V> into = new ArrayList<V>();
		find(root, type, into);
		return into;
	}

	private static <V extends View> void find(View view, Class<V> type, List<V> into) {
		if (view.isShown() && type.isInstance(view)) {
			into.add(type.cast(view));
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, into);
		}
	}

	/** The shown view under root whose text is this one. */
	static TextView withText(View root, String text) {
		for (TextView v : shown(root, TextView.class)) {
			if (text.equals(v.getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	/** Taps the shown text under root, where it or the nearest view around it listens for clicks. */
	static void tap(View root, String text) {
		View v = withText(root, text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Waits for the pay-password dialog, types the password into it and confirms it. */
	static void confirmPayPassword(String password) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入支付密码"));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		shown(dialog, EditText.class).get(0).setText(password);
		tap(dialog, "确认");
	}
}
