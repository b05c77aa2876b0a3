/*
 * Shows a list of news items for one game and opens the content of a tapped item in
 * WebviewActivity. The game id and a category label arrive as intent extras. The label picks the
 * request type and also becomes the screen title once the list loads. Tapping an item makes a
 * second request to that item's url and passes the returned title and content on for display.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.AreaNewsAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.NewsListItemTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.NewsListTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaNewsActivity extends BaseActivity {

    private String               mType;
    private String               mGameId;
    private Context              mContext;
    private View                 mView;
    private AreaNewsAdapter      mAdapter;
    private ListView             mListview;
    private RelativeLayout       mListEmptyView;

    /**
     * Items are read from mAdapter, which initList creates only when the list is non-empty, so
     * this fires only for rows that exist.
     */
    AdapterView.OnItemClickListener onItemClickedListener = new AdapterView.OnItemClickListener() {

                                                  @Override
                                                  public void onItemClick(AdapterView<?> adapterView,
                                                          View arg1, int position, long arg3) {
                                                      NewsListItemTo infoTo = mAdapter
                                                              .getItem(position);
                                                      action(infoTo);
                                                  }
                                              };

    @Override
    protected View getMainViewInOnCreateMethod() {
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        init();
        initDate();
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    private void init() {
        mContext = this;
        // The "type" extra is the category label, and "id" identifies the game in the request uri.
        mType = getIntent().getStringExtra("type");
        mGameId = getIntent().getStringExtra("id");
        mView = View.inflate(mContext, R.layout.area_news_activity, null);
        mListview = (ListView) mView.findViewById(R.id.area_news_listview);
        mListEmptyView = (RelativeLayout) mView.findViewById(R.id.listview_empty);
        mListview.setOnItemClickListener(onItemClickedListener);
    }

    private void initDate() {
        // The request type defaults to "1"; only the label "攻略技巧" switches it to "2", and any
        // other label keeps "1".
        String type = "1";
        if (mType.equals("攻略技巧")) {
            type = "2";
        }
        DetailModel<NewsListTO> model = new DetailModel<NewsListTO>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getAreaNewsUri(mGameId, type),
                JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(model, new AbstractDataCallback<NewsListTO>(null, mContext) {
            @Override
            public void onSuccess(NewsListTO t) {
                // The title is set only on a 200 result, because initList sets it; other codes
                // show a toast and leave the list untouched.
                if (t.resultCode == 200) {
                    initList(t.newsItemList);
                } else {
                    Toast.makeText(mContext, "获取资讯失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initList(ArrayList<NewsListItemTo> array) {
        getNavigationBarWidget().setDynamicSettingTitle(mType);
        // A null or empty list shows the empty view and leaves mAdapter unset.
        if (array == null || (array != null && (array.size() == 0))) {
            mListview.setEmptyView(mListEmptyView);
        } else {
            mAdapter = new AreaNewsAdapter(mContext, array);
            mListview.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity instead of starting another screen, so control returns to
        // whatever opened it.
        finish();
    }

    private void action(NewsListItemTo infoTo) {
        // The item's url is requested as-is. The plain onSuccess is left empty, and the response
        // is handled in onSucess4JSONObject, which also receives the result code and message.
        DetailModelUtil.getData(Uri.parse(infoTo.url), null,
                new AbstractDataCallback<JSONObject>(null, this) {

                    @Override
                    public void onSuccess(JSONObject t) {
                    }

                    @Override
                    public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                        // Any code other than 200 does nothing, so a failed tap gives no feedback.
                        if (resultCode == 200) {
                            // A missing content opens the web view with an empty string, and a
                            // missing title falls back to a fixed default label.
                            String content = t.optString("content", "");
                            String title = t.optString("title", "魔游游手机助手");
                            Intent intent = new Intent(mContext, WebviewActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("content", content);
                            startActivity(intent);
                        }
                    }
                });
    }

}
