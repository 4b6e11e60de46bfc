package com.synorio.util;

import android.content.Context;

public class ServiceManager {

	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
	}

	public void stopService() {
	}
}
