/*
 * Builds the home screen of the trading module: an auto-rotating image ad gallery with a dot
 * indicator, a paged content view, four shortcut tiles, and a double-press back exit. The ad list
 * is read first from a Base64 Java-serialized preference entry. If that gives no items, it is
 * fetched through a DetailModel listener, then cached and shown. An Alarm runs
 * changeGalleryRunnable to step the gallery and re-arm itself; onPause clears it and onResume
 * re-initialises and restarts it. Every view lookup goes through mScrollView, so init must run
 * after that layout is inflated.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import BroadcastHelper.BroadcastHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.util.Alarm;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.HomeTopAdGalleryAdapter;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.DGGallery;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.HomePageView;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ImageAdGallery;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.ImageAdGalleryDotClip;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.PagerScrollView;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.MemberFastModifyUtil;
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
 * 手游交易模块主界面
 */
public class HomeActivity extends BaseActivity {
    /**
     * Holds the activity itself; it is assigned both in onCreate and in
     * getMainViewInOnCreateMethod, so it is set before init runs whichever comes first.
     */
    private Context                  mContext;
    /**
     * Indicator whose dot count comes from the ad list size and whose highlighted dot follows the
     * gallery selection.
     */
    private ImageAdGalleryDotClip    mDot;
    private ImageAdGallery           mImageAdGallery;
    /**
     * Created in initAdvModel; onPause, onResume and the gallery touch listener all dereference
     * it, so it must exist before they run.
     */
    private Alarm                    mGalleryAlarm;
    private HomePageView             mHomePageView;

    private LinearLayout             mPrepaidRechargeLayout, mAccountRechargeLayout, mBuyingQbitLayout, mTransactionGameLayout;
    private LinearLayout             mViewPageLayout;
    private PreferenceUtil           mUtil;
    private PagerScrollView          mScrollView;

    /**
     * Time of the last unconfirmed back press; starting at 0 makes the first press always show the
     * toast, because now minus 0 is far above 5000.
     */
    private long                     mLastExitTime = 0;
    /**
     * Remaining reload attempts when reading the ad response throws; onResume resets it to 3, and
     * being static it is shared by every instance.
     */
    public static int                minRetry      = 3;
    /**
     * Preference key that the guide gallery sets to false once its last page is tapped.
     */
    private static final String KEY_IS_FIRST = "KEY_IS_FIRST";

    /**
     * Each run advances the gallery by one item and then starts the alarm again, so rotation
     * continues for as long as the alarm is not cleared.
     */
    private Runnable                 changeGalleryRunnable = new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               mImageAdGallery.setGalleryChange();
                                                               mGalleryAlarm.start();
                                                           }
                                                       };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        JaltenorApp.get().setCurrentActivity(this);
        // The warning is shown only when the caller asked for the check and the device is not on
        // Wi-Fi.
        boolean needCheckWifiState = getIntent().getBooleanExtra("needCheckWifi", false);
        if (needCheckWifiState && !Utils.isWifi()) {
            Toast.makeText(this, "网络不给力啊，请检查网络后再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        // On screens not larger than 854x480 the inherited bottomMargin becomes -15.
        if (!UiUtils.isGreater854x480()) {
            bottomMargin = -15;
        }
        mContext = this;
        mUtil = PreferenceUtil.getInstance(mContext);

        // Inflated with the application context; scrolling to 0,0 makes the page open at its top.
        mScrollView = (PagerScrollView) View.inflate(getApplicationContext(), R.layout.home_activity, null);
        mScrollView.smoothScrollTo(0, 0);

        // init looks up children of mScrollView, so it must follow the inflation above.
        init();
        return mScrollView;
    }

    private void init() {
        // Order is ad gallery, paged view, then bottom tiles; each step uses only views it looks
        // up itself.
        initAdvModel();
        initDynamicViewPage();
        initBottomLayout();
    }

    private void initAdvModel() {
        mDot = (ImageAdGalleryDotClip) mScrollView.findViewById(R.id.home_view_image_ad_gallerydot);
        mImageAdGallery = (ImageAdGallery) mScrollView.findViewById(R.id.home_view_image_ad_gallery);
        // With a 4000 ms interval the gallery advances roughly every four seconds while the alarm
        // is running.
        mGalleryAlarm = new Alarm(this, "JALTENOR_GALLERY_ALARM_TAG", changeGalleryRunnable);
        mGalleryAlarm.setAction("JALTENOR_GALLERY_ALARM_ACTIOIN"); // 广告轮播时间间隔
        mGalleryAlarm.setInterval(4000);

        // A non-empty cached list is shown directly and no request is made. The cache is removed
        // only by clearHoameGameData on exit, so the network is used only when no entry is stored
        // or it yields no items.
        ArrayList<AdvItemTO> galleryImageList = readHistory();
        if (galleryImageList != null && galleryImageList.size() > 0) {
            initAdvData(galleryImageList);
        } else {
            final DetailModel<AdvTO> detail = new DetailModel<AdvTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getAdvUri(), JaltenorApp
                    .get().getApiContext());
            detail.addChangedListener(new ChangedListener() {
                @Override
                public void onError(Throwable ex) {
                    ex.printStackTrace();
                }
                @Override
                public void onChanged() {
                    // If getData or its list access throws, the catch reloads the model while
                    // minRetry is above zero. Starting at 3, that allows up to three extra loads
                    // per resume.
                    try {
                        List<AdvItemTO> galleryImageList = detail.getData().imageAdvList;
                        // A null list is neither cached nor shown.
                        if (galleryImageList != null) {
                            writeHistory(galleryImageList);
                            initAdvData(galleryImageList);
                        }
                    } catch (Exception e) {
                        if (minRetry > 0) {
                            minRetry--;
                            detail.startLoad();
                        }
                    }
                }
            });
            detail.startLoad();
        }
    }

    private void initAdvData(List<AdvItemTO> galleryImageList) {
        // Looks the gallery up by the same id as mImageAdGallery, so both refer to the same view.
        ImageAdGallery imageAdGallery = (ImageAdGallery) mScrollView.findViewById(R.id.home_view_image_ad_gallery);
        final HomeTopAdGalleryAdapter  galleryAdapter = new HomeTopAdGalleryAdapter(mContext);
        galleryAdapter.setResource(galleryImageList);
        imageAdGallery.setAdapter(galleryAdapter);

        imageAdGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (galleryAdapter.getItem(i) instanceof AdvItemTO) {
                    AdvItemTO to = galleryAdapter.getItem(i);
                    // A missing icon is treated as still loading: a toast is shown and no
                    // navigation happens.
                    if (to.icon == null) {
                        Toast.makeText(mContext, "加载中，稍候再试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // URLs containing this news path open the new-year activity when logged in.
                    // Otherwise the login screen is opened with an extra naming that activity as
                    // the destination.
                    if (TextUtils.isNotEmpty(to.url) && to.url.contains("appserver/news/1789")) {
                        if (JaltenorApp.isLogin) {
                            Intent intent = new Intent(mContext, ChineseNewYearActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, LoginActivity2.class);
                            intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "CHINESE_NEWYEAR_ACTVITY");
                            startActivity(intent);
                            Toast.makeText(mContext, "只有登录了才能参加活动哦", Toast.LENGTH_SHORT).show();
                        }
                    } else if (Pattern.matches(".*/appserver/news/\\d+$", to.url)) {
                        DetailModelUtil.getData(Uri.parse(to.url), null, new AbstractDataCallback<JSONObject>(null, HomeActivity.this) {

                            @Override
                            public void onSuccess(JSONObject t) {
                            }

                            @Override
                            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                                // Only result code 200 opens the page; a missing title falls back
                                // to the app name, and missing content to an empty string.
                                if (resultCode == 200) {
                                    String content = t.optString("content", "");
                                    String title = t.optString("title", "魔游游手机助手");
                                    Intent intent = new Intent(mContext, WebviewActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("content", content);
                                    startActivity(intent);
                                }

                            }
                        });
                    }else {
                        // Any other URL opens in the browser together with the login info.
                        Utils.startBrowserWithLoginInfo(to.url, to.title);
                    }
                }
            }
        });

        // Dots are set only when there is at least one ad.
        int count = galleryImageList.size();
        if (count != 0) {
            mDot.setDot(count);
        }


        // Keeps the highlighted dot in step with the gallery, including steps made by the alarm.
        mImageAdGallery.setGalleryItemSelectedLsn(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDot.setPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void initDynamicViewPage() {
        mViewPageLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_page_layout);
        // Clearing first lets onResume rebuild the section without stacking a second HomePageView.
        mViewPageLayout.removeAllViews();
        int padding = UiUtils.getIntForScalX(mContext, 5);
        // The padding is the scaled value of 5. It is subtracted twice from 480 before the width
        // itself is scaled, and it is reused as the left and right margin; the height is 360
        // scaled.
        LinearLayout.LayoutParams fPl = new LinearLayout.LayoutParams(
                UiUtils.getIntForScalX(mContext, 480-padding*2), UiUtils.getIntForScalX(mContext, 360));
        fPl.setMargins(padding, 0, padding, 0);
        fPl.gravity = Gravity.CENTER;
        mHomePageView = new HomePageView(mContext);
        mViewPageLayout.addView(mHomePageView);
        // The params are applied to the container, not to the HomePageView inside it.
        mViewPageLayout.setLayoutParams(fPl);
    }

    private void initBottomLayout() {
        mTransactionGameLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_bottom_transaction_game);
        mPrepaidRechargeLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_bottom_prepaid_recharge);
        mAccountRechargeLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_bottom_account_recharge);
        mBuyingQbitLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_bottom_buying_q_bit);
        mTransactionGameLayout.setOnClickListener(mBuyGameBtnOnListener);
        mPrepaidRechargeLayout.setOnClickListener(mPrepaidRechargeOnListener);
        mAccountRechargeLayout.setOnClickListener(mToRechargeOnListener);
        mBuyingQbitLayout.setOnClickListener(mmBuyingQbitOnListener);
    }

    /**
     * Opens the game list directly, without a login check.
     */
    View.OnClickListener mBuyGameBtnOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, GameActvity.class); // 到游戏列表界面
            intent.putExtra("fromHome", true);
            intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_ACTVITY");
            startActivity(intent);
        }
    };

    View.OnClickListener  mPrepaidRechargeOnListener  = new View.OnClickListener() {

                                                          @Override
                                                          public void onClick(View v) {
                                                              // The flag strings are parsed to an int "flag"
                                                              // extra; "0" here and "3" for the Q-bit tile send
                                                              // the same activity with different flags.
                                                              doAction(CardSellActivity.class, "CARD_SELL_ACTIVITY", "0");
                                                          }
                                                      };

    View.OnClickListener  mToRechargeOnListener       = new View.OnClickListener() {

                                                          @Override
                                                          public void onClick(View v) {
                                                              doAction(RechargeActivity2.class, "RECHARGE_ACTIVITY", "0");
                                                          }
                                                      };
    View.OnClickListener mmBuyingQbitOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAction(CardSellActivity.class, "CARD_SELL_ACTIVITY", "3");
        }
    };

    /**
     * 已登录时跳转到目标界面（充值类需先做安全验证），未登录时跳转到登录界面
     */
    private void doAction(Class<?> activity, String skipActivityName, String flag) {
        Intent intent = new Intent();
        intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", skipActivityName);
        // A null flag adds no extra; a non-numeric flag would throw NumberFormatException from
        // parseInt.
        if (flag != null) {
            intent.putExtra("flag", Integer.parseInt(flag));
        }
        if (JaltenorApp.isLogin) {
            intent.setClass(mContext, activity);
            intent.putExtra("fromHome", true);
            // Card-sell and recharge targets are handed, with the prepared intent, to
            // safetyVerification instead of being started here; each gets its own label.
            if ("CARD_SELL_ACTIVITY".equals(skipActivityName)) {
                MemberFastModifyUtil.getInstance().safetyVerification(mContext, "话费直充", intent, null);
            } else if ("RECHARGE_ACTIVITY".equals(skipActivityName)) {
                MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
            } else {
                startActivity(intent);
            }
        } else {
            // When not logged in, the intent still carries the destination name and flag, so the
            // login screen receives the intended target.
            intent.setClass(mContext, LoginActivity2.class);
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    }

    @Override
    protected View getMainView() {
        // Returns null; the real content view comes from getMainViewInOnCreateMethod.
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops rotation while the screen is not in the foreground.
        mGalleryAlarm.clearAlarm();
    }

    protected void addListener() {
        // A touch restarts the alarm so the next automatic step is timed from the touch. Returning
        // false leaves the gallery's own touch handling intact.
        mImageAdGallery.setOnTouchLsn(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGalleryAlarm.start();
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // The retry budget is reset before anything else on resume.
        minRetry = 3;
        super.onResume();
        getNavigationBarWidget().setHomeStyle(mSearchOnListener);
        JaltenorApp.get().setCurrentActivity(this);
        removeLoadingBar();
        // The alarm is initialised only if not started and started only if not pending, which
        // avoids scheduling it twice.
        if (!mGalleryAlarm.isStarted()) {
            mGalleryAlarm.initAlarm();
        }
        if (!mGalleryAlarm.isPending())
            mGalleryAlarm.start();
        addListener();
        // A change flag set elsewhere triggers one rebuild of the paged view; clearing it right
        // away keeps later resumes from rebuilding again.
        boolean isChange = GameUtil.getChangeDataFlag(mContext);
        if (isChange) {
            initDynamicViewPage();
            GameUtil.saveChangeDataFlag(mContext, false);
        }
    }

    // 搜索区域：显示搜索框
    View.OnClickListener mSearchOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the navigation bar from its home style to showing the search box.
            getNavigationBarWidget().changeHomeStyle(false);
        }
    };

    View.OnClickListener mDynamicIconOnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the ad from the clicked view's tag; a view without a tag is ignored.
            AdvItemTO to = (AdvItemTO) v.getTag();
            if (to != null) {
                Utils.startBrowserWithLoginInfo(to.url, to.title);
            }

        }
    };


    private View initGuideView() {
        // Guide gallery with three pages, each a plain View whose background is one of three
        // drawables.
        DGGallery gallery = new DGGallery(this);
        gallery.setFadingEdgeLength(0);
        gallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled views are reused and only their background is replaced.
                if (view == null) {
                    view = new View(HomeActivity.this);
                }
                switch (position) {
                    case 0:
                        view.setBackgroundResource(R.drawable.guide_1);
                        break;
                    case 1:
                        view.setBackgroundResource(R.drawable.guide_2);
                        break;
                    case 2:
                        view.setBackgroundResource(R.drawable.guide_3);
                        break;
                }

                return view;
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a tap on the third page, index 2, ends the guide: it removes the gallery,
                // records the first run as done, and shows every remaining child of the parent.
                if (i == 2) {

                    RelativeLayout layout = getParentView();
                    layout.removeView(gallery);

                    PreferenceUtil.getInstance(HomeActivity.this).saveBoolean(KEY_IS_FIRST, false);
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        layout.getChildAt(j).setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        return gallery;
    }

    public void onLoginOut() {

    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 5000 ms exit the app. For example, a press at 1000 ms shows the toast
        // and a press at 4000 ms exits, while a press at 7000 ms would only show the toast again
        // and restart the window.
        if (now - mLastExitTime < 5000) {
            clearHoameGameData();
            BroadcastHelper.sendExit();
            JaltenorApp.isDoubleExit = true;
        } else {
            mLastExitTime = now;
            Toast.makeText(this, "再按一次退出手游交易助手", Toast.LENGTH_SHORT).show();
        }
    }

    private void clearHoameGameData() {
        // Removing KEY_HOME_ADV means the next initAdvModel fetches the ads from the network.
        mUtil.remove("KEY_GAME_ADV_KEY");
        mUtil.remove("KEY_HOME_ADV");
    }

    private void writeHistory(List<AdvItemTO> galleryImageList) {
        if (galleryImageList != null) {
            // The list is Java-serialized and stored as a Base64 string under KEY_HOME_ADV, which
            // readHistory reverses.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(galleryImageList);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            mUtil.saveString("KEY_HOME_ADV", productBase64);
        }
    }

    private ArrayList<AdvItemTO> readHistory() {
        ArrayList<AdvItemTO> array = null;
        String productBase64 = mUtil.getString("KEY_HOME_ADV", "");
        byte[] base64Bytes = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // Any stream or class error leaves array null; it is logged and not rethrown.
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            array = (ArrayList<AdvItemTO>) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Never returns null, so a failed read yields an empty list and the caller falls back to
        // the network.
        if (array == null) {
            array = new ArrayList<AdvItemTO>();
        }
        return array;
    }
}
