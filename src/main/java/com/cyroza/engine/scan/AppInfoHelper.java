/*
 * Builds AvAppInfo records through PackageManager, either from installed packages or from package
 * archive files. Signatures are requested only when RuntimeFlags.isEnabled() is true. When they
 * are present, the MD5 of the first signature is stored. Every PackageManager query and every
 * loadLabel call here runs under the class lock, so only one thread at a time makes them through
 * this helper. getAppInfo looks up a package and hands the result to toAppInfo. getArchiveAppInfo
 * fills in its record directly.
 */
package com.cyroza.engine.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.codec.Md5Utils;

import java.io.File;
import java.util.List;

/**
 * app信息帮助类
 */
public final class AppInfoHelper {

	private static final String TAG = "AppBuild";

	private AppInfoHelper() {
	}

	/**
	 * Returns the package manager's raw list of PackageInfo, with signatures included only when
	 * the flag is on.
	 */
	public static List getInstalledPackages(PackageManager pm) {
		int flag = RuntimeFlags.isEnabled() ? PackageManager.GET_SIGNATURES : 0;
		synchronized (AppInfoHelper.class) {
			return pm.getInstalledPackages(flag);
		}
	}

	public static AvAppInfo toAppInfo(PackageInfo packageInfo,
			PackageManager packageManager) {
		// A null input gets a logged warning and a null result; this is how getAppInfo reports a
		// package that was not found.
		if (packageInfo == null) {
			Logger.warn("%s: packageInfo == null", TAG);
			return null;
		}

		AvAppInfo appInfo = new AvAppInfo();
		// Only the first signature is hashed. With the flag off, no signatures are present and
		// signatureMd5 stays unset.
		if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
			Signature sign = packageInfo.signatures[0];
			if (sign != null) {
				appInfo.setSignatureMd5(Md5Utils.md5Bytes(sign.toByteArray()));
			}
		}

		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		// FLAG_SYSTEM is set for apps installed in the system image.
		boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		String packageSourceDir = applicationInfo.sourceDir;
		String packageName = packageInfo.packageName;
		String packageAppName;

		synchronized (AppInfoHelper.class) {
			packageAppName = applicationInfo.loadLabel(packageManager)
					.toString();
		}

		String packageVersionName = packageInfo.versionName;
		int packageVersionCode = packageInfo.versionCode;

		long installTime = 0;
		long updateTime;
		// Below API level 9 there is no firstInstallTime, so installTime stays 0 and the APK
		// file's modification time is used as the update time.
		if (Build.VERSION.SDK_INT < 9) {
			File file = new File(packageSourceDir);
			updateTime = file.lastModified();
		} else {
			installTime = packageInfo.firstInstallTime;
			updateTime = packageInfo.lastUpdateTime;
		}

		appInfo.setSystemApp(isSystem);
		appInfo.setPackageName(packageName);
		appInfo.setPath(packageSourceDir);
		appInfo.setAppName(packageAppName);
		appInfo.setLastModified(updateTime);
		appInfo.setFirstInstallTime(installTime);
		appInfo.setVersionCode(packageVersionCode);
		appInfo.setVersionName(packageVersionName);

		return appInfo;
	}

	public static AvAppInfo getAppInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			int flag = RuntimeFlags.isEnabled() ? PackageManager.GET_SIGNATURES
					: 0;

			synchronized (AppInfoHelper.class) {
				packageInfo = packageManager.getPackageInfo(packageName, flag);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return toAppInfo(packageInfo, packageManager);
	}

	public static AvAppInfo getArchiveAppInfo(Context context, String filepath) {
		// The path is set first, so the record carries at least the path even when parsing fails.
		AvAppInfo info = new AvAppInfo();
		info.setPath(filepath);
		try {
			PackageManager packageManager = context.getPackageManager();
			int flag = RuntimeFlags.isEnabled() ? PackageManager.GET_SIGNATURES
					: 0;
			PackageInfo packageInfo = null;
			synchronized (AppInfoHelper.class) {
				packageInfo = packageManager.getPackageArchiveInfo(filepath,
						flag);
			}
			if (packageInfo != null) {
				if (packageInfo.signatures != null
						&& packageInfo.signatures.length > 0) {
					Signature sign = packageInfo.signatures[0];
					if (sign != null) {
						info.setSignatureMd5(Md5Utils.md5Bytes(sign
								.toByteArray()));
					}
				}
				String packageName = packageInfo.packageName;
				info.setPackageName(packageName);
				String packageVersionName = packageInfo.versionName;
				int packageVersionCode = packageInfo.versionCode;
				info.setVersionCode(packageVersionCode);
				info.setVersionName(packageVersionName);
				if (packageInfo.applicationInfo != null) {
					// An ApplicationInfo parsed from an archive has no source paths. Pointing them
					// at the file lets loadLabel read the label from the archive's resources.
					packageInfo.applicationInfo.sourceDir = filepath;
					packageInfo.applicationInfo.publicSourceDir = filepath;
					packageInfo.applicationInfo.packageName = packageName;
					String packageAppName;
					synchronized (AppInfoHelper.class) {
						ApplicationInfo applicationInfo = packageInfo.applicationInfo;
						packageAppName = applicationInfo.loadLabel(
								packageManager).toString();
					}
					info.setAppName(packageAppName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
