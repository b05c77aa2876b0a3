/*
 * Holds the intent actions, extra keys and debug flag shared across the package; the debug flag
 * copies the build's DEBUG constant, so checks on it follow the build type.
 */
package com.dorrevik.android.dmcs;

public interface Constants {

    /** 设置页面MCS登录跳转Action. */
    public static final String ACCOUNT_SETTING_DMCS_LOGIN = "com.dorrevik.android.dmcs.account.setting.login";
    
    /**
     * The actions for auth, check-in, check-out, heartbeat and message share one package prefix,
     * which keeps them apart from other apps' actions.
     */
    public static final String ACTION_DMCS_AUTH = "com.dorrevik.android.dmcs.intent.action.MCS_AUTH";

    public static final String ACTION_DMCS_CHECKIN = "com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN";

    public static final String ACTION_DMCS_CHECKOUT = "com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT";

    public static final String ACTION_DMCS_HEARTBEAT = "com.dorrevik.android.dmcs.intent.action.MCS_HEARTBEAT";

    public static final String ACTION_DMCS_MESSAGE = "com.dorrevik.android.dmcs.intent.action.MCS_MESSAGE";
    
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    public static final String INTENT_EXTRA_KEY_APP_UID = "appUid";
    
    /**
     * debug条件编译.
     */
    public static final boolean debug = BuildConfig.DEBUG;
    
}
