/*
 * Schedules and cancels a repeating wake-up broadcast through AlarmManager, and logs when that
 * broadcast arrives. setRepeating first cancels any earlier alarm, then builds a broadcast
 * PendingIntent for ACTION_ALARM_ALERT with request code 0 and registers it on the
 * elapsed-since-boot clock, firing first at once. cancelAlarm rebuilds a matching PendingIntent
 * with the same action and request code so AlarmManager can find and remove the schedule.
 */
package com.symeto.lib.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    public static String TAG = "AlarmReceiver";
    public static String ACTION_ALARM_ALERT = "com.drasavia.ALARM_ALERT";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");
    }
    /**
     通过周期性重复闹钟实现定时操作-setRepeating()
     参数1,闹钟类型,Alarm Manager支持四种类型的闹钟,如下所示:
     1."AlarmManager.ELAPSED_REALTIME",根据从设备启动算起经历的时间来触发闹钟。这里不需要考虑时区的问题
     2,."AlarmManager.ELAPSED_REALTIME_WAKEUP",与AlarmManager.ELAPSED_REALTIME类似,但是AlarmManager.ELAPSED_REALTIME不会唤醒CPU来执行定时任务,但是ELAPSED_REALTIME_WAKEUP类型的闹钟可以唤醒手机的CPU来执行定时任务。
     3."AlarmManager.RTC",根据绝对时间触发闹钟，根据绝对时间触发闹钟要注意时区问题。
     4."AlarmManager.RTC_WAKEUP",与AlarmManager.RTC类似,但是他可以唤醒CPU。
     参数2,闹钟第一次触发时间
     参数3,重复的时间间隔。单位毫秒
     参数4,闹钟触发时的动作,用PendingIntent封装。*/
    public static void setRepeating(Context context, long intervalMillis) {
        // Clears any alarm already scheduled with this intent before the new schedule is
        // registered.
        cancelAlarm(context);
        try{
            Intent intent = new Intent(ACTION_ALARM_ALERT);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);//FLAG_CANCEL_CURRENT表示先取消已有的PendingIntent再新建

            //设置警报从现在开始（从设备启动算起的时间）
            long firtime = SystemClock.elapsedRealtime();

            //定义一个实现重复警报的AlarmManager
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Example: intervalMillis 60000 fires immediately and then about every minute of
            // elapsed time, including time asleep, waking the CPU each time.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firtime, intervalMillis, pi);
        }catch (Exception e){
            // Any failure is only printed, and the caller gets no sign that scheduling failed.
            e.printStackTrace();
        }
    }


    /**
     * 取消闹钟
     */
    public static void cancelAlarm(Context context) {
        //实例化对象AlarmManager,需要调用getSystemService方法
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        //通过Intent指定设置闹钟时所发送的广播
        Intent intent = new Intent(ACTION_ALARM_ALERT);
        // AlarmManager matches on the intent's action and the request code 0, not on the flag, so
        // this PendingIntent finds the one set in setRepeating.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);   //如果要取消闹钟的话，必须保证这个pendIntent和设置的时候的pendingIntent是一致的
        //取消掉设置的定时任务
        alarmManager.cancel(pendingIntent);
    }
}
