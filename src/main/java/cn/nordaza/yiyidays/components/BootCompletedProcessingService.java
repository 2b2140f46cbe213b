/*
 * Worker service that reschedules reminders. It loads settings, makes sure the DataContext cache
 * is filled, then calls AlarmHelper.updateNotificationSettings with the "skip-today" flag.
 * AlarmBroadcastReceiver sets that flag to true; intents without it default to false.
 */
package cn.nordaza.yiyidays.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.nordaza.yiyidays.AlarmHelper;
import cn.nordaza.yiyidays.AppSettings;
import cn.nordaza.yiyidays.DataContext;

public class BootCompletedProcessingService extends IntentService {

    public BootCompletedProcessingService() {
        super("BootCompletedProcessingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The application context is passed on rather than the service itself.
        Context context = getApplicationContext();
        AppSettings.load(context);

        DataContext bl = DataContext.getInstance(context);
        if (bl.getCachedData() == null) {
            bl.doCacheData();
        }

        // A missing extra yields false, which is the value used for a plain start.
        boolean skipToday = intent.getBooleanExtra("skip-today", false);
        AlarmHelper.updateNotificationSettings(context, skipToday);
    }
}
