/*
 * Shows a game's goods categories as a tree drawn in one flat ListView. The activity inflates its
 * layout and binds a TreeViewAdapter to mTreeElementList, then fills that list with top-level rows
 * parsed from the TEST_JSON constant. A tap on a row does one of three things: it collapses the
 * row by deleting the deeper rows that follow it, expands it by inserting its children right after
 * it one level deeper, or, for a row with no children, opens TransactionInfoActivity with that
 * row's ids. The adapter and the click handler share the one list object, so each change to it is
 * followed by notifyDataSetChanged. dealJsonData reaches the same filling step from a server
 * response, passing the JSON to iniData when the result code is 200.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.TreeViewAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面是点击游戏的时候跳到的类型选择页面，如游戏中有多级分类，用listView来展现，
 * 类似TreeView, 实际上是用ListView模拟实现的
 */
public class TradingOptionsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Read from the intent extra "ganmeId". It builds the category request URI and is passed on as
     * "sgId".
     */
    private String mGameID;
    private Context mContext;
    private View mView;
    private ListView mListView;
    /**
     * Flat list behind the adapter: each expanded node's children sit right after it, and each
     * row's level gives its depth. Top-level rows are level 0.
     */
    private List<GoodsCategoryItemTO> mTreeElementList;
    /**
     * Holds the same list object as mTreeElementList, so changes to the list show up only after
     * notifyDataSetChanged.
     */
    private TreeViewAdapter mTreeViewAdapter;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        // Inflated with the application context and no parent; every later findViewById goes
        // through mView.
        mView = View.inflate(getApplicationContext(), R.layout.trading_options_activity, null);
        mGameID = getIntent().getStringExtra("ganmeId");
        // initView must run before iniData, because iniData adds to mTreeElementList and notifies
        // mTreeViewAdapter, and both are created in initView.
        initView();
        try {
            // If TEST_JSON fails to parse, only a stack trace is printed, and the screen shows an
            // empty list.
            JSONObject jsonObject = new JSONObject(TEST_JSON);
            iniData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    protected View getMainView() {
        // Returns null because this screen's view is built in getMainViewInOnCreateMethod.
        return null;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.trading_options_view_listview);
        mListView.setOnItemClickListener(this);
        mTreeElementList = new ArrayList<GoodsCategoryItemTO>();
        // Each row uses the treeview_item layout, and the adapter reads straight from
        // mTreeElementList.
        mTreeViewAdapter = new TreeViewAdapter(mContext, R.layout.treeview_item, mTreeElementList);
        mListView.setAdapter(mTreeViewAdapter);
    }

    /**
     * 通过后台接口获取数据
     */
    private void dealJsonData() {
        // The request combines the app's request queue, the goods-category URI for mGameID and the
        // app's API context, with null as the last argument.
        final DetailModel<JSONObject> mJsonRequest = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getGoodsCategory(mGameID), JaltenorApp.get().getApiContext(),
                null);
        // onSuccess is left empty. The handling is in onSucess4JSONObject, which also receives the
        // result code and message.
        DetailModelUtil.getData(mJsonRequest, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSucess4JSONObject(final JSONObject jsonObject, int resultCode,
                                            final String resultMsg) {
                // Only result code 200 parses the body into rows. Any other code shows a toast and
                // leaves the list as it is.
                if (resultCode == 200) {
                    try {
                        iniData(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Uses the server's message when it is non-empty, and otherwise the fixed
                    // network-error text.
                    String s = "";
                    if (!TextUtils.isEmpty(resultMsg)) {
                        s = resultMsg;
                    } else {
                        s = "网络错误";
                    }
                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 将获取到的分类数据保存到列表中
     */
    private void iniData(JSONObject jsonObject) throws JSONException {
        // A missing "goodsCategories" array leaves the list unchanged. An entry without an
        // "items" array gets a null array, so its row is a leaf.
        JSONArray jsonArray = jsonObject.optJSONArray("goodsCategories");
        if (jsonArray != null) {
            // Each top-level entry becomes a collapsed row at level 0. The last constructor
            // argument, which getGoodsCategorys sets from whether items is non-empty, is always
            // true here.
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object. That ends the loop, keeps
                // the rows already added and skips the notify below.
                JSONObject object = jsonArray.getJSONObject(i);
                // Missing keys become empty strings, and numeric ids such as 682 come back as the
                // string "682".
                String name = object.optString("name", "");
                String goodsId = object.optString("goodsId", "");
                String cId = object.optString("cid", "");
                JSONArray items = object.optJSONArray("items");
                GoodsCategoryItemTO treeElement = new GoodsCategoryItemTO(name, goodsId, cId, items, false, 0, true);
                mTreeElementList.add(treeElement);
            }

        }
        // Notifies only when at least one row exists. The list is never null here because initView
        // creates it.
        if (mTreeElementList != null && mTreeElementList.size() > 0) {
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        // Sets the title bar text and makes its back button act like the system back key.
        getNavigationBarWidget().setCustomStyle("选择交易类型", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mTreeElementList directly, because the adapter shows that list in
        // order.
        GoodsCategoryItemTO treeElement = mTreeElementList.get(position);
        // Three cases: an expanded row collapses; a collapsed row with a non-empty child array
        // expands; anything else is a leaf and opens the transaction screen.
        if (mTreeElementList.get(position).isExpanded() == true) {
            mTreeElementList.get(position).setExpanded(false);
            int mLevel = mTreeElementList.get(position).getLevel();
            ArrayList<GoodsCategoryItemTO> temp = new ArrayList<GoodsCategoryItemTO>();
            // Collects the rows after the tapped one while their level is deeper, and stops at the
            // first row at the same or a shallower level. Example: rows A(0, expanded), B(1),
            // C(2), D(1), E(0). Collapsing A removes B, C and D and stops at E.
            for (int i = position + 1; i < mTreeElementList.size()
                    && mTreeElementList.get(i).getLevel() > mLevel; i++) {
                temp.add(mTreeElementList.get(i));
            }
            mTreeElementList.removeAll(temp);
        } else {
            JSONArray tempArray = treeElement.getArray();
            // A null or empty child array falls through to the leaf branch, so a top-level row
            // with no "items" key opens the transaction screen.
            if (tempArray != null && tempArray.length() > 0) {
                mTreeElementList.get(position).setExpanded(true);
                ArrayList<GoodsCategoryItemTO> temp = null;
                try {
                    // Children are rebuilt from the stored JSON on every expansion, one level
                    // below the tapped row.
                    temp = getGoodsCategorys(tempArray, treeElement.getLevel());
                } catch (JSONException e) {
                }
                // j starts at 1 so that the children keep their JSON order right after the parent.
                // Example: a parent at index 3 with two children puts them at 4 and 5, and the old
                // row 4 moves to 6.
                int j = 1;
                for (GoodsCategoryItemTO child : temp) {
                    mTreeElementList.add(position + j, child);
                    j++;
                }
            } else {
                Toast.makeText(mContext, treeElement.name, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Prefixing "" makes each extra a String, and a null field would be sent as the
                // text "null".
                intent.putExtra("goodsId", "" + treeElement.goodsId);
                intent.putExtra("cId", "" + treeElement.cId);
                intent.putExtra("sgId", "" + mGameID);
                // groupType is always "1" from this screen.
                intent.putExtra("groupType", "1");
                intent.setClass(mContext, TransactionInfoActivity.class);
                startActivity(intent);
            }
        }
        // Runs after all three branches, then scrolls the list to the tapped row.
        mTreeViewAdapter.notifyDataSetChanged();
        mListView.setSelection(position);
    }

    /**
     * Turns one "items" array into collapsed rows at level + 1. An entry without "items" keeps a
     * new empty JSONArray, not null, and its hasChild is true only when its nested array is
     * non-empty. getJSONArray throws if "items" is present but is not an array. Example from
     * TEST_JSON: "金币" (cid 28) has one nested item, so hasChild is true, while "魔晶" (cid 27) has
     * an empty array, so it is false.
     */
    private ArrayList<GoodsCategoryItemTO> getGoodsCategorys(JSONArray temp, int level)
            throws JSONException {
        ArrayList<GoodsCategoryItemTO> rtnList = new ArrayList<GoodsCategoryItemTO>();
        for (int i = 0; i < temp.length(); i++) {
            boolean hasChild = false;
            JSONObject object = temp.getJSONObject(i);
            String name = object.optString("name", "");
            String goodsId = object.optString("goodsId", "");
            String cId = object.optString("cid", "");
            JSONArray jsonArray = new JSONArray();
            if (object.has("items")) {
                jsonArray = object.getJSONArray("items");
                if (jsonArray.length() != 0) {
                    hasChild = true;
                } else {
                    hasChild = false;
                }
            }
            GoodsCategoryItemTO treeGoodsCategory = new GoodsCategoryItemTO(name, goodsId, cId, jsonArray, false, level + 1, hasChild);
            rtnList.add(treeGoodsCategory);
        }
        return rtnList;

    }
    /**
     * JSON parsed in getMainViewInOnCreateMethod: resultCode 200 and a goodsCategories array. Each
     * top-level entry has a name, a cid, a null goodsId and an items array of subcategories, and
     * one subcategory has a further nested level.
     */
    private static final String TEST_JSON = "{\"resultCode\":200," +
            "\"CLZ\":\"GoodsCategoryTO\"," +
            "\"goodsCategories\":[{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":27" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[{" +
            "\"goodsId\":null," +
            "\"items\":[]," +
            "\"name\":\"1234567\"," +
            "\"cid\":1223" +
            "}]," +
            "\"name\":\"金币\"," +
            "\"cid\":28" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"测试类型为八个字\"," +
            "\"cid\":29" +
            "},{" +
            "\"goodsId\":484," +
            "\"items\":[]," +
            "\"name\":\"1234567\"," +
            "\"cid\":1224" +
            "}]," +
            "\"name\":\"UC客户端\"," +
            "\"cid\":25" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":511," +
            "\"items\":[]," +
            "\"name\":\"账号\"," +
            "\"cid\":31" +
            "},{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":32" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":33" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":34" +
            "}]," +
            "\"name\":\"官方客户端\"," +
            "\"cid\":30" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":37" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":38" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":39" +
            "}]," +
            "\"name\":\"当乐客户端\"," +
            "\"cid\":35" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":688," +
            "\"items\":[]," +
            "\"name\":\"账号\"," +
            "\"cid\":41" +
            "},{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":42" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":43" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":44" +
            "}]," +
            "\"name\":\"91客户端\"," +
            "\"cid\":40" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":689," +
            "\"items\":[]," +
            "\"name\":\"账号\"," +
            "\"cid\":46" +
            "},{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":47" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":48" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":49" +
            "}]," +
            "\"name\":\"百度多酷客户端\"," +
            "\"cid\":45" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":52" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":53" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":54" +
            "}]," +
            "\"name\":\"乐逗客户端\"," +
            "\"cid\":50" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":596," +
            "\"items\":[]," +
            "\"name\":\"金币金币金币金币\"," +
            "\"cid\":58" +
            "},{" +
            "\"goodsId\":484," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":59" +
            "}]," +
            "\"name\":\"腾讯客户端\"," +
            "\"cid\":55" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":62" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":63" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":64" +
            "}]," +
            "\"name\":\"360客户端\"," +
            "\"cid\":60" +
            "},{" +
            "\"goodsId\":null," +
            "\"items\":[{" +
            "\"goodsId\":682," +
            "\"items\":[]," +
            "\"name\":\"魔晶\"," +
            "\"cid\":67" +
            "},{" +
            "\"goodsId\":684," +
            "\"items\":[]," +
            "\"name\":\"金币\"," +
            "\"cid\":68" +
            "},{" +
            "\"goodsId\":683," +
            "\"items\":[]," +
            "\"name\":\"装备道具\"," +
            "\"cid\":69" +
            "}]," +
            "\"name\":\"宝软客户端\"," +
            "\"cid\":65" +
            "}]" +
            "}";
}
