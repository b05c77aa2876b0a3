/*
 * Shows one level of a game's goods category tree per screen and moves down a level by starting
 * itself again. When the "jsonArray" extra is present and parses, its entries become the rows, one
 * level below the "level" extra. Otherwise the rows come from the "gameJsonArray" extra at level
 * 0. Tapping a row that has children starts a new instance with those children, that row's level,
 * the game info and a longer breadcrumb path. Tapping a leaf opens TransactionInfoActivity with
 * the row's ids. The path title shows the game name followed by each chosen category name, joined
 * by "  >  ".
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.TradingOptionsAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面是点击游戏的时候跳到的类型选择页面，如游戏中有多级分类，用listView来展现，
 * 类似TreeView, 实际上是用ListView模拟实现的
 */
public class TradingOptionsActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context mContext;
    private View mView;
    private ListView mListView;
    private TextView mPathTitle;
    /**
     * Built in getMainViewInOnCreateMethod before the adapter exists. It stays null there if
     * "jsonArray" is missing or fails to parse.
     */
    private ArrayList<GoodsCategoryItemTO> mTreeElementList;
    private TradingOptionsAdapter mTreeViewAdapter;

    private String mGameName;
    /**
     * The children of the row tapped on the previous screen, as JSON text. It is empty on the
     * first screen.
     */
    private String mJsonArray;
    private String mGameID;
    private String mPath;
    /**
     * The level of the parent row, with a default of 0. Rows built from mJsonArray get mLevel + 1.
     */
    private int mLevel;
    private String mGameJsonArray;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mView = View.inflate(getApplicationContext(), R.layout.trading_options_activity, null);
        mPath = getIntent().getStringExtra("path");
        mGameID = getIntent().getStringExtra("gameId");
        mGameName = getIntent().getStringExtra("gameName");
        mGameJsonArray = getIntent().getStringExtra("gameJsonArray");
        mJsonArray = getIntent().getStringExtra("jsonArray");
        mLevel = getIntent().getIntExtra("level", 0);

        // If the child array fails to parse, the list stays null, and the block below falls back
        // to the game-level array.
        if (TextUtils.isNotEmpty(mJsonArray)) {

            try {
                JSONArray array = new JSONArray(mJsonArray);
                mTreeElementList = getGoodsCategorys(array, mLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView();
        // Fallback path: dealJsonData fills the new list while mTreeViewAdapter is still null, so
        // iniData skips the notify. The adapter created below then wraps the filled list.
        if (mTreeElementList == null) {
            mTreeElementList = new ArrayList<GoodsCategoryItemTO>();
            dealJsonData();
        }
        // The first screen gets no "path" extra, so the breadcrumb starts with the game name.
        if (TextUtils.isEmpty(mPath)) {
            mPath = mGameName;
        }
        mPathTitle.setText(mPath);
        mTreeViewAdapter = new TradingOptionsAdapter(mContext, mTreeElementList);
        mListView.setAdapter(mTreeViewAdapter);
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.trading_options_view_listview);
        mPathTitle = (TextView) mView.findViewById(R.id.trading_options_view_path_title);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 解析传入的游戏分类数据
     */
    private void dealJsonData() {
        // A missing or empty game array leaves the list empty.
        if (!TextUtils.isEmpty(mGameJsonArray)) {
            try {
                JSONArray gameJsonArray = new JSONArray(mGameJsonArray);
                iniData(gameJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将分类数据保存到列表中
     */
    private void iniData(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.optString("name", "");
                String goodsId = object.optString("goodsId", "");
                String cId = object.optString("cid", "");
                JSONArray items = object.optJSONArray("items");
                // Top-level rows are level 0, and the last constructor argument is always true
                // here.
                GoodsCategoryItemTO treeElement = new GoodsCategoryItemTO(name, goodsId, cId, items, false, 0, true);
                mTreeElementList.add(treeElement);
            }
            // This is null on the call from getMainViewInOnCreateMethod, because the adapter is
            // created after the list is filled.
            if (mTreeViewAdapter != null) {
                mTreeViewAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsCategoryItemTO treeElement = mTreeElementList.get(position);
        JSONArray tempArray = treeElement.getArray();
        // A non-empty child array opens a deeper screen. Anything else is a leaf.
        if (tempArray != null && tempArray.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, TradingOptionsActivity2.class);
            intent.putExtra("jsonArray", tempArray.toString());
            // Passes the tapped row's level, and the next screen adds 1. Example: tapping a level
            // 1 row gives children at level 2.
            intent.putExtra("level", treeElement.getLevel());
            intent.putExtra("gameName", mGameName);
            intent.putExtra("gameId", "" + mGameID);
            // Extends the breadcrumb, so that a path "G" and a tapped row "C" give "G  >  C".
            intent.putExtra("path", mPath + "  >  " + treeElement.name);
            startActivity(intent);
            // Passing 0 and 0 turns off the transition animation, so the next level replaces this
            // one without motion.
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent();
            // Prefixing "" makes each extra a String, and a null field would be sent as the text
            // "null".
            intent.putExtra("goodsId", "" + treeElement.goodsId);
            intent.putExtra("cId", "" + treeElement.cId);
            intent.putExtra("sgId", "" + mGameID);
            intent.putExtra("groupType", "1");
            intent.putExtra("gameName", mGameName);
            intent.putExtra("path", mPath + "  >  " + treeElement.name);
            intent.setClass(mContext, TransactionInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same conversion as iniData, but for children at level + 1. A missing "items" key gives an
     * empty array and a false hasChild, and a present non-array "items" makes getJSONArray throw.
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

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        // Sets the title bar text and makes its back button act like the system back key, which
        // returns to the previous category level.
        getNavigationBarWidget().setCustomStyle("选择交易类型", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
