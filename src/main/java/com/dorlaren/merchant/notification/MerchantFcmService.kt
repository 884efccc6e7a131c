/*
 * Takes Firebase token refreshes and data pushes for the merchant app and routes them to the
 * session, the repository and the notification helpers. A new token is stored in the session
 * manager, then registered on an IO coroutine only if someone is logged in. A new-order push
 * starts a background save, posts its notification without waiting for that save, and adds an
 * in-app alert while the app is in the foreground.
 */
package com.dorlaren.merchant.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.data.model.PushPayload
import com.dorlaren.merchant.data.model.PushPayloadParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * FCM token refresh and push handling. `data` payloads are parsed by
 * [PushPayloadParser]; new orders are stored and notified, opened orders
 * have their notification cancelled.
 */
class MerchantFcmService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later token or order
     * work still runs.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val app = applicationContext as? MerchantApplication ?: return
        app.sessionManager.fcmDeviceToken = token
        serviceScope.launch {
            if (app.sessionManager.isLoggedIn()) {
                app.repository.registerDevice(token)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        // Pushes without data, or that the parser rejects, are dropped silently.
        if (data.isEmpty()) return
        val payload = PushPayloadParser.parse(data) ?: return
        val app = applicationContext as? MerchantApplication
        when (payload) {
            is PushPayload.NewOrder -> {
                serviceScope.launch {
                    // If the context is not MerchantApplication the save is skipped, but the
                    // notification below is still posted.
                    app?.repository
                        ?.saveIncomingPushOrder(payload.orderId, payload.displayNumber)
                }
                NotificationHelper.postNewOrderNotification(
                    applicationContext,
                    payload.orderId,
                    payload.displayNumber
                )
                if (ForegroundTracker.isForeground()) {
                    OrderAlertCenter.show(payload.orderId, payload.displayNumber)
                }
            }
            is PushPayload.OrderOpened -> {
                NotificationHelper.cancelOrderNotification(applicationContext, payload.orderId)
            }
        }
    }
}
