/*
 * Reacts to connectivity-change broadcasts. When an active, available network exists it asks the
 * push ServerManager to reconnect, and otherwise it asks it to disconnect, logging the result
 * either way.
 */
package com.android.kakasure.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quavinor.push.manager.ServerManager;

public class NetBroadReceiver extends BroadcastReceiver {
	
	private static final String TAG = NetBroadReceiver.class.getSimpleName();
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only CONNECTIVITY_ACTION is handled, so any other broadcast delivered to this receiver
		// is ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, so that case takes the
			// disconnect branch.
			if (netInfo != null && netInfo.isAvailable()) {
				Log.i(TAG, "CONNECT IS SUCCESS!");
				ServerManager.getInstance().reConnect();
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
				}else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					
				}
				
				Log.i(TAG, "connect net type is " + netInfo.getTypeName());
			} else {
				ServerManager.getInstance().disConnect();
				Log.i(TAG, "CONNECT IS FAIL!");
			}
		}
	}

}
