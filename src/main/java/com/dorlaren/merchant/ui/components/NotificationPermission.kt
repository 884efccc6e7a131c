package com.dorlaren.merchant.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * Whether the app may post notifications: the POST_NOTIFICATIONS permission from Android 13, the
 * app's notification switch before.
 */
fun Context.isNotificationPermissionGranted(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    } else {
        NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

/** [isNotificationPermissionGranted], checked again each time the screen resumes (e.g. back from settings). */
@Composable
fun rememberNotificationPermissionGranted(): Boolean {
    val context = LocalContext.current
    var granted by remember { mutableStateOf(context.isNotificationPermissionGranted()) }
    LifecycleResumeEffect(context) {
        granted = context.isNotificationPermissionGranted()
        onPauseOrDispose { }
    }
    return granted
}
