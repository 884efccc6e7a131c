// Stand-in for Firebase Cloud Messaging's RemoteMessage (not on Maven Central): a push message with its data map.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
