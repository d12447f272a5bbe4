/*
 * Sets up the app process: it installs multidex before anything else runs, keeps static references
 * to the application and its context for global access, then starts push messaging in debug-log
 * mode, records an analytics start event and turns on crash reporting.
 */
package com.dm.xiche.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

/**
 * App中的不可见组件,启动
 * 启动最先建立的,View绘制在这个基础上进行
 */
public class BaseApplication extends Application {
    private static Context context;
    public static BaseApplication appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes in secondary dex files can be loaded before
        // onCreate or any other component starts.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first instance is kept; later onCreate calls leave appContext unchanged.
        if (appContext == null) {
            appContext = this;
        }
        context = getApplicationContext();
        //极光推送
        JPushInterface.setDebugMode(true);//开启日志

        JPushInterface.init(this);//初始化

        //友盟启动统计
        MobclickAgent.onEvent(context, "start_app");

        //腾讯bugly
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
    }

    /**
     * 获取对应的上下文
     */
    public static BaseApplication getInstance() {
        return appContext;
    }

    /**
     * 获取到全局context
     */
    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }

}
