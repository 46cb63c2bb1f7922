/*
 * Stand-in for JPush's client (cn.jpush.android.api.JPushInterface), a push service that
 * cannot be had here. It keeps one registration id per installation and pushes nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";

	/**
	 * Only makes and stores a local id here, where JPush's init starts its push service and
	 * connects to JPush's servers.
	 */
	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sp.edit().putString("registrationId", id).commit();
		}
		return id;
	}
}
