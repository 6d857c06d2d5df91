/*
 * Sets global network settings and starts the chat, cache, push and analytics services once per
 * process. XtomConfig values are set first so that later network work reads them. getAppName maps
 * a process ID to its process name.
 */
package net.belrirel.doctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.frontia.FrontiaApplication;
import com.easemob.chat.EMChat;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import net.belrirel.doctor.db.FirPagDBClient;
import net.belrirel.doctor.model.SysCache;

import xtom.frame.XtomConfig;
import xtom.frame.util.XtomLogger;

/**
 * 类说明：自定义Application类
 *
 */
public class YYZJApplication extends Application {

	private static final String TAG = "YYZJApplication";

    /**
     * Application属性
     */
    private Context appContext;
    FirPagDBClient mClient;

	@Override
	public void onCreate() {

		XtomConfig.LOG = true;
        // Values are in milliseconds, so this is 30,000 ms; TRYTIMES_HTTP of 1 allows a single
        // HTTP attempt.
        XtomConfig.TIMEOUT = 30 * 1000;// 连接网络超时时长
        XtomConfig.TRYTIMES_HTTP = 1;

		super.onCreate();

		// 环信初始化
		EMChat.getInstance().init(this.getApplicationContext());
		// SysCache is given the application context, not this instance, so it outlives any
		// Activity.
		SysCache.setContext(this.getApplicationContext());
		XtomLogger.i(TAG, "妈宝走起!!!");
		
		//百度Frontia初始化
		FrontiaApplication.initFrontiaApplication(this);
		
		//友盟统计
		MobclickAgent.openActivityDurationTrack(false);

	}

    /**
     * 根据进程ID获取进程名，未找到时返回null
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am
                .getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = getPackageManager();
        // Walks the running processes until one has pID. If looking up that process name's
        // application info or label throws, the entry is skipped and the loop goes on. No match
        // leaves the result null.
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {

            }
        }
        return processName;
    }

    /*
     * 系统内存不足回调方法
     * @see android.app.Application#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        XtomLogger.i(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        XtomLogger.i(TAG, "onTerminate");
        super.onTerminate();
    }



}
