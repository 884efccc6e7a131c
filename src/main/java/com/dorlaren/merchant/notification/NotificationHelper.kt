/*
 * Sets up a loud, high-importance notification channel for incoming orders, then posts, replaces
 * and cancels per-order alerts on it. createNotificationChannels should run before any post
 * method, since both builders target CHANNEL_ID_ORDERS. An order alert's notification id and
 * PendingIntent request code both come from orderId.hashCode(), so posting again for an order
 * replaces its alert and cancelOrderNotification finds it by the same hash. Order alerts are
 * ongoing and insistent, while the test alert uses the same channel under the fixed id -1 and
 * sounds once.
 */
package com.dorlaren.merchant.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R

/**
 * Builds + posts the loud "new order" notification.
 *
 * Channel design: we use IMPORTANCE_HIGH so the notification heads-up
 * pops on screen + plays sound, and we also request a full-screen
 * intent for the new-order alert. The channel asks for DND bypass
 * (`setBypassDnd(true)`).
 */
object NotificationHelper {

    const val CHANNEL_ID_ORDERS = "dorlaren_orders_alert"
    const val EXTRA_ORDER_ID = "extra_order_id"

    /**
     * Used as both the PendingIntent request code and the notification id for the test alert.
     */
    private const val TEST_NOTIFICATION_ID = -1

    fun createNotificationChannels(context: Context) {
        // The default alarm tone is tried first and the default notification tone is the fallback.
        // The same lookup is repeated in both post methods.
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()

        // Once a channel with this id exists, later calls with the same id leave its sound,
        // vibration and importance unchanged. Changing those settings therefore needs a new
        // channel id.
        val channel = NotificationChannel(
            CHANNEL_ID_ORDERS,
            context.getString(R.string.merchant_notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.merchant_notification_channel_desc)
            setSound(soundUri, audioAttrs)
            enableVibration(true)
            // The first value is a 0 ms delay, followed by alternating on and off times: three 600
            // ms buzzes with 200 ms gaps between them, 2200 ms in all.
            vibrationPattern = longArrayOf(0, 600, 200, 600, 200, 600)
            enableLights(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setBypassDnd(true)
        }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
    }

    /**
     * Posts a notification for [orderId]. Re-posting with the same
     * orderId replaces it (notification id derived from orderId).
     */
    @SuppressLint("MissingPermission")
    fun postNewOrderNotification(
        context: Context,
        orderId: String,
        displayNumber: String,
    ) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_ORDER_ID, orderId)
        }
        // A per-order request code keeps each order's PendingIntent separate. Intents that differ
        // only in their extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite the
        // orderId extra of another order's alert.
        val pendingIntent = PendingIntent.getActivity(
            context,
            orderId.hashCode(),
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On devices with channels, sound, vibration and importance come from the channel. The
        // builder's priority, sound and vibration apply only on older releases.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_ORDERS)
            .setSmallIcon(R.drawable.ic_notification_alert)
            .setContentTitle(
                context.getString(R.string.merchant_new_order_notification_title, displayNumber)
            )
            .setContentText(context.getString(R.string.merchant_new_order_notification_body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setSound(soundUri)
            .setVibrate(longArrayOf(0, 600, 200, 600, 200, 600))
            .setOngoing(true)

        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
        // shade is opened. Combined with setOngoing, the user cannot swipe the alert away, so it
        // is removed only by a tap (auto-cancel) or by cancelOrderNotification.
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_INSISTENT

        nm.notify(orderId.hashCode(), notification)
    }

    /**
     * Posts a sample alert on the orders channel so sound and
     * vibration can be checked. Tapping it opens the app.
     */
    @SuppressLint("MissingPermission")
    fun postTestNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            TEST_NOTIFICATION_ID,
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Unlike the order alert, this notification is not ongoing or insistent and has no
        // full-screen intent, so it plays once and can be swiped away.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_ORDERS)
            .setSmallIcon(R.drawable.ic_notification_alert)
            .setContentTitle(context.getString(R.string.merchant_test_notification_title))
            .setContentText(context.getString(R.string.merchant_test_notification_body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setSound(soundUri)
            .setVibrate(longArrayOf(0, 600, 200, 600, 200, 600))

        nm.notify(TEST_NOTIFICATION_ID, builder.build())
    }

    fun cancelOrderNotification(context: Context, orderId: String) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id must be derived exactly as in postNewOrderNotification, or the alert it is meant
        // to remove stays up and keeps ringing.
        nm.cancel(orderId.hashCode())
    }

    fun cancelAllNotifications(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification this app has posted, both the order alerts and the test alert.
        nm.cancelAll()
    }
}
