/*
 * Reports whether this app's package is absent from the foreground, checking running processes
 * with foreground importance on Lollipop and later and the top running task on older releases. The
 * result starts as true, so an exception, or no matching process, reports background. The outcome
 * is logged when logging is enabled.
 */
package com.jallavia.chat.jid;

import android.content.Context;

import java.util.List;

public class AppBackgroundUtils {

    private static final String TAG = "f";

    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;

        try {
            android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (android.app.ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    // The check only clears the flag, and the loops do not stop early.
                    if (processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<android.app.ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                // getRunningTasks(1) returns at most the top task; an empty list makes get(0)
                // throw, leaving the default true.
                isInBackground = !(taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()));

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logWarning(TAG, "componentInfo.getPackageName(): " + taskInfo.get(0).topActivity.getPackageName());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (LogUtils.isLogEnabled()) {
            LogUtils.logError(TAG, "NotificationUtils.isAppIsInBackground(): " + isInBackground);
        }


        return isInBackground;

    }
}
