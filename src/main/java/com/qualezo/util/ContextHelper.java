package com.qualezo.util;

import android.content.Context;
import android.view.View;

import com.qualezo.application.MyApplication;

/**
 * 应用上下文辅助类。
 */
public class ContextHelper {
	/**
	 * 获取应用级全局 Context，等价于 MyApplication.getAppContext()。
	 */
	public static Context getAppContext() {
		return MyApplication.getAppContext(); 
	}
	
	/**
	 * 用应用级 Context 从布局文件 id 创建 View 实例，不指定父容器。
	 */
	public static View inflateView(int layoutId) {
		// Views inflated here use the application's theme, not an Activity's theme.
		return View.inflate(getAppContext(), layoutId, null);
	}
}
