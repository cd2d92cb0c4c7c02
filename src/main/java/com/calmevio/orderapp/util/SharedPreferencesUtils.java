/*
 * Saves the logged-in store, the auto-login flag, the saved login name and password, and three
 * settings switches in one private preferences file named by StoreBO.TAG. The store is written as
 * JSON by a plain Gson and read back through HttpUtil, whose Gson leaves out File and Bitmap
 * fields. Every write uses commit, which writes synchronously, so the value is saved when the call
 * returns.
 */
package com.calmevio.orderapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calmevio.orderapp.model.StoreBO;

/**
 * 本地保存: 登录的店铺, 是否自动登录, 登录名和密码, 以及系统设置。
 * 都在 StoreBO.TAG 文件里, 注销时整个文件被清空
 */
public class SharedPreferencesUtils {
	/**
	 * Keys inside the file; the login name and password use StoreBO's own key constants instead.
	 */
	private static final String STORE = "store";
	private static final String REMEMBER = "remember";
	private static final String AGAIN_PWD = "againPwd";
	private static final String CONTINUE_BELL = "continueBell";
	private static final String SYN_ORDER = "synOrder";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(StoreBO.TAG, Context.MODE_PRIVATE);
	}

	/** 已登录的店铺, 没有时为 null */
	public static StoreBO getStoreBO(Context context) {
		// A missing entry reads as null, which HttpUtil turns into a null store.
		return HttpUtil.getObjectFromGson(getPreferences(context).getString(STORE, null), StoreBO.class);
	}

	/**
	 * This overload leaves the remember flag unchanged.
	 */
	public static void putStoreBo(Context context, StoreBO storeBo) {
		getPreferences(context).edit().putString(STORE, new Gson().toJson(storeBo)).commit();
	}

	/**
	 * Saves the store and the flag in one commit, so the two are never saved apart.
	 */
	public static void putStoreBo(Context context, StoreBO storeBo, boolean remember) {
		getPreferences(context).edit().putString(STORE, new Gson().toJson(storeBo))
				.putBoolean(REMEMBER, remember).commit();
	}

	/** 是否自动登录 */
	public static boolean isRemember(Context context) {
		return getPreferences(context).getBoolean(REMEMBER, false);
	}

	/** 保存的登录名和密码, 不会为 null */
	public static StoreBO getNameAndPwd(Context context) {
		// Missing entries read as empty strings, so the returned fields are never null either.
		StoreBO storeBo = new StoreBO();
		storeBo.setLoginName(getPreferences(context).getString(StoreBO.LOGINNAME, ""));
		storeBo.setPassword(getPreferences(context).getString(StoreBO.PASSWORD, ""));
		return storeBo;
	}

	public static void putNameAndPwd(Context context, String loginName, String password) {
		getPreferences(context).edit().putString(StoreBO.LOGINNAME, loginName)
				.putString(StoreBO.PASSWORD, password).commit();
	}

	/** 二次密码验证 */
	public static Boolean getAgainPwd(Context context) {
		// Returns a boxed Boolean, but the default of false means it is never null.
		return getPreferences(context).getBoolean(AGAIN_PWD, false);
	}

	public static void putAgainPwd(Context context, boolean againPwd) {
		getPreferences(context).edit().putBoolean(AGAIN_PWD, againPwd).commit();
	}

	/** 响铃提醒 */
	public static Boolean getIsContinueBell(Context context) {
		return getPreferences(context).getBoolean(CONTINUE_BELL, false);
	}

	public static void putIsContinueBell(Context context, boolean isContinueBell) {
		getPreferences(context).edit().putBoolean(CONTINUE_BELL, isContinueBell).commit();
	}

	/** 同步订单 */
	public static Boolean getIsSynOrder(Context context) {
		return getPreferences(context).getBoolean(SYN_ORDER, false);
	}

	public static void putIsSynOrder(Context context, boolean isSynOrder) {
		getPreferences(context).edit().putBoolean(SYN_ORDER, isSynOrder).commit();
	}
}
