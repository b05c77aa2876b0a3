/*
 * Posts one status-bar notification per call, each with a new id, that opens the given intent.
 * Whether the notice is quiet is worked out from PreferenceUtil on every call, so a changed
 * setting applies to the next notice.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jaltenor.trade.assistor.wojiaomt.constant.NoticeKey;
import com.jaltenor.trade.assistor.wojiaomt.ui.SplashActivity;

import java.util.Calendar;

/**
 * Status bar notices. FOLLOW_SYSTEM_NOTICE is the new-message alert: off, a notice comes without
 * sound or vibration; on, it sounds with the system's defaults, except inside the quiet window
 * (SILINCE_STARTTIME to SILINCE_ENDTIME, minutes of the day, possibly across midnight; none until
 * the settings screen saves one).
 */
public class NoticeManager {
	/**
	 * Seeded from the clock cut to int and raised by one per notice; each id is also the
	 * PendingIntent request code, so with FLAG_UPDATE_CURRENT every notice keeps its own intent.
	 */
	private static int sNextId = (int) System.currentTimeMillis();

	public static void notice(String title, String text, Intent intent, Context context) {
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = pu.getInt("SILINCE_STARTTIME", 0), end = pu.getInt("SILINCE_ENDTIME", 0);
		// Example: start 1320 and end 480 (22:00 to 08:00) wrap midnight, so 23:30 (1410) and
		// 07:00 (420) are quiet; with both at the default 0 the window is empty and never matches.
		boolean quiet = !pu.getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), false)
				|| (start <= end ? minute >= start && minute < end : minute >= start || minute < end);
		// 应用未启动时intent没有目标，打开启动页
		if (intent.getComponent() == null) {
			// This changes the caller's own intent object.
			intent.setClass(context, SplashActivity.class);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26 and up the channel's importance decides sound, not setDefaults; the two
			// channel ids keep quiet and normal notices apart.
			String channel = quiet ? "quiet" : "message";
			nm.createNotificationChannel(new NotificationChannel(channel, quiet ? "免打扰消息" : "消息",
					quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channel);
		} else {
			builder = new Notification.Builder(context).setDefaults(quiet ? 0 : Notification.DEFAULT_ALL);
		}
		int id = sNextId++;
		nm.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
	}
}
