package com.kernal.bankcard.lisence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 授权计时服务。Started once per process by BankCardRecogUtils; nothing reads from it, so it
 * holds no state and stops at once.
 */
public class TimeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
