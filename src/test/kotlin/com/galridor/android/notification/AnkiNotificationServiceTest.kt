/*
 * Checks the daily reminder end to end through Robolectric shadows. Turning the switch in
 * NotificationSection on schedules one alarm that repeats every day at the next 20:00. Firing that
 * alarm posts a single notification on the service's channel, and turning the switch off cancels
 * the alarm. The second test pins the boundary of nextReminderTime: a current time equal to the
 * reminder time moves it to the next day.
 */
package com.galridor.android.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.ui.anki.NotificationSection
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnkiNotificationServiceTest {
    @get:Rule val composeRule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun reminderSwitchSchedulesADailyAlarmThatPostsTheReminderOnTheAppChannel() {
        // The channel is created before anything is posted, so the channel id checked on the
        // posted notification refers to a registered channel.
        AnkiNotificationService.createNotificationChannel(context)
        val notifications = context.getSystemService(NotificationManager::class.java)!!
        assertNotNull(notifications.getNotificationChannel(AnkiNotificationService.CHANNEL_ID))
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)!!)
        composeRule.setContent { NotificationSection() }

        composeRule.onNode(isToggleable()).performClick()
        // single() fails if the click scheduled no alarm or more than one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        assertEquals(AnkiNotificationService.nextReminderTime(System.currentTimeMillis(), 20, 0), alarm.triggerAtMs)

        // Posting notifications needs POST_NOTIFICATIONS on recent platform levels. It is granted
        // after scheduling and before the alarm fires.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        alarms.fireAlarm(alarm)
        // Idling the main looper delivers the fired alarm's intent and lets it post before the
        // notifications are counted.
        ShadowLooper.idleMainLooper()
        assertEquals(AnkiNotificationService.CHANNEL_ID, shadowOf(notifications).allNotifications.single().channelId)

        composeRule.onNode(isToggleable()).performClick()
        // The second click turns the switch off, which must remove the scheduled alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun nextReminderIsTodayBeforeTheTimeAndTomorrowAfterIt() {
        // Builds a local-time timestamp for a day of one fixed month, with seconds and
        // milliseconds zeroed so that results compare exactly.
        fun at(day: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
            set(2025, Calendar.MARCH, day, hour, minute, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        assertEquals(at(10, 20, 0), AnkiNotificationService.nextReminderTime(at(10, 19, 30), 20, 0))
        // At exactly 20:00 the reminder counts as passed: day 10 at 20:00 gives day 11 at 20:00,
        // as does 23:59 on day 10.
        assertEquals(at(11, 20, 0), AnkiNotificationService.nextReminderTime(at(10, 20, 0), 20, 0))
        assertEquals(at(11, 20, 0), AnkiNotificationService.nextReminderTime(at(10, 23, 59), 20, 0))
    }
}
