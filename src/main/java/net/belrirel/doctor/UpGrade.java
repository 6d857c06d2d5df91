/*
 * Version-update prompt bound to a Context, used both for the dialog and to start a browser
 * intent. check reads the cached SysInfo and compares the app's version name with its Android
 * version through BaseUtil.isNeedUpDate, calling alert when that returns true. alert shows the
 * dialog and opens android_update_url through ACTION_VIEW, or shows a toast when the URL is null
 * or blank.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 版本更新：check 比较本地版本与系统信息中的安卓版本，有新版本时提示(每个实例只提示一次)；
 * alert 提示下载 android_update_url
 */
public class UpGrade {
	private Context context;
	/**
	 * Set by alert; once true, check returns early for this instance.
	 */
	private boolean alerted;

	public UpGrade(Context context) {
		this.context = context;
	}

	public void check() {
		SysInfo info = SysCache.getSysInfo();
		if (alerted || info == null)
			return;
		// Fallback used when the package manager cannot find this package.
		String version = "1.0";
		try {
			version = XtomBaseUtil.getAppVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (BaseUtil.isNeedUpDate(version, info.getAndroid_version()))
			alert();
	}

	public void alert() {
		// Set before the dialog, even when alert is called directly, so a later check on this
		// instance stays silent.
		alerted = true;
		SysInfo info = SysCache.getSysInfo();
		final String url = info == null ? null : info.getAndroid_update_url();
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本" + (info == null ? "" : info.getAndroid_version()) + "，是否现在更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (url == null || url.trim().length() == 0)
							XtomToastUtil.showShortToast(context, "暂时无法获取下载地址");
						else
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
