/*
 * Stores login details, a push token, audio and auto-login settings, and upgrade values in Android
 * SharedPreferences, spread over five preference files named by the constants below. Every method
 * is static and uses its Context only to open the named file. Each read gives a default when the
 * key is missing. Each save writes at once with commit and returns whether the write worked.
 * Readers and writers match only by file name and key string, so renaming a key on one side alone
 * leaves stored values unreachable.
 */
package com.obbefen.door.data;

import android.content.Context;
import android.content.SharedPreferences;

public class APPSharePre {
	private static final String SHAREPRE_LOGIN_NAME = "obbefen_c2c.reg";
	private static final String SHAREPRE_WEB_NAME = "obbefen_web.reg";
	private static final String SHAREPRE_SETTING_NAME = "obbefen_set.reg";

	private static final String SHAREPRE_UPGRADE = "obbefen_upgrade.reg";

	private static final String SHAREPRE_GCM_NAME = "obbefen_gcm.reg";

	/**
	 * Returns domain, account, password and token at indices 0 to 3, each an empty string when
	 * never saved; the mode 0 passed here is the same value as the MODE_PRIVATE the writers use.
	 */
	public static String[] readWebLoginParams(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_WEB_NAME, 0);
		String default_domain = "";
		String default_acc = "";
		String default_pwd = "";
		String default_token = "";

		return new String[] { settings.getString("web.domain", default_domain),
				settings.getString("web.acc", default_acc),
				settings.getString("web.pwd", default_pwd),
				settings.getString("web.token", default_token) };
	}

	public static boolean saveWebLoginParams(Context context, String domain,
			String acc, String pwd, String token) {
		// Null arguments become empty strings, which matches the default the reader returns for an
		// unsaved key.
		if (domain == null) {
			domain = "";
		}
		if (acc == null) {
			acc = "";
		}
		if (pwd == null) {
			pwd = "";
		}

		return context.getSharedPreferences(SHAREPRE_WEB_NAME,
				Context.MODE_PRIVATE).edit()
				.putString("web.domain", domain).putString("web.acc", acc)
				.putString("web.pwd", pwd).putString("web.token", token)
				.commit();
	}

	/**
	 * Writes account, password and server but leaves any stored c2c.name as it was, unlike the
	 * five-argument overload below.
	 */
	public static boolean saveC2CLoginParams(Context context, String name, String pwd, String server) {
		if (name == null) {
			name = "";
		}
		if (pwd == null) {
			pwd = "";
		}
		if (server == null) {
			server = "";
		}
		return context.getSharedPreferences(SHAREPRE_LOGIN_NAME,
				Context.MODE_PRIVATE).edit().putString("c2c.acc", name)
				.putString("c2c.pwd", pwd)
				.putString("c2c.srv", server).commit();
	}
	
	public static String readGcmToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_GCM_NAME, 0);
		
		// Returns an empty string both when nothing was saved and when saveGcmToken was given
		// null.
		return settings.getString("token", "");
	}
	
	public static boolean saveGcmToken(Context context, String token) {
		if (token == null) {
			token = "";
		}
		return context.getSharedPreferences(SHAREPRE_GCM_NAME,
				Context.MODE_PRIVATE).edit().putString("token", token)
				.commit();
	}
	
	
	/**
	 * Returns a one-element array whose only entry is the microphone volume, or 3 if none was
	 * saved.
	 */
	public static int[] readAudioConfig(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_SETTING_NAME, 0);

		int mic_volume = settings.getInt("sys_mic_vol", 3);

		return new int[] { mic_volume };
	}

	public static boolean saveAudioConfig(Context context, int mic_volume) {
		return context.getSharedPreferences(SHAREPRE_SETTING_NAME, Context.MODE_PRIVATE).edit()
				.putInt("sys_mic_vol", mic_volume).commit();
	}

	/**
	 * Returns 3 when no value has been saved under sys_app_login, the same default as the
	 * microphone volume.
	 */
	public static int readAppAutoLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_SETTING_NAME, 0);
		
		return settings.getInt("sys_app_login", 3);
	}
	
	public static boolean saveAppAutoLogin(Context context, int autoLogin) {
		return context.getSharedPreferences(SHAREPRE_SETTING_NAME,
				Context.MODE_PRIVATE).edit()
				.putInt("sys_app_login", autoLogin)
				.commit();
	}

	/**
	 * Index order is account, password, server, then nickname; only the five-argument save and
	 * saveC2CLoginName write the nickname.
	 */
	public static String[] readC2CLoginParams(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_LOGIN_NAME, 0);
		String default_name = "";
		String default_pwd = "";
		String default_srv = "";
		String default_nickName = "";

		return new String[] { settings.getString("c2c.acc", default_name),
				settings.getString("c2c.pwd", default_pwd),
				settings.getString("c2c.srv", default_srv),
				settings.getString("c2c.name", default_nickName)};
	}
	
	/**
	 * Writes all four login keys in one commit, so they change together or not at all.
	 */
	public static boolean saveC2CLoginParams(Context context, String name, String pwd, String server, String nickName) {
		if (name == null) {
			name = "";
		}
		if (pwd == null) {
			pwd = "";
		}
		if (server == null) {
			server = "";
		}
		if (nickName == null) {
			nickName = "";
		}
		return context.getSharedPreferences(SHAREPRE_LOGIN_NAME,
				Context.MODE_PRIVATE).edit().putString("c2c.acc", name)
				.putString("c2c.pwd", pwd)
				.putString("c2c.srv", server)
				.putString("c2c.name", nickName).commit();
	}
	
	/**
	 * Changes only the nickname key and keeps account, password and server as stored.
	 */
	public static boolean saveC2CLoginName(Context context, String nickName) {
		if (nickName == null) {
			nickName = "";
		}
		return context.getSharedPreferences(SHAREPRE_LOGIN_NAME,
				Context.MODE_PRIVATE).edit().putString("c2c.name", nickName)
				.commit();
	}
	
	/**
	 * Returns 0 when no upgrade value was stored; the media value below shares this file under its
	 * own key.
	 */
	public static int readUpgradeParams(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_UPGRADE, 0);
		return settings.getInt("version_update", 0);
	}

	public static boolean saveUpgradeParams(Context context, int versionUpdate) {
		return context.getSharedPreferences(SHAREPRE_UPGRADE,
				Context.MODE_PRIVATE).edit()
				.putInt("version_update", versionUpdate)
				.commit();
	}
	
	/**
	 * Returns 0 until saveUpgradeMedia has stored a value.
	 */
	public static int readUpgradeMedia(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPRE_UPGRADE, 0);
		return settings.getInt("media_update", 0);
	}

	public static boolean saveUpgradeMedia(Context context, int mediaUpdate) {
		return context.getSharedPreferences(SHAREPRE_UPGRADE,
				Context.MODE_PRIVATE).edit()
				.putInt("media_update", mediaUpdate)
				.commit();
	}
}
