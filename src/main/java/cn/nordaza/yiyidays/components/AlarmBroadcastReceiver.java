/*
 * Receives the alarm broadcast and only starts two services with explicit intents: one posts
 * today's reminder and one reschedules. It also holds a private helper that posts a notification
 * under id 2, the same id AlarmBroadcastHandlerService uses, so either one's post replaces the
 * other's.
 */
package cn.nordaza.yiyidays.components;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.OldHomeActivity;

/**
 * Hands the alarm to AlarmBroadcastHandlerService so that onReceive returns quickly, and has
 * BootCompletedProcessingService schedule the next reminder.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both services run on their own worker threads, so the order of these calls does not fix
        // which one finishes first.
        startHandler(context);
        startUpdateAlarmService(context);
    }

    /**
     * 启动消息的分发服务
     */
    private void startHandler(Context context) {
        Intent intent = new Intent(context,
                AlarmBroadcastHandlerService.class);
        context.startService(intent);
    }

    /**
     * 启动刷新设定的服务
     */
    private void startUpdateAlarmService(Context context) {
        Intent intent = new Intent(context,
                BootCompletedProcessingService.class);
        // BootCompletedProcessingService reads this as skipToday and passes it to
        // AlarmHelper.updateNotificationSettings. Without the extra it defaults to false.
        intent.putExtra("skip-today", true);
        context.startService(intent);
    }

    @SuppressLint("NewApi")
    private void sendNotification(Context context, Bundle bundle) {
        NotificationManager mm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(
                context, OldHomeActivity.class), 0);

        Notification.Builder nb = new Notification.Builder(context)
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_launcher).setOngoing(false)
                .setOnlyAlertOnce(true).setAutoCancel(true)
                .setContentTitle("依依days提示你关注：")
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setContentText(bundle.getString("content", "aaaa"));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // getNotification is used below API 16, where build() is not available.
            mm.notify(2, nb.getNotification());
        } else {
            mm.notify(2, nb.build());
        }
    }

}
