/*
 * The front end of the push service. The constructor copies apiKey, xmppHost and xmppPort from the
 * raw androidpn properties into the client_preferences file, where NotificationService reads them.
 * The other methods store the notification icon and start or stop that service. startService is an
 * instance method, so the settings are always written before the service is started through it.
 */
package com.synorio.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.synorio.wwp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	static final String SHARED_PREFERENCE_NAME = "client_preferences";
	static final String API_KEY = "API_KEY";
	static final String XMPP_HOST = "XMPP_HOST";
	static final String XMPP_PORT = "XMPP_PORT";
	static final String XMPP_USERNAME = "XMPP_USERNAME";
	static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	private Context context;
	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		// The push settings come from res/raw/androidpn.properties.
		Properties props = new Properties();
		try (InputStream in = context.getResources().openRawResource(R.raw.androidpn)) {
			props.load(in);
		} catch (IOException e) {
			Log.e(LOGTAG, "Could not read the push settings", e);
		}
		sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// These three keys are overwritten on every construction. The saved username, password and
		// icon are left untouched.
		sharedPrefs.edit().putString(API_KEY, props.getProperty("apiKey", ""))
				.putString(XMPP_HOST, props.getProperty("xmppHost", "127.0.0.1"))
				.putInt(XMPP_PORT, Integer.parseInt(props.getProperty("xmppPort", "5222"))).commit();
	}

	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
