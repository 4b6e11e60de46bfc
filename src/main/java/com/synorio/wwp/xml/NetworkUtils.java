package com.synorio.wwp.xml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtils {
	public static final int NONE = 0;        //没有网络连接
    public static final int WIFI = 1;        //WIFI连接
    public static final int MOBILE = 2;      //手机自带网络
	
    /**
     * Returns one of the three codes above, counting CONNECTING as well as CONNECTED.
     */
    public static int getNetworkState(Context context) {
		int stateCode;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on devices without that network type, which counts as not
		// connected.
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobileState = mobile == null ? State.UNKNOWN : mobile.getState();
		// Mobile is tested first, so a device with both mobile and Wi-Fi active reports MOBILE.
		if( mobileState==State.CONNECTED||mobileState==State.CONNECTING){
			stateCode = MOBILE;//手机网络
		}
		else {
			// Wi-Fi is consulted only when mobile is neither connected nor connecting.
			NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State wifiState = wifi == null ? State.UNKNOWN : wifi.getState();
			if( wifiState==State.CONNECTED||wifiState==State.CONNECTING){
				stateCode = WIFI;
			}
			else {
				stateCode = NONE;
			}
		}
		return stateCode;
}    
}
