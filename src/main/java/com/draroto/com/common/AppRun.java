/*
 * Reports whether the package name hard-coded in the method appears among running apps. Before API
 * 21 it checks the recent-task list, and from API 21 on it checks the foreground processes
 * returned by ProcessManager.
 */
package com.draroto.com.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.Collections;
import java.util.List;

public class AppRun {

	public static boolean IsRunning(Context mContext){
        String MY_PACKNAME = "com.draroto.com.ehr";
		boolean isAppRunning = false;
        if (android.os.Build.VERSION.SDK_INT < 21) {  
            //android 5.0以下版本
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
            // Up to 1000 tasks are checked, and either the top or the base activity's package
            // counts as a match.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1000);  
            for (ActivityManager.RunningTaskInfo info : list) {  
                if (info.topActivity.getPackageName().equals(MY_PACKNAME) || info.baseActivity.getPackageName().equals(MY_PACKNAME)) {  
                    isAppRunning = true;  
                    return isAppRunning;  
                }  
            }
        }else{
        	//android 5.0及以上版本
        	List<AndroidAppProcess> processes = ProcessManager.getRunningForegroundApps(mContext.getApplicationContext());
        	// The result does not depend on this order, because the loop returns at the first
        	// case-insensitive name match.
        	Collections.sort(processes, new ProcessManager.ProcessComparator());
        	for (int i=0; i<=processes.size()-1;i++){
        		if (processes.get(i).name.equalsIgnoreCase(MY_PACKNAME)){
            		isAppRunning = true;  
            		return isAppRunning;  
            	}
           	}         
        }
        return isAppRunning;
	}
}
