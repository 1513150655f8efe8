/*
 * Bound service whose binder hands clients the service instance, through which they reach the
 * shared ServerManager singleton rather than one owned by this service.
 */
package com.quavinor.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavinor.push.manager.ServerManager;

/**
 * 推送服务，绑定后由MyServiceConnection取得ServerManager
 */
public class PushService extends Service {

	/**
	 * onBind returns this one binder for every bind.
	 */
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public ServerManager getmServerManager() {
		return ServerManager.getInstance();
	}
}
