/*
 * Puts an uncaught-exception handler in front of whatever default handler already existed. install
 * creates the single instance on the first call, and later calls do nothing. The constructor saves
 * the previous default handler and then registers itself, so a crash reaches this handler first.
 */
package com.sina.weibocamera.common.util;

import android.app.Application;

import com.sina.weibocamera.common.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	//系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
  //CrashHandler实例
    private static CrashHandler instance;
	public static void install(Application application) {
		if (instance == null) {
			instance = new CrashHandler();
		}
	}

    private CrashHandler() {
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

	@Override
	public void uncaughtException(Thread ignore, Throwable ex) {
        // Records the kill, passes the crash to the previous handler, then ends the process.
        if (ex != null) {
        	// Notifies the Umeng analytics agent that the process is about to be killed; a null
        	// throwable skips every step.
        	MobclickAgent.onKillProcess(BaseApplication.instance);
        	if (mDefaultHandler != null) {
        		mDefaultHandler.uncaughtException(ignore, ex);
        	}
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
	}
}
