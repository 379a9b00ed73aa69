/*
 * Reads saved text from the app's default preferences and values from the manifest's meta-data. A
 * public static string holds push log text for the whole process.
 */
package com.draroto.com.ehr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {
	//推送日志
	public static String logStringCache = "";

	//保存的日志内容
	public static String getLogText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	//AndroidManifest.xml中meta-data的值
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data, when the key is missing or when
			// the value is not a String (a numeric meta-data value, for example).
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
