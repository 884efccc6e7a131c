// Stand-in for Firebase Cloud Messaging's service, which is not on Maven Central: a plain Android Service with the
// two callbacks the app overrides. Nothing here talks to Firebase; a push is delivered by calling the callbacks
// with a RemoteMessage built from a data map, as the real service would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) = Unit

    open fun onMessageReceived(remoteMessage: RemoteMessage) = Unit

    override fun onBind(intent: Intent?): IBinder? = null
}
