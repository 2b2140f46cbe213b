/*
 * On the boot broadcast, loads the app settings and then re-registers the reminder alarm directly
 * through AlarmDispatcher. Settings come first so the dispatcher sees them in a freshly started
 * process.
 */
package cn.nordaza.yiyidays.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.nordaza.yiyidays.AlarmDispatcher;
import cn.nordaza.yiyidays.AppSettings;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.load(context);
        AlarmDispatcher.registerOrUpdateAlarm(context);
    }

    /**
     * Starts the processing service without "skip-today", so the service reads that flag as false.
     */
    private void startService(Context context) {
        Intent intent = new Intent(context, BootCompletedProcessingService.class);
        context.startService(intent);
    }
}
