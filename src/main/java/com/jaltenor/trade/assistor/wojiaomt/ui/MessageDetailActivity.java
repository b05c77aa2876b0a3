/*
 * Shows a set of messages in a swipeable pager, one WebView page per message. The pages come from
 * the intent's "messages" array, and the "id" extra picks the page shown first. When a page is
 * shown whose message has isRead 0, dealRead reports it to the server and the flag is set to 1 in
 * the shared array, so the same message is not reported twice. This happens both for the first
 * page and for later swipes. A 200 reply refreshes the unread count on a background thread. Back
 * opens MessageListActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageReadTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.ApkUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailActivity extends BaseActivity {

    private Context mContext;
    private View mView;
    /**
     * Shared by init and the page listener; isRead flags are changed in place on these items, so
     * they also record which messages were already reported.
     */
    private Parcelable[] itemTOs;
    /**
     * Sent as the WebView user agent for every message page.
     */
    private static final String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
    private OnPageChangeListener onPageChanageListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Reports a swiped-to message only while its local flag is 0; the flag is set to 1 at
            // once, whether or not the server call succeeds.
            if (((MessageItemTO)itemTOs[arg0]).isRead == 0) {
                dealRead((int)((MessageItemTO)itemTOs[arg0]).id);
                ((MessageItemTO)itemTOs[arg0]).isRead = 1;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    @Override
    protected View getMainViewInOnCreateMethod() {
        init();
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    private void init() {
        mContext = this;
        mView = View.inflate(mContext, R.layout.message_detail_activity, null);
        ViewPager vp = (ViewPager)mView.findViewById(R.id.linearLayoutContent);
        Intent intent = this.getIntent();
        itemTOs = intent.getParcelableArrayExtra("messages");
        int id = intent.getIntExtra("id", -1);
        List<View> views = new ArrayList<View>();
        int cnt = itemTOs == null ? 10 : itemTOs.length;
        int index = 0;
        // At most 1000 pages are built, however many messages are passed.
        for (int i = 0; i < cnt && i < 1000; i++) {
            View inflate = View.inflate(mContext, R.layout.message_detail_adapter, null);
            MessageItemTO tempTO = (MessageItemTO)itemTOs[i];
            inflateContent(tempTO, inflate);
            // If no message matches the requested id, or no id was given (default -1), index stays
            // 0 and the first message is shown.
            if (tempTO.id == id) {
                index = i;
            }
            views.add(inflate);
        }
        ViewPageAdapter adapter = new ViewPageAdapter(views);
        vp.setAdapter(adapter);
        vp.setCurrentItem(index);
        // The listener is attached only after setCurrentItem, so the starting page is not reported
        // through it and is marked read just below instead.
        vp.setOnPageChangeListener(onPageChanageListener);
        if (((MessageItemTO)itemTOs[index]).isRead == 0) {
            dealRead((int)((MessageItemTO)itemTOs[index]).id);
            ((MessageItemTO)itemTOs[index]).isRead = 1;
        }
    }

    @SuppressLint("NewApi")
    private void inflateContent(MessageItemTO tempTO, View inflate) {
        if (tempTO != null) {
            WebView contentView = (WebView)inflate.findViewById(R.id.message_content);
            WebSettings settings =  contentView .getSettings();
            settings.setUserAgentString(DESKTOP_USERAGENT);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true); 
            contentView.setBackgroundColor(Color.TRANSPARENT);
            int sdkInt = ApkUtils.getAndroidSDKVersion();
            // The software layer is used only on API levels 11 to 15 (Honeycomb through Ice Cream
            // Sandwich MR1); other versions keep the default layer.
            if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); 
            }
            // The message body is loaded as UTF-8 HTML with no base URL.
            contentView.loadDataWithBaseURL(null, tempTO.content.toString(), "text/html", "utf-8", null);

            TextView createdDateView = (TextView)inflate.findViewById(R.id.message_createdDate);
            createdDateView.setText(tempTO.createdDate);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("消息详情", new OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageDetailActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Posts the read mark for one message id; a 200 result refreshes the unread count, and any
     * other result shows a "读取消息失败" toast.
     */
    private void dealRead(int id) {
        DetailModel<MessageReadTO> m =
            new DetailModel<MessageReadTO>(JaltenorApp.get().getRequestQueue(), UriHelper
                .getMessageReadUri(id + ""), JaltenorApp.get().getApiContext());
        DetailModelUtil.getData(m, new AbstractDataCallback<MessageReadTO>(null, mContext) {

            @Override
            public void onSuccess(MessageReadTO t) {
                if (t != null) {
                    if (t.resultCode == 200) {
                        // CheckNewTimer.updateMsgNewCnt runs on a new thread, not in the callback
                        // itself.
                        new Thread() {

                            @Override
                            public void run() {
                                CheckNewTimer.updateMsgNewCnt();
                            }
                        }.start();

                    } else {
                        Toast.makeText(mContext, "读取消息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens MessageListActivity instead of the default back handling.
        Intent intent = new Intent();
        intent.setClass(mContext, MessageListActivity.class);
        startActivity(intent);
    }
}
