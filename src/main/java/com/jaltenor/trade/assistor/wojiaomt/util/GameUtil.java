/*
 * Stores the home page's game list in preferences as one Base64 string of a Java-serialized
 * ArrayList, plus two boolean flags; readHistory and writeHistory must use the same encoding. When
 * writeHistory is told the user changed the list, it raises both flags. The other helpers derive
 * lists from that store or from a network request: saved games that are installed, four fixed
 * default games, and recommended games delivered through GamesCallBack.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Home games: the saved list, its change flags, installed and default games, recommended games
 */
public class GameUtil {

	private static final String KEY_GAMES = "KEY_CUSTOM_GAMES";
	private static final String KEY_USER_CHANGE = "KEY_CUSTOM_GAMES_USER_CHANGE";
	/**
	 * KEY_CHANGE can be cleared through saveChangeDataFlag; no method in this class clears
	 * KEY_USER_CHANGE.
	 */
	private static final String KEY_CHANGE = "KEY_CUSTOM_GAMES_CHANGE";

	public interface GamesCallBack {
		void dealGamesList(List<GameListDetialTO> list);
	}

	/**
	 * The saved game list; null when none is saved
	 */
	@SuppressWarnings("unchecked")
	public static List<GameListDetialTO> readHistory(Context context) {
		String saved = PreferenceUtil.getInstance(context).getString(KEY_GAMES, "");
		try {
			return (List<GameListDetialTO>) new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(saved, Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves the list; userChanged marks it as the user's own pick and asks the home page to rebuild
	 */
	public static void writeHistory(List<GameListDetialTO> list, Context context, boolean userChanged) {
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// Copying into an ArrayList fixes the stored type whatever list was passed. The list
			// and its elements must be serializable, or an IOException ends the save.
			oos.writeObject(new ArrayList<GameListDetialTO>(list));
			oos.close();
			pu.saveString(KEY_GAMES, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			// After a failure the old value stays, but the flags below are still set.
			e.printStackTrace();
		}
		if (userChanged) {
			pu.saveBoolean(KEY_USER_CHANGE, true);
			saveChangeDataFlag(context, true);
		}
	}

	public static boolean getUserChangeDataFlag(Context context) {
		return PreferenceUtil.getInstance(context).getBoolean(KEY_USER_CHANGE, false);
	}

	public static boolean getChangeDataFlag(Context context) {
		return PreferenceUtil.getInstance(context).getBoolean(KEY_CHANGE, false);
	}

	public static void saveChangeDataFlag(Context context, boolean changed) {
		PreferenceUtil.getInstance(context).saveBoolean(KEY_CHANGE, changed);
	}

	/**
	 * The saved games whose packageName is installed here; never null
	 */
	public static List<GameListDetialTO> getLocalGames(Context context) {
		List<GameListDetialTO> local = new ArrayList<GameListDetialTO>();
		List<GameListDetialTO> games = readHistory(context);
		if (games != null) {
			for (GameListDetialTO game : games) {
				try {
					if (game.packageName != null) {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed, and that skips the game. Games without a packageName are
						// skipped too, and the saved order is kept.
						context.getPackageManager().getPackageInfo(game.packageName, 0);
						local.add(game);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return local;
	}

	/**
	 * Four distinct default games, ids 1 to 4
	 */
	public static List<GameListDetialTO> getDefaultGame() {
		List<GameListDetialTO> games = new ArrayList<GameListDetialTO>();
		for (int i = 1; i <= 4; i++) {
			GameListDetialTO game = new GameListDetialTO();
			// Only id and title are set, and each call builds new objects.
			game.id = i;
			game.title = "热门游戏" + i;
			games.add(game);
		}
		return games;
	}

	/**
	 * callBack always gets the recommended games on the main thread, null on an error
	 */
	@SuppressWarnings("unchecked")
	public static void getRecommendGames(Context context, final GamesCallBack callBack) {
		DetailModelUtil.getData(UriHelper.getGameRecommendUri(), null, new AbstractDataCallback<Object>(null, context) {
			@Override
			public void onSuccess(Object t) {
				// Any answer that is not a List yields null; the elements are not checked to be
				// GameListDetialTO.
				callBack.dealGamesList(t instanceof List ? (List<GameListDetialTO>) t : null);
			}

			@Override
			public void onError(Throwable throwable) {
				// The base error handling runs before the callback receives null.
				super.onError(throwable);
				callBack.dealGamesList(null);
			}
		});
	}
}
