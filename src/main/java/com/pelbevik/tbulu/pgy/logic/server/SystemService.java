/*
 * Minimal started service that does no work and refuses binding.
 */
package com.pelbevik.tbulu.pgy.logic.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台常驻服务, 发送日记时启动, 使进程在上传期间保持存活.
 */
public class SystemService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing its process.
		return START_STICKY;
	}
}
