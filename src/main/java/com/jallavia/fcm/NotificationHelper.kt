/*
 * Builds and posts Android notifications on three channel ids: default, emergency and location.
 * Each method configures a NotificationCompat builder and then, on Android O and later, creates
 * its channel with sound, light and vibration settings before building. For an existing channel
 * id, Android keeps the sound and importance it was first created with. showNotification serves
 * generic and emergency pushes, and showChatNotification posts one notification per jid.
 * buildLocationNotification only returns a notification, which the location service posts itself.
 */
package com.jallavia.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.background.LocationService
import com.jallavia.base.SplashActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.PrefsHelper
import kotlin.random.Random
import org.apache.commons.lang3.StringEscapeUtils

object NotificationHelper {
    private val notificationChannelId = "com.jallavia.notification"
    private val emergencyChannelId = "com.jallavia.emergency.notification"
    private val locationChannelId = "com.jallavia.location.notification"

    /**
     * Lets callers choose a channel without seeing the id strings.
     */
    fun getDefaultChannelId(): String {
        return notificationChannelId
    }

    fun getEmergencyChannelId(): String {
        return emergencyChannelId
    }

    /**
     * Builds the foreground notification for LocationService without posting it. Its stop action
     * sends LocationService the stop action.
     */
    fun buildLocationNotification(mContext: Context): Notification {

        val stopSelf = Intent(mContext,  LocationService::class.java)
        stopSelf.action = LocationService.getStopLocationAction()
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, repeated builds reuse one
        // PendingIntent and only refresh its extras.
        val pStopSelf =  PendingIntent.getService(mContext, 1, stopSelf, PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder =   NotificationCompat.Builder(mContext, locationChannelId)
                .apply {
                    setSmallIcon(R.mipmap.ic_notification)
                    setContentTitle(mContext.getString(R.string.app_name))
                    setContentText(mContext.getString(R.string.carco_running_background))
                    setAutoCancel(true)
                    // Silence is set both here and on the channel below, because on O and later
                    // the channel's sound takes precedence over the builder's.
                    setSound(null)
                    addAction(R.drawable.close_grey, mContext.getString(R.string.stop_service), pStopSelf)
                    setContentIntent(null)
                }

        val mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(locationChannelId, "Carco Background", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setSound(null, null)
            mBuilder.setChannelId(locationChannelId)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
        return mBuilder.build()
    }
    /**
     * Creates and displays a notification in the notification bar.
     */
    fun showNotification(context: Context, notificationId: Int, channelId: String, title: String?, message: String?, intent: Intent) {
        // A random request code gives each notification a distinct PendingIntent, so one
        // notification's intent extras do not overwrite another's.
        val pendingIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val mBuilder = NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.mipmap.ic_notification)
            // Title and message must be non-null. unescapeJava turns Java escape sequences in the
            // text into real characters.
            setContentTitle(StringEscapeUtils.unescapeJava(title!!))
            setContentText(StringEscapeUtils.unescapeJava(message!!))
            setAutoCancel(true)
            // Emergency notifications play a raw resource through an android.resource URI, and all
            // others use the default notification tone. The same choice is repeated on the channel
            // for O and later.
            if (channelId == emergencyChannelId) {
                setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.emergency))
            } else {
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
            setContentIntent(pendingIntent)
        }
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId,context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)

            if (channelId == emergencyChannelId) {
                notificationChannel.setName("Carco Emergency")
                notificationChannel.setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.emergency), attributes)
            } else {
                notificationChannel.setName("Carco Alert")
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes)
            }
            notificationChannel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            notificationChannel.vibrationPattern = longArrayOf(100L, 200L, 300L, 400L, 500L, 400L, 500L, 200L, 500L)
            mNotificationManager.createNotificationChannel(notificationChannel)
            mBuilder.setChannelId(channelId)
        }
        // The caller's id decides whether this replaces an existing notification. The service
        // passes a random id.
        mNotificationManager.notify(notificationId, mBuilder.build())
    }

    /***
     * @param context      application's context
     * @param jid          chat partner's id, also used as the notification id
     * @param userName     notification's title
     * @param message      notification's body
     */
    fun showChatNotification(context: Context, jid: String?, userName: String?, message: String?) {
        val prefs: SharedPreferences?
        val intent: Intent
        // Preferences are read only for a non-null jid, so a null jid always opens SplashActivity.
        prefs = if (jid != null) PrefsHelper.getPrefs(context) else null
        // HomeActivity opens with the JID and USER_NAME extras only when both IS_LOGGED and
        // IS_VERIFIED are true.
        intent = if (prefs != null && prefs.getBoolean("IS_LOGGED", false) && prefs.getBoolean("IS_VERIFIED", false)) {
            Intent(context, HomeActivity::class.java).apply {
                putExtra("JID", jid)
                putExtra("USER_NAME", userName)
            }
        } else {
            Intent(context, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
        // The request code is seconds since the epoch cast to Int, so notifications posted in
        // different seconds get separate PendingIntents. FLAG_ONE_SHOT allows each one to be sent
        // only once.
        val time = (System.currentTimeMillis() / 1000).toInt()
        val pendingIntent = PendingIntent.getActivity(context, time, intent, PendingIntent.FLAG_ONE_SHOT)
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder = NotificationCompat.Builder(context, notificationChannelId).apply {
            setSmallIcon(R.mipmap.ic_notification)
            setContentTitle(userName)
            setContentText(message)
            setAutoCancel(true)
            setSound(sound)
            setContentIntent(pendingIntent)
        }
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id is shared with showNotification's default case, so either method may
            // be the one that first creates it.
            val notificationChannel = NotificationChannel(notificationChannelId,
                    "Carco  Alert",
                    NotificationManager.IMPORTANCE_DEFAULT)
            val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.setSound(sound, attributes)
            notificationChannel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
            notificationChannel.vibrationPattern = longArrayOf(100L, 200L, 300L, 400L, 500L, 400L, 500L, 200L, 500L)
            mNotificationManager.createNotificationChannel(notificationChannel)
            mBuilder.setChannelId(notificationChannelId)
        }
        // The jid must be a decimal integer string, because toInt throws otherwise. Each chat
        // keeps one notification that the next one replaces, and a null jid uses id 0.
        if (jid != null) mNotificationManager.notify(jid.toInt(), mBuilder.build()) else mNotificationManager.notify(0, mBuilder.build())
    }
}
