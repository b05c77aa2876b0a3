/*
 * Builds one page of the home pager for a single game: a large icon above a row of tappable module
 * entries. The constructor's object is cast to GameListDetialTO wherever it is used. At
 * construction the page shows any area data cached for the game's id at once. initializationData
 * later requests fresh area data, caches it with writeHistory and re-renders it through
 * initDynamicBody. The cache for all games is one serialized list under a single preference key,
 * so each write reads, merges and rewrites the whole list.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.constant.DataConstant;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AreaListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameModulesItemTo;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.AreaNewsActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.GameItemActvity;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.UiUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * description：走马灯显示
 */
public class HomePageChildView extends LinearLayout {

    private Context mContext;
    /**
     * Game data given to the two-argument constructor; with the one-argument constructor it stays
     * null, and the cache lookup and the remote load then do nothing.
     */
    private Object mObject;
    private View mView;
    /**
     * Container that initDynamicBody empties and refills with one entry per module on each render.
     */
    private LinearLayout mHomeChildLayout;
    /**
     * Icon view whose click opens the game detail screen; initDynamicBody disables it for
     * client-only areas.
     */
    private HomeImageView mIconBackGround;
    private int[] mColor;
    /**
     * Set to true once initDynamicBody has rendered data from the network; the cached history
     * shown before it leaves it false. HomePageView reads it to decide whether a remote load is
     * still needed.
     */
    private boolean mInitialization;

    /**
     * 构造方法初始化
     * @param context 上下文对象
     */
    public HomePageChildView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * 构造方法初始化
     * @param context 上下文对象
     * @param object 游戏数据对象
     */
    public HomePageChildView(Context context, Object object) {
        super(context);
        this.mContext = context;
        this.mObject = object;
        init();
    }
    
    /**
     * 初始化数据
     */
    private void init() {
        mView = View.inflate(mContext, R.layout.home_page_child_view, null);
        mHomeChildLayout = (LinearLayout) mView.findViewById(R.id.home_page_view_child);
        mIconBackGround = (HomeImageView) mView.findViewById(R.id.home_page_view_icon);
        addView(mView);
        initColor();
        setEvent();
        // Runs last so cached area data is shown at once. A cache hit leaves mInitialization
        // false, so HomePageView still starts a remote load for this page.
        initHistoryChangeData();
    }
    
    /**
     * One color per module entry, by position in initDynamicBody; from the seventh entry, the
     * added trade entry included, the six colors repeat.
     */
    private void initColor() {
        mColor = new int[]{mContext.getResources().getColor(R.color.home_view_page_font_color1),mContext.getResources().getColor(R.color.home_view_page_font_color2),
            mContext.getResources().getColor(R.color.home_view_page_font_color3),mContext.getResources().getColor(R.color.home_view_page_font_color4),
            mContext.getResources().getColor(R.color.home_view_page_font_color5),mContext.getResources().getColor(R.color.home_view_page_font_color6)};
    }
    
    /**
     * 设置事件
     */
    private void setEvent() {
        mIconBackGround.setOnClickListener(defaultListener);
    }
    
    /**
     * 首页图片点击事件
     */
    OnClickListener defaultListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            actionToGameList();
        }
    };
    
    /**
     * 初始默认数据
     */
    private void initHistoryChangeData() {
        // The cast requires the constructor's object to be a GameListDetialTO or null.
        GameListDetialTO gameDetail = (GameListDetialTO) mObject;
        if (gameDetail != null) {
            List<AreaListTO> array = readHistory(mContext);
            if (array != null) {
                for (AreaListTO areaListTo : array) {
                    // The game id is turned into text by concatenation before comparing, so an id
                    // 42 matches a cached entry whose id is "42".
                    if (("" + gameDetail.id).equals(areaListTo.id)) {
                        initDynamicBody(areaListTo);
                        // Shown until the server's data comes, which HomePageView still loads.
                        setInitialization(false);
                        break;
                    }                    
                }
            }
        } 
    }

    /**
     * 初始化远程返回的数据
     */
    public void initializationData() {
        GameListDetialTO gameDetail = (GameListDetialTO) mObject;
        if (gameDetail != null) {
            String gameId = "" + gameDetail.id;
            // One DetailModel is built per call; its result is read back inside the listener
            // through the final local.
            final DetailModel<AreaListTO> detail = new DetailModel<AreaListTO>(JaltenorApp.get().getRequestQueue(),
                    UriHelper.getGameAreaUri(gameId, ""), JaltenorApp.get().getApiContext(), true, false);
            // The listener is registered before startLoad so that a result delivered by the load
            // reaches onChanged.
            detail.addChangedListener(new ChangedListener() {

                @Override
                public void onError(Throwable ex) {
                    // Errors are only printed: the page keeps whatever it shows and
                    // mInitialization is unchanged, so a later scroll from this page starts
                    // another load.
                    ex.printStackTrace();
                }

                @Override
                public void onChanged() {
                    AreaListTO area = detail.getData();
                    // A null result leaves both the view and the cache as they were.
                    if (area != null) {
                        // Cached before rendering, so the next page built for this game can show
                        // this data before its own request returns.
                        writeHistory(area, mContext);
                        initDynamicBody(area);
                    }
                }
            });

            detail.startLoad();
        }
    }

    /**
     * 初始化功能模块列表
     * 
     * @param areaList 区域数据
     */
    private void initDynamicBody(AreaListTO areaList) {
        // Entries to show, in order: the added trade entry if there is one, then the server's
        // modules as listed.
        List<GameModulesItemTo> tmpList = new ArrayList<GameModulesItemTo>();
        // Clearing first lets the cached render and the later remote render replace each other
        // instead of stacking entries.
        mHomeChildLayout.removeAllViews();
        // Placeholder shown until the gallery bind below sets the real icon; it stays if picUrl is
        // null.
        mIconBackGround.getImageView().setBackgroundResource(R.drawable.icon_null_game);
        setInitialization(true);
        if (areaList.picUrl != null) {
            DetailBinderFactory.bindIconFromGallery(mIconBackGround.getImageView(), areaList.picUrl, DataConstant.defaultIcon3, false, 1);
        }
        if (areaList.gameModulesList != null) {         
            // For client-only areas there is no trade entry and every entry, index 0 included,
            // goes to action.
            boolean flag = areaList.isOnlyClient;
            if (flag) {
                mIconBackGround.setEnabled(false);
            } else {
                // The trade entry is added only when at least one module exists; its empty url is
                // never read because index 0 gets defaultListener in this branch.
                if (areaList.gameModulesList.size() > 0) {
                    GameModulesItemTo tmpObj = new GameModulesItemTo();
                    tmpObj.name = "交易专区";
                    tmpObj.url = "";
                    tmpList.add(tmpObj);
                }
            }
            tmpList.addAll(areaList.gameModulesList);
            // A single LayoutParams instance, with only horizontal margins, is shared by all
            // entries.
            LinearLayout.LayoutParams  layoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int internalPadding = (int)mContext.getResources().getDimension(R.dimen.main_internal_padding_margins);
            layoutLP.rightMargin = internalPadding;
            layoutLP.leftMargin = internalPadding;
            int size = tmpList.size();
            for (int index = 0; index < size; index++) {
                GameModulesItemTo mItemTo = tmpList.get(index);
                LinearLayout itemLayout = new LinearLayout(mContext);
                itemLayout.setBackgroundResource(R.drawable.home_view_function_bg);
                itemLayout.setLayoutParams(layoutLP);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setTag(mItemTo);
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Color by position modulo six; for example index 8 uses the third color (8 % 6 =
                // 2).
                textView.setTextColor(mColor[index % mColor.length]);
                textView.setPadding(0, UiUtils.getIntForScalX(mContext, 3), 0, 0);
                textView.setTextSize(14*JaltenorApp.SCALE_X/JaltenorApp.DENSITY);
                // An entry with an empty name gets no text but is still added and clickable.
                if (TextUtils.isNotEmpty(mItemTo.name)) {
                    // 名称超过两个字时分两行显示
                    if (mItemTo.name.length() > 2) {
                        textView.setText(mItemTo.name.substring(0, 2));
                        itemLayout.addView(textView);
                        TextView textView2 = new TextView(mContext);
                        textView2.setTextColor(mColor[index % mColor.length]);
                        // Negative top padding pulls the second line up toward the first.
                        textView2.setPadding(0, UiUtils.getIntForScalX(mContext, -3), 0, 0);
                        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView2.setTextSize(14*JaltenorApp.SCALE_X/JaltenorApp.DENSITY);
                        textView2.setText(mItemTo.name.substring(2, mItemTo.name.length()));
                        itemLayout.addView(textView2);
                    } else {
                        textView.setText(mItemTo.name);
                        itemLayout.addView(textView);
                    }
                }
                // Client-only areas send every entry to action; otherwise the first entry, the
                // trade entry, opens the game detail screen like the icon does.
                if (flag) {
                    itemLayout.setOnClickListener(itmeListener);
                } else {
                    if (index == 0) {
                        itemLayout.setOnClickListener(defaultListener);
                    } else {
                        itemLayout.setOnClickListener(itmeListener);
                    }
                }                    
                mHomeChildLayout.addView(itemLayout);
            }
        }
    }

    /**
     * 点击图片进入详情
     */
    private void actionToGameList() {
        GameListDetialTO detialTO = (GameListDetialTO) mObject;
        Intent intent = new Intent(mContext, GameItemActvity.class);
        // The detail screen receives the game id, the title and a fromHome marker.
        intent.putExtra("gameId", detialTO.id);
        intent.putExtra("title", detialTO.title);
        intent.putExtra("fromHome", true);
        mContext.startActivity(intent);
    }
    
    /**
     * item事件动作
     * @param v 当前View对象
     */
    private void action(View v) {
    	GameListDetialTO detialTO = (GameListDetialTO) mObject;
		// The tag was set to the entry's GameModulesItemTo in initDynamicBody.
		GameModulesItemTo itemTo = (GameModulesItemTo) v.getTag();
		// Entries with these two names open the area news list, with the name passed as the type;
		// their url is not read.
		if (itemTo.name.equals("活动资讯") ||itemTo.name.equals("攻略技巧")) {
			 Intent intent = new Intent();
			 intent.setClass(mContext, AreaNewsActivity.class);
			 intent.putExtra("id", detialTO.id + "");
			 intent.putExtra("type", itemTo.name);
			 mContext.startActivity(intent);
	    } else {
	    	// Pattern.matches must match the whole url, so a url ending in /appserver/news/123 is
	    	// fetched as JSON and shown in the web view, while anything after the digits sends it
	    	// to the browser.
	    	if (Pattern.matches(".*/appserver/news/\\d+$", itemTo.url)) {
	    		DetailModelUtil.getData(Uri.parse(itemTo.url), null, new AbstractDataCallback<JSONObject>(null, mContext) {

					// Left empty; this callback handles the result in onSucess4JSONObject.
					@Override
					public void onSuccess(JSONObject t) {
					}
					@Override
					public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
						// The page opens only for result code 200; other codes do nothing here.
						if (resultCode == 200) {
							// Missing fields fall back to an empty content and a default title.
							String content = t.optString("content", "");
							String title = t.optString("title", "示例手机助手");
							Intent intent = new Intent(mContext, WebviewActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							mContext.startActivity(intent);
						}
						
					}
				});
	    	} else {
				// Any other url opens in the browser, with the game title passed along.
				Utils.startBrowserWithLoginInfo(itemTo.url,
						detialTO.title);
	    	}
    	}
    }
    /**
     * 子item事件监听器
     */
    OnClickListener itmeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            action(v);
        }
    };  
    
    /**
     * @param initialization the mInitialization to set
     */
    public void setInitialization(boolean initialization) {
        this.mInitialization = initialization;
    }

    /**
     *@return the mInitialization
     */
    public boolean getInitialization(){
        return mInitialization;
    }
    
    
    /**
     * 记录历史数据
     * @param to 区域对象
     */
    private void writeHistory(AreaListTO to, Context context) {
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        List<AreaListTO> tmpArray = null;
        boolean flag = false;
        // The whole cached list is read so that entries for other games are kept when it is
        // rewritten.
        tmpArray = readHistory(mContext);
        if (tmpArray == null) {
            tmpArray = new ArrayList<AreaListTO>();
        }
        for (int i = 0; i < tmpArray.size(); i++) {
            // An id already present has its stored entry replaced by the newer response.
            if (tmpArray.get(i).id.equals(to.id)) {
                tmpArray.set(i, to);
                flag = true;
            }
        }
        // An unseen id is appended, so the list grows by one for each distinct area id stored.
        if (!flag) {
            tmpArray.add(to);
        }
        String productBase64 = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            // The list and every AreaListTO it holds must be serializable for writeObject to
            // succeed.
            oos.writeObject(tmpArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Base64 turns the serialized bytes into text that the preference store can hold;
        // readHistory decodes it under the same key.
        productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        pu.saveString("KEY_GAME_ADV_KEY", productBase64);
    }
    
    /**
     * 读取历史数据对象
     * @return 返回用户区域数据
     */
    private ArrayList<AreaListTO> readHistory(Context context) {
        ArrayList<AreaListTO> array = null;
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        // If the stored text cannot be decoded and deserialized, the exception is printed and null
        // is returned, which callers treat as no history.
        String productBase64 = pu.getString("KEY_GAME_ADV_KEY", "");
        byte[] base64Bytes = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bais);
            // The cast is unchecked, so the element type is checked only when an element is used
            // as an AreaListTO.
            array = (ArrayList<AreaListTO>) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return array;
    }

    public HomeImageView getImgView(){
        // Exposes the icon view so that other code can reach it.
        return mIconBackGround;        
    }
}
