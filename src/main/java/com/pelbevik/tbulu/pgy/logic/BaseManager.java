/*
 * Base for singleton managers: the factory calls onCreat once per class, and getManager lets one
 * manager reach another through the same factory.
 */
package com.pelbevik.tbulu.pgy.logic;

import android.content.Context;

/**
 * 业务管理器基类. 实例由 ManagerFactory 创建, mContext 在 onCreat 之前设置.
 */
public abstract class BaseManager {

	protected Context mContext;

	public abstract void onCreat(Context context);

	public abstract void onDestory();

	protected <T extends BaseManager> T getManager(Context context, Class<? extends BaseManager> cls) {
		return ManagerFactory.getInstance().getManager(context, cls);
	}
}
