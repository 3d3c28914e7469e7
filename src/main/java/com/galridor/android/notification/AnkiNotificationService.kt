/*
 * Manages the daily review reminder: a notification channel, an inexact repeating alarm that fires
 * AnkiReminderReceiver, and the notification that receiver posts. Scheduling and cancelling build
 * the same broadcast PendingIntent, so cancel matches what schedule registered, and a new schedule
 * replaces the old one. On Android 8 and later, the channel must exist before showReminder posts
 * to CHANNEL_ID.
 */
package com.galridor.android.notification

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.galridor.android.R
import java.util.Calendar

/**
 * Deja 每日复习提醒：通知频道、用 AlarmManager 安排每天的提醒、发出提醒通知
 */
object AnkiNotificationService {
    const val CHANNEL_ID = "anki_review_reminder"
    /**
     * Used as the request code of both PendingIntents and as the notification id, so a new
     * reminder replaces one that is still showing.
     */
    private const val REMINDER_ID = 1001

    /** 每次启动都可以调用，已存在的频道不会重复创建 */
    fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(CHANNEL_ID, "复习提醒", NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "每日 Deja 卡片复习提醒"
        }
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    /** 每天 hour:minute 提醒一次；再次调用会替换之前的安排 */
    fun scheduleDailyReminder(context: Context, hour: Int, minute: Int) {
        // setInexactRepeating lets the system shift delivery, so the reminder can arrive after
        // hour:minute; it repeats every day from triggerAt.
        val triggerAt = nextReminderTime(System.currentTimeMillis(), hour, minute)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, reminderIntent(context)
        )
        Log.d("AnkiNotification", "⏰ 已安排每日复习提醒 %02d:%02d".format(hour, minute))
    }

    fun cancelDailyReminder(context: Context) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(reminderIntent(context))
        Log.d("AnkiNotification", "🔕 已取消每日复习提醒")
    }

    /** 下一次提醒时间：今天的 hour:minute，已经过了就是明天 */
    fun nextReminderTime(now: Long, hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A time equal to now also moves to tomorrow. For example, at 09:30 a setting of 08:00
        // gives tomorrow 08:00, while 10:00 gives today 10:00.
        if (calendar.timeInMillis <= now) calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.timeInMillis
    }

    /** 发出提醒通知，点开进入应用 */
    fun showReminder(context: Context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; older versions skip
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("AnkiNotification", "⚠️ 没有通知权限，跳过提醒")
            return
        }
        val openApp = PendingIntent.getActivity(
            context, REMINDER_ID,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Deja 复习提醒")
            .setContentText("今天的卡片在等你复习，坚持每天一点点")
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(REMINDER_ID, notification)
    }

    /**
     * The request code, target and flags are the same on every call, so AlarmManager treats each
     * result as the same alarm.
     */
    private fun reminderIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, REMINDER_ID, Intent(context, AnkiReminderReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

/** AlarmManager 到点后由它发出提醒 */
class AnkiReminderReceiver : BroadcastReceiver() {
    /**
     * Runs on each alarm delivery; the alarm itself keeps repeating, so nothing is rescheduled
     * here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        AnkiNotificationService.showReminder(context)
    }
}
