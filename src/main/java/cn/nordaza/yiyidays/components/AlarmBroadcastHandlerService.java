/*
 * Builds and posts the daily reminder notification when the alarm fires. onHandleIntent loads
 * settings and fills the DataContext cache if it is empty. selectTasks then copies the tasks due
 * for a reminder on mToday into mDataList and sorts them. sendNotification either cancels
 * notification id 2, when nothing was selected, or posts it with text from genNotificationContent.
 * mToday is captured once at construction, and both selection and text building measure against
 * it.
 */
package cn.nordaza.yiyidays.components;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.nordaza.yiyidays.AppSettings;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;
import cn.nordaza.yiyidays.ui.ListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class AlarmBroadcastHandlerService extends IntentService {

    /**
     * Today's integer date from Helper.dateToInteger; task dates are subtracted from it to pick
     * each group's label.
     */
    private int mToday;
    private TaskList mDataList;

    public AlarmBroadcastHandlerService() {
        super("AlarmBroadcastHandlerService");
        mToday = Helper.dateToInteger(Calendar.getInstance());
        mDataList = new TaskList();
    }

    /**
     * 从缓存中筛选出每天需要提醒的事件集合
     */
    private void selectTasks(Context context) {
        DataContext dc = DataContext.getInstance(context);
        // With no cached data nothing is selected, so sendNotification cancels the notification
        // instead of posting one.
        if (dc.getCachedData() != null) {
            for (Task t : dc.getCachedData().getTaskList()) {
                if (t.shouldNotifyOnDate(mToday)) {
                    mDataList.add(t);
                }
            }
            // Relies on Task's natural ordering; this order also fixes the order of the date
            // groups in the notification text.
            Collections.sort(mDataList);
        }
    }

    /**
     * 生成消息内容
     */
    private String genNotificationContent() {
        ArrayList<Integer> dates = new ArrayList<Integer>();
        StringBuilder content = new StringBuilder();

        // Collects the distinct current dates in first-seen order, one group per date.
        for (Task t : mDataList) {
            if (!dates.contains(t.getCurrentDate())) {
                dates.add(t.getCurrentDate());
            }
        }

        for (Integer date : dates) {

            String str = "";
            // Offsets 0, 1 and 2 get a fixed word; any other offset d is formatted as "d天后：". For
            // example, tasks A and B at mToday and C at mToday+3 give "今天A,B3天后：C"; groups are
            // joined with no separator.
            switch (date.intValue() - mToday) {
                case 0:
                    str = "今天";
                    break;
                case 1:
                    str = "明天";
                    break;
                case 2:
                    str = "后天";
                    break;
                default:
                    str = String.format("%d天后：", date - mToday);
                    break;
            }

            content.append(str);

            for (Task t : mDataList) {
                if (t.getCurrentDate() == date.intValue()) {
                    content.append(t.getName());
                    content.append(",");
                }
            }

            // Drops the trailing comma after the group's last name. Every date came from
            // mDataList, so each group appended at least one name and one comma.
            content.deleteCharAt(content.length() - 1);
        }

        return content.toString();
    }

    /**
     * 发送系统消息提醒用户
     */
    @SuppressLint("NewApi")
    private void sendNotification(Context context) {
        NotificationManager mm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty selection cancels id 2, so an earlier reminder is removed rather than left
        // showing.
        if (mDataList.size() == 0) {
            mm.cancel(2);
        } else {
            Intent intent = new Intent(context, ListActivity.class);
            // "date" is recomputed here rather than taken from mToday.
            intent.putExtra("date", Helper.dateToInteger(Calendar.getInstance()));
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

            // Auto-cancel removes the notification when it is tapped, and alert-once keeps updates
            // to id 2 from sounding again.
            Notification.Builder nb = new Notification.Builder(context)
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(false)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setContentTitle("依依days提醒：")
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                    .setContentText(genNotificationContent());

            // API 16 以下没有 build()，使用 getNotification()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mm.notify(2, nb.getNotification());
            } else {
                mm.notify(2, nb.build());
            }

        }
    }

    /**
     * Runs on the IntentService worker thread. The cache must be filled before selectTasks reads
     * it, and selection must finish before sendNotification decides whether to post or cancel.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A process started by the alarm has not loaded the settings yet.
        AppSettings.load(this);
        DataContext bl = DataContext.getInstance(this);

        if (bl.getCachedData() == null) {
            bl.doCacheData();
        }

        selectTasks(this);
        sendNotification(this);
    }

}
