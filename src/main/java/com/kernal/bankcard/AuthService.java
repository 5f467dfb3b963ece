package com.kernal.bankcard;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 序列号在线激活服务。
 * Activation needs the licence server, and the app names none, so every request is refused with
 * the code for "not authorised".
 */
public class AuthService extends Service {
	private final authBinder binder = new authBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class authBinder extends Binder {
		public int getIDCardAuth(AuthParameterMessage message) {
			return -10012;
		}
	}
}
