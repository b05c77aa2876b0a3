/*
 * Sets up and hands out the app-wide services: two disk caches, one request queue for API calls
 * and one for bitmaps, a bitmap loader, a local broadcast manager, a main-thread handler and the
 * registry of JSON parsers. The order in onCreate matters: caches come first, then the parser
 * registry and the request factory, then the queues, and the BitmapLoader last because it wraps
 * the bitmap queue. Static fields share screen metrics, login state and version info with the rest
 * of the app. setCurrentActivity and removeActivity keep a list of live activities, which exit
 * finishes. When a positive saved app uid exists, a background thread asks DmcsService to check
 * in.
 */
package com.jaltenor.trade.assistor.wojiaomt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorrevik.android.base.app.BaseApp;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.RequestExecutorFactory;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.wojiaomt.data.api.Api;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ApiContext;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AccountTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AddressTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AdvLoginTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AdvTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AreaListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.AwardCardsListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BalanceHistoryTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BankTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BargainListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BargainTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BindResultTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BoxItemListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.BoxItemTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.CSListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.CardListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.CouponListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.FavorListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.GameListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.GameRecommendTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.GiftListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.GoodsCategoryTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.IMChatTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.IMHistoryTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.IMNewCntTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.IMRecipientsTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.IMSendTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ItemListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ItemRecommendTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ItemToParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ItemTypeListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.LoginTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.LogoutTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MemberInfoTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MemberTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MessageDeleteTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MessageNewCntTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MessageReadTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.MessageTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ModelViewTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.NewsListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.OrderTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.QQCardTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.RechargeResultTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.RegistResultTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.RemitTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ScoreTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.SellingInfoListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.ServerListTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.TransferResultTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.UpgradeTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.json.WithdrawAccountTOParser;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.receiver.ChargeReceiver;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JaltenorApp extends BaseApp {

	/**
	 * Set in onCreate, so get() returns null until the application has been created.
	 */
	private static JaltenorApp sInstance;

	// 日志开关
	public final static boolean isDebug = false;
	public static boolean isDoubleExit = false;
	/**
	 * After initUiParams these two always hold the shorter and the longer screen side, whatever
	 * the orientation.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	/**
	 * Ratios of the shorter side to 480 and the longer side to 800. For example, a 720x1280 screen
	 * gives 1.5 for SCALE_X and 1.6 for SCALE_Y.
	 */
	public static float SCALE_X;
	/**
	 * Computed exactly like SCALE_X, so both always hold the same value.
	 */
	public static float SCALE_X_ALL;
	public static float SCALE_Y;
	// 手机屏幕密度
	public static float DENSITY;
	public static int DENSITY_DPI;
	// 状态栏的高度
	public static int STATUSBAR_HEIGHT = 25;
	// 是否为pad
	public static boolean isPad = false;
	/**
	 * Monitor used only by getDfeApi to create mDfeApi once.
	 */
	private static final Object lock = new Object();
	public static boolean isLogin = false;
	public static String nickname = "";
	public static String token = null;
	// 异步图片加载需要，只要在app创建的之初初始化一次
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public static boolean isFirstCreatActivity=true;
	/**应用程序版本号*/
	public static int versionCode=0;
	/**应用程序版本名称*/
	public static String versionName;
	/**请求头中附带的用户id，为0时不附带*/
	public long uid=0;
	public static boolean isVisible=true;
	/**程序升级url*/
	public static String mUpLoadUrl;
	/**
	 * volatile so the unlocked first check in getDfeApi sees a fully built Api published by
	 * another thread.
	 */
	private volatile Api mDfeApi;
	private CheckNewTimer mCheckNewMsgTimer;
	private RequestQueue mRequestQueue;
	private RequestQueue mBitmapRequestQueue;
	private Cache mCache;
	private Cache mBitmapCache;
	private BitmapLoader mBitmapLoader;
	private LocalBroadcastManager mBroadcastManager;
	private Handler handler;
	private Activity mActivity;
	public String mCurrentActivityClassName;
	/**
	 * Holds strong references to each activity passed to setCurrentActivity until removeActivity
	 * is called for it.
	 */
	private List<Activity> activityList=new LinkedList<Activity>();


	@Override
	public void onCreate() {
		// Universal Image Loader must be initialised before any display call, so this runs first.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Installed only on the thread running onCreate (the main thread); other threads keep
		// their own handlers.
		Thread.currentThread().setUncaughtExceptionHandler(
				new JaltenorUncaughtExceptionHandler(getApplicationContext()));
		sInstance = this;
		// The main cache allows 1 MiB and the image cache 4 MiB, each in its own subdirectory
		// created by getCacheDir(String).
		mCache = new DiskBasedCache(getCacheDir("main"), 1024 * 1024);
		mBitmapCache = new DiskBasedCache(getCacheDir("images"), 4096 * 1024);
		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		// Created on the thread running onCreate, so post and postDelayed run their work on the
		// main thread.
		handler = new Handler();
		// Parsers are registered with JsonRawParserFactory before either queue starts, so
		// responses can be parsed from the first request.
		initJsonParser();
		initRequestFactory();
		mRequestQueue = new RequestQueue(getContext(), mCache, 2);
		mRequestQueue.start();

		// Uses the two-argument constructor, unlike the main queue, which passes 2 as an extra
		// argument.
		mBitmapRequestQueue = new RequestQueue(getContext(), mBitmapCache);
		mBitmapRequestQueue.start();

		mBitmapLoader = new BitmapLoader(mBitmapRequestQueue);

		initUiParams();
		// Only constructed here; startCheckNewMsg and stopCheckNewMsg start and stop it.
		mCheckNewMsgTimer = new CheckNewTimer(getContext());
		// From Android 8 on, ACTION_POWER_CONNECTED reaches only receivers registered at run time.
		registerReceiver(new ChargeReceiver(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		// 已保存APPUID时，启动DmcsService签到
		long appUid = PreferenceUtil.getInstance(getContext()).getLong("APPUID", -1);
		// A missing key returns the default -1, so no check-in is started until a positive uid has
		// been saved.
		if (appUid > 0) {
			// Runs on a separate thread, so the settings write and startService stay off the main
			// thread during startup.
			new Thread() {
				@Override
				public void run() {
					Settings.getInstance(JaltenorApp.this.getContext()).setString("secret", "1");
					
					final Intent dispatchIntent = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN");
					// An explicit class name sends the action to DmcsService in this package, not
					// to any matching service.
					dispatchIntent.setClassName(JaltenorApp.this.getContext().getApplicationContext(), DmcsService.class.getName());
					// An immutable broadcast PendingIntent to the app's own MessageReceiver with request
					// code 0, passed as the "app" extra to the service.
					dispatchIntent.putExtra("app", PendingIntent.getBroadcast(JaltenorApp.this.getContext(), 0, new Intent(JaltenorApp.this.getContext(), MessageReceiver.class), PendingIntent.FLAG_IMMUTABLE));
					// The uid is passed as a string extra, not as a long.
					dispatchIntent.putExtra("appUid",String.valueOf(appUid));
					JaltenorApp.this.startService(dispatchIntent);
					Log.d("jls", dispatchIntent.toString());
				}
				
			}.start();
		}
		

	}
	/**
	 * Fallback if handler is still null. A Handler created this way binds to the calling thread's
	 * Looper, so that thread must have one.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public void post(Runnable r) {
		getHandler().post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		getHandler().postDelayed(r, delayMillis);
	}
	
	/**
	 * Static accessor for the instance stored in onCreate.
	 */
	public static JaltenorApp get() {
		return sInstance;
	}
	/**
	 * Builds fresh parser instances on every call and hands them to
	 * JsonRawParserFactory.getInstance. Because getJsonParsers also calls this, each call repeats
	 * the registration with a new list.
	 */
	private List<JsonParser> initJsonParser() {
		List<JsonParser> jsonParsers = new ArrayList<JsonParser>();

		jsonParsers.add(new AdvLoginTOParser());
		jsonParsers.add(new AdvTOParser());
		jsonParsers.add(new IMChatTOParser());
		jsonParsers.add(new IMHistoryTOParser());
		jsonParsers.add(new IMNewCntTOParser());
		jsonParsers.add(new IMRecipientsTOParser());
		jsonParsers.add(new IMSendTOParser());
		jsonParsers.add(new LogoutTOParser());
		jsonParsers.add(new MessageDeleteTOParser());
		jsonParsers.add(new MessageNewCntTOParser());
		jsonParsers.add(new MessageReadTOParser());
		jsonParsers.add(new LoginTOParser());
		jsonParsers.add(new UpgradeTOParser());
		jsonParsers.add(new MessageTOParser());

		jsonParsers.add(new BindResultTOParser());
		jsonParsers.add(new AccountTOParser());
		jsonParsers.add(new ScoreTOParser());
		jsonParsers.add(new BalanceHistoryTOParser());
		jsonParsers.add(new RechargeResultTOParser());
		jsonParsers.add(new BankTOParser());
		jsonParsers.add(new RemitTOParser());
		jsonParsers.add(new WithdrawAccountTOParser());
		jsonParsers.add(new TransferResultTOParser());
		jsonParsers.add(new MemberTOParser());
		jsonParsers.add(new AddressTOParser());
		jsonParsers.add(new RegistResultTOParser());
		jsonParsers.add(new CardListTOParser());
		jsonParsers.add(new GiftListTOParser());
		jsonParsers.add(new QQCardTOParser());
		jsonParsers.add(new BoxItemListTOParser());

		jsonParsers.add(new GameListTOParser());
		jsonParsers.add(new ItemListTOParser());
		jsonParsers.add(new FavorListTOParser());
		jsonParsers.add(new BargainListTOParser());
		jsonParsers.add(new CouponListTOParser());
		jsonParsers.add(new ServerListTOParser());
		jsonParsers.add(new BoxItemTOParser());
		jsonParsers.add(new ItemTypeListTOParser());
		jsonParsers.add(new ItemToParser());
		jsonParsers.add(new MemberInfoTOParser());
		jsonParsers.add(new OrderTOParser());
		jsonParsers.add(new ModelViewTOParser());
		jsonParsers.add(new CSListTOParser());
		jsonParsers.add(new BargainTOParser());
		jsonParsers.add(new ItemRecommendTOParser());
		jsonParsers.add(new GameRecommendTOParser());
		jsonParsers.add(new AreaListTOParser());
		jsonParsers.add(new NewsListTOParser());
		jsonParsers.add(new SellingInfoListTOParser());
		jsonParsers.add(new GoodsCategoryTOParser());
		jsonParsers.add(new AwardCardsListTOParser());
		// onCreate ignores the returned list; only this registration side effect is used there.
		JsonRawParserFactory.getInstance(jsonParsers);
		return jsonParsers;
	}

	private void initRequestFactory() {
		RequestExecutorFactory.getInstance(getContext(), mCache, mBitmapCache);
	}

	/**
	 * Returns the subdirectory under the app cache directory. The mkdirs result is not checked, so
	 * the File is returned even if creation failed.
	 */
	@Override
	protected File getCacheDir(String dir) {
		File file = new File(getCacheDir(), dir);
		file.mkdirs();
		return file;
	}

	@Override
	public BitmapLoader getBitmapLoader() {
		return mBitmapLoader;
	}

	@Override
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public Cache getCache() {
		return mCache;
	}

	public Cache getBitmapCache() {
		return mBitmapCache;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	/**
	 * Goes through getDfeApi, so the Api and its context are created on first use.
	 */
	public ApiContext getApiContext() {
		Api api = getDfeApi();
		return api.getApiConext();
	}

	/**
	 * Double-checked locking. The first null test skips the lock once the Api exists, and the
	 * second stops two threads that both passed the first test from creating two instances.
	 */
	public Api getDfeApi() {
		if (mDfeApi == null) {
			synchronized (lock) {
				if (mDfeApi == null) {
					ApiContext dfeApiContext = ApiContext
							.create("");
					// The Api keeps the queue current at creation. A later reloadRequestQueue does
					// not change which queue this instance uses.
					mDfeApi = new Api(mRequestQueue, dfeApiContext);
				}
			}
		}
		return mDfeApi;
	}

	/**
	 * 获得屏幕的宽度和高度、密度，判断是否为pad，并读取版本信息
	 * 
	 */
	public void initUiParams() {
		DisplayMetrics display = getContext().getResources().getDisplayMetrics();
		SCREEN_WIDTH = display.widthPixels;
		SCREEN_HEIGHT = display.heightPixels;
		
		// Swaps the values for landscape. For example, 1280x720 becomes width 720 and height 1280.
		if (SCREEN_WIDTH > SCREEN_HEIGHT ) {
			int longer = SCREEN_WIDTH;
			SCREEN_WIDTH = SCREEN_HEIGHT;
			SCREEN_HEIGHT = longer;
		}
		//屏幕像素密度
		DENSITY = getContext().getResources().getDisplayMetrics().density;
		DENSITY_DPI=getContext().getResources().getDisplayMetrics().densityDpi;
		// Diagonal in inches: the pixel diagonal divided by 160 times density. For example,
		// 720x1280 at density 2.0 gives sqrt(2156800) ≈ 1468.6, divided by 320 ≈ 4.59, so not a
		// pad.
		double designSpec = Math.sqrt(SCREEN_WIDTH * SCREEN_WIDTH + SCREEN_HEIGHT	* SCREEN_HEIGHT)/ (160 * DENSITY);
		if (designSpec > 6.0) { // 大于6英寸则为Pad
			isPad = true;
		} else {
			isPad = false;
		}
		
		SCALE_X = SCREEN_WIDTH / (float) 480;
		SCALE_X_ALL = SCREEN_WIDTH / (float) 480;
		SCALE_Y = SCREEN_HEIGHT / (float) 800;
		
		try {
			 // Only versionCode and versionName are read. If the lookup throws, versionCode stays
			 // 0 and versionName stays null.
			 PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	/**
	 * activity must not be null. It is listed in activityList once, however often it is set,
	 * until removeActivity drops it.
	 */
	public void setCurrentActivity(Activity activity) {
		// The class name is recorded before the activity is stored, so a null activity throws
		// here.
		mCurrentActivityClassName = activity.getComponentName().getClassName();
		mActivity = activity;
		// Activity does not override equals, so contains compares references and the same activity
		// is listed only once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * Drops a destroyed activity from activityList.
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every activity passed to setCurrentActivity and not yet removed, skipping null
	 * entries.
	 */
	public void exit() {
		// Finished activities stay in the list. Only removeActivity takes them out.
		for(Activity activity:activityList){
			if(activity!=null)
				activity.finish();
		}
	}

	public NewMsgSettings getNewMsgSettings() {
		return NewMsgSettings.getInstance(getContext());
	}

	public void startCheckNewMsg() {
		mCheckNewMsgTimer.start();
	}

	public void stopCheckNewMsg() {
		mCheckNewMsgTimer.stop();
	}

	public void sendBroadcastSync(Intent intent) {
		mBroadcastManager.sendBroadcastSync(intent);
	}

	public void sendBroadcastAsync(Intent intent) {
		mBroadcastManager.sendBroadcast(intent);
	}

	public void unregisterLocalReceiver(BroadcastReceiver receiver) {
		mBroadcastManager.unregisterReceiver(receiver);
	}

	public void registerLocalReceiver(IntentFilter filter,
			BroadcastReceiver receiver) {
		mBroadcastManager.registerReceiver(receiver, filter);
	}

	public LocalBroadcastManager getBroadcastManager() {
		return mBroadcastManager;
	}

	/**
	 * Finishes only the current activity, not the whole list as exit does. It also clears bitmap
	 * loader state, resets isFirstCreatActivity so the next activity is treated as the first, and
	 * tears down DialogHelper.
	 */
	public void beforeKill() {
		if (mBitmapLoader != null) {
			mBitmapLoader.clean();
		}
		if (mActivity != null) {
			mActivity.finish();
		}
		isFirstCreatActivity=true;
		DialogHelper.destroy();
	}

	/**
	 * 判断栈顶Activity的包名是否为本应用的包名
	 */
	public boolean isNotBackgroundRunning() {
		// The top activity's package name must equal this app's own package name.
		String processName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Only the top task is requested. The method returns false when the ActivityManager is
		// null, when no task is returned, when the task has no top activity, or when the top
		// activity belongs to another package.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = null;
		if (taskInfo != null && taskInfo.size() > 0) {
			// Asks the ActivityManager a second time instead of reusing taskInfo, so the result
			// comes from this newer query.
			componentInfo = am.getRunningTasks(1).get(0).topActivity;
		}
		// 获取包名
		String currentPackageName = null;
		if (componentInfo != null) {
			currentPackageName = componentInfo.getPackageName();
		}
		if (currentPackageName == null
				|| !currentPackageName.equals(processName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Called by BaseApp. It goes through initJsonParser, which also registers the new list with
	 * JsonRawParserFactory again.
	 */
	@Override
	protected List<JsonParser> getJsonParsers() {
		return initJsonParser();
	}

	@Override
	protected List<DbCursorParser> getDbCursorParsers() {
		// BaseApp receives null for both the cursor parsers and the URI parsers.
		return null;
	}

	@Override
	protected Cache newInstanceApiCache() {
		// Returns BaseApp's default cache, not the mCache built in onCreate.
		return getDefaultApiCache();
	}

	@Override
	protected Cache newInstanceBitmapCache() {
		// Likewise returns the default bitmap cache, not mBitmapCache.
		return getDefaultBitmapCache();
	}

	@Override
	protected String getChannelId() {
		// The channel id comes from the string resource, so it can differ between builds without
		// code changes.
		return getString(R.string.channelId);
	}

	@Override
	protected String getKey() {
		return "YOUR_APP_KEY";
	}

	/**
	 * Returns null when uid is 0, otherwise an object with only the uid. If put throws, the
	 * exception is printed and an empty object is returned.
	 */
	@Override
	protected JSONObject appendHeaderClientInfo() {
		JSONObject object = new JSONObject();
		if (uid!=0) {
			try {
				object.put("uid", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			object=null;
		}
		return object;
	}

	public String getImei() {
		// mIMEI is inherited from BaseApp and is not set in this class.
		return mIMEI;
	}

	@Override
	protected List<BasedUriParser> getBasedUriParsers() {
		return null;
	}
	/**
	 * 重新创建并启动请求队列.
	 */
	public void reloadRequestQueue() {
		// After this, getRequestQueue returns the new queue. The previous queue is left as it was,
		// and an Api already built by getDfeApi keeps using it.
		mRequestQueue = new RequestQueue(getContext(), mCache, 2);
		mRequestQueue.start();
	}

}
